// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package ai.lorrenex.ui.customui.floatingx.assist

/** How the window reacts to touches. Normal: it can be clicked and dragged. */
enum class FxDisplayMode {
    Normal
}
