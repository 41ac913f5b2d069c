/*
 * Exercises the splash screen's two jobs under Robolectric: asking for an update when remote
 * config requires one, and routing a stored login token to the screen of its role. remoteConfig
 * sets the defaults before each splash is built, and each splash reads them when it starts. Each
 * role is registered and logged in through api, and storeToken saves its token with the role name,
 * so the next launch follows that role. The last test checks that a launched screen runs in Arabic
 * with a right-to-left layout.
 */
package com.allenex.agrimisr

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.allenex.agrimisr.data.model.Customer
import com.allenex.agrimisr.data.model.Freight
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.ui.global.ClientViewModel
import com.allenex.agrimisr.utils.ForceUpdateChecker
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 1 (splash: update check, routing by the stored token) and job 29 (Arabic, right to left). */
class RoutesTest : AppTest() {

    /**
     * The update link put into remote config; the update test expects the view intent to carry
     * exactly this string.
     */
    private val storeUrl = "https://play.google.com/store/apps/details?id=com.allenex.agrimisr"

    /**
     * Sets defaults instead of fetched values, so no network is needed; a later call replaces the
     * earlier map, which lets one test switch from required to not required.
     */
    private fun remoteConfig(required: Boolean, version: String) =
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(
            ForceUpdateChecker.KEY_UPDATE_REQUIRED to required,
            ForceUpdateChecker.KEY_CURRENT_VERSION to version,
            ForceUpdateChecker.KEY_UPDATE_URL to storeUrl))

    /** Starts the splash with an update asked for; returns it and its showing dialog. */
    private fun splashAskingUpdate(): Pair<SplashActivity, AlertDialog> {
        // The required flag with version "1.0.1" is the case the test expects to raise the update
        // dialog.
        remoteConfig(true, "1.0.1")
        // setup() takes the activity through create, start and resume, so the dialog is already
        // showing when its message is read.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(splash.getString(R.string.new_version_message), dialogMessage())
        // The cast gives callers access to the dialog's buttons.
        return splash to latestDialog() as AlertDialog
    }

    /** Registers a storage owner through the API and stores the token its login gives. */
    private fun loggedInStorage() {
        api.registerStorage(Storage("محطة النيل", "nile@agri.eg", "secret1", "01001234567", "2024-03-01", "طنطا")).execute()
        val owner = api.loginStorage("nile@agri.eg", "secret1", "storages").execute().body()!!
        storeToken(owner.api_token, "storages", owner.id)
    }

    @Test
    fun storedTokenOpensItsProvidersScreen() {
        // Three roles in turn: each storeToken replaces the one before, so each launch routes by
        // the role saved last.
        api.registerCustomer(Customer("سعيد", "حسن", "saeed@agri.eg", "01001112223", "secret0")).execute()
        val customer = api.login("saeed@agri.eg", "secret0", "customers").execute().body()!!
        storeToken(customer.api_token, "customers", customer.id)
        val client = launch()
        assertEquals(ClientActivity::class.java, client.javaClass)
        // The client view model must report logged in, which shows that the customer token reached
        // the screen and that the guest path was not taken.
        assertEquals(true, ViewModelProvider(client as ClientActivity).get(ClientViewModel::class.java).loggedIn.value)

        loggedInStorage()
        assertEquals(StorageActivity::class.java, launch().javaClass)
        // The greeting carries the login email, so it can only appear once the storage's data has
        // come back; waitFor polls for it instead of asserting at once.
        waitFor("the storage greeting") { latestToast() == "مرحباً nile@agri.eg" }

        api.registerFreight(Freight("نقل الدلتا", "delta@agri.eg", "01007654321", "2024-03-02", "1", 3, "secret2")).execute()
        val freight = api.loginFreight("delta@agri.eg", "secret2", "freights").execute().body()!!
        storeToken(freight.api_token, "freights", freight.id)
        assertEquals(FreightActivity::class.java, launch().javaClass)
        waitFor("the freight greeting") { latestToast() == "مرحباً delta@agri.eg" }
    }

    @Test
    fun updateOpensTheStoreWhileNoThanksOrBackOnlyClose() {
        val (updating, dialog) = splashAskingUpdate()
        // The update button's intent is started from posted work, so the looper is idled before
        // the started activity is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(storeUrl, store.dataString)
        // After sending the user to the store, the splash must finish.
        assertTrue(updating.isFinishing)

        val (declining, noThanks) = splashAskingUpdate()
        // The first splash declines and the second is cancelled as a back press would cancel it;
        // both are built before idling so one wait covers both.
        noThanks.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val (backing, back) = splashAskingUpdate()
        back.cancel()
        // Five seconds let any delayed step of either splash run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(declining.isFinishing && backing.isFinishing)
        // The store intent was already taken off the queue above, so null here means neither
        // declining path started anything.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun noUpdateAskedForTheSameVersionOrWhenNotRequired() {
        // With the flag on but version "1.0", and with the flag off but version "2.0", the test
        // expects no update prompt; with no token stored, launch ends on ClientActivity.
        remoteConfig(true, "1.0")
        assertEquals(ClientActivity::class.java, launch().javaClass)
        remoteConfig(false, "2.0")
        assertEquals(ClientActivity::class.java, launch().javaClass)
        // A null latest dialog confirms that neither launch showed the prompt.
        assertNull(latestDialog())
    }

    @Test
    fun screensAreArabicRightToLeft() {
        loggedInStorage()
        val activity = launch()

        // locales[0] is the configuration's first locale, which the app's language must set.
        assertEquals("ar", activity.resources.configuration.locales[0].language)
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.window.decorView.layoutDirection)
    }
}
