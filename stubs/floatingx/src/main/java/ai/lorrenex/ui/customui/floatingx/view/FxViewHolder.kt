// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package ai.lorrenex.ui.customui.floatingx.view

import android.view.View

/** Holds the view inflated from the layout given to FxBasisHelper.Builder.setLayout. */
class FxViewHolder(val itemView: View)
