/*
 * Draws the start screen as a full-screen ConstraintLayout. The app name and slogan are pinned to
 * the top. A banner is centered above a 60 dp bottom margin. An import link and a get-started
 * button are pinned to the bottom. Both clickable parts look up StartViewModel from the context
 * only when clicked, and do nothing if none is found.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.defaultButtonColor
import ai.lorrenex.ui.viewmodel.StartViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import unnamed.findViewModel

/**
 * 启动界面
 */
@Composable
fun StartView() {
    // Captured once per composition and used later by both click handlers, for the view model
    // lookup and as the argument to its navigation calls.
    val context = LocalContext.current
    ConstraintLayout(Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.background)) {
        // 应用名称
        val appNameFont = FontFamily(Font(R.font.inter_medium))
        StableText(
            stringResource(R.string.app_name),
            Modifier
                .constrainAs(createRef()) {
                    // The name's top edge sits 24 dp below the parent top.
                    top.linkTo(parent.top, margin = 24.dp)
                    start.linkTo(parent.start)
                }
                .padding(horizontal = 24.dp),
            MaterialTheme.colorScheme.tertiary,
            32.sp,
            fontFamily = appNameFont
        )
        // Slogan
        StableText(
            stringResource(R.string.smartwallet_for_stablecoin),
            Modifier
                .constrainAs(createRef()) {
                    // The slogan is offset from the parent top, not linked below the name, so
                    // changing the name's size or margin will not move it.
                    top.linkTo(parent.top, margin = 72.dp)
                    start.linkTo(parent.start)
                }
                .padding(horizontal = 24.dp),
            MaterialTheme.colorScheme.onTertiary,
            20.sp
        )
        // Banner
        Image(
            painterResource(R.drawable.start_banner_icon),
            null,
            Modifier
                .constrainAs(createRef()) {
                    // Linking both top and bottom centers the banner vertically in the space down
                    // to 60 dp above the bottom, and start plus end center it horizontally.
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom, 60.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .fillMaxWidth()
                .wrapContentHeight()
        )


        // 导入钱包文案
        StableText(
            stringResource(R.string.already_have_an_account_import),
            Modifier
                .constrainAs(createRef()) {
                    // The link is pinned 12 dp from the bottom, which puts it below the button at
                    // 64 dp, and its own 12 dp vertical padding enlarges the tap area.
                    bottom.linkTo(parent.bottom, margin = 12.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .clickable {
                    // The lookup runs on each click; when it yields null the ?. call skips the
                    // navigation and the tap does nothing.
                    context.findViewModel<StartViewModel>()?.openImportWalletList(context)
                }
                .padding(vertical = 12.dp)
                .fillMaxWidth()
                .wrapContentHeight(Alignment.CenterVertically),
            MaterialTheme.colorScheme.primary,
            16.sp,
            textAlign = TextAlign.Center
        )
        // 开始按钮
        Button(
            onClick = { context.findViewModel<StartViewModel>()?.openInviteCode(context) },
            modifier = Modifier
                .constrainAs(createRef()) {
                    // Only the bottom edge is linked, so the width comes from fillMaxWidth. The 12
                    // dp horizontal padding comes after the size modifiers, which insets the drawn
                    // button inside its 44 dp box. The remembered ButtonInteractionSource survives
                    // recompositions.
                    bottom.linkTo(parent.bottom, margin = 64.dp)
                }
                .height(44.dp)
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            shape = RoundedCornerShape(12.dp),
            colors = defaultButtonColor(),
            interactionSource = remember { ButtonInteractionSource() }
        ) {
            Text(stringResource(R.string.get_started))
        }
    }

}
