/*
 * Caps the height of a frame layout at a limit that is computed once at construction. The limit
 * starts from an optional fixed dimension set in XML and is then capped by a fraction of the
 * screen height. The constructors read the attributes first and then compute the limit. onMeasure
 * clamps the incoming height spec to that limit before the normal frame layout measure runs.
 */
package ai.lorrenex.ui.customui;

import ai.lorrenex.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class MaxHeightView extends FrameLayout {
    /**
     * Fraction of the default display's height; it is 0.6 unless the XML sets mhv_HeightRatio.
     */
    public float heightRatio = 0.6f;
    /**
     * Height limit in pixels. A value of 0 means no fixed dimension was given, so only the ratio
     * applies.
     */
    public float maxHeight = 0;

    public MaxHeightView(Context context) {
        super(context);
        updateMaxHeight();
    }

    public final int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Example with a 2000 px screen and a ratio of 0.6: with no dimension the limit is 1200; a
     * 1500 px dimension becomes 1200; an 800 px dimension stays at 800.
     */
    public final void updateMaxHeight() {
        if (maxHeight <= 0) {
            maxHeight = heightRatio * getScreenHeight(getContext());
        } else {
            maxHeight = Math.min(maxHeight, heightRatio * getScreenHeight(getContext()));
        }
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);

        // Only the attributes actually present in the XML are iterated, so absent ones keep the
        // field defaults.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.MaxHeightView_mhv_HeightRatio) {
                heightRatio = a.getFloat(attr, 0.6f);
            } else if (attr == R.styleable.MaxHeightView_mhv_HeightDimen) {
                maxHeight = a.getDimension(attr, 0);
            }
        }
        // The TypedArray goes back to the system pool here and must not be read after this call.
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // Every mode gets the same clamp and keeps its mode, so an EXACTLY parent still gets an
        // exact height, now at most maxHeight. The cast truncates the float limit.
        switch (hMode) {
            case MeasureSpec.EXACTLY:
                if (hSize > maxHeight) {
                    hSize = (int) maxHeight;
                }
                break;
            case MeasureSpec.AT_MOST:
                if (hSize > maxHeight) {
                    hSize = (int) maxHeight;
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                if (hSize > maxHeight) {
                    hSize = (int) maxHeight;
                }
                break;
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(hSize, hMode));
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before updateMaxHeight; otherwise the XML dimension and ratio
        // would not feed into the limit.
        readAttributes(context, attrs);
        updateMaxHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        updateMaxHeight();
    }
}
