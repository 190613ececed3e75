/*
 * One named parameter and its value, with an optional extra string defaulting to empty.
 */
package ai.lorrenex.data.local

data class ReviewSendParamsData(
    val paramName: String, val paramValue: String, val paramOther: String = ""
)
