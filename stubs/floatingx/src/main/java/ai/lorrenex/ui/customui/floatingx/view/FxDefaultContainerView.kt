// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package ai.lorrenex.ui.customui.floatingx.view

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.hypot
import unnamed.FxBasisHelper

/**
 * The floating window: holds the configured layout, sits in its parent at the configured gravity and offset, is
 * dragged within the parent (less the border margins and the system bars), moves to the nearest edge after a drag
 * when edge adsorption is on, and reports clicks and touches to the configured listeners.
 */
class FxDefaultContainerView(
    private val helper: FxBasisHelper,
    context: Context
) : FrameLayout(context) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    private var lastRawX = 0f
    private var lastRawY = 0f
    private var isDragging = false

    /** Inflates the configured layout into this container and places it at the configured gravity and offset. */
    fun initView() {
        val floatingView = LayoutInflater.from(context).inflate(helper.layoutId, this, false)
        addView(floatingView)
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            helper.gravity.value
        ).apply {
            setMargins(
                helper.borderMarginLeft.toInt(),
                helper.borderMarginTop.toInt(),
                helper.borderMarginRight.toInt(),
                helper.borderMarginBottom.toInt()
            )
        }
        translationX = helper.offsetX
        translationY = helper.offsetY
        if (helper.enableShadow) {
            elevation = SHADOW_ELEVATION_DP * resources.displayMetrics.density
        }
        helper.viewLifecycle?.onFloatingViewCreated(floatingView)
        helper.viewLifecycle?.onFloatingViewHolderReady(FxViewHolder(floatingView))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        helper.viewLifecycle?.onFloatingWindowInit()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        helper.viewLifecycle?.onFloatingWindowDestroy()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        helper.viewLifecycle?.onFloatingStateChanged(visibility)
    }

    /** The whole window is one touch target: its content never takes the gesture. */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                animate().cancel()
                downRawX = event.rawX
                downRawY = event.rawY
                lastRawX = event.rawX
                lastRawY = event.rawY
                isDragging = false
                helper.touchListener?.onTouchDown(event)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - lastRawX
                val dy = event.rawY - lastRawY
                lastRawX = event.rawX
                lastRawY = event.rawY
                if (!isDragging) {
                    val pressedLongEnough = !helper.enableLongPressDrag ||
                        event.eventTime - event.downTime >= ViewConfiguration.getLongPressTimeout()
                    isDragging = helper.enableDrag && pressedLongEnough && movedBeyondSlop(event)
                }
                if (isDragging) {
                    moveBy(dx, dy)
                    helper.touchListener?.onTouchMove(event, dx, dy)
                }
            }

            MotionEvent.ACTION_UP -> {
                helper.touchListener?.up()
                if (isDragging) {
                    if (helper.enableEdgeAdsorption) adsorbToEdge()
                } else if (!movedBeyondSlop(event)) {
                    helper.touchListener?.onFloatingClick()
                    helper.clickListener?.onClick(this)
                }
                isDragging = false
            }

            MotionEvent.ACTION_CANCEL -> {
                helper.touchListener?.up()
                if (isDragging && helper.enableEdgeAdsorption) adsorbToEdge()
                isDragging = false
            }
        }
        return true
    }

    private fun movedBeyondSlop(event: MotionEvent): Boolean =
        hypot(event.rawX - downRawX, event.rawY - downRawY) > touchSlop

    private fun parentView(): View? = parent as? View

    private fun minX(): Float = helper.borderMarginLeft

    private fun maxX(parent: View): Float =
        maxOf(minX(), parent.width - width - helper.borderMarginRight)

    private fun minY(): Float = helper.statusBarHeight + helper.borderMarginTop

    private fun maxY(parent: View): Float =
        maxOf(minY(), parent.height - height - helper.navigationBarHeight - helper.borderMarginBottom)

    /** Moves by (dx, dy), kept inside the parent less the border margins and the system bars. */
    private fun moveBy(dx: Float, dy: Float) {
        val parent = parentView() ?: return
        translationX = (left + translationX + dx).coerceIn(minX(), maxX(parent)) - left
        translationY = (top + translationY + dy).coerceIn(minY(), maxY(parent)) - top
    }

    /** Moves to the nearer left/right edge (horizontal adsorption) or top/bottom edge, at edgeAdsorbSpeed px/ms. */
    private fun adsorbToEdge() {
        val parent = parentView() ?: return
        val animator = animate()
        val distance: Float
        if (helper.horizontalAdsorb) {
            val x = left + translationX
            val target = if (x + width / 2f < parent.width / 2f) minX() else maxX(parent)
            distance = target - x
            animator.translationX(target - left)
        } else {
            val y = top + translationY
            val target = if (y + height / 2f < parent.height / 2f) minY() else maxY(parent)
            distance = target - y
            animator.translationY(target - top)
        }
        val speed = helper.edgeAdsorbSpeed
        animator.setDuration(if (speed > 0f) (abs(distance) / speed).toLong() else 0L).start()
    }

    private companion object {
        const val SHADOW_ELEVATION_DP = 4f
    }
}
