/*
 * Shows a static screen: on creation it only inflates the activity_edxojm12 layout and keeps no
 * state.
 */
package com.melnerix.hcxc.more.btpmus18;

import android.app.Activity;
import android.os.Bundle;

import com.melnerix.hcxc.R;

public class Edxojm12Activity extends Activity{

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edxojm12);

    }

}
