package ai.lorrenex.config

/**
 * Exception that carries a string resource ID for its error message
 *
 * @property errorStrId Resource ID of the error message string
 */

class StringIdException (private val errorStrId:Int):Exception(){
    /**
     * Callers resolve this ID to text; the exception message stays null.
     */
    fun getErrorStrId(): Int {
        return errorStrId
    }
}
