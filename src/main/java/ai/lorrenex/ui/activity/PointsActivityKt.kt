/*
 * Renders a scrollable points screen with Compose: the total points, a card showing the user's
 * invite code with a copy button, and a card for entering a referrer's code when none is bound
 * yet. All data comes from one activity-scoped PointsViewModel whose current points state is read
 * during composition. A null state falls back to defaults such as "0" or an empty string. Copying
 * writes the state's invite text to the system clipboard, and confirming a referrer code hands the
 * entered text and the host activity to the view model's bind call.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.StableTextField
import ai.lorrenex.ui.viewmodel.PointsViewModel
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.LocalTextStyle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.ColorPalette
import unnamed.MessageHelper
import unnamed.TextStyles

@Composable
fun PointsContent() {
    // The host must be a PointsActivity, since the cast throws if this composable is placed in any
    // other context; the activity is later used for the clipboard service and passed to the bind
    // call.
    val activity = LocalContext.current as PointsActivity
    // Passing the activity as the store owner scopes the view model to the activity, so this
    // composable shares one instance with any other code that requests it from the same activity.
    val viewModel: PointsViewModel = viewModel(viewModelStoreOwner = LocalContext.current as ComponentActivity)
    Column(
        Modifier.fillMaxSize().padding(12.dp, 20.dp, 12.dp).verticalScroll(
            rememberScrollState()
        ), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        StableText(
            stringResource(R.string.total_pts),
            color = MaterialTheme.colorScheme.tertiary,
            fontSize = 18.sp
        )
        // The points value is forced onto one unwrapped line, so a long number is cut with an
        // ellipsis instead of growing the header; "0" shows until state arrives.
        StableText(
            viewModel.getPointsState().value?.totalPoints ?: "0",
            modifier = Modifier.wrapContentWidth().wrapContentHeight().padding(bottom = 40.dp),
            color = MaterialTheme.colorScheme.tertiary,
            fontSize = 40.sp,
            fontFamily = TextStyles.displayFontFamily(),
            textOverflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
        ConstraintLayout(
            modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(bottom = 8.dp)
                .background(color = MaterialTheme.colorScheme.secondary, RoundedCornerShape(12.dp)),

            ) {
            // These three references are reused by sibling constraints; the copy button and the
            // bottom text create their own references inline because nothing else links to them.
            val (yourInviteCode, inviteCodeText, inviteCodeLine) = createRefs()
            val copyWording = stringResource(R.string.copy)
            val copied = stringResource(R.string.copied)
            // The label starts as the localized "copy" text and switches to "copied" after the
            // first successful click; nothing in this composable switches it back while it stays
            // in composition.
            var copyText by remember { mutableStateOf(copyWording) }

            StableText(
                stringResource(R.string.your_invite_code),
                Modifier.constrainAs(yourInviteCode) {
                    top.linkTo(parent.top, 24.dp)
                    start.linkTo(parent.start, 24.dp)
                },
                color = MaterialTheme.colorScheme.onSecondary,
                fontSize = 14.sp,
                textOverflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )

            // An empty string is shown when no state is loaded, so the card keeps its layout but
            // has no code.
            StableText(
                viewModel.getPointsState().value?.inviteCode ?: "",
                Modifier.wrapContentWidth().wrapContentHeight().constrainAs(inviteCodeText) {
                    top.linkTo(yourInviteCode.bottom, 8.dp)
                    start.linkTo(yourInviteCode.start)
                },
                color = Color.Black,
                fontSize = 28.sp,
                fontFamily = TextStyles.displayFontFamily(),
                textOverflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )

            // The copy pill is pinned 24dp from the card's end and linked to both the top and
            // bottom of the code text, which centres it vertically on that line.
            Row(
                modifier = Modifier.run {
                    this.background(
                        color = MaterialTheme.colorScheme.background,
                        shape = RoundedCornerShape(16.dp)
                    ).padding(12.dp, 8.dp).constrainAs(createRef()) {
                        top.linkTo(inviteCodeText.top)
                        bottom.linkTo(inviteCodeText.bottom)
                        end.linkTo(parent.end, 24.dp)
                    }.clickable {
                        // Copies the invite text to the clipboard and switches the label to "copied"
                        if (viewModel.getPointsState().value != null) {
                            val clipboard =
                                activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            // The clip carries the state's inviteText rather than the displayed
                            // inviteCode, so what is pasted can differ from the code on screen;
                            // the first argument is only the clip's description label.
                            val clip = ClipData.newPlainText(
                                "StableInviteCode",
                                viewModel.getPointsState().value?.inviteText ?: ""
                            )
                            clipboard.setPrimaryClip(clip)
                            // Setting this state recomposes the pill with the "copied" text, and
                            // the same string is also shown through the message helper.
                            copyText = copied
                            MessageHelper.showMessage(copied)
                        }
                    }
                },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(painter = painterResource(R.drawable.copy_icon), null, Modifier.padding(
                    end = 4.dp
                ))
                StableText(
                    copyText,
                    fontFamily = FontFamily(Font(R.font.inter_regular)),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            }

            // The divider sits 7.5dp below the code text and stretches between the two 24dp side
            // margins because of fillToConstraints.
            HorizontalDivider(
                Modifier.constrainAs(inviteCodeLine) {
                    top.linkTo(inviteCodeText.bottom, 7.5.dp)
                    start.linkTo(parent.start, 24.dp)
                    end.linkTo(parent.end, 24.dp)
                    width = Dimension.fillToConstraints
                }, thickness = 0.5.dp, color = ColorPalette.scrim
            )

            // The resource string is used as a format pattern, and the invite reward, or "0" when
            // there is no state, is substituted into it. For example, a pattern with one %s
            // placeholder and invitePoints "50" gives a sentence containing "50".
            val inviteTitle = String.format(
                stringResource(R.string.please_send_the_code), viewModel.getPointsState().value?.invitePoints ?: "0"
            )

            // This text is the last item in the card, and its bottom link to the parent with a
            // 24dp margin is what sets the card's height. Width fills the divider's span and wraps
            // to at most two lines.
            StableText(inviteTitle,
                modifier = Modifier.run {
                    this.constrainAs(createRef()) {
                        top.linkTo(inviteCodeLine.bottom, 16.dp)
                        start.linkTo(inviteCodeLine.start)
                        end.linkTo(inviteCodeLine.end)
                        width = Dimension.fillToConstraints
                        bottom.linkTo(parent.bottom, 24.dp)
                    }
                },
                maxLines = 2,
                softWrap = true,
                textOverflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSecondary,
                fontSize = 14.sp,
            )
        }

        // The referrer card only appears once state has loaded and no code has been bound, so it
        // stays hidden both while loading and after a successful bind updates bindInviteCode.
        if (viewModel.getPointsState().value != null && viewModel.getPointsState().value?.bindInviteCode.isNullOrBlank()) {
            // Because this state is remembered inside the conditional block, typed text is
            // discarded whenever the block leaves composition, for example after binding succeeds.
            var inviteCode by remember { mutableStateOf(TextFieldValue("")) }
            ConstraintLayout(
                modifier = Modifier.fillMaxWidth().wrapContentHeight().background(
                    color = MaterialTheme.colorScheme.secondary, RoundedCornerShape(12.dp)
                ),

                ) {
                // The field and button reference each other: the field ends where the button
                // starts, and the button starts 12dp after the field. The button has a fixed 80dp
                // width, so the field takes the remaining width up to the title's start edge.
                val (inputInviteCodeTitle, inputInviteTF, confirmBtn) = createRefs()
                // Same format pattern approach as the invite text, with the reward for binding,
                // bindPoints, defaulting to "0".
                val inviteTitle = String.format(
                    stringResource(R.string.enter_the_invite_code_from_your),
                    viewModel.getPointsState().value?.bindPoints ?: "0"
                )

                StableText(inviteTitle,
                    modifier = Modifier.run {
                        this.constrainAs(inputInviteCodeTitle) {
                            top.linkTo(parent.top, 24.dp)
                            start.linkTo(parent.start, 24.dp)
                            end.linkTo(parent.end, 24.dp)
                            width = Dimension.fillToConstraints
                        }
                    },
                    maxLines = 2,
                    softWrap = true,
                    textOverflow = TextOverflow.Ellipsis,
                    color = MaterialTheme.colorScheme.onSecondary,
                    fontSize = 14.sp,
                )

                val yourInviteCode = stringResource(R.string.your_referrer_s_code)
                // All content padding is zeroed so the single line of text fits inside the 32dp
                // field height set below.
                val contentPadding = TextFieldDefaults.contentPaddingWithoutLabel(
                    top = 0.dp, bottom = 0.dp, start = 0.dp, end = 0.dp                      )
                StableTextField(
                    modifier = Modifier.constrainAs(inputInviteTF) {
                        top.linkTo(inputInviteCodeTitle.bottom, 8.dp)
                        start.linkTo(inputInviteCodeTitle.start)
                        end.linkTo(confirmBtn.start)
                        width = Dimension.fillToConstraints
                    }.height(32.dp),
                    hint = yourInviteCode,
                    value = inviteCode,
                    onValueChange = { inviteCode = it },
                    textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.Start),
                    singleLine = true,
                    contentPaddingValues = contentPadding,
                    hintVerticalAlignment = Alignment.CenterVertically
                )

                // The button is drawn as a 32dp-high pill matching the field height and is centred
                // on the field through its top and bottom links.
                TextButton(
                    modifier = Modifier.run {
                        this.background(
                            color = MaterialTheme.colorScheme.primary,
                            shape = RoundedCornerShape(16.dp)
                        ).constrainAs(confirmBtn) {
                            top.linkTo(inputInviteTF.top)
                            bottom.linkTo(inputInviteTF.bottom)
                            start.linkTo(inputInviteTF.end, 12.dp)
                            end.linkTo(parent.end, 24.dp)
                        }.height(32.dp).width(80.dp)
                    },
                    enabled = inviteCode.text.isBlank().not(),
                    onClick = {
                        viewModel.bindInviteCode(activity, inviteCode.text)
                    },
                ) {
                    StableText(
                        stringResource(R.string.confirm),
                        maxLines = 1,
                        softWrap = true,
                        color = MaterialTheme.colorScheme.onPrimary,
                        fontSize = 14.sp,
                    )
                }

                // As in the invite card, this divider's bottom link to the parent with a 24dp
                // margin is what gives the referrer card its height.
                HorizontalDivider(
                    Modifier.constrainAs(createRef()) {
                        top.linkTo(inputInviteTF.bottom, 7.5.dp)
                        start.linkTo(parent.start, 24.dp)
                        end.linkTo(parent.end, 24.dp)
                        bottom.linkTo(parent.bottom, 24.dp)
                        width = Dimension.fillToConstraints
                    }, thickness = 0.5.dp, color = ColorPalette.scrim
                )
            }
        }
    }
}
