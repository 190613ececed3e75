/*
 * Defines the app's shared Compose colours as top-level values, and exposes them again through the
 * ColorPalette object and through role names such as HintColor and LinkColor. Each alias copies a
 * base value when it is initialised, so changing a base colour changes every alias that reads it.
 * Scrim and Umber hold the same value.
 */
package unnamed

import androidx.compose.ui.graphics.Color

val White = Color(0xFFFFFFFF)
val Black = Color(0xFF000000)
val Scrim = Color(0x20000000)
val Mist = Color(0xA0FFFFFF)
val Pearl = Color(0xFFF6F5F4)
val Slate = Color(0xFFABABAB)
val Crimson = Color(0xFF808080)
val Emerald = Color(0xFF3BA3A3)
val Overlay = Color(0x333BA3A3)
val Peach = Color(0xFFFF4133)
val Gold = Color(0xFFFFCC00)
val Clear = Color(0x00FFFFFF)
val Haze = Color(0x66ABABAB)
val Mint = Color(0xFF08CC22)
val Azure = Color(0xFF007AFF)
val Silver = Color(0xFFC5C5C7)
val Fog = Color(0x20FF8800)
val Umber = Color(0x20000000)
val Cyan = Color(0xFF0AADFF)
val Blue = Color(0xFF92FCFF)
val Lilac = Color(0xFFF7F8F9)

/** Callers' names for the colours above (lower-case and getter spellings), plus the named UI colours. */
object ColorPalette {
    val white = White
    // JvmName keeps this getter from clashing with the explicit getBlack() below on the JVM; slate
    // has the same clash with getSlate().
    @get:JvmName("blackColor") val black = Black
    val scrim = Scrim
    val mist = Mist
    val pearl = Pearl
    @get:JvmName("slateColor") val slate = Slate
    val crimson = Crimson
    val emerald = Emerald
    val overlay = Overlay
    val peach = Peach
    val gold = Gold
    val clear = Clear
    val haze = Haze
    val mint = Mint
    val azure = Azure
    val silver = Silver
    val fog = Fog
    val umber = Umber
    val cyan = Cyan
    val blue = Blue
    val lilac = Lilac
    val grey10 = Grey10
    // The name reuses Silver, so this switch colour follows any change to Silver.
    val SwitchUncheckedThumb = Silver

    fun getBlack() = Black
    fun getSlate() = Slate
}

/**
 * Without the renamed getters, these would clash with the getters of Pearl and Slate, since both
 * pairs compile to getPearl and getSlate in this file's class.
 */
@get:JvmName("pearlColor") val pearl = Pearl
@get:JvmName("slateColor") val slate = Slate
val Grey10 = Color(0xFF1A1A1A)
val HighlightColor = Black
val UnselectedColor = Slate
val HintColor = Slate
val LinkColor = Emerald
val SkipTextColor = Slate
val defaultToastColor = Color(0xE6333333)
