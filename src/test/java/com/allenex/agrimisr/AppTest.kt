package com.allenex.agrimisr

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import backend.Backend
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.utils.TokenManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Runs the app as its host does: the backend stand-in on loopback with RetrofitBuilder pointed at
 * it, and activities started as SplashActivity and the screens after it ask for them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val backend = Backend()
    protected lateinit var api: APIService

    @Before
    fun startBackend() {
        RetrofitBuilder.baseUrl = backend.start()
        api = RetrofitBuilder.createService(APIService::class.java)
    }

    @After
    fun stopBackend() = backend.shutdown()

    /** Idles the main looper until [condition] holds; replies are posted from OkHttp's threads. */
    protected fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** Starts SplashActivity, lets its five seconds pass, and starts the activity it routes to. */
    protected fun launch(): Activity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        return next()
    }

    /** Starts the activity the app last asked for, as the device would. */
    protected fun next(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?: error("the app started no activity")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Stores a token as a login through the app would. */
    protected fun storeToken(token: String?, provider: String, userId: Int) =
        TokenManager.tokenManager().saveToken(token, provider, userId)

    protected fun navController(activity: Activity, hostId: Int): NavController =
        Navigation.findNavController(activity, hostId)

    protected fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /** Every text shown on the activity's screen, top to bottom. */
    protected fun texts(activity: Activity): List<String> {
        val found = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) found.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

    protected fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    protected fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The message of the latest AlertDialog, if one is showing. */
    protected fun dialogMessage(): String? =
        latestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    protected fun currentDestination(activity: FragmentActivity, hostId: Int): Int? =
        navController(activity, hostId).currentDestination?.id

    /** Taps an item of StorageActivity's or FreightActivity's drawer. */
    protected fun openDrawerItem(activity: Activity, item: Int) {
        activity.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Whether the calendar marks the yyyy-MM-dd day in the bookings' label colour. */
    protected fun isMarked(activity: Activity, date: String) =
        (activity.window.decorView.findViewWithTag<View>(date)?.background as? ColorDrawable)?.color == 0xFF518A00.toInt()

    /** Taps a calendar day and lets the carousel's 400 ms delay pass. */
    protected fun tapDay(activity: Activity, date: String) {
        activity.window.decorView.findViewWithTag<View>(date).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** Opens the pricing screen through the drawer item with no prices yet: the add form shows, and the toggle hides and shows it. */
    protected fun assertEmptyPricingOpensTheFormWhichTheToggleHidesAndShows(activity: Activity, pricingItem: Int) {
        openDrawerItem(activity, pricingItem)
        val form = activity.view<View>(R.id.layout_add_pricing)
        waitFor("the empty list") { form.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.view<View>(R.id.scroll_view).visibility)

        activity.view<View>(R.id.add_price_toggle).performClick()
        assertEquals(View.GONE, form.visibility)
        activity.view<View>(R.id.add_price_toggle).performClick()
        assertEquals(View.VISIBLE, form.visibility)
    }

    /** Logs out through the drawer item and checks the app is back at ClientActivity as a guest. */
    protected fun assertDrawerLogoutLeavesGuest(activity: Activity, logoutItem: Int) {
        openDrawerItem(activity, logoutItem)
        assertTrue(activity.isFinishing)
        assertEquals("", TokenManager.tokenManager().getToken().access_token)
        val client = next()
        assertEquals(ClientActivity::class.java, client.javaClass)
        client.view<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_account
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(client.view<View>(R.id.loginLayout).isShown)
    }
}
