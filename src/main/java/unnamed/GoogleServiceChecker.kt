package unnamed

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/** Whether Google Play services are usable on this device, as Google sign-in and Drive need them. */
object GoogleServiceChecker {
    fun isAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
}

/** The names callers use for [GoogleServiceChecker]. */
typealias GoogleServices = GoogleServiceChecker
typealias GoogleServicesChecker = GoogleServiceChecker
