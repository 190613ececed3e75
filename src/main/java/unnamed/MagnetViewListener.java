package unnamed;

import android.view.MotionEvent;

/**
 * Receives the touch-down events of a FloatingMagnetView.
 */
public interface MagnetViewListener {

    void onTouchDown(MotionEvent event);
}
