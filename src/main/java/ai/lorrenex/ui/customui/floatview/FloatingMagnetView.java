/*
 * Clickable frame layout that consumes every touch event it receives and forwards only ACTION_DOWN
 * events to one optional listener. Constructors chain to the three-argument form, which runs
 * setupView.
 */
package ai.lorrenex.ui.customui.floatview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import unnamed.MagnetViewListener;

public class FloatingMagnetView extends FrameLayout {
    /**
     * Holds at most one listener: setMagnetViewListener replaces it, and null stops forwarding.
     */
    public MagnetViewListener listener;
    public boolean magnetEnabled = true;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public void notifyTouch(MotionEvent event) {
        if (listener != null) {
            listener.onTouchDown(event);
        }
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    public final void setupView() {
        // Being clickable makes the view take the whole gesture rather than pass it on.
        setClickable(true);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            notifyTouch(event);
        }
        // Returning true for every non-null event keeps the gesture's later events coming to this
        // view.
        return true;
    }

    public void setMagnetViewListener(MagnetViewListener listener) {
        this.listener = listener;
    }
}
