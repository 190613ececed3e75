/*
 * Draws the settings tab in Compose: a top bar with a title and a scan icon, then a scrolling list
 * of rows that open in-app screens, other apps or web pages, and a version line at the end.
 * SettingsScreen hosts the Scaffold and passes its inner padding to SettingsContent, which builds
 * the row list and draws each row with StableActivityItem. Most in-app rows, and the scan icon,
 * run their navigation inside viewModel.checkChainReady, so they depend on when that method calls
 * its lambda. Both composables cast the local context to Activity, so they must be hosted where
 * that cast holds.
 */
package ai.lorrenex.ui.activity.screen

import ai.lorrenex.R
import ai.lorrenex.data.local.stableitem.StableActivityItemData
import ai.lorrenex.data.local.stableitem.StableCustomItemData
import ai.lorrenex.data.local.stableitem.StableItemData
import ai.lorrenex.data.local.stableitem.StableItemInterface
import ai.lorrenex.ui.activity.BlockChainsActivity
import ai.lorrenex.ui.activity.GeneralActivity
import ai.lorrenex.ui.activity.MessageActivity
import ai.lorrenex.ui.activity.PointsActivity
import ai.lorrenex.ui.activity.ScanActivity
import ai.lorrenex.ui.activity.WalletManagerActivity
import ai.lorrenex.ui.customui.StableActivityItem
import ai.lorrenex.ui.customui.StableListDividingLine
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.viewmodel.MainViewModel
import ai.selbenex.utils.CommonUtil
import com.blankj.utilcode.util.ToastUtils
import unnamed.AppBarDimens

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SettingsScreen(viewModel: MainViewModel) {
    // The cast throws ClassCastException if LocalContext is not an Activity instance, for example
    // a plain ContextWrapper around one.
    val mContext = LocalContext.current as Activity

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Row(
                        modifier = Modifier
                            .fillMaxHeight()
                            .background(MaterialTheme.colorScheme.background),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {

                        val fontsTF = FontFamily(Font(R.font.inter_medium))
                        // weight(1f) gives the title all width left over by the icon, so the icon
                        // stays at the end and a long title is cut with an ellipsis on one line.
                        StableText(
                            text = stringResource(id = R.string.main_navigation_settings),
                            modifier = Modifier
                                .padding(end = 4.dp)
                                .wrapContentHeight()
                                .weight(1f),
                            color = MaterialTheme.colorScheme.tertiary,
                            fontSize = 20.sp,
                            fontFamily = fontsTF,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false
                        )

                        val icon = painterResource(id = R.drawable.send_coin_scan_icon)
                        Icon(
                            icon,
                            "",
                            modifier = Modifier
                                .padding(12.dp)
                                .clickable {
                                    // The scanner starts only from the lambda passed to
                                    // checkChainReady, not directly from the click.
                                    viewModel.checkChainReady {
                                        ScanActivity.start(mContext)
                                    }
                                },
                            tint = MaterialTheme.colorScheme.tertiary

                        )
                    }

                },
                modifier = Modifier.height(AppBarDimens.topBarHeight()),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                )
            )
        }) {

        // it is the Scaffold's inner padding; SettingsContent uses only its top value.
        SettingsContent(it, viewModel)
    }

}


