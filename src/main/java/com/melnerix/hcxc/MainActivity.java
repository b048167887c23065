/*
 * Checks on creation whether the stored agreement flag is set and logs when it is not. When a
 * launched screen returns, it replies through the pending result held by VerifyMethodHandler. That
 * reply is a map holding one image's bytes, chosen by request code, or an empty map when no usable
 * data came back.
 */
package com.melnerix.hcxc;

import app.verify.VerifyMethodHandler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.megvii.megcard.demo.utils.ImageBinder;

import base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import prefs.PreferenceStore;

public class MainActivity extends BaseActivity
{
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = PreferenceStore.getInstance(this).preferences;
		// Read whether the user has accepted the agreement
		boolean isAgreed = prefs.getBoolean("agreement_accepted", false);
		// A missing key reads as false, so a fresh install takes this branch; it only logs and
		// does not stop or redirect the activity.
		if (!isAgreed)
		{
			Log.e("1111","\u68c0\u6d4b\u5230\u672a\u540c\u610f");
		}
	}




	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent or non-OK result (the card screen was left) replies with no image.
		if (data == null || resultCode != RESULT_OK) {
			VerifyMethodHandler.pendingResult.success(new HashMap<String, Object>());
			return;
		}
		if (resultCode == RESULT_OK) {
			Map<String, Object> result = new HashMap<>();
			// Only request codes 100 and 200 send a reply; any other code leaves the pending
			// result unanswered.
			switch (requestCode) {

				// Code 100 replies with the bytes of the image bound under "cardimg_bitmap",
				// stored under the imageData key.
				case 100:
				{

					Bundle bundle = data.getExtras();
					ImageBinder binder = (ImageBinder) bundle.getBinder("cardimg_bitmap");
					ImageBinder binderSecond = (ImageBinder) bundle.getBinder("cardimg_second");
					byte[] cardImage = binder.getImage();
					byte[] secondImage = binderSecond.getImage();
					Log.e("1111222","77777  "+binder+cardImage+secondImage);
					data.getByteArrayExtra("cardimg_bitmap");
					result.put("imageData",cardImage);
					VerifyMethodHandler.pendingResult.success(result);
					break;
				}
				// Code 200 replies with the second image, bound under "cardimg_second", stored
				// under the same imageData key as code 100.
				case 200:
				{
					Bundle bundle = data.getExtras();
					ImageBinder binder = (ImageBinder) bundle.getBinder("cardimg_bitmap");
					ImageBinder binderSecond = (ImageBinder) bundle.getBinder("cardimg_second");
					binder.getImage();
					result.put("imageData",binderSecond.getImage());
					VerifyMethodHandler.pendingResult.success(result);
					break;
				}

			}

		}

	}


}
