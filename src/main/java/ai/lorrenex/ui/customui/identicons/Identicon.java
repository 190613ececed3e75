/*
 * Draws a square grid of filled cells, with one color per cell taken from the colors matrix, but
 * only once ready is true. Subclasses fix the grid size and the icon color. Measurement forces a
 * square, and size changes split it into equal integer cells. The hash bytes, color matrix and
 * ready flag are volatile, so values written on another thread are seen when drawing.
 */
package ai.lorrenex.ui.customui.identicons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public abstract class Identicon extends View {
    public volatile int[][] colors;
    public volatile byte[] hash;
    public volatile int cellWidth, cellHeight;
    /**
     * These run during construction, before subclass fields are initialized, so overrides must
     * return values that don't depend on subclass fields.
     */
    public final int rowCount = getRowCount();
    public final int columnCount = getColumnCount();
    public volatile boolean ready;

    public byte byteAt(int index) {
        if (hash == null) {
            return Byte.MIN_VALUE;
        }
        // The index wraps, so index 5 on a 4-byte hash reads byte 1.
        return hash[index % hash.length];
    }

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract int getIconColor();

    public final Paint paint = new Paint();

    public Identicon(Context context) {
        super(context);
        initPaint();
    }

    public Identicon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public Identicon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void initPaint() {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ready) return;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                int left = j * cellWidth, top = i * cellHeight;
                int right = left + cellWidth, bottom = top + cellHeight;
                // Whenever ready is true, colors must hold at least rowCount rows of columnCount
                // values.
                paint.setColor(colors[i][j]);
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth(), height = getMeasuredHeight();
        // Takes the smaller side: 200 by 150 becomes 150 by 150.
        if (width > height) width = height;
        else height = width;

        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a 150 px side over 4 columns gives 37 px cells that cover 148 px.
        cellWidth = w / columnCount;
        cellHeight = h / rowCount;
    }
}
