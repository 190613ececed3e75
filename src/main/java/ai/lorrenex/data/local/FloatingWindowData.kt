package ai.lorrenex.data.local

import android.webkit.WebBackForwardList

/**
 * Pairs a page URL with a WebView back/forward history list.
 */
data class FloatingWindowData(val url: String, val title:WebBackForwardList)
