/*
 * Shows a modal hint dialog with an optional title, a body text and a close icon in the top-end
 * corner. Back press, a tap outside and the close icon all call cancel. A ConstraintLayout stacks
 * the title and the body with 32dp side margins. The body moves up to the title's slot when the
 * title is empty. Because the body is linked to the bottom, its height sets the dialog's height.
 */
package ai.lorrenex.ui.customui.dialog

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

/**
 * The dialog shows for as long as it is composed, so cancel must change the caller's state to
 * remove it. Otherwise every dismissal gesture leaves it on screen.
 */
@Composable
fun HintTextDialog(title: String, content: String, cancel: () -> Unit) {
    Dialog(
        onDismissRequest = { cancel() },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        ConstraintLayout(
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(
                    MaterialTheme.colorScheme.background,
                    MaterialTheme.shapes.medium
                )
        ) {

            val tintColor = MaterialTheme.colorScheme.tertiary

            // Padding comes after clickable, so the 12dp padding is part of the touch area around
            // the icon.
            val close = createRef()
            Icon(
                painter = painterResource(id = R.drawable.close_icon),
                contentDescription = null,
                modifier = Modifier
                    .constrainAs(close) {
                        top.linkTo(parent.top)
                        end.linkTo(parent.end)
                    }
                    .clickable { cancel() }
                    .padding(12.dp),
                tint = tintColor
            )

            // The reference is created even when the title is hidden. It is only used as an anchor
            // when the title is not empty.
            val titleText = createRef()
            if (title.isNotEmpty()) {
                StableText(
                    modifier = Modifier
                        .constrainAs(titleText) {
                            this.top.linkTo(this.parent.top, 32.dp)

                            this.start.linkTo(this.parent.start, 32.dp)
                            this.end.linkTo(this.parent.end, 32.dp)
                            // fillToConstraints makes the width the space between the two 32dp
                            // margins, so a long title wraps instead of overflowing.
                            this.width = Dimension.fillToConstraints
                        }
                        .wrapContentHeight(),
                    text = title,
                    fontSize = 18.sp,
                    color = MaterialTheme.colorScheme.tertiary,
                    fontFamily = FontFamily(Font(R.font.inter_medium))
                )
            }

            val contentText = createRef()
            StableText(
                modifier = Modifier
                    .constrainAs(contentText) {
                        // This uses the same title check as the one that shows the title. The body
                        // is never linked to a title that was not composed.
                        if (title.isNotEmpty()) {
                            this.top.linkTo(titleText.bottom, 16.dp)
                        } else {
                            this.top.linkTo(this.parent.top, 32.dp)
                        }
                        this.start.linkTo(this.parent.start, 32.dp)
                        this.end.linkTo(this.parent.end, 32.dp)
                        // With the top link and this bottom link, the wrap-height container grows
                        // to fit the body plus a 32dp bottom margin.
                        this.bottom.linkTo(this.parent.bottom, 32.dp)
                        this.width = Dimension.fillToConstraints
                    }
                    .wrapContentHeight(),
                text = content,
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.tertiary,
                fontFamily = FontFamily(Font(R.font.inter_regular))
            )
        }
    }
}
