/*
 * A view model that initializes the wallet manager when it is built and offers two background
 * checks through requestAsync. The version check shows CheckAppVersionDialog when a newer version
 * exists and hands it a callback that saves the new version code. The announcement check shows
 * AnnouncementDialog only when the announcement has some content, its id differs from the stored
 * one, and announcementVisible is false.
 */
package ai.lorrenex.base

import ai.lorrenex.config.App
import ai.lorrenex.config.getStableManager
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.bean.AnnouncementReq
import ai.lorrenex.ext.requestAsync
import ai.lorrenex.ui.customui.dialog.AnnouncementDialog
import ai.lorrenex.ui.customui.dialog.CheckAppVersionDialog
import androidx.compose.runtime.mutableStateOf

open class AppViewModel : BaseViewModel() {
    val announcementVisible = mutableStateOf(false)

    /**
     * Runs on every construction, before the init code of any subclass.
     */
    init {
        initWalletManager()
    }

    fun checkAppVersion() {
        requestAsync(
            {
                getStableManager().getAppVersion()
            },
            "checkAppVersion",
            success = {
                if (it.hasNewVersion) CheckAppVersionDialog.show(
                    it
                ) { getStableManager().saveVersionCheck(it.newVersion.versionCode) }
            }
        )
    }

    fun getAnnouncement() {
        requestAsync({
            getStableManager().getAnnouncement(AnnouncementReq("default"))
        }, "getAnnouncement", success = {
            if (it.hasAnnouncement) {
                // An announcement whose content, banner URL and link are all blank is ignored.
                if (it.info.content.isNotBlank() || it.info.bannerUrl.isNotBlank() || it.info.link.isNotBlank()) {
                    val id = getStableManager().getAnnouncementId()
                    // A null or blank stored id counts as not yet seen, so the dialog is shown.
                    if (id.isNullOrBlank() || id != it.info.id) {
                        // No dialog is shown while announcementVisible is true.
                        if (!announcementVisible.value) {
                            AnnouncementDialog.show(it)
                        }
                    }
                }

            }
        })
    }

    fun initWalletManager() {
        getWalletManager().initWalletManager(App.appContext, false)
    }
}
