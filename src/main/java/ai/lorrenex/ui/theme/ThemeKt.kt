/*
 * Defines the app's fixed dark and light Material 3 color schemes and the theme composable that
 * chooses between them. LorreNexTheme resolves dark or light from the theme state and swaps in
 * wallpaper-based dynamic colors when asked, on Android 12 and later. It tints the system bars
 * from the chosen scheme after composition, then provides the colors and the app typography to its
 * content.
 */
@file:JvmName("ThemeKt")

package ai.lorrenex.ui.theme

import ai.lorrenex.data.local.AppThemeState
import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import unnamed.AppTypography
import unnamed.ColorPalette

/**
 * Roles not set here keep Material 3's dark defaults; secondaryContainer has the same RGB as in
 * the light scheme, but its alpha byte makes it mostly opaque here and mostly transparent there.
 */
val darkColorScheme = darkColorScheme(
    primary = ColorPalette.emerald,

    secondary = ColorPalette.pearl,
    onSecondary = ColorPalette.crimson,

    secondaryContainer = Color(0xDFFF8800),

    tertiary = ColorPalette.white,
    onTertiary = ColorPalette.slate,

    tertiaryContainer = ColorPalette.clear,
    scrim = ColorPalette.white,

    background = ColorPalette.black,

    error = ColorPalette.peach,

    outline = ColorPalette.mist,

    )

val lightColorScheme = lightColorScheme(
    primary = ColorPalette.emerald,

    secondary = ColorPalette.pearl,
    onSecondary = ColorPalette.crimson,

    secondaryContainer = Color(0x20FF8800),

    tertiary = ColorPalette.black,
    onTertiary = ColorPalette.slate,

    tertiaryContainer = ColorPalette.clear,

    scrim = ColorPalette.black,
    background = ColorPalette.white,
    error = ColorPalette.peach,

    outline = ColorPalette.scrim,
)

@Composable
fun LorreNexTheme(
    themeState: AppThemeState = AppThemeState.SYSTEM_THEME,
    dynamicColor: Boolean = false,
    setStateBarColor: Boolean = true,
    barTransparent: Boolean = false,
    content: @Composable () -> Unit
) {
    val darkTheme = when (themeState) {
        // Follows the system dark setting as read during composition.
        AppThemeState.SYSTEM_THEME -> isSystemInDarkTheme()
        AppThemeState.DARK_THEME -> true
        AppThemeState.LIGHT_THEME -> false
    }
    val colorScheme = when {
        // Dynamic colors need API 31 (S); below it, the fixed schemes are used even when
        // dynamicColor is true.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> darkColorScheme
        else -> lightColorScheme
    }
    val view = LocalView.current
    // Skipped in layout previews, where there is no Activity window to change.
    if (!view.isInEditMode && setStateBarColor) {
        // SideEffect runs after each successful composition, so the bars follow theme changes.
        SideEffect {
            // The view's context must itself be an Activity; a wrapped context makes this cast
            // throw.
            val activity = view.context as Activity
            val window = activity.window
            if (barTransparent) {
                // Only the status bar goes transparent; the navigation bar keeps the background
                // color in both branches, and light themes get dark status bar icons.
                window.statusBarColor = Color.Transparent.toArgb()
                window.navigationBarColor = colorScheme.background.toArgb()
                WindowCompat.getInsetsController(window, view)
                    .isAppearanceLightStatusBars = !darkTheme
            } else {
                window.statusBarColor = colorScheme.background.toArgb()
                window.navigationBarColor = colorScheme.background.toArgb()
                WindowCompat.getInsetsController(window, view)
                    .isAppearanceLightStatusBars = !darkTheme
            }
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = AppTypography.default(),
        content = content
    )
}
