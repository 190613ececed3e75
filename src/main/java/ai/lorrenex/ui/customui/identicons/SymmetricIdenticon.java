/*
 * Identicon on a 5 by 5 grid, colored from the first three hash bytes in the same way as the 4 by
 * 4 variant.
 */
package ai.lorrenex.ui.customui.identicons;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class SymmetricIdenticon extends Identicon {

    @Override
    public int getRowCount() {
        return 5;
    }

    @Override
    public int getColumnCount() {
        return 5;
    }

    @Override
    public int getIconColor() {
        // Each channel is a signed byte shifted by 128: byte 127 gives 255, byte -1 gives 127, and
        // byte -128 gives 0.
        return Color.rgb(byteAt(0) + 128, byteAt(1) + 128, byteAt(2) + 128);
    }

    public SymmetricIdenticon(Context context) {
        super(context);
    }

    public SymmetricIdenticon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SymmetricIdenticon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
