/*
 * Robolectric tests for registering customers, carriers and storages from the guest account
 * screens, and for verifying them with the code read from backend.log. registrationScreen reaches
 * a form, type fills it, and tap clicks and idles the main looper so handlers and navigation
 * settle before the assertions. A valid form must reach the verification destination with an id
 * argument and a source argument: 2 for customers, 1 for carriers, 0 for storages. Verifying with
 * the logged code must finish the activity, start the provider's activity and store a token for
 * that provider and id. Other tests check field errors, a shut-down backend and replies that
 * arrive after the screen is gone.
 */
package com.allenex.agrimisr

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.allenex.agrimisr.data.model.BaseModel
import com.allenex.agrimisr.data.model.Freight
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.ui.global.ClientViewModel
import com.allenex.agrimisr.ui.global.account.VerificationFragmentArgs
import com.allenex.agrimisr.utils.MultiSelectionSpinner
import com.allenex.agrimisr.utils.TokenManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.raycoarana.codeinputview.CodeInputView
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 12, 13, 17 and 18: registering customers, carriers and storages, and verification. */
class RegisterTest : AppTest() {

    /**
     * Toast text expected whenever a request fails.
     */
    private val retry = "برجاء المحاولة مرة أخرى"

    /**
     * Runs every task queued on the main looper now, without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Leaves the screen as Back does, before the replies already queued run. */
    private fun FragmentActivity.leaveNow() {
        // popBackStack followed by executePendingTransactions destroys the form's fragment before
        // the reply to its request is handled.
        navController(this, R.id.client_nav_host).popBackStack()
        supportFragmentManager.findFragmentById(R.id.client_nav_host)!!.childFragmentManager.executePendingTransactions()
    }

    /**
     * Fills every step-one field, creation date included as typed text, but leaves the governorate
     * for the caller to pick or omit.
     */
    private fun FragmentActivity.typeStorage() = type(R.id.name to "Delta Cold", R.id.email to "delta@example.com",
        R.id.mobile to "01000000001", R.id.password to "st12", R.id.address to "Tanta", R.id.creation_date to "1/1/2019")

    /** Launches as a guest and taps [link] on the account screen (the login button then the register link for customers). */
    private fun registrationScreen(link: Int): FragmentActivity {
        val activity = launch() as FragmentActivity
        // The tab switch is idled before the tap so the account fragment's views exist.
        activity.view<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_account
        idle()
        activity.tap(link)
        // For customers, the login button leads to the login screen, and its register link leads
        // to the customer form.
        if (link == R.id.loginBtn) activity.tap(R.id.link_register)
        return activity
    }

