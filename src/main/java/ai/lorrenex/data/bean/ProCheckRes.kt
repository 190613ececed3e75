/*
 * Holds one checkResult string; @Keep keeps it through code shrinking.
 */
package ai.lorrenex.data.bean

import androidx.annotation.Keep

@Keep
data class ProCheckRes( val checkResult: String)
