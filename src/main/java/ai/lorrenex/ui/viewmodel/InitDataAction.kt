package ai.lorrenex.ui.viewmodel

// Intentionally empty callback.
val InitDataAction = {
}
