// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package unnamed

/** The installed floating windows, by tag. */
object FxSystem {
    private val controls = HashMap<String, FxPermissionControl>()

    /**
     * Installs the window configured by helper under helper.tag, replacing (and removing) one installed under the same
     * tag. It stays hidden until its control's show(); from then on it is attached to every resumed activity that is
     * not excluded, until hidden.
     */
    @JvmStatic
    fun install(helper: FxBasisHelper): FxPermissionControl {
        controls.remove(helper.tag)?.component?.reset()
        val control = FxPermissionControl(helper)
        controls[helper.tag] = control
        return control
    }

    /** The control of the window installed under tag; throws IllegalStateException when none is. */
    @JvmStatic
    fun getControl(tag: String): FxPermissionControl =
        controls[tag] ?: throw IllegalStateException("FxSystem: no floating window is installed under the tag $tag")

    @JvmStatic
    fun isInstalled(tag: String): Boolean = controls.containsKey(tag)
}
