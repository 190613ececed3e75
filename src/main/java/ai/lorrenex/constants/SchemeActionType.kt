package ai.lorrenex.constants

/**
 * Values of the "action" query parameter of a lorrenex:// deep link.
 */
enum class SchemeActionType(val action: String) {
    /** Opens the link given in the "value" parameter. */
    LINK("link"),
}
