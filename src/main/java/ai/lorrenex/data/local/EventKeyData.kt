/*
 * Wraps a single event key string.
 */
package ai.lorrenex.data.local

data class EventKeyData(val key:String)
