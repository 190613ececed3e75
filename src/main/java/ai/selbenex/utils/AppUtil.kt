package ai.selbenex.utils

import android.app.Application
import com.blankj.utilcode.util.Utils

/** Starts the utility library (blankj Utils) on the application, so its helpers have a context. */
object AppUtil {
    fun init(application: Application) {
        Utils.init(application)
    }
}
