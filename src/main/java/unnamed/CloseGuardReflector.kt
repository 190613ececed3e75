/*
 * Reaches the platform class dalvik.system.CloseGuard through reflection, so callers can open a
 * guard and later ask it to warn without linking against that class. create looks up the three
 * methods once. open returns the guard instance, which the caller keeps and later passes to
 * tryWarnIfOpen. Where the class or a call is unavailable, the methods return null or false
 * instead of throwing.
 */
package unnamed

import java.lang.reflect.Method

class CloseGuardReflector(
    val getMethod: Method?,
    val openMethod: Method?,
    val warnIfOpenMethod: Method?
) {

    fun open(closer: String): Any? {
        if (getMethod == null) {
            return null
        }
        return try {
            val closeGuardInstance = getMethod.invoke(null)
            // If openMethod were null, the NullPointerException from !! is caught below, so open
            // returns null.
            openMethod!!.invoke(closeGuardInstance, closer)
            closeGuardInstance
        } catch (ignored: Exception) {
            null
        }
    }

    fun tryWarnIfOpen(closeGuardInstance: Any?): Boolean {
        try {
            if (closeGuardInstance != null) {
                // Returns true only when a non-null guard's warnIfOpen completes without an
                // exception.
                warnIfOpenMethod!!.invoke(closeGuardInstance)
                return true
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    companion object Factory {
        fun create(): CloseGuardReflector {
            var getMethod: Method?
            var openMethod: Method?
            var warnIfOpenMethod: Method?
            try {
                // Any failed lookup nulls all three methods, so a reflector built by create has
                // either every method or none.
                val closeGuardClass = Class.forName("dalvik.system.CloseGuard")
                getMethod = closeGuardClass.getMethod("get")
                openMethod = closeGuardClass.getMethod("open", String::class.java)
                warnIfOpenMethod = closeGuardClass.getMethod("warnIfOpen")
            } catch (ignored: Exception) {
                getMethod = null
                openMethod = null
                warnIfOpenMethod = null
            }
            return CloseGuardReflector(getMethod, openMethod, warnIfOpenMethod)
        }
    }
}
