/*
 * A content-type function that gives every item a null type.
 */
package ai.lorrenex.ui.activity

object NoContentType : Function1<Any?, Nothing?> {

    override fun invoke(item: Any?): Nothing? = null
}
