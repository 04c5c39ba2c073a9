package com.mivatro.recordvideo;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Keeps the device's last known orientation in degrees (0 to 359) and tells the listener, if any,
 * each time it changes.
 */
public class OrientationDetector extends OrientationEventListener {
    private OrientationChangedListener listener;
    private int orientation = 0;

    public OrientationDetector(Context context) {
        super(context);
    }

    public void setOrientationChangedListener(OrientationChangedListener listener) {
        this.listener = listener;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Flat on a table the device reports no orientation; the last one is kept.
        if (orientation == ORIENTATION_UNKNOWN || orientation == this.orientation) {
            return;
        }
        this.orientation = orientation;
        if (listener != null) {
            listener.onOrientationChanged();
        }
    }

    public interface OrientationChangedListener {
        void onOrientationChanged();
    }
}