@Composable
private fun SettingsContent(paddingValues: PaddingValues, viewModel: MainViewModel) {

    val mContext = LocalContext.current as Activity
    // The list order is the order the rows appear on screen. The divider logic further down
    // matches rows by their display text, so reordering or renaming rows moves the separators.
    val settingList: MutableList<StableItemInterface> = mutableListOf(
        StableItemData(
            painterResource(id = R.drawable.settings_points_icon),
            stringResource(id = R.string.points),
            viewModel.getPointsText().value.plus(" PTS"),
        ) {
            viewModel.checkChainReady {
                val intent = Intent(mContext, PointsActivity::class.java)
                val bundle = Bundle()
                // If getWalletPoints returns null, the bundle stays empty but is still attached,
                // so PointsActivity always gets the bundle extra, with or without the detail
                // entry.
                viewModel.getWalletPoints()?.let { walletPoints ->
                    bundle.putParcelable("WALLET_POINTS_DETAIL", walletPoints)
                }
                intent.putExtra("BUNDLE_WALLET_POINTS_DETAIL", bundle)
                mContext.startActivity(intent)
            }
        }, StableCustomItemData(
            R.drawable.setting_message_icon,
            stringResource(id = R.string.messages),
            customContent = {
                if (viewModel.getApprovalNotices().value) {
                    // An empty Text with a red rounded background acts as a 10dp dot. It is drawn
                    // only while getApprovalNotices().value is true.
                    Text(
                        text = "",
                        modifier = Modifier
                            .background(color = Color.Red, RoundedCornerShape(5.dp))
                            .size(10.dp)
                            .padding(end = 10.dp),
                        fontSize = 12.sp
                    )
                }
            },
        ) {
            viewModel.checkChainReady {
                mContext.startActivity(Intent(mContext, MessageActivity::class.java))
            }
        }, StableItemData(
            painterResource(id = R.drawable.settings_wallet_icon),
            stringResource(id = R.string.main_navigation_wallet),
        ) {
            viewModel.checkChainReady {
                mContext.startActivity(
                    Intent(
                        mContext, WalletManagerActivity::class.java
                    )
                )
            }
        }, StableItemData(
            painterResource(id = R.drawable.settings_blockchains_icon),
            stringResource(id = R.string.blockchains),
        ) {
            viewModel.checkChainReady {
                // Unlike the points row, this row opens BlockChainsActivity only when
                // getWalletPoints is non-null. If it is null, the tap does nothing. The inner let
                // reads the value a second time to fill the bundle.
                viewModel.getWalletPoints()?.let {
                    val intent = Intent(mContext, BlockChainsActivity::class.java)

                    val bundle = Bundle()
                    viewModel.getWalletPoints()?.let { walletPoints ->
                        bundle.putParcelable("WALLET_POINTS_DETAIL", walletPoints)
                    }
                    intent.putExtra("BUNDLE_WALLET_POINTS_DETAIL", bundle)
                    mContext.startActivity(intent)
                }

            }
        }, StableActivityItemData(
            R.drawable.settings_general_icon,
            stringResource(id = R.string.general),
            GeneralActivity::class.java
        ), StableItemData(
            painterResource(id = R.drawable.settings_shareapp_icon),
            stringResource(id = R.string.share_the_lorrenex_app),
        ) {
            // The share flow is handed to the view model with the current Activity.
            viewModel.shareInvite(mContext)
        }, StableItemData(
            painterResource(id = R.drawable.setting_x_icon),
            stringResource(id = R.string.follow_us_on_x),
        ) {
            try {
                // The app-specific URI scheme resolves only if an installed app handles it.
                // Otherwise startActivity throws ActivityNotFoundException and the catch shows a
                // short toast.
                val uri = Uri.parse("twitter://user?screen_name=example_account")
                val xIntent = Intent(Intent.ACTION_VIEW, uri).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                mContext.startActivity(xIntent)
            } catch (ne: ActivityNotFoundException) {
                Toast.makeText(
                    mContext, mContext.getString(R.string.you_dont_hava_x), Toast.LENGTH_SHORT
                ).show()
            }
        }, StableItemData(
            painterResource(id = R.drawable.settings_discord_icon),
            stringResource(id = R.string.join_our_discord_server),
        ) {
            try {
                val url = "https://discord.com/invite/example"
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                mContext.startActivity(intent)
            } catch (exception: ActivityNotFoundException) {
                // Reached when no app can open the https invite link, such as when no browser is
                // installed.
                ToastUtils.showShort(R.string.you_dont_hava_discord)
            }
        }, StableItemData(
            painterResource(id = R.drawable.settings_rate_icon),
            stringResource(id = R.string.rate_the_lorrenex_app),
        ) {
            try {
                val market = "market://details?id=" + mContext.packageName
                val marketIntent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(market)
                    setPackage("com.android.vending")
                    addCategory(Intent.CATEGORY_APP_MARKET)
                }
                // resolveActivity checks whether this exact intent has a handler before launching.
                // If it has none, the web listing for the same package is opened instead.
                if (marketIntent.resolveActivity(mContext.packageManager) != null) {
                    mContext.startActivity(marketIntent)
                } else {
                    val webIntent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.packageName)
                    }
                    mContext.startActivity(webIntent)
                }

            } catch (anf: ActivityNotFoundException) {
                // The same web listing is used if the market launch still throws after passing the
                // resolve check.
                val webIntent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.packageName)
                }
                mContext.startActivity(webIntent)

            }
        }, StableItemData(
            painterResource(id = R.drawable.settings_feedback_icon),
            stringResource(id = R.string.send_feedback_to_us),
        ) {
            // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email
            // addresses.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                // For Email
                data = Uri.parse("mailto:feedback@app.example")
            }
            try {
                mContext.startActivity(intent)
            } catch (anf: ActivityNotFoundException) {
                // No mail app is installed, so the tap does nothing.
            }
        }, StableItemData(
            painterResource(id = R.drawable.settings_termsofservice_icon),
            stringResource(id = R.string.terms_of_service_privacy_policy),
        ) {
            // Opening the terms and privacy page is left to CommonUtil, with the Activity as
            // context.
            CommonUtil.openStableServicePage(mContext)
        }
    )

    // The remembered scroll state keeps the list position across recompositions.
    val state = rememberScrollState()
    Column(
        modifier = Modifier
            .padding(top = paddingValues.calculateTopPadding() + 12.dp)
            .verticalScroll(state),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        settingList.forEach {
            StableActivityItem(stableItemData = it)
            // The name of each row is compared with the localized strings for Blockchains, General
            // and Send feedback. Only those three rows get a dividing line below them, which
            // splits the list into groups. If another row had the same text, it would get a line
            // too.
            when (it.returnItemName()) {
                stringResource(id = R.string.blockchains) ,
                stringResource(id = R.string.general) ,
                stringResource(id = R.string.send_feedback_to_us) -> {
                    StableListDividingLine()
                }
            }
        }
        // Reads the package info for this app itself. Flag 0 asks for no extra sections, and the
        // name and version fields are enough here.
        val packageInfo: PackageInfo = mContext.packageManager.getPackageInfo(
            mContext.packageName, 0
        )
        val version = packageInfo.versionName
        // longVersionCode exists from API 28 (P). Older devices fall back to the int versionCode.
        // code is only used in the string template, so the difference between Long and Int does
        // not matter.
        val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode
        }

        // Shows the app name, version name and version code, such as "Name 1.2.0 (45)", centered
        // on one line below the list.
        StableText(
            text = "${stringResource(id = R.string.app_name)} $version ($code)",
            modifier = Modifier
                .padding(top = 49.dp, bottom = 20.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            textAlign = TextAlign.Center,
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onTertiary,
            overflow = TextOverflow.Ellipsis,
            softWrap = false
        )
    }
}
