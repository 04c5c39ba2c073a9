// Stand-in for the recorder SDK's focus ring (no registry serves the SDK): a ring drawn where the
// preview was tapped, hidden again after a second.
package com.aliyun.svideo.recorder.view.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class FocusView extends View {
    private static final long SHOW_MILLIS = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };
    private float x;
    private float y;

    public FocusView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.YELLOW);
        setVisibility(INVISIBLE);
    }

    public void showView() {
        removeCallbacks(hide);
        setVisibility(VISIBLE);
        postDelayed(hide, SHOW_MILLIS);
    }

    /** rawX and rawY are screen coordinates. */
    public void setLocation(float rawX, float rawY) {
        int[] onScreen = new int[2];
        getLocationOnScreen(onScreen);
        x = rawX - onScreen[0];
        y = rawY - onScreen[1];
        invalidate();
    }

    public void activityStop() {
        removeCallbacks(hide);
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 30 * getResources().getDisplayMetrics().density;
        canvas.drawCircle(x, y, radius, paint);
    }
}
