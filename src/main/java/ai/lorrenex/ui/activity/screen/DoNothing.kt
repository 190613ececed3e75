/*
 * Empty no-argument function that returns without doing anything when called.
 */
package ai.lorrenex.ui.activity.screen

internal fun doNothing() {
}
