package ai.lorrenex.base

import androidx.lifecycle.ViewModel

/**
 * View Model
 */
open class BaseViewModel : ViewModel() {
}