    private fun FragmentActivity.tap(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /**
     * Sets each EditText's text directly, with no key events.
     */
    private fun FragmentActivity.type(vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> view<EditText>(id).setText(text) }

    /**
     * Null when the layout shows no error, which the step-two check relies on.
     */
    private fun FragmentActivity.error(id: Int) = view<TextInputLayout>(id).error?.toString()

    private fun FragmentActivity.at() = currentDestination(this, R.id.client_nav_host)

    /**
     * getInt returns 0 for a missing key, so an absent source would read as the storage value 0.
     */
    private fun FragmentActivity.arg(name: String) =
        navController(this, R.id.client_nav_host).currentBackStackEntry!!.arguments!!.getInt(name)

    private fun FragmentActivity.waitForVerification(): FragmentActivity {
        waitFor("the verification screen") { at() == R.id.navigation_verification }
        // Idling after arrival lets the verification screen's start-up work run, including the
        // request whose code appears in the log.
        idle()
        return this
    }

    /** Picks a date in the creation date field's DatePickerDialog; returns the text it filled in. */
    private fun FragmentActivity.pickCreationDate(): String {
        tap(R.id.creation_date)
        val picker = latestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so 2 is March; the carrier test expects the text for
        // day 21, month 3, year 2018.
        picker.updateDate(2018, 2, 21)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return view<EditText>(R.id.creation_date).text.toString()
    }

    private fun FragmentActivity.spinnerLoaded(id: Int): Spinner {
        val spinner = view<Spinner>(id)
        waitFor("the spinner's list") { (spinner.adapter?.count ?: 0) > 1 }
        return spinner
    }

    /** The code the stand-in "sent by SMS", read from its log. */
    private fun code(provider: String, id: Int): String =
        backend.log.last { it.startsWith("verification code for $provider $id: ") }.takeLast(4)
            .also { assertTrue("the code a keypad types: $it", it.matches(Regex("[0-9]{4}"))) }

    /**
     * The code is set on the CodeInputView's first child, cast to EditText.
     */
    private fun FragmentActivity.codeField() = view<CodeInputView>(R.id.code_input).getChildAt(0) as EditText

    private fun FragmentActivity.verify(code: String) {
        codeField().setText(code)
        tap(R.id.btn_verify)
    }

    private fun FragmentActivity.startedAfterVerifying(): Activity {
        // The caller checks the class of the activity that next() returns once this one is
        // finishing.
        waitFor("verification to finish the activity") { isFinishing }
        return next()
    }

    private fun FragmentActivity.fillCustomer(email: String) {
        type(R.id.first_name to "Omar", R.id.last_name to "Farouk", R.id.email to email,
            R.id.mobile to "01112223334", R.id.password to "om1234", R.id.confirm_password to "om1234")
        // The terms box must be ticked; otherwise the form sets must_agree on it.
        view<CheckBox>(R.id.check_terms).isChecked = true
        tap(R.id.btn_register_client)
    }

    @Test
    fun registeringACustomerPostsItAndOpensVerificationForSource2() {
        val screen = registrationScreen(R.id.loginBtn)
        assertEquals(R.id.navigation_register_client, screen.at())
        screen.fillCustomer("omar@example.com")

        screen.waitForVerification()
        // Source 2 marks a customer registration.
        assertEquals(2, screen.arg("source"))
        val omar = api.getCustomer(screen.arg("id")).execute().body()!!
        assertEquals(listOf("Omar", "Farouk", "omar@example.com", "01112223334"),
            listOf(omar.first_name, omar.last_name, omar.email, omar.phone_number))
        // The SMS notice is formatted with the email just registered.
        assertEquals(screen.getString(R.string.sms_with_verification, "omar@example.com"),
            screen.view<TextView>(R.id.tv_sms_on).text.toString())
    }

    @Test
    fun anIncompleteCustomerFormShowsEachFieldErrorAndTheCompleteFormToast() {
        val screen = registrationScreen(R.id.loginBtn)
        // Each value breaks a rule that the valid form passes: two-letter names, an email without
        // a dotted domain, ten mobile digits, a three-character password and a mismatched
        // confirmation.
        screen.type(R.id.first_name to "Al", R.id.last_name to "Bo", R.id.email to "omar@example",
            R.id.mobile to "0111222333", R.id.password to "om1", R.id.confirm_password to "om2")
        screen.tap(R.id.btn_register_client)

        val atLeast3 = screen.getString(R.string.at_least_3_characters)
        assertEquals(listOf(atLeast3, atLeast3, screen.getString(R.string.enter_valid_email),
            screen.getString(R.string.password_validation), screen.getString(R.string.confirm_password_validation),
            screen.getString(R.string.mobile_number_validation)),
            listOf(R.id.input_first_name, R.id.input_last_name, R.id.input_email, R.id.input_password,
                R.id.input_confirm_password, R.id.input_mobile).map { screen.error(it) })
        assertEquals(screen.getString(R.string.must_agree), screen.view<CheckBox>(R.id.check_terms).error?.toString())
        assertEquals(screen.getString(R.string.complete_form), latestToast())
        // A refused form keeps the button enabled, stays on the screen and sends no POST.
        assertTrue(screen.view<View>(R.id.btn_register_client).isEnabled)
        assertEquals(R.id.navigation_register_client, screen.at())
        assertFalse(backend.log.any { it.startsWith("POST /customer") })

        // With the backend down, a valid form gets the retry toast, and the dialog shown for the
        // request is closed.
        backend.shutdown()
        screen.fillCustomer("omar@example.com")
        waitFor("the retry toast") { latestToast() == retry }
        assertFalse(latestDialog()!!.isShowing)
    }

    @Test
    fun theLoggedCodeVerifiesTheNewCustomerAndOpensClientActivityLoggedIn() {
        val screen = registrationScreen(R.id.loginBtn)
        screen.fillCustomer("omar@example.com")
        screen.waitForVerification()
        val id = screen.arg("id")

        screen.verify(code("customers", id))

        assertEquals(ClientActivity::class.java, screen.startedAfterVerifying().javaClass)
        // The token stored by verification carries provider "customers" and the new id.
        val token = TokenManager.tokenManager().getToken()
        assertEquals("customers" to id, token.provider to token.user_id)
    }

    @Test
    fun anEmptyOrWrongCodeShowsItsErrorAndLogsNobodyIn() {
        val screen = registrationScreen(R.id.loginBtn)
        screen.fillCustomer("omar@example.com")
        screen.waitForVerification()
        // Waits until the code was issued, so the empty-code check below is not racing the code
        // request.
        waitFor("the code to be sent") { backend.log.any { it.startsWith("verification code for customers") } }

        // An empty code is refused locally with error_field_required, and no verifyAccount request
        // is sent.
        screen.tap(R.id.btn_verify)
        assertEquals(screen.getString(R.string.error_field_required), screen.codeField().error?.toString())
        assertFalse(backend.log.any { it.startsWith("POST /verifyAccount") })

        // Builds a code that is certain to differ: the logged code plus one, wrapped modulo 10000
        // and zero-padded. For example, 0420 gives 0421 and 9999 gives 0000. Locale.ROOT keeps the
        // digits ASCII.
        val wrong = "%04d".format(Locale.ROOT, (code("customers", screen.arg("id")).toInt() + 1) % 10000)
        screen.verify(wrong)
        waitFor("the invalid-code error") { screen.codeField().error?.toString() == screen.getString(R.string.error_invalid_verification) }
        // After a wrong code the button is free again, the activity keeps running and the stored
        // access token stays empty.
        assertTrue(screen.view<View>(R.id.btn_verify).isEnabled)
        assertFalse(screen.isFinishing)
        assertEquals("", TokenManager.tokenManager().getToken().access_token)
    }

    @Test
    fun registeringACarrierPostsThePickedGovernorateAndItsCodeOpensFreightActivity() {
        val screen = registrationScreen(R.id.register_freight)
        val governorates = api.loadGovernates().execute().body()!!.map { it.name }
        screen.spinnerLoaded(R.id.spinner_governorates)
        screen.tap(R.id.link_login)
        // Going to login and back rebuilds the form; the reloaded spinner must hold the zone hint
        // once, followed by each governorate once.
        screen.onBackPressedDispatcher.onBackPressed()
        idle()
        val spinner = screen.spinnerLoaded(R.id.spinner_governorates)
        assertEquals(listOf(screen.getString(R.string.zone)) + governorates,
            (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })

        // No creation date is typed here; the picker supplies it.
        screen.type(R.id.name to "Nile Trucks", R.id.email to "nile@example.com", R.id.mobile to "01000000002",
            R.id.password to "fr12", R.id.trucks to "3")
        val date = screen.pickCreationDate()
        // The picker's zero-based month 2 appears as 3 in the filled text.
        assertEquals(screen.getString(R.string.creation_date_holder, 21, 3, 2018), date)
        // Position 2 is governorates[1], because position 0 holds the zone hint.
        spinner.setSelection(2)
        screen.tap(R.id.btn_register_freight)

        screen.waitForVerification()
        // Source 1 marks a carrier registration.
        assertEquals(1, screen.arg("source"))
        val nile = api.getFreight(screen.arg("id")).execute().body()!!
        // The server must hold the picked governorate and exactly the date text the picker
        // produced.
        assertEquals(listOf("Nile Trucks", governorates[1], date, "3"),
            listOf(nile.name, nile.governorate, nile.date_created, nile.trucks.toString()))

        screen.verify(code("freights", nile.id))
        assertEquals(FreightActivity::class.java, screen.startedAfterVerifying().javaClass)
        assertEquals("freights" to nile.id, TokenManager.tokenManager().getToken().let { it.provider to it.user_id })
    }

    @Test
    fun anIncompleteCarrierFormShowsTheFieldErrors() {
        val screen = registrationScreen(R.id.register_freight)
        // Trucks and creation date are left empty, so they get valid_field and
        // valid_creation_date; the mobile has one digit too few.
        screen.type(R.id.name to "Ni", R.id.email to "nile.example.com", R.id.mobile to "0100000000",
            R.id.password to "fr123456789")
        screen.tap(R.id.btn_register_freight)

        assertEquals(listOf(R.string.at_least_3_characters, R.string.enter_valid_email, R.string.password_validation,
            R.string.valid_field, R.string.valid_creation_date, R.string.mobile_number_validation).map { screen.getString(it) },
            listOf(R.id.input_name, R.id.input_email, R.id.input_password, R.id.input_trucks,
                R.id.input_creation_date, R.id.input_mobile).map { screen.error(it) })
        assertEquals(screen.getString(R.string.complete_form), latestToast())
        // A refused carrier form sends no POST.
        assertFalse(backend.log.any { it.startsWith("POST /freight") })
    }

    private fun FragmentActivity.fillStorageStepOne(): String {
        type(R.id.name to "Delta Cold", R.id.email to "delta@example.com", R.id.mobile to "01000000001",
            R.id.password to "st12", R.id.address to "Tanta")
        // Spinner position 3 is index 2 of the api governorate list, because of the hint at
        // position 0.
        spinnerLoaded(R.id.spinner_governorates).setSelection(3)
        val date = pickCreationDate()
        tap(R.id.btn_next_register)
        val pager = view<ViewPager2>(R.id.view_pager)
        // Step two is ready only when the pager is on page 1 and the legal spinner exists.
        waitFor("step two") { pager.currentItem == 1 && findViewById<View>(R.id.spinner_legal) != null }
        return date
    }

    @Test
    fun registeringAStorageInTwoStepsPatchesWhatWasChosenAndItsCodeOpensStorageActivity() {
        val screen = registrationScreen(R.id.register_storage)
        val date = screen.fillStorageStepOne()
        val governorate = api.loadGovernates().execute().body()!![2].name
        // Step one already posted the storage, so its id is found by the email typed there.
        val id = api.getStorages().execute().body()!!.single { it.email == "delta@example.com" }.id

        // Position 2 is saved as structure_id "2".
        screen.spinnerLoaded(R.id.spinner_legal).setSelection(2)
        val crops = screen.view<MultiSelectionSpinner>(R.id.spinner_crops)
        crops.performClick()
        val dialog = latestDialog() as AlertDialog
        // List positions 0 and 2 are saved as crop ids 1 and 3.
        dialog.listView.performItemClick(null, 0, 0)
        dialog.listView.performItemClick(null, 2, 2)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Services are set directly by id; only the ids 2 and 5 are compared below.
        screen.view<MultiSelectionSpinner>(R.id.spinner_services).setSelectedItems(arrayListOf(BaseModel(2, ""), BaseModel(5, "")))
        screen.type(R.id.rooms_number to "4", R.id.capacity to "500", R.id.min_temp to "-2")
        screen.tap(R.id.btn_submit_register)

        screen.waitForVerification()
        // Source 0 marks a storage, and the id matches the record step one created.
        assertEquals(0 to id, screen.arg("source") to screen.arg("id"))
        val delta = api.getStorage(id).execute().body()!!
        val ids = { list: List<BaseModel>? -> list!!.map { it.id } }
        assertEquals(listOf("2", "4", "500", "-2", governorate, date),
            listOf(delta.structure_id, delta.rooms, delta.sizing, delta.temperature, delta.governorate, delta.date_created))
        // The chosen crops and services reach the server as exactly these ids, in this order.
        assertEquals(listOf(1, 3) to listOf(2, 5), ids(delta.crops) to ids(delta.services))

        screen.verify(code("storages", id))
        assertEquals(StorageActivity::class.java, screen.startedAfterVerifying().javaClass)
        assertEquals("storages" to id, TokenManager.tokenManager().getToken().let { it.provider to it.user_id })
    }

    @Test
    fun eachStorageStepKeepsAnIncompleteFormWithItsErrors() {
        val screen = registrationScreen(R.id.register_storage)
        // Submitting an untouched step one sets every field error, stays on page 0 and sends no
        // POST.
        screen.tap(R.id.btn_next_register)
        assertEquals(listOf(R.string.at_least_3_characters, R.string.enter_valid_email, R.string.password_validation,
            R.string.valid_address, R.string.valid_creation_date, R.string.mobile_number_validation).map { screen.getString(it) },
            listOf(R.id.input_name, R.id.input_email, R.id.input_password, R.id.input_address,
                R.id.input_creation_date, R.id.input_mobile).map { screen.error(it) })
        assertEquals(screen.getString(R.string.complete_form), latestToast())
        assertEquals(0, screen.view<ViewPager2>(R.id.view_pager).currentItem)
        assertFalse(backend.log.any { it.startsWith("POST /storage") })

        screen.fillStorageStepOne()
        val legal = screen.spinnerLoaded(R.id.spinner_legal)
        screen.type(R.id.rooms_number to "4")
        // With only rooms filled, rooms has no error, while capacity and minimum temperature get
        // valid_field.
        screen.tap(R.id.btn_submit_register)
        val required = screen.getString(R.string.valid_field)
        assertEquals(listOf(null, required, required),
            listOf(R.id.input_rooms, R.id.input_capacity, R.id.input_min_temp).map { screen.error(it) })
        // The legal spinner's error is set on its selected view's TextView. Step two sends no
        // PATCH while incomplete.
        assertEquals(required, (legal.selectedView as TextView).error?.toString())
        assertEquals(screen.getString(R.string.complete_form), latestToast())
        assertFalse(backend.log.any { it.startsWith("PATCH /storage") })
    }

    @Test
    fun storageStepOneAsksForAGovernorateAndAFailedRequestCanBeRetried() {
        val screen = registrationScreen(R.id.register_storage)
        screen.typeStorage()
        val governorates = screen.spinnerLoaded(R.id.spinner_governorates)
        // A missing governorate alone refuses step one, with no POST.
        screen.tap(R.id.btn_next_register)
        assertEquals(screen.getString(R.string.complete_form), latestToast())
        assertFalse(backend.log.any { it.startsWith("POST /storage") })

        governorates.setSelection(3)
        // With the governorate chosen and the backend down, the request fails with the retry
        // toast, and the next button is enabled again.
        backend.shutdown()
        screen.tap(R.id.btn_next_register)
        waitFor("the retry toast") { latestToast() == retry }
        assertFalse(latestDialog()!!.isShowing)
        assertTrue(screen.view<View>(R.id.btn_next_register).isEnabled)
    }

    @Test
    fun withoutTheGovernoratesListBothRegistrationsAskToCompleteTheForm() {
        // Shutting the backend down before launch means no governorate list loads, so neither form
        // can have a governorate and both are refused.
        backend.shutdown()
        val screen = registrationScreen(R.id.register_storage)
        screen.typeStorage()
        screen.tap(R.id.btn_next_register)
        assertEquals(screen.getString(R.string.complete_form), latestToast())

        screen.onBackPressedDispatcher.onBackPressed()
        idle()
        screen.tap(R.id.register_freight)
        // Clears earlier toasts so the next complete_form toast must come from the carrier form.
        ShadowToast.reset()
        screen.type(R.id.name to "Nile Trucks", R.id.email to "nile@example.com", R.id.mobile to "01000000002",
            R.id.password to "fr12", R.id.trucks to "3", R.id.creation_date to "1/2/2019")
        screen.tap(R.id.btn_register_freight)
        assertEquals(screen.getString(R.string.complete_form), latestToast())
    }

    @Test
    fun aFailedStepTwoClosesTheDialogAndKeepsThePasswordForARetry() {
        val screen = registrationScreen(R.id.register_storage)
        screen.fillStorageStepOne()
        screen.spinnerLoaded(R.id.spinner_legal).setSelection(1)
        screen.type(R.id.rooms_number to "4", R.id.capacity to "500", R.id.min_temp to "-2")
        backend.shutdown()
        screen.tap(R.id.btn_submit_register)

        waitFor("the retry toast") { latestToast() == retry }
        assertFalse(latestDialog()!!.isShowing)
        // After the failed PATCH, the ViewModel still holds the storage with its password for a
        // retry, and no observer stays attached to it.
        val storage = ViewModelProvider(screen).get(ClientViewModel::class.java).storage
        assertEquals("st12", storage.value!!.password)
        assertFalse(storage.hasObservers())
    }

    @Test
    fun repliesArrivingAfterTheRegistrationScreenIsLeftDoNotCrash() {
        val screen = registrationScreen(R.id.register_storage)
        screen.typeStorage()
        screen.spinnerLoaded(R.id.spinner_governorates).setSelection(3)
        // The click is not idled, so leaveNow runs before the request's reply is handled.
        screen.view<View>(R.id.btn_next_register).performClick()
        screen.leaveNow()
        // The storage reply is processed after its screen is gone; the test fails if that crashes.
        waitFor("the storage's reply") { backend.log.any { it.startsWith("POST /storage") } }
        idle()

        screen.tap(R.id.register_freight)
        screen.spinnerLoaded(R.id.spinner_governorates).setSelection(1)
        screen.type(R.id.name to "Nile Trucks", R.id.email to "nile@example.com", R.id.mobile to "01000000002",
            R.id.password to "fr12", R.id.trucks to "3", R.id.creation_date to "1/2/2019")
        backend.shutdown()
        // The carrier request is sent against a shut-down backend, and the screen is left before
        // the failure is handled.
        screen.view<View>(R.id.btn_register_freight).performClick()
        screen.leaveNow()
        waitFor("the retry toast") { latestToast() == retry }
        // The late failure shows the retry toast and does not move navigation away from the
        // account screen.
        assertEquals(R.id.navigation_account, screen.at())
    }

    @Test
    fun aRefusedLoginAfterTheCodeClosesTheDialogAndFreesTheButton() {
        val storage = api.registerStorage(Storage("Delta Cold", "delta@example.com", "st12", "01000000001", "1/1/2019", "Tanta"))
            .execute().body()!!
        val freight = api.registerFreight(Freight("Nile Trucks", "nile@example.com", "01000000002", "1/2/2019", "الجيزة", 4, "fr12"))
            .execute().body()!!
        // Source 0 or 1 indexes the provider name used in the code log line.
        for ((source, account) in listOf(0 to storage.id, 1 to freight.id)) {
            val provider = listOf("storages", "freights")[source]
            ShadowToast.reset()
            val screen = launch() as FragmentActivity
            // Opening verification with the password "wrong" makes the login that follows a
            // correct code get refused.
            navController(screen, R.id.client_nav_host).navigate(R.id.navigation_verification,
                VerificationFragmentArgs(account, "x@example.com", "wrong", source).toBundle())
            waitFor("the code") { backend.log.any { it.startsWith("verification code for $provider $account: ") } }
            screen.verify(code(provider, account))
            waitFor("the retry toast") { latestToast() == retry }
            assertFalse(latestDialog()!!.isShowing)
            // After that refusal the dialog is closed and the verify button is enabled for another
            // attempt.
            assertTrue(screen.view<View>(R.id.btn_verify).isEnabled)
        }
    }
}
