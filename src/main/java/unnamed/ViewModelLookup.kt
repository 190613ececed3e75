/*
 * Finds the hosting BaseActivity's view model from any Context by unwrapping ContextWrapper
 * layers. Every other function here delegates to that walk, and the generic ones also cast to the
 * requested type.
 */
package unnamed

import ai.lorrenex.base.BaseActivity
import ai.lorrenex.base.BaseViewModel
import android.content.Context
import android.content.ContextWrapper

/** The view model of the BaseActivity behind [context], or null when there is none. */
fun getBaseViewModel(context: Context): BaseViewModel? {
    var current: Context? = context
    while (current != null) {
        if (current is BaseActivity<*>) return current.mViewModel
        // A Context that is not a ContextWrapper ends the walk, which then returns null.
        current = (current as? ContextWrapper)?.baseContext
    }
    return null
}

fun findViewModel(context: Context): BaseViewModel? = getBaseViewModel(context)

/**
 * This function and the Context extension below get JVM names because, after erasure, each would
 * clash with the untyped findViewModel(Context). as? gives null when the view model is of another
 * type.
 */
@JvmName("findTypedViewModel")
inline fun <reified T : BaseViewModel> findViewModel(context: Context): T? = getBaseViewModel(context) as? T

@JvmName("findContextViewModel")
inline fun <reified T : BaseViewModel> Context.findViewModel(): T? = getBaseViewModel(this) as? T

inline fun <reified T : BaseViewModel> currentViewModel(context: Context): T? = getBaseViewModel(context) as? T

object ActivityViewModels {
    fun get(context: Context): BaseViewModel? = getBaseViewModel(context)

    @JvmName("findTypedViewModel")
inline fun <reified T : BaseViewModel> findViewModel(context: Context): T? = getBaseViewModel(context) as? T
}

/** Marks an API kept only for compatibility. */
@MustBeDocumented
annotation class DeprecatedApi
