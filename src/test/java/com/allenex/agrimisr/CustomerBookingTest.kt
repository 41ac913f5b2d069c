/*
 * Runs the customer side of ClientActivity against the local backend: the storage and freight
 * lists, their rent forms, and the orders screen. Fixtures are made through api, and customer()
 * stores a login token so launch() starts logged in; without one the app runs as a guest. The open
 * helpers tap list rows by child index once rows() has waited for that many children. The submit
 * helpers check the toast, the dialog and the destination the form leads to. Failures are produced
 * by stopping the backend before a submit.
 */
package com.allenex.agrimisr

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.data.model.Customer
import com.allenex.agrimisr.data.model.Freight
import com.allenex.agrimisr.data.model.FreightEvent
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.data.model.StorageEvent
import com.allenex.agrimisr.ui.global.account.LoginFragmentArgs
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 5 to 8 and 16: the storage and freight lists, booking both, and the customer's orders. */
class CustomerBookingTest : AppTest() {

    /**
     * retry and booked hold the exact toast texts shown for a refused request and a finished
     * booking.
     */
    private val host = R.id.client_nav_host
    private val retry = "برجاء المحاولة مرة أخرى"
    private val booked = "تم حجز محطة تبريد بنجاح"

    /**
     * Registers a storage, then writes its service and crop id lists through editStorage on the
     * returned object, and returns the id.
     */
    private fun storage(name: String, services: List<Int>, crops: List<Int>): Int {
        val s = api.registerStorage(Storage(name, "$name@x.eg", "1234", "0100", "2024-03-01", "شارع النيل", governorate = "أسيوط"))
            .execute().body()!!
        s.servicesSpinner = services
        s.cropsSpinner = crops
        api.editStorage(s.id, s).execute()
        return s.id
    }

    /**
     * Registers a carrier with fixed other fields and returns its id.
     */
    private fun freight(name: String, governorate: String) =
        api.registerFreight(Freight(name, "$name@x.eg", "0111", "2023-07-15", governorate, 3, "1234")).execute().body()!!.id

    /** Registers a customer and stores the token its login gives, as the login screen would. */
    private fun customer(first: String, login: Boolean = true): Int {
        // The phone is 0122 followed by the first name, which the orders test then finds on
        // screen.
        val id = api.registerCustomer(Customer(first, "علي", "$first@x.eg", "0122$first", "1234")).execute().body()!!.id
        // With login false only the account exists, so it can own bookings while another customer
        // is logged in.
        if (login) storeToken(api.login("$first@x.eg", "1234", "customers").execute().body()!!.api_token, "customers", id)
        return id
    }

    private fun start(): FragmentActivity = launch() as FragmentActivity

    private fun tab(activity: FragmentActivity, id: Int) {
        activity.view<BottomNavigationView>(R.id.nav_view).selectedItemId = id
    }

    /**
     * childCount counts the row views attached to the RecyclerView, not the adapter's items, so
     * the wait ends once that many rows are laid out.
     */
    private fun rows(activity: FragmentActivity, id: Int, count: Int): RecyclerView {
        waitFor("$count rows") { activity.findViewById<RecyclerView>(id)?.childCount == count }
        return activity.view(id)
    }

    /**
     * Navigation can follow a network reply, so the destination is polled rather than read once.
     */
    private fun at(activity: FragmentActivity, destination: Int) =
        waitFor("destination") { currentDestination(activity, host) == destination }

    private fun args(activity: FragmentActivity) = navController(activity, host).currentBackStackEntry!!.arguments!!

    /**
     * Opens the storage list and taps the row at child index row; count must equal the number of
     * storages registered.
     */
    private fun openStorage(activity: FragmentActivity, row: Int, count: Int = 2) {
        activity.view<TextView>(R.id.text_home).performClick()
        rows(activity, R.id.rv_storage, count).getChildAt(row).performClick()
    }

    /**
     * The services tab lists three entries, and its second one opens the freight list, which is
     * expected here to hold two carriers.
     */
    private fun openFreight(activity: FragmentActivity, row: Int) {
        tab(activity, R.id.navigation_services)
        rows(activity, R.id.recyclerView, 3).getChildAt(1).performClick()
        rows(activity, R.id.rv_freights, 2).getChildAt(row).performClick()
    }

