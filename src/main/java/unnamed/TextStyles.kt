/*
 * Keeps the app's text look in one place. Two Inter families load once, and every style is built
 * on each call from the ColorScheme passed in. AppTypography puts the regular family into
 * Material's typography. Many functions, top-level and in objects, return the same value under
 * another name, so changing one base function changes all of its aliases.
 */
package unnamed

import ai.lorrenex.R
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The app's fonts (Inter) and the text styles built from the current colour scheme. */
object TextStyles {
    /**
     * Each family wraps a single font resource, so each has only one weight.
     */
    private val regular = FontFamily(Font(R.font.inter_regular))
    private val medium = FontFamily(Font(R.font.inter_medium))

    /**
     * The first three functions return the regular family and the last two return the medium one.
     */
    fun fontFamily(): FontFamily = regular
    fun defaultFontFamily(): FontFamily = regular
    fun linkFontFamily(): FontFamily = regular
    fun displayFontFamily(): FontFamily = medium
    fun amountFontFamily(): FontFamily = medium

    /**
     * Body text is 14 sp regular in tertiary; hintStyle differs only in using onTertiary.
     */
    fun defaultStyle(colorScheme: ColorScheme) =
        TextStyle(color = colorScheme.tertiary, fontSize = 14.sp, fontFamily = regular)

    fun hintStyle(colorScheme: ColorScheme) =
        TextStyle(color = colorScheme.onTertiary, fontSize = 14.sp, fontFamily = regular)

    /**
     * Headings step up through 16, 18 and 20 sp, all medium weight in tertiary.
     */
    fun titleStyle(colorScheme: ColorScheme) =
        TextStyle(color = colorScheme.tertiary, fontSize = 16.sp, fontFamily = medium)

    fun titleTextStyle(colorScheme: ColorScheme) =
        TextStyle(color = colorScheme.tertiary, fontSize = 18.sp, fontFamily = medium)

    fun h3(colorScheme: ColorScheme) =
        TextStyle(color = colorScheme.tertiary, fontSize = 20.sp, fontFamily = medium)

    /**
     * Button text is 16 sp medium in primary. styleFor, the top-level buttonTextStyle and
     * dialogButtonTextStyle all return this style.
     */
    fun buttonTextStyle(colorScheme: ColorScheme) =
        TextStyle(color = colorScheme.primary, fontSize = 16.sp, fontFamily = medium)

    fun styleFor(colorScheme: ColorScheme) = buttonTextStyle(colorScheme)

    /**
     * The only style with a decoration: underlined 14 sp regular in primary.
     */
    fun linkTextStyle(colorScheme: ColorScheme) = TextStyle(
        color = colorScheme.primary,
        fontSize = 14.sp,
        fontFamily = regular,
        textDecoration = TextDecoration.Underline
    )

    fun itemTextStyle(colorScheme: ColorScheme) = defaultStyle(colorScheme)
}

/**
 * Returns the medium family, not the regular one that AppTypography applies.
 */
fun appFontFamily(): FontFamily = TextStyles.displayFontFamily()

fun buttonTextStyle(colorScheme: ColorScheme) = TextStyles.buttonTextStyle(colorScheme)

fun ColorScheme.dialogButtonTextStyle() = TextStyles.buttonTextStyle(this)

fun titleTextStyle(colorScheme: ColorScheme) = TextStyles.titleTextStyle(colorScheme)

fun itemTextStyle(colorScheme: ColorScheme) = TextStyles.itemTextStyle(colorScheme)

/** Material typography with every style set in the app's font. */
object AppTypography {
    // Starts from Material's default Typography and changes only fontFamily by copy, so sizes,
    // weights and line heights stay Material's.
    fun default(): Typography {
        val base = Typography()
        // The regular family goes into all fifteen slots, display and headline included.
        val family = TextStyles.fontFamily()
        return Typography(
            displayLarge = base.displayLarge.copy(fontFamily = family),
            displayMedium = base.displayMedium.copy(fontFamily = family),
            displaySmall = base.displaySmall.copy(fontFamily = family),
            headlineLarge = base.headlineLarge.copy(fontFamily = family),
            headlineMedium = base.headlineMedium.copy(fontFamily = family),
            headlineSmall = base.headlineSmall.copy(fontFamily = family),
            titleLarge = base.titleLarge.copy(fontFamily = family),
            titleMedium = base.titleMedium.copy(fontFamily = family),
            titleSmall = base.titleSmall.copy(fontFamily = family),
            bodyLarge = base.bodyLarge.copy(fontFamily = family),
            bodyMedium = base.bodyMedium.copy(fontFamily = family),
            bodySmall = base.bodySmall.copy(fontFamily = family),
            labelLarge = base.labelLarge.copy(fontFamily = family),
            labelMedium = base.labelMedium.copy(fontFamily = family),
            labelSmall = base.labelSmall.copy(fontFamily = family),
        )
    }
}

/** Height of the screens' top bars. */
fun topBarHeight(): Dp = 56.dp

/** Height of the main bottom navigation bar. */
fun bottomBarHeight(): Dp = 64.dp

object AppBarDimens {
    /**
     * Qualified so that the top-level 56 dp function is called. Unqualified, the call would
     * resolve to this member and recurse without end.
     */
    fun topBarHeight(): Dp = unnamed.topBarHeight()
}

object BarMetrics {
    fun titleBarHeight(): Dp = topBarHeight()
}
