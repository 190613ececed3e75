/*
 * Marker interface with no members, implemented by content types such as ImageMsgContent.
 */
package ai.lorrenex.data.local

interface ItemContent
