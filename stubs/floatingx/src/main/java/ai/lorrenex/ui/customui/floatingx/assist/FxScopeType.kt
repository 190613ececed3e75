// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package ai.lorrenex.ui.customui.floatingx.assist

/** Where a floating window lives. APP: inside the decor view of each of the app's activities. */
enum class FxScopeType {
    APP
}
