// Stand-in for SVProgressHUD (not served by any registry): shows a status text in a dark box in the
// middle of the activity's window for a moment.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * showSuccessWithStatus shows only the status text in a box, with no success icon, unlike the
 * library's HUD, which pairs the text with a tick image.
 */
public class SVProgressHUD {
    private static final long SHOW_MILLIS = 1500;
    private final Context mContext;

    public SVProgressHUD(Context context) {
        mContext = context;
    }

    public void showSuccessWithStatus(String status) {
        if (!(mContext instanceof Activity)) {
            return;
        }
        final ViewGroup decor = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        final TextView hud = new TextView(mContext);
        hud.setText(status);
        hud.setTextColor(Color.WHITE);
        hud.setBackgroundColor(0xCC000000);
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        hud.setPadding(padding, padding, padding, padding);
        decor.addView(hud, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        hud.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(hud);
            }
        }, SHOW_MILLIS);
    }
}
