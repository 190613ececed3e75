/*
 * Renders a string as a QR code in an ARGB bitmap of the requested size, optionally with a logo in
 * the centre. createImage uses getScaleLogo to shrink the logo to at most a fifth of each side. It
 * encodes the content with ZXing at error-correction level H with no margin. It then fills a pixel
 * array row by row, using QR modules outside the logo area and logo pixels inside it.
 */
package ai.selbenex.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.text.TextUtils

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.util.Hashtable

import kotlin.math.min

object QrcodeUtil {
    private fun getScaleLogo(bitmap: Bitmap?, w: Int, h: Int): Bitmap? {
        if (bitmap == null) return null
        val matrix = Matrix()
        // The logo keeps its aspect ratio: for w = h = 500 and a 1000x800 logo, scale = min(0.1,
        // 0.125) = 0.1, giving 100x80.
        val scale = min(w * 1.0f / 5 / bitmap.width, h * 1.0f / 5 / bitmap.height)
        matrix.postScale(scale, scale)
        val reLogo = Bitmap.createBitmap(
            bitmap, 0, 0,
            bitmap.width, bitmap.height, matrix, true
        )
        val canvas = Canvas()
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
        canvas.drawBitmap(reLogo, matrix, paint)
        return reLogo
    }

    /**
     * 生成缩放bitmap
     */
    private fun resizeBitmap(bitmap: Bitmap, w: Int, h: Int): Bitmap {
        val canvas = Canvas()
        val oldwidth = bitmap.height
        val oldheight = bitmap.width
        // w and h cancel out, so scalex is 0.2 for any positive size and the result is a fifth of
        // the source in each dimension.
        val scalex = min(w * 1.0f / 5 / w, h * 1.0f / 5 / h)
        val matrix = Matrix()
        matrix.preScale(scalex, scalex)
        val bitmap2 = Bitmap.createBitmap(
            bitmap, 0, 0, oldheight, oldwidth,
            matrix, true
        )
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
        canvas.drawBitmap(bitmap2, matrix, paint)
        return bitmap2
    }

    /**
     * 生成二维码
     *
     * @param content 内容
     * @param w       图片宽
     * @param h       图片高
     * @param bitmap  中间logo图片
     * @return 生成的图片bitmap
     */
    fun createImage(content: String?, w: Int, h: Int, bitmap: Bitmap?): Bitmap? {
        if (TextUtils.isEmpty(content)) {
            return null
        }
        try {
            val logo = getScaleLogo(bitmap, w, h)
            var logoWidth = 0
            var logoHeight = 0
            var x = 0
            var y = 0
            if (logo != null) {
                logoWidth = logo.width
                logoHeight = logo.height
                // Continuing the example, the 100x80 logo sits at x = (500 - 100) / 2 = 200, y =
                // (500 - 80) / 2 = 210.
                x = (w - logoWidth) / 2
                y = (h - logoHeight) / 2
            } else {
                // With no logo these offsets are not used, because the null check in the pixel
                // loop sends every pixel to the QR matrix.
                x = w / 2
                y = h / 2
            }
            val hst: Hashtable<EncodeHintType, Any> = Hashtable()
            hst[EncodeHintType.CHARACTER_SET] = "utf-8"
            // Level H is ZXing's highest error correction, which lets the code tolerate the
            // modules hidden behind the logo.
            hst[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
            hst[EncodeHintType.MARGIN] = 0
            val bitMatrix = QRCodeWriter().encode(
                content, BarcodeFormat.QR_CODE, w, h, hst
            )
            val pixels = IntArray(w * h)
            for (r in 0 until h) {
                for (c in 0 until w) {
                    var color: Int
                    if ((logo == null) || (c < x || c >= x + logoWidth || r < y || r >= y + logoHeight)) {
                        // BitMatrix is indexed as (x, y), column first, while the pixel array is
                        // row-major with stride w.
                        color = if (bitMatrix[c, r]) Color.BLACK else Color.WHITE
                        pixels[r * w + c] = color
                    } else {
                        color = logo.getPixel(c - x, r - y)
                        // A logo pixel equal to 0 (fully transparent) shows the QR module
                        // underneath instead.
                        if (color == 0) {
                            color = if (bitMatrix[c, r]) Color.BLACK else Color.WHITE
                        }
                        pixels[r * w + c] = color
                    }
                }
            }
            val bitmap1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            bitmap1.setPixels(pixels, 0, w, 0, 0, w, h)
            return bitmap1
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return null
    }
}
