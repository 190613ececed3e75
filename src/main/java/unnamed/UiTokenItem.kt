package unnamed

import ai.lorrenex.R
import ai.lorrenex.ui.navigation.StableTopLevelDestination

/** An item of the main bottom bar. */
typealias UiTokenItem = StableTopLevelDestination

/**
 * The four tabs of the main bottom bar, in bar order. The routes are those of the main NavHost.
 */
fun defaultUiTokenList(): List<UiTokenItem> = listOf(
    UiTokenItem("Wallet", R.drawable.wallet_icon_selected, R.string.main_navigation_wallet),
    UiTokenItem("Rewards", R.drawable.rewards_icon_selected, R.string.rewards),
    UiTokenItem("Cards", R.drawable.cards_icon_selected, R.string.cards),
    UiTokenItem("Settings", R.drawable.settings_icon_selected, R.string.main_navigation_settings),
)
