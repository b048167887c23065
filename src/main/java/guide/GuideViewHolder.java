package guide;

import android.graphics.Paint;
import android.view.View;

/**
 * The paints a guide view fades and the view to redraw (AnimUpdateListener's other kinds).
 */
public class GuideViewHolder {
    public Paint primaryPaint;
    public Paint secondaryPaint;
    public View hostView;
}