    private fun type(activity: FragmentActivity, id: Int, text: String) = activity.view<TextView>(id).setText(text)

    /**
     * DatePickerDialog counts months from 0, so 2025, 4, 20 fills the field with 2025-05-20, as
     * the booking test asserts.
     */
    private fun pickDate(activity: FragmentActivity, field: Int, year: Int, month: Int, day: Int) {
        activity.view<TextView>(field).performClick()
        val picker = latestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the picked date") { activity.view<TextView>(field).text.isNotEmpty() }
    }

    /** Submitting with the field [id] empty asks to complete the form, then it gets [value] back. */
    private fun assertIncompleteWithout(activity: FragmentActivity, id: Int, value: String) {
        type(activity, id, "")
        activity.view<TextView>(R.id.btn_submit_event).performClick()
        assertEquals(activity.getString(R.string.complete_form), latestToast())
        // The submit is blocked before any request, and no dialog is left showing; the field is
        // then refilled for the next check.
        assertFalse(latestDialog()!!.isShowing)
        type(activity, id, value)
    }

    /** Submits: the booked toast shows on services, and Back leads home past the form. */
    private fun submitAndAssertBooked(activity: FragmentActivity) {
        activity.view<TextView>(R.id.btn_submit_event).performClick()
        at(activity, R.id.navigation_services)
        assertEquals(booked, latestToast())
        // Back from services goes straight to home, so the form is no longer on the back stack.
        activity.onBackPressedDispatcher.onBackPressed()
        at(activity, R.id.navigation_home)
    }

    /** Submits with the stand-in stopped: the retry toast shows, the dialog closes, [form] stays. */
    private fun submitAndAssertRetry(activity: FragmentActivity, form: Int) {
        // Stopping the backend makes the submit fail to connect, which must show the retry toast
        // and leave the form as the current destination.
        backend.shutdown()
        activity.view<TextView>(R.id.btn_submit_event).performClick()
        waitFor("the retry toast") { latestToast() == retry }
        assertFalse(latestDialog()!!.isShowing)
        assertEquals(form, currentDestination(activity, host))
    }

    private fun entries(spinner: Spinner) = (0 until spinner.count).map { spinner.adapter.getItem(it).toString() }

    @Test
    fun storageListShowsEachStorageWithItsServices() {
        storage("جرجا", listOf(1, 2), listOf(1))
        storage("ارمنت", emptyList(), emptyList())
        val activity = start()

        // The first eight shown texts are the two rows' four lines each, in registration order;
        // the storage with no services shows a single notice in place of its services line.
        activity.view<TextView>(R.id.text_home).performClick()
        rows(activity, R.id.rv_storage, 2)

        assertEquals(
            listOf(
                "اسم المحطة: جرجا", "العنوان: شارع النيل، أسيوط", "الخدمات: تبريد، تجميد", "تاريخ الإنشاء: 2024-03-01",
                "اسم المحطة: ارمنت", "العنوان: شارع النيل، أسيوط", "لم يتم تحديد الخدمات المتاحة حالياً", "تاريخ الإنشاء: 2024-03-01"
            ),
            texts(activity).take(8)
        )
    }

    @Test
    fun storageTapSendsGuestToLoginAndCustomerToRentStorage() {
        storage("جرجا", listOf(1), listOf(1))
        val second = storage("ارمنت", listOf(2), listOf(2))

        val guest = start()
        // Row 1 is the second storage, and the guest's login receives source 3 with that storage's
        // id.
        openStorage(guest, 1)
        at(guest, R.id.navigation_login)
        assertEquals(LoginFragmentArgs(3, second), LoginFragmentArgs.fromBundle(args(guest)))

        customer("سعيد")
        val customer = start()
        openStorage(customer, 1)
        at(customer, R.id.navigation_rent_storage)
        assertEquals(second, args(customer).getInt("id"))
    }

