/*
 * Lists the three kinds of general dialog: currency, language and theme.
 */
package ai.lorrenex.data.local

enum class GeneralDialogType {
    Currency,
    Language,
    Theme
}
