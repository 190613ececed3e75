/*
 * Holds a Compose-observed scan-enabled flag that starts true; disableScan and enableScan flip it
 * so a screen can pause and resume scanning.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import androidx.compose.runtime.mutableStateOf

class ScanViewModel : BaseViewModel() {
    private val scanEnabled = mutableStateOf(true)
    private val scanFinished = mutableStateOf(false)

    fun isScanEnabled(): Boolean = scanEnabled.value
    fun disableScan() {
        scanEnabled.value = false
    }

    fun enableScan() {
        scanEnabled.value = true
    }
}