    @Test
    fun customerBooksTheChosenStorage() {
        val storageId = storage("جرجا", listOf(1, 3, 5), listOf(2, 4))
        val customerId = customer("سعيد")
        val activity = start()
        openStorage(activity, 0, count = 1)
        at(activity, R.id.navigation_rent_storage)
        val crops = activity.view<Spinner>(R.id.spinner_crops)
        val services = activity.view<Spinner>(R.id.spinner_services)
        // After a reply, the spinners fill from this storage's own lists: crops with ids 2 and 4,
        // services with 1, 3 and 5.
        waitFor("the storage's crops and services") { crops.count == 2 && services.count == 3 }
        assertEquals(listOf("بطاطس", "عنب"), entries(crops))
        assertEquals(listOf("تبريد", "فرز وتعبئة", "تخزين جاف"), entries(services))

        type(activity, R.id.title, "حجز العنب")
        // Index 1 picks crop id 4 and index 2 picks service id 5, the two ids the saved event then
        // carries.
        crops.setSelection(1)
        services.setSelection(2)
        type(activity, R.id.tons_number, "12")
        type(activity, R.id.days_number, "30")
        pickDate(activity, R.id.start_date, 2025, 4, 20)
        assertEquals("2025-05-20", activity.view<TextView>(R.id.start_date).text.toString())
        submitAndAssertBooked(activity)
        // copy clears the nested customer, service and crop, so only ids and plain fields are
        // compared; the single stored event has id 1.
        assertEquals(
            listOf(StorageEvent("حجز العنب", 4, 5, 12, customerId, storageId, "2025-05-20", 30, id = 1)),
            api.getStorageEvents(storageId).execute().body()!!.map { it.copy(customer = null, service = null, crop = null) }
        )
    }

    @Test
    fun refusedStorageBookingShowsRetryAndKeepsTheForm() {
        storage("جرجا", listOf(1), listOf(1))
        storage("ارمنت", listOf(1), listOf(1))
        customer("سعيد")
        val activity = start()
        // Two storages are registered so that openStorage's default count of two holds, and row 0
        // is opened.
        openStorage(activity, 0)
        at(activity, R.id.navigation_rent_storage)
        waitFor("the storage's crops") { activity.view<Spinner>(R.id.spinner_crops).count == 1 }
        type(activity, R.id.title, "حجز")
        type(activity, R.id.tons_number, "5")
        type(activity, R.id.days_number, "7")
        pickDate(activity, R.id.start_date, 2025, 0, 2)
        // Emptying the days field, and then the start date, each blocks the submit with the
        // complete_form toast before the refused request is tried.
        assertIncompleteWithout(activity, R.id.days_number, "7")
        assertIncompleteWithout(activity, R.id.start_date, "2025-01-02")
        submitAndAssertRetry(activity, R.id.navigation_rent_storage)
    }

    @Test
    fun freightListShowsCarriersAndTapSendsGuestToLoginAndCustomerToRentFreight() {
        freight("النيل للنقل", "قنا")
        val second = freight("الصعيد", "سوهاج")

        val guest = start()
        // Both carriers' name and governorate lines are on screen, and login gets source 4 with
        // the second carrier's id.
        openFreight(guest, 1)
        assertTrue(texts(guest).containsAll(listOf(
            "اسم الشركة: النيل للنقل", "المحافظة: قنا", "اسم الشركة: الصعيد", "المحافظة: سوهاج", "تاريخ الإنشاء: 2023-07-15"
        )))
        at(guest, R.id.navigation_login)
        assertEquals(LoginFragmentArgs(4, second), LoginFragmentArgs.fromBundle(args(guest)))

        customer("سعيد")
        val customer = start()
        openFreight(customer, 1)
        at(customer, R.id.navigation_rent_freight)
        assertEquals(second, args(customer).getInt("id"))
    }

    @Test
    fun customerBooksTheChosenCarrier() {
        freight("النيل للنقل", "قنا")
        val freightId = freight("الصعيد", "سوهاج")
        val customerId = customer("سعيد")
        val activity = start()
        openFreight(activity, 1)
        at(activity, R.id.navigation_rent_freight)

        type(activity, R.id.pickup, "أسيوط")
        type(activity, R.id.dropOff, "القاهرة")
        type(activity, R.id.tons_number, "8")
        pickDate(activity, R.id.trip_date, 2025, 9, 3)
        submitAndAssertBooked(activity)
        // Only the ids, the route, the tons and the picked date are compared; customer is cleared
        // from the reply.
        assertEquals(
            listOf(FreightEvent("أسيوط", "القاهرة", 8, customerId, freightId, "2025-10-03", id = 1)),
            api.getFreightEvents(freightId).execute().body()!!.map { it.copy(customer = null) }
        )
    }

