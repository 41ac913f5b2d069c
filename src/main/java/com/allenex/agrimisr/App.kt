package com.allenex.agrimisr

import android.app.Application
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.utils.ForceUpdateChecker
import com.allenex.agrimisr.utils.Prefs
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Named in the manifest, so it runs before any activity: it opens Prefs and gives the remote
 * config the defaults ForceUpdateChecker reads.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Prefs.init(this)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            mapOf(
                ForceUpdateChecker.KEY_UPDATE_REQUIRED to false,
                ForceUpdateChecker.KEY_CURRENT_VERSION to "1.0",
                ForceUpdateChecker.KEY_UPDATE_URL to "https://play.google.com/store/apps/details?id=$packageName",
                ForceUpdateChecker.KEY_BASE_URL to RetrofitBuilder.baseUrl
            )
        )
    }
}
