/*
 * Empty view model for the private-key backup screen, with only BaseViewModel's behaviour.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel

class BackupPrivateKeyViewModel : BaseViewModel()