    @Test
    fun refusedFreightBookingShowsRetryAndKeepsTheForm() {
        freight("النيل للنقل", "قنا")
        freight("الصعيد", "سوهاج")
        customer("سعيد")
        val activity = start()
        openFreight(activity, 0)
        at(activity, R.id.navigation_rent_freight)
        type(activity, R.id.pickup, "أسيوط")
        type(activity, R.id.dropOff, "القاهرة")
        type(activity, R.id.tons_number, "8")
        pickDate(activity, R.id.trip_date, 2025, 9, 3)
        // The carrier form is checked the same way, with tons and then the trip date emptied.
        assertIncompleteWithout(activity, R.id.tons_number, "8")
        assertIncompleteWithout(activity, R.id.trip_date, "2025-10-03")
        submitAndAssertRetry(activity, R.id.navigation_rent_freight)
    }

    @Test
    fun ordersShowOnlyTheLoggedInCustomersBookings() {
        val storageId = storage("جرجا", listOf(1, 2), listOf(1, 2))
        val freightId = freight("الصعيد", "سوهاج")
        // This customer only registers, so the bookings made for it must stay off the logged-in
        // customer's orders.
        val other = customer("كريم", login = false)
        val mine = customer("سعيد")
        // Bookings go straight through api: one storage booking and one carrier booking per
        // customer.
        api.submitStorageEvent(StorageEvent("أ", 1, 1, 10, other, storageId, "2025-01-01", 5)).execute()
        api.submitStorageEvent(StorageEvent("ب", 2, 2, 20, mine, storageId, "2025-02-01", 14)).execute()
        api.submitFreightEvent(FreightEvent("أسوان", "الجيزة", 3, other, freightId, "2025-01-05")).execute()
        api.submitFreightEvent(FreightEvent("أسيوط", "القاهرة", 7, mine, freightId, "2025-02-05")).execute()
        val activity = start()
        tab(activity, R.id.navigation_account)
        // orders is polled because the account tab's views appear only after navigation settles.
        waitFor("the account screen") { activity.findViewById<TextView>(R.id.orders)?.isShown == true }

        activity.view<TextView>(R.id.orders).performClick()

        at(activity, R.id.navigation_reservation)
        // Each list must hold exactly one row, the logged-in customer's booking.
        rows(activity, R.id.rv_storage_events, 1)
        rows(activity, R.id.rv_freight_events, 1)
        val shown = texts(activity)
        assertTrue(shown.toString(), shown.containsAll(listOf(
            "سعيد علي", "0122سعيد", "تجميد", "بطاطس", "14 يوم", "20 طن", "أسيوط", "القاهرة", "7 طن"
        )))
        // None of the other customer's name, route start or tonnage appears.
        assertTrue(shown.none { it.startsWith("كريم") || it == "أسوان" || it == "10 طن" })
    }

    @Test
    fun ordersArrivingAfterTheScreenIsLeftAreIgnored() {
        customer("سعيد")
        val activity = start()
        tab(activity, R.id.navigation_account)
        waitFor("the account screen") { activity.findViewById<TextView>(R.id.orders)?.isShown == true }
        // Taken before the click so that pending fragment transactions can be run on the nav
        // host's child manager.
        val fragments = activity.supportFragmentManager.findFragmentById(host)!!.childFragmentManager
        activity.view<TextView>(R.id.orders).performClick()
        fragments.executePendingTransactions()

        // Left as Back does, before the replies already on their way are handled.
        navController(activity, host).popBackStack()
        fragments.executePendingTransactions()
        // Both event lists were requested before the pop; the sleep gives their replies time to
        // arrive, and at() idles the looper so their callbacks run while the account screen is
        // shown.
        waitFor("both requests") { backend.log.count { it.startsWith("GET /") && "Events" in it } == 2 }
        Thread.sleep(300)
        at(activity, R.id.navigation_account)
    }
}
