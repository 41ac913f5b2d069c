/*
 * Robolectric tests for a carrier session. Data is seeded through api before launch, and a token
 * is stored with provider "freights", so launch opens FreightActivity. The tests then check the
 * bookings calendar, the profile form, the pricing list and logout. registerAndLogIn must run
 * before book or price, because both use the freightId it sets. start waits for the welcome toast,
 * so the carrier's profile reply has been handled. Several tests leave a screen with leaveTo, or
 * shut the backend down, to check that late or failed replies close the latest dialog and end in a
 * retry toast.
 */
package com.allenex.agrimisr

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.data.model.Customer
import com.allenex.agrimisr.data.model.Freight
import com.allenex.agrimisr.data.model.FreightEvent
import com.allenex.agrimisr.data.model.FreightPricing
import com.allenex.agrimisr.ui.freight.FreightViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class FreightOwnerTest : AppTest() {

    /**
     * The carrier's login email; the welcome toast must contain it verbatim.
     */
    private val email = "south@trucks.eg"
    /**
     * Set by registerAndLogIn and 0 until then, so book and price called earlier would link their
     * records to id 0.
     */
    private var freightId = 0

    /** A carrier registered through api and logged in, its token stored as the app's login stores it. */
    private fun registerAndLogIn() {
        // The registration reply is not read; the login that follows supplies the id.
        api.registerFreight(Freight("نقل الصعيد", email, "01011112222", "2012-06-01", "الجيزة", 7, password = "secret1")).execute()
        val login = api.loginFreight(email, "secret1", "freights").execute().body()!!
        freightId = login.id
        storeToken(login.api_token, "freights", login.id)
    }

    /**
     * Registers a new customer for each booking, with an email built from first, so first must
     * differ between bookings. The event then ties that customer to this carrier on date.
     */
    private fun book(first: String, mobile: String, date: String, to: String, tons: Int) {
        val customer = api.registerCustomer(Customer(first, "محمود", "$first@farm.eg", mobile, "pw1234")).execute().body()!!
        api.submitFreightEvent(FreightEvent("القاهرة", to, tons, customer.id, freightId, date)).execute()
    }

    /**
     * Posts one priced route for this carrier; the reply is not checked, and tests read the list
     * back afterwards.
     */
    private fun price(from: String, to: String, tons: Int, price: Int) =
        api.postFreightPricing(FreightPricing(from, to, tons, price, freightId)).execute()

    /** Launches from the splash screen and waits for the welcome the carrier's profile brings. */
    private fun start(): FragmentActivity {
        val activity = launch() as FragmentActivity
        // The toast must equal the greeting followed by email exactly, so a changed greeting makes
        // this wait time out.
        waitFor("the welcome toast") { latestToast() == "مرحباً $email" }
        return activity
    }

    /**
     * Gives 0 while the RecyclerView has no adapter, so count waits stay false instead of
     * throwing.
     */
    private fun items(activity: Activity, id: Int) = activity.view<RecyclerView>(id).adapter?.itemCount ?: 0

    /** Leaves the screen for [destination] at once, before any reply is handled. */
    private fun leaveTo(activity: FragmentActivity, destination: Int) {
        // Navigating and then executing pending transactions destroys the old screen's view
        // immediately, while its request is still outstanding.
        navController(activity, R.id.freight_nav_host).navigate(destination)
        activity.supportFragmentManager.findFragmentById(R.id.freight_nav_host)!!.childFragmentManager.executePendingTransactions()
    }

    private fun assertToastAndNoDialog(text: String) {
        // Waits for the toast and checks that the latest dialog was closed. Resetting ShadowToast
        // afterwards stops the next call from matching this same toast text again.
        // latestDialog()!! fails if no dialog was shown.
        waitFor(text) { latestToast() == text }
        assertFalse(latestDialog()!!.isShowing)
        ShadowToast.reset()
    }

    @Test
    fun homeMarksABookingAndItsDayShowsItInTheCarousel() {
        registerAndLogIn()
        book("علي", "01233334444", "2031-05-08", "أسوان", 15)
        val activity = start()

        // A stored freights token makes launch end in FreightActivity, not the client activity.
        assertEquals(FreightActivity::class.java, activity.javaClass)
        waitFor("the booking's day marked") { isMarked(activity, "2031-05-08") }
        tapDay(activity, "2031-05-08")

        assertEquals(View.VISIBLE, activity.view<View>(R.id.rv_events).visibility)
        // Tons are shown with a unit suffix, so the check uses the number followed by that suffix.
        assertTrue(texts(activity).containsAll(listOf("علي محمود", "01233334444", "القاهرة", "أسوان", "15 طن")))

        // The day view found by its tag is clicked and the screen is left at once. After 500 ms of
        // looper time, the latest dialog must be closed even though the reply came after the view
        // was gone.
        activity.window.decorView.findViewWithTag<View>("2031-05-08").performClick()
        leaveTo(activity, R.id.navigate_freight_data)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertFalse(latestDialog()!!.isShowing)
    }

    @Test
    fun carouselShowsOnlyTheTappedDaysBookingsOnceAfterGoingBackAndHidesOnAPlainDay() {
        registerAndLogIn()
        book("علي", "01233334444", "2031-05-08", "أسوان", 15)
        book("هدى", "01255556666", "2031-05-08", "قنا", 4)
        book("يوسف", "01277778888", "2031-05-20", "سوهاج", 9)
        val activity = start()
        // Both booking days must be marked before the detour through the profile.
        waitFor("both days marked") { isMarked(activity, "2031-05-08") && isMarked(activity, "2031-05-20") }
        openDrawerItem(activity, R.id.navigate_freight_data)
        waitFor("the profile") { activity.view<TextView>(R.id.name).text.isNotEmpty() }
        activity.onBackPressedDispatcher.onBackPressed()
        // Back rebuilds the calendar; waiting for a mark again means its events are reloaded
        // before tapping.
        waitFor("the calendar back") { isMarked(activity, "2031-05-20") }

        tapDay(activity, "2031-05-20")
        // After the reload, each day lists its bookings once: 1 item on the single-booking day, 2
        // on the shared day, with no duplicates.
        assertEquals(1, items(activity, R.id.rv_events))
        assertTrue(texts(activity).containsAll(listOf("يوسف محمود", "سوهاج", "9 طن")))
        tapDay(activity, "2031-05-08")
        assertEquals(2, items(activity, R.id.rv_events))
        assertTrue(texts(activity).containsAll(listOf("علي محمود", "هدى محمود")))

        // A day with no bookings hides the list entirely (GONE) instead of showing it empty.
        tapDay(activity, "2031-05-12")
        assertEquals(View.GONE, activity.view<View>(R.id.rv_events).visibility)
    }

    @Test
    fun profileLoadsTheCarrierAndSaveSendsTheEditsAndRefillsTheForm() {
        registerAndLogIn()
        val activity = start()
        // The form's governorate spinner needs this list; waiting for it first lets the registered
        // governorate be selected when the profile opens.
        waitFor("the governorates") { ViewModelProvider(activity)[FreightViewModel::class.java].governatesList.value != null }
        openDrawerItem(activity, R.id.navigate_freight_data)
        waitFor("the profile") { activity.view<TextView>(R.id.name).text.toString() == "نقل الصعيد" }
        val fields = listOf(R.id.trucks, R.id.email, R.id.mobile, R.id.creation_date)

        assertEquals(listOf("7", email, "01011112222", "2012-06-01"), fields.map { activity.view<TextView>(it).text.toString() })
        // The selected item is the governorate the carrier registered with.
        assertEquals("الجيزة", activity.view<Spinner>(R.id.spinner_governorates).selectedItem)

        activity.view<TextView>(R.id.name).text = "نقل الوجه القبلي"
        activity.view<TextView>(R.id.trucks).text = "9"
        // The saved governorate read back below is the name at position 3 of this spinner.
        activity.view<Spinner>(R.id.spinner_governorates).setSelection(3)
        activity.view<View>(R.id.btn_save_customer).performClick()
        waitFor("the saved toast") { latestToast() == "تم تحديث البيانات بنجاح" }

        // After saving, the form is refilled: the edited name and truck count remain, and the
        // other fields keep their values.
        assertEquals("نقل الوجه القبلي", activity.view<TextView>(R.id.name).text.toString())
        assertEquals(listOf("9", email, "01011112222", "2012-06-01"), fields.map { activity.view<TextView>(it).text.toString() })
        val saved = api.getFreight(freightId).execute().body()!!
        // Reading the carrier back through api checks that the server, not just the form, holds
        // the edits.
        assertEquals(listOf("نقل الوجه القبلي", "9", "الإسكندرية"), listOf(saved.name, saved.trucks.toString(), saved.governorate))

        // A second save is sent and the screen is left before its reply. The test waits until the
        // server records 11 trucks. It then opens and leaves the profile once more, and the dialog
        // must still end up closed.
        activity.view<TextView>(R.id.trucks).text = "11"
        activity.view<View>(R.id.btn_save_customer).performClick()
        leaveTo(activity, R.id.navigate_home)
        waitFor("the second save") { api.getFreight(freightId).execute().body()!!.trucks == 11 }
        leaveTo(activity, R.id.navigate_freight_data)
        leaveTo(activity, R.id.navigate_home)
        waitFor("the profile reply") { !latestDialog()!!.isShowing }
    }

    @Test
    fun aCarrierTheServerLacksGetsRetryMessagesAndAnIncompleteFormIsRefused() {
        // A token for user id 99, which the backend never registered; both the startup load and
        // the profile screen must end in the retry toast.
        storeToken("unknown", "freights", 99)
        val activity = launch() as FragmentActivity
        assertToastAndNoDialog("برجاء المحاولة مرة أخرى")
        waitFor("the governorates") { ViewModelProvider(activity)[FreightViewModel::class.java].governatesList.value != null }
        openDrawerItem(activity, R.id.navigate_freight_data)
        assertToastAndNoDialog("برجاء المحاولة مرة أخرى")

        val save = activity.view<View>(R.id.btn_save_customer)
        activity.view<TextView>(R.id.trucks).text = "9"
        // Without a governorate the save is refused locally with the complete-data toast.
        save.performClick()
        assertToastAndNoDialog("برجاء استكمال البيانات")
        activity.view<Spinner>(R.id.spinner_governorates).setSelection(3)
        // Truck count given as non-digit text is refused the same way as a missing governorate.
        activity.view<TextView>(R.id.trucks).text = "تسعة"
        save.performClick()
        assertToastAndNoDialog("برجاء استكمال البيانات")
        activity.view<TextView>(R.id.trucks).text = "9"
        // With both fields valid, the request goes out and fails for the unknown carrier, giving
        // the retry toast instead.
        save.performClick()
        assertToastAndNoDialog("برجاء المحاولة مرة أخرى")
    }

    @Test
    fun pricingListsTheCarriersRoutesAndAddsOne() {
        registerAndLogIn()
        price("القاهرة", "الجيزة", 10, 2000)
        val activity = start()
        openDrawerItem(activity, R.id.navigate_pricing)
        // The route priced before launch appears as one row, with price and tons carrying unit
        // suffixes.
        waitFor("the price list") { items(activity, R.id.pricing_recycler) == 1 }
        assertTrue(texts(activity).containsAll(listOf("القاهرة", "الجيزة", "2000 جنيه", "10 طن")))

        activity.view<View>(R.id.add_price_toggle).performClick()
        // More than 4 entries makes sure positions 3 and 4 exist before they are selected.
        waitFor("the governorates") { activity.view<Spinner>(R.id.spinner_pickup).count > 4 }
        activity.view<Spinner>(R.id.spinner_pickup).setSelection(3)
        activity.view<Spinner>(R.id.spinner_dropOff).setSelection(4)
        activity.view<TextView>(R.id.tons_number).text = "6"
        activity.view<TextView>(R.id.price).text = "1200"
        activity.view<View>(R.id.btn_add_pricing).performClick()
        waitFor("the new price") { items(activity, R.id.pricing_recycler) == 2 }
        // Lets UI work queued after the reply run, so the cleared price field can be observed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        assertTrue(texts(activity).containsAll(listOf("الإسكندرية", "البحيرة", "1200 جنيه", "6 طن")))
        // A successful add empties the price field. On the server, the list minus the first route
        // holds exactly the new pickup and drop-off pair.
        assertEquals("", activity.view<TextView>(R.id.price).text.toString())
        assertEquals(listOf("الإسكندرية" to "البحيرة"), api.loadFreightPricing(freightId).execute().body()!!.drop(1).map { it.pickup to it.dropoff })

        // The third add is sent and the screen left at once. Once the server holds three routes
        // and 2 s of looper time have passed, reopening pricing must list all three.
        activity.view<TextView>(R.id.tons_number).text = "3"
        activity.view<TextView>(R.id.price).text = "700"
        activity.view<View>(R.id.btn_add_pricing).performClick()
        leaveTo(activity, R.id.navigate_home)
        waitFor("the third price saved") { api.loadFreightPricing(freightId).execute().body()!!.size == 3 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        openDrawerItem(activity, R.id.navigate_pricing)
        waitFor("three prices") { items(activity, R.id.pricing_recycler) == 3 }
    }

    @Test
    fun pricingWithoutRoutesOpensTheFormTheToggleHidesAndShowsItAndARefusalAsksToRetry() {
        registerAndLogIn()
        val activity = start()
        assertEmptyPricingOpensTheFormWhichTheToggleHidesAndShows(activity, R.id.navigate_pricing)

        // Positions 1 and 2 are selected below, so the governorate list must be loaded first.
        waitFor("the governorates") { activity.view<Spinner>(R.id.spinner_pickup).count > 4 }
        val add = activity.view<View>(R.id.btn_add_pricing)
        activity.view<TextView>(R.id.tons_number).text = "6"
        activity.view<TextView>(R.id.price).text = "1200"
        // Without pickup and drop-off chosen, the add is refused locally.
        add.performClick()
        assertToastAndNoDialog("برجاء استكمال البيانات")
        activity.view<Spinner>(R.id.spinner_pickup).setSelection(1)
        activity.view<Spinner>(R.id.spinner_dropOff).setSelection(2)
        // Empty tons is refused as well, even with both spinners set.
        activity.view<TextView>(R.id.tons_number).text = ""
        add.performClick()
        assertToastAndNoDialog("برجاء استكمال البيانات")
        activity.view<TextView>(R.id.tons_number).text = "6"
        // With the backend shut down, the valid add fails with the retry toast and no row is
        // added.
        backend.shutdown()
        add.performClick()
        assertToastAndNoDialog("برجاء المحاولة مرة أخرى")
        assertEquals(0, items(activity, R.id.pricing_recycler))
    }

    @Test
    fun drawerLogoutDeletesTheTokenAndOpensClientActivityAsGuest() {
        registerAndLogIn()
        val activity = start()

        assertDrawerLogoutLeavesGuest(activity, R.id.navigate_logout)
    }
}
