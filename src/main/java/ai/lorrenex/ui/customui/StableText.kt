/*
 * Wraps Material3 Text so that calls using either name for a parameter reach one Text call. Each
 * alias pair is resolved by precedence: the alias wins when it is given, and otherwise the
 * standard parameter applies. The annotated variant forwards only colour and size. Nothing is
 * remembered between compositions.
 */
package ai.lorrenex.ui.customui

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified

/**
 * The app's Text. Besides Text's own parameters it takes the other names callers use for them:
 * textColor (color), size (fontSize), font (fontFamily), textOverflow/overFlow (overflow),
 * maxLine (maxLines), multiLines (softWrap), textStyle (style); idBold sets a bold weight.
 */
@Composable
fun StableText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontFamily: FontFamily? = null,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current,
    textColor: Color = Color.Unspecified,
    size: TextUnit = TextUnit.Unspecified,
    font: FontFamily? = null,
    textOverflow: TextOverflow? = null,
    overFlow: TextOverflow? = null,
    maxLine: Int? = null,
    multiLines: Boolean? = null,
    textStyle: TextStyle? = null,
    idBold: Boolean = false,
) {
    // Worked precedence: an unspecified textColor falls back to color, and size is used only when
    // specified. For overflow, textOverflow beats overFlow, which beats overflow, so
    // textOverflow=Ellipsis with overFlow=Visible gives Ellipsis. maxLine=2 overrides maxLines.
    // With idBold false the weight passed is null, so it comes from textStyle when that is
    // non-null, else from style.
    Text(
        text = text,
        modifier = modifier,
        color = textColor.takeOrElse { color },
        fontSize = if (size.isSpecified) size else fontSize,
        fontWeight = if (idBold) FontWeight.Bold else null,
        fontFamily = font ?: fontFamily,
        textAlign = textAlign,
        overflow = textOverflow ?: overFlow ?: overflow,
        softWrap = multiLines ?: softWrap,
        maxLines = maxLine ?: maxLines,
        style = textStyle ?: style,
    )
}

/** [StableText] for styled text. */
@Composable
fun StableAnnotatedText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    textColor: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
) {
    // No alias resolution or weight here: an unspecified colour or size is left for Text to take
    // from the current text style.
    Text(text = text, modifier = modifier, color = textColor, fontSize = fontSize)
}
