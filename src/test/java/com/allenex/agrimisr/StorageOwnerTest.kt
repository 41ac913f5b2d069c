/*
 * Drives the storage owner's side of the app end to end under Robolectric: a storage is registered
 * and logged in through api, its token is stored, and the app is launched from the splash. The
 * tests then work the landing calendar and its bookings carousel, the profile form with its lookup
 * spinners, the camera flow of the documents screen behind runtime permissions, the pricing list,
 * and logout. storageId is shared state: registerAndLogIn sets it, then book and the pricing calls
 * read it, so registerAndLogIn has to run first. Some tests swap the backend for a MockWebServer
 * through serve, to answer with errors or to hold answers back.
 */
package com.allenex.agrimisr

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.data.model.CropPricing
import com.allenex.agrimisr.data.model.Customer
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.data.model.StorageEvent
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.storage.StorageViewModel
import com.allenex.agrimisr.utils.MultiSelectionSpinner
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class StorageOwnerTest : AppTest() {

    /**
     * Used for registration and for the expected welcome toast, so start only matches once this
     * storage's profile has arrived.
     */
    private val email = "nile@cold.eg"
    /**
     * Stays 0 until registerAndLogIn stores the login's id; book and postPricing send whatever
     * value it holds.
     */
    private var storageId = 0

    /** A storage registered through api and logged in, its token stored as the app's login stores it. */
    private fun registerAndLogIn() {
        // structure_id, rooms, sizing and temperature are strings; the profile test expects "4",
        // "500" and "-5" back in its text fields, and expects structure id "2" to pick the legal
        // entry it asserts.
        val storage = Storage("مبردات النيل", email, "secret1", "01012345678", "2015-03-01", "طريق مصر إسكندرية",
            governorate = "الجيزة", structure_id = "2", rooms = "4", sizing = "500", temperature = "-5")
        // Crop ids 1 and 2 and service id 1 are what the profile test later expects as the checked
        // names of the multi-selection spinners.
        storage.cropsSpinner = listOf(1, 2)
        storage.servicesSpinner = listOf(1)
        api.registerStorage(storage).execute()
        // The !! fails the test right away if the login returns no body.
        val login = api.loginStorage(email, "secret1", "storages").execute().body()!!
        storageId = login.id
        storeToken(login.api_token, "storages", login.id)
    }

    private fun book(first: String, mobile: String, date: String, tons: Int) {
        // Every customer gets the same last name, so the carousel rows read as the first name
        // followed by that last name, which is what the tests look for.
        val customer = api.registerCustomer(Customer(first, "حسن", "$first@farm.eg", mobile, "pw1234")).execute().body()!!
        // Crop 3 and service 2 are expected back by name in the carousel, with period 30 and the
        // tons shown as the period and weight lines.
        api.submitStorageEvent(StorageEvent("حجز", crop_id = 3, service_id = 2, load_weight = tons,
            customer_id = customer.id, storage_id = storageId, start_date = date, period = 30)).execute()
    }

    /** Launches from the splash screen and waits for the welcome the storage's profile brings. */
    private fun start(): FragmentActivity {
        // The cast holds because StorageActivity is a FragmentActivity, which ViewModelProvider in
        // waitForLookups needs.
        val activity = launch() as FragmentActivity
        waitFor("the welcome toast") { latestToast() == "مرحباً $email" }
        return activity
    }

    /**
     * Each calendar cell carries its date string as its tag; this gives null when the shown month
     * does not contain that day.
     */
    private fun day(activity: Activity, date: String): TextView? =
        activity.window.decorView.findViewWithTag(date)

    @Test
    fun landingMarksABookingAndItsDayShowsItInTheCarousel() {
        registerAndLogIn()
        book("سعيد", "01122223333", "2031-04-10", 12)
        val activity = start()

        assertEquals(StorageActivity::class.java, activity.javaClass)
        // The carousel can only be opened once the booking's month has loaded and marked its day.
        waitFor("the booking's day marked") { isMarked(activity, "2031-04-10") }
        tapDay(activity, "2031-04-10")

        assertEquals(View.VISIBLE, activity.view<View>(R.id.rv_events).visibility)
        val shown = texts(activity)
        assertTrue(shown.containsAll(listOf("سعيد حسن", "01122223333", "تجميد", "برتقال", "30 يوم", "12 طن")))
        // With a working connection, the no-internet notice must not be among the shown texts.
        assertFalse("لا يوجد اتصال بالإنترنت" in shown)

        // Leaving before the carousel's 400 ms pass still closes the wait dialog.
        day(activity, "2031-04-10")!!.performClick()
        // The tap opens a wait dialog that closes when the carousel's delay ends; leaving for the
        // profile and idling 500 ms, past that delay, must still leave it closed.
        val wait = latestDialog()!!
        openDrawerItem(activity, R.id.nav_storage_profile)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertFalse(wait.isShowing)
    }

    /** Taps the calendar's previous or next month button. */
    private fun month(activity: Activity, word: String) {
        // findViewsWithText matches text regardless of case; single() fails when the word is on
        // none or on more than one view, so each month label must be unique on the screen.
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
    }

    @Test
    fun carouselShowsEachMonthsTappedDaysBookingsOnceAfterGoingBackAndHidesOnAPlainDay() {
        registerAndLogIn()
        book("سعيد", "01122223333", "2031-04-10", 12)
        book("منى", "01155556666", "2031-04-10", 7)
        book("كريم", "01177778888", "2031-04-22", 3)
        book("ليلى", "01199990000", "2031-05-03", 9)
        val activity = start()
        // The calendar has to show the month of the last booking before its day can be tapped.
        waitFor("the last booking's month") { isMarked(activity, "2031-05-03") }
        tapDay(activity, "2031-05-03")
        assertTrue("ليلى حسن" in texts(activity))

        // Going to the profile and back rebuilds the calendar; the checks after this confirm that
        // marks and rows are not doubled on return.
        openDrawerItem(activity, R.id.nav_storage_profile)
        waitFor("the profile") { activity.view<TextView>(R.id.name).text.isNotEmpty() }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("the calendar back") { day(activity, "2031-05-03") != null }
        month(activity, "السابق")
        assertTrue(isMarked(activity, "2031-04-10") && isMarked(activity, "2031-04-22"))
        assertFalse(isMarked(activity, "2031-04-15"))
        tapDay(activity, "2031-04-10")
        // Two bookings share the tapped day, so there are two rows; the third booking, on another
        // day of the same month, must stay out.
        assertEquals(2, activity.view<RecyclerView>(R.id.rv_events).adapter!!.itemCount)
        val shown = texts(activity)
        assertTrue("سعيد حسن" in shown && "منى حسن" in shown && "كريم حسن" !in shown)

        // A day with no booking hides the list altogether.
        tapDay(activity, "2031-04-15")
        assertEquals(View.GONE, activity.view<View>(R.id.rv_events).visibility)
        month(activity, "التالي")
        assertTrue(isMarked(activity, "2031-05-03"))
    }

    @Test
    fun withoutAConnectionTheNoInternetNoticeShowsOverTheLandingScreen() {
        registerAndLogIn()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the app see no connection from its first screen.
        shadowOf(connectivity).setActiveNetworkInfo(null)

        val activity = start()

        assertEquals(StorageActivity::class.java, activity.javaClass)
        assertTrue("لا يوجد اتصال بالإنترنت" in texts(activity))
    }

    /** The lookup lists StorageViewModel loads when the activity starts, which the profile spinners show. */
    private fun waitForLookups(activity: FragmentActivity) = waitFor("the lookup lists") {
        // The provider returns the activity's shared StorageViewModel, so its four LiveData values
        // show whether every lookup list has arrived.
        ViewModelProvider(activity)[StorageViewModel::class.java].run {
            listOf(getCropsList(), getColdServicesList(), legalList, governatesList).all { it.value != null }
        }
    }

    @Test
    fun profileLoadsTheStorageAndSaveSendsTheEditsAndRefillsTheForm() {
        registerAndLogIn()
        val activity = start()
        waitForLookups(activity)
        openDrawerItem(activity, R.id.nav_storage_profile)
        waitFor("the profile") { activity.view<TextView>(R.id.name).text.toString() == "مبردات النيل" }

        // The expected values pair up by position with the view ids in the next line.
        assertEquals(listOf(email, "01012345678", "طريق مصر إسكندرية", "2015-03-01", "4", "500", "-5"),
            listOf(R.id.email, R.id.mobile, R.id.address, R.id.creation_date, R.id.rooms_number, R.id.capacity, R.id.min_temp)
                .map { activity.view<TextView>(it).text.toString() })
        assertEquals("الجيزة", activity.view<Spinner>(R.id.spinner_governorates).selectedItem)
        assertEquals("شركة ذات مسئولية محدودة", activity.view<Spinner>(R.id.spinner_legal).selectedItem)
        // The expected strings are the registered crops 1 and 2 and service 1, joined with an
        // Arabic comma.
        assertEquals(listOf("طماطم، بطاطس", "تبريد"), listOf(chosen(activity, R.id.spinner_crops), chosen(activity, R.id.spinner_services)))

        activity.view<TextView>(R.id.name).text = "مبردات الدلتا"
        activity.view<Spinner>(R.id.spinner_governorates).setSelection(3)
        // Position 5 of the legal spinner comes back as structure_id "5" below, so for this list
        // the position and the id coincide.
        activity.view<Spinner>(R.id.spinner_legal).setSelection(5)
        // Crops start at positions 0 and 1; toggling 0 and 2 leaves 1 and 2, saved as ids 2 and 3.
        // Services start at position 0; toggling 2 gives 0 and 2, saved as ids 1 and 3.
        check(activity.view<MultiSelectionSpinner>(R.id.spinner_crops), 0, 2)
        check(activity.view<MultiSelectionSpinner>(R.id.spinner_services), 2)
        activity.view<View>(R.id.btn_save_storage).performClick()
        waitFor("the saved toast") { latestToast() == "تم تحديث البيانات بنجاح" }

        assertEquals("مبردات الدلتا", activity.view<TextView>(R.id.name).text.toString())
        assertEquals(listOf("بطاطس، برتقال", "تبريد، فرز وتعبئة"), listOf(chosen(activity, R.id.spinner_crops), chosen(activity, R.id.spinner_services)))
        val saved = api.getStorage(storageId).execute().body()!!
        assertEquals(listOf("مبردات الدلتا", "الإسكندرية", "5"), listOf(saved.station_name, saved.governorate, saved.structure_id))
        assertEquals(listOf(2, 3), saved.crops!!.map { it.id })
        assertEquals(listOf(1, 3), saved.services!!.map { it.id })

        // With the backend stopped, the second save fails, and its wait dialog must close once the
        // retry toast shows.
        backend.shutdown()
        activity.view<View>(R.id.btn_save_storage).performClick()
        val wait = latestDialog()!!
        waitFor("the failed save") { latestToast() == "برجاء المحاولة مرة أخرى" }
        assertFalse(wait.isShowing)
    }

    /** The one row a MultiSelectionSpinner shows: the names checked. */
    private fun chosen(activity: Activity, id: Int) = activity.view<MultiSelectionSpinner>(id).adapter.getItem(0)

    /** Opens the spinner's choice dialog, toggles the items at [positions] and closes it. */
    private fun check(spinner: MultiSelectionSpinner, vararg positions: Int) {
        spinner.performClick()
        // 100 ms lets the click's posted work open the dialog before latestDialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val dialog = latestDialog() as AlertDialog
        // Each item click toggles that entry's checked state; only the positive button makes the
        // choices take effect.
        for (position in positions) dialog.listView.performItemClick(null, position, position.toLong())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun profileSectionsOpenOneAtATime() {
        registerAndLogIn()
        val activity = start()
        waitForLookups(activity)
        openDrawerItem(activity, R.id.nav_storage_profile)
        waitFor("the profile") { activity.view<TextView>(R.id.name).text.isNotEmpty() }
        val data = activity.view<View>(R.id.data_expandable)
        val services = activity.view<View>(R.id.services_expandable)

        // Opening one section closes the other, and tapping the open section's toggle again closes
        // it, which leaves both closed.
        activity.view<View>(R.id.data_toggle).performClick()
        assertEquals(listOf(true, false), listOf(data.isShown, services.isShown))
        activity.view<View>(R.id.services_toggle).performClick()
        assertEquals(listOf(false, true), listOf(data.isShown, services.isShown))
        activity.view<View>(R.id.services_toggle).performClick()
        assertEquals(listOf(false, false), listOf(data.isShown, services.isShown))
    }

    /** The camera intent among the activities started for a result (the permission dialog is one too). */
    private fun cameraOpened(activity: Activity): Intent? = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        .map { it.intent }.firstOrNull { it.action == MediaStore.ACTION_IMAGE_CAPTURE }

    /**
     * Gives 0 while the recycler has no adapter yet.
     */
    private fun recycler(activity: Activity, id: Int) = activity.view<RecyclerView>(id).adapter?.itemCount ?: 0

    @Test
    fun documentsPictureTakenAfterGrantingPermissionsJoinsItsListAndStaysOnReopening() {
        registerAndLogIn()
        val activity = start()
        openDrawerItem(activity, R.id.nav_storage_data)

        activity.view<View>(R.id.btn_add_storage_img).performClick()
        // The button's request is answered by hand: the permissions are granted on the application
        // shadow so later checks pass, and then the result goes to the activity.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(CAMERA, WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()

        val camera = cameraOpened(activity)!!
        val picture = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera writes to the EXTRA_OUTPUT Uri, which must be a row of the external images
        // table.
        assertTrue(picture.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
        // The result carries an empty intent, so the picture has to come from the Uri the app
        // chose itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, Intent())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, recycler(activity, R.id.storage_images_recycler))

        // Leaving the screen and coming back must keep the one picture.
        openDrawerItem(activity, R.id.nav_landing)
        openDrawerItem(activity, R.id.nav_storage_data)
        assertEquals(1, recycler(activity, R.id.storage_images_recycler))
    }

    @Test
    fun documentsBelowApi29NeedBothPermissionsAndAPictureTakenWhileTheScreenIsRecreatedJoinsItsList() {
        registerAndLogIn()
        // Built directly instead of through launch so that the controller is kept, which recreate
        // needs later.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Five seconds let the splash's routing start StorageActivity, whose intent then builds
        // the controller.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val storage = Robolectric.buildActivity(StorageActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        openDrawerItem(storage.get(), R.id.nav_storage_data)
        val button = storage.get().view<View>(R.id.btn_upload_certificates)
        button.performClick()
        // Below API 29 the picture's MediaStore row needs the storage permission as well.
        val request = shadowOf(storage.get()).lastRequestedPermission
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to 28 only for the result call and put back in finally, so later code
        // sees the real level; with storage denied at 28, the app must refuse.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            storage.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertEquals("Permission denied", latestToast())
        assertNull(cameraOpened(storage.get()))

        // Once both permissions are granted, the click opens the camera with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)
        button.performClick()
        val camera = cameraOpened(storage.get())!!

        // recreate destroys the activity and builds a new one; the result delivered to the new
        // instance must still reach the certificates list.
        val activity = storage.recreate().get()
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, Intent())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, recycler(activity, R.id.certificates_recycler))
    }

    @Test
    fun documentsEachButtonFillsItsOwnSectionAndADeniedPermissionOpensNoCamera() {
        registerAndLogIn()
        val activity = start()
        openDrawerItem(activity, R.id.nav_storage_data)

        activity.view<View>(R.id.btn_upload_tax).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // Both permissions are denied here, so a toast and no camera are expected.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Permission denied", latestToast())
        assertNull(cameraOpened(activity))

        // Once granted, the camera opens at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)
        val sections = listOf(
            R.id.btn_add_storage_img to R.id.storage_images_recycler, R.id.btn_upload_certificates to R.id.certificates_recycler,
            R.id.btn_upload_tax to R.id.tax_recycler, R.id.btn_upload_commercial to R.id.commercial_recycler)
        // After the second button (count 1) the expected counts are [1, 1, 0, 0]: each button
        // fills only its own list, and earlier lists keep their single item.
        for ((count, section) in sections.withIndex()) {
            activity.view<View>(section.first).performClick()
            shadowOf(activity).receiveResult(cameraOpened(activity)!!, Activity.RESULT_OK, Intent())
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(sections.indices.map { if (it <= count) 1 else 0 }, sections.map { recycler(activity, it.second) })
        }
    }

    @Test
    fun pricingListsTheStoragesPricesAndAddsOne() {
        registerAndLogIn()
        // One price is seeded before launch, so the list opens with a single row.
        api.postPricing(CropPricing(quantity = 20, period = 60, price = 1500, storage_id = storageId, crop_id = 1, service_id = 1)).execute()
        val activity = start()
        openDrawerItem(activity, R.id.nav_pricing)
        waitFor("the price list") { recycler(activity, R.id.pricing_recycler) == 1 }
        // Crop 1 and service 1 come back by name, and quantity, period and price come back with
        // their units.
        assertTrue(texts(activity).containsAll(listOf("طماطم", "تبريد", "20 طن", "60 يوم", "1500 جنيه")))

        activity.view<View>(R.id.add_price_toggle).performClick()
        // A services count of 5 shows the lookup list has arrived; selecting earlier would act on
        // an empty spinner.
        waitFor("the spinners") { activity.view<Spinner>(R.id.spinner_services).count == 5 }
        // Crop position 4 and service position 1 are expected by name in the new row.
        activity.view<Spinner>(R.id.spinner_crops).setSelection(4)
        activity.view<Spinner>(R.id.spinner_services).setSelection(1)
        activity.view<TextView>(R.id.tons_number).text = "8"
        activity.view<TextView>(R.id.period).text = "15"
        activity.view<TextView>(R.id.price).text = "900"
        activity.view<View>(R.id.btn_add_pricing).performClick()
        waitFor("the new price") { recycler(activity, R.id.pricing_recycler) == 2 }
        // 100 ms lets the success toast, posted after the list updates, appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        assertEquals("تمت الإضافة بنجاح", latestToast())
        assertTrue(texts(activity).containsAll(listOf("مانجو", "تجميد", "8 طن", "15 يوم", "900 جنيه")))
        // The server must hold both prices, not only the screen.
        assertEquals(2, api.loadPricing(storageId).execute().body()!!.size)
    }

    @Test
    fun pricingWithoutPricesOpensTheFormWhichTheToggleHidesAndShowsAndTheFirstPriceShowsTheList() {
        registerAndLogIn()
        val activity = start()
        assertEmptyPricingOpensTheFormWhichTheToggleHidesAndShows(activity, R.id.nav_pricing)

        waitFor("the spinners") { activity.view<Spinner>(R.id.spinner_services).count == 5 }
        activity.view<View>(R.id.btn_add_pricing).performClick()
        // With the text fields empty, the add button stops at the complete-the-form toast.
        assertEquals("برجاء استكمال البيانات", latestToast())
        // The spinners keep their default selections; only the three text fields are filled in.
        for ((id, value) in listOf(R.id.tons_number to "8", R.id.period to "15", R.id.price to "900")) activity.view<TextView>(id).text = value
        activity.view<View>(R.id.btn_add_pricing).performClick()
        waitFor("the first price") { recycler(activity, R.id.pricing_recycler) == 1 }
        // The first price must make the list's scroll view visible.
        assertEquals(View.VISIBLE, activity.view<View>(R.id.scroll_view).visibility)
    }

    /** Points the app at a server of the test's own that answers each path as [reply] says. */
    private fun serve(reply: (String) -> MockResponse) = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Every request is answered through reply, keyed by its path, query string included.
            override fun dispatch(request: RecordedRequest) = reply(request.path!!)
        }
        start()
        // The app's base URL is pointed at this server; serve is called before the app is
        // launched.
        RetrofitBuilder.baseUrl = url("/").toString()
    }

    @Test
    fun serverErrorsCloseTheWaitDialogsAndSavingBeforeTheListsAsksToCompleteTheForm() {
        // Every path answers 500.
        val server = serve { MockResponse().setResponseCode(500) }
        // Nothing is registered; token "t" for storage 1 only routes the launch to the storage
        // screen.
        storeToken("t", "storages", 1)
        val activity = launch()
        // Waiting for seven requests as well as the toast makes sure every start-up call was
        // answered before the dialog is checked.
        waitFor("the refused profile") { latestToast() == "برجاء المحاولة مرة أخرى" && server.requestCount == 7 }
        assertFalse(latestDialog()!!.isShowing)

        openDrawerItem(activity, R.id.nav_storage_profile)
        val wait = latestDialog()!!
        waitFor("the profile screen's refused profile") { !wait.isShowing }
        activity.view<View>(R.id.btn_save_storage).performClick()
        // With the lookup lists refused, saving must stop at the complete-the-form toast.
        assertEquals("برجاء استكمال البيانات", latestToast())
        server.shutdown()
    }

    @Test
    fun profileArrivingBeforeTheListsIsSelectedOnceTheyComeAndArrivingAfterLeavingIsIgnored() {
        // The lists the profile shows wait for the test. OkHttp sends five requests to a host at
        // a time, so the other two answer at once and leave room for the profile's.
        val lists = CountDownLatch(1)
        // Starts open so the profile is answered at once the first time; the lambda reads this var
        // on each request, so assigning a new latch later holds back the later answers.
        var profile = CountDownLatch(0)
        val server = serve { path ->
            when {
                // The profile has structure_id "2", governorate "ب", crop 3 and service 1.
                path.startsWith("/storage/") -> MockResponse().also { profile.await(9, SECONDS) }.setBody("""{"station_name":"مبردات","email":"$email",""" +
                    """"phone_number":"1","date_created":"1","address":"ش","governorate":"ب","structure_id":"2","services":[{"id":1,"name":"أ"}],"crops":[{"id":3,"name":"ج"}]}""")
                // Query paths, certificates and extra services get an empty list at once.
                path.contains("?") || path in listOf("/certificates", "/extraServices") -> MockResponse().setBody("[]")
                else -> MockResponse().also { lists.await(9, SECONDS) }.setBody("""[{"id":1,"name":"أ"},{"id":2,"name":"ب"},{"id":3,"name":"ج"}]""")
            }
        }
        storeToken("t", "storages", 1)
        val activity = start()
        openDrawerItem(activity, R.id.nav_storage_profile)
        waitFor("the profile") { activity.view<TextView>(R.id.name).text.isNotEmpty() }
        lists.countDown()
        waitForLookups(activity)
        // With lookup ids 1 to 3, governorate "ب" and structure id "2" both land on the second
        // entry, "ب".
        assertEquals(listOf("ب", "ب"), listOf(R.id.spinner_governorates, R.id.spinner_legal).map { activity.view<Spinner>(it).selectedItem })
        // Crop id 3 shows as "ج" and service id 1 shows as "أ".
        assertEquals(listOf("ج", "أ"), listOf(chosen(activity, R.id.spinner_crops), chosen(activity, R.id.spinner_services)))

        // The second visit's profile is held; the screen is left before it is released, and the
        // late answer must still close the wait dialog.
        profile = CountDownLatch(1)
        openDrawerItem(activity, R.id.nav_landing)
        openDrawerItem(activity, R.id.nav_storage_profile)
        val wait = latestDialog()!!
        openDrawerItem(activity, R.id.nav_landing)
        profile.countDown()
        waitFor("the late profile") { !wait.isShowing }
        server.shutdown()
    }

    @Test
    fun drawerLogoutDeletesTheTokenAndOpensClientActivityAsGuest() {
        registerAndLogIn()
        val activity = start()

        // The stored token belongs to the storage login made above.
        assertDrawerLogoutLeavesGuest(activity, R.id.nav_logout)
    }
}
