package ai.lorrenex.constants

/**
 * Tags a web page is opened with (the WEB_TAG extra of WebViewActivity).
 */
enum class WebViewTag(val tag: String) {
    /** The Polygon WUSD claim page; its transactions are sent free, paid with points. */
    claimPolygonWusd("claimPolygonWusd"),
}
