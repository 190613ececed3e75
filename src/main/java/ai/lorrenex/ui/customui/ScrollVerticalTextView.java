/*
 * Text view that scrolls its own content vertically. At the start of each touch it stops its
 * parent from intercepting the gesture, so an enclosing scroll container does not take the drag
 * away.
 */
package ai.lorrenex.ui.customui;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class ScrollVerticalTextView extends AppCompatTextView {

    public ScrollVerticalTextView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The request lasts for the current gesture. It is sent on ACTION_DOWN so it is in place
        // before the parent would decide to intercept a move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    public ScrollVerticalTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollVerticalTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(true);
        // The movement method lets drags scroll the text inside the view's bounds.
        setMovementMethod(new ScrollingMovementMethod());
    }
}
