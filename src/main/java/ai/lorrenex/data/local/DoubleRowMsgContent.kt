/*
 * Two-line text item, top and bottom, usable wherever ItemContent is expected.
 */
package ai.lorrenex.data.local

data class DoubleRowMsgContent(val topText: String, val bottomText: String):ItemContent
