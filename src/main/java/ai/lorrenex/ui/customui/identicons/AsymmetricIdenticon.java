/*
 * Identicon on a 4 by 4 grid whose single icon color comes from the first three hash bytes.
 */
package ai.lorrenex.ui.customui.identicons;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class AsymmetricIdenticon extends Identicon {

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public int getIconColor() {
        // Adding 128 maps each signed byte from -128..127 to a channel value of 0..255. With no
        // hash, every byte reads as -128, so the color is black.
        return Color.rgb(byteAt(0) + 128, byteAt(1) + 128, byteAt(2) + 128);
    }

    public AsymmetricIdenticon(Context context) {
        super(context);
    }

    public AsymmetricIdenticon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsymmetricIdenticon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
