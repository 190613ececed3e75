/*
 * Floating view that, once its content is laid out, records the hit rectangle of every view with
 * an id in its subtree and tests each touch-down point against those rectangles.
 * setOnClickListener starts the collection on the UI thread after layout. It also registers this
 * view as its own magnet listener, so the base class's touch handling calls onTouchDown.
 */
package ai.lorrenex.ui.customui.floatview;

import ai.lorrenex.R;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.MagnetViewListener;

public class DkFloatingView extends FloatingMagnetView implements MagnetViewListener {

    public View floatView;
    /**
     * Keyed by view id; a later view with the same id replaces the earlier region.
     */
    public HashMap<Integer, Region> touchRegions = new HashMap<>();

    protected DkFloatingView(Context context) {
        super(context);
    }

    private FrameLayout.LayoutParams getParams() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // The bottom margin is in raw pixels, not dp.
        lp.setMargins(0, 0, 0, 300);
        return lp;
    }


    @Override
    public void onTouchDown(MotionEvent event) {
        Iterator<Map.Entry<Integer, Region>> entries = touchRegions.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, Region> next = entries.next();
            Region region = next.getValue();
            // Event coordinates are relative to this view and are truncated to whole pixels for
            // the Region test.
            boolean contains = region.contains((int) event.getX(), (int) event.getY());
        }
    }


    public void collectRegions(View parentView) {
        if (parentView == null) {
            return;
        }
        View floatView = parentView.findViewById(R.id.web_floating_view);
        int id = parentView.getId();
        // -1 is View.NO_ID, so views without an id are still walked but not recorded.
        if (id != -1) {
            // Marking walked views non-clickable keeps them from consuming touches, so a gesture
            // can fall through to an enclosing clickable view.
            parentView.setClickable(false);
            Rect touchRect = new Rect();
            // The hit rect is in the coordinates of the view's own parent, so regions taken at
            // different depths use different coordinate spaces.
            parentView.getHitRect(touchRect);
            Region region = new Region(touchRect);
            touchRegions.put(parentView.getId(), region);
        }
        if (parentView instanceof ViewGroup) {
            parentView.setClickable(false);
            ViewGroup parentGroup = (ViewGroup) parentView;
            int childCount = parentGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = parentGroup.getChildAt(i);
                collectRegions(childView);
            }
        }
    }

    public View getView() {
        return floatView;
    }

    public void setOnClickListener(ClickListener listener) {
        // Posting delays the walk until pending layout is done, so hit rects have real bounds;
        // floatView must be set before this call. Clearing first keeps repeated calls from holding
        // stale regions.
        floatView.post(new Runnable() {
            @Override
            public void run() {
                touchRegions.clear();
                collectRegions(floatView);
                setMagnetViewListener(DkFloatingView.this);
            }
        });
    }

    public interface ClickListener {
    }

}
