/*
 * Renders a private-key backup screen inside one outer ConstraintLayout with three children: a
 * rounded card at the top holding the key text and a copy label, a warning line placed 12dp below
 * that card, and a button pinned 12dp above the bottom edge. The hosting Activity is read once
 * from LocalContext, and the button's click lambda uses it to close the screen.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.ui.customui.ButtonMaxWidth
import ai.lorrenex.ui.customui.StableText
import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

@Composable
fun BackupPrivateKeyContent() {
    // This cast requires the composition's context to be an Activity itself; any other context
    // type throws ClassCastException during composition.
    val activity = LocalContext.current as Activity
    ConstraintLayout(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
            .fillMaxHeight()
    ) {
        // Only the card gets a named reference because the warning text anchors to its bottom; the
        // other children use inline createRef().
        val (privateKeyLayout) = createRefs()

        // The background comes before padding(24.dp) in the chain, so the 24dp inset sits inside
        // the colored rounded shape.
        ConstraintLayout(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.secondary, RoundedCornerShape(12.dp))
                .constrainAs(privateKeyLayout) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    // With both start and end linked to the parent, fillToConstraints stretches
                    // the card across the outer width minus the outer 12dp horizontal padding.
                    width = Dimension.fillToConstraints
                }
                .wrapContentHeight()
                .padding(24.dp)
        ) {
            val (privateKeyText) = createRefs()

            StableText(
                "c06b99e9e15c390dfcbbbce5f01858f1fcac9557a60dce364b6be51e33509d7a",
                modifier = Modifier.constrainAs(privateKeyText) {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                    width = Dimension.fillToConstraints
                },
                color = MaterialTheme.colorScheme.tertiary,
                fontSize = 20.sp,
            )
            // Linking the top 24dp below the key text and the bottom to the parent bottom gives
            // the card its height: key text, gap and row, plus the 24dp padding above and below.
            Row(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.background, RoundedCornerShape(16.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp)
                    .constrainAs(createRef()) {
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        top.linkTo(privateKeyText.bottom, 24.dp)
                        bottom.linkTo(parent.bottom)
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {

                // A null contentDescription marks the icon as decorative, leaving the adjacent
                // copy label as the announced text.
                Image(
                    painter = painterResource(R.drawable.copy_icon),
                    contentDescription = null,
                    modifier = Modifier.padding(end = 4.dp)
                )

                StableText(
                    stringResource(R.string.copy),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )

            }
        }

        // This text is linked only at its top and start, so it sits left-aligned; the \n splits
        // the message into two lines.
        StableText(
            "\uD83D\uDD0F Copy and keep your private key safe. \n\uD83E\uDD2B Never share private key with anyone.",
            modifier = Modifier.constrainAs(createRef()) {
                top.linkTo(privateKeyLayout.bottom, 12.dp)
                start.linkTo(parent.start)
            },
            MaterialTheme.colorScheme.onTertiary,
            14.sp
        )

        // This button has only a bottom link, so its vertical position does not depend on the card
        // or the warning text.
        ButtonMaxWidth(
            modifier = Modifier.constrainAs(createRef()) {
                bottom.linkTo(parent.bottom, margin = 12.dp)
            },
            enabled = true,
            text = stringResource(R.string.done),
        ) {
            // This closes the hosting activity, and nothing else runs before it.
            activity.finish()
        }
    }
}
