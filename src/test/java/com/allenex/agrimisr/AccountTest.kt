/*
 * Drives ClientActivity's account tab against the local backend: the guest and logged-in layouts,
 * login reached from each screen that offers it, profile load and save, and logout. Accounts are
 * created through api, and a token is stored the way a login would store it before launch(), whose
 * splash route then picks the starting activity from that token. Every tap helper idles the main
 * looper after the click, while replies arriving on OkHttp threads are awaited with waitFor. The
 * login destination's source argument records which screen opened it and decides where a
 * successful login leads.
 */
package com.allenex.agrimisr

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.data.model.Customer
import com.allenex.agrimisr.data.model.Freight
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.utils.TokenManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 10, 11, 14 and 15: the account screen, login from every source, profile and logout. */
class AccountTest : AppTest() {

    /**
     * Registers through the API rather than the form, with a fixed last name and phone; body()!!
     * fails the test at once if the server refuses, and the reply supplies the id.
     */
    private fun newCustomer(first: String, email: String, password: String): Customer =
        api.registerCustomer(Customer(first, "Hassan", email, "01012345678", password)).execute().body()!!

    /**
     * Logs in with the customers provider and stores the returned api_token with the customer's
     * id, so the next launch() starts logged in without the login screen.
     */
    private fun loginAsCustomer(customer: Customer, password: String) =
        storeToken(api.login(customer.email, password, "customers").execute().body()!!.api_token, "customers", customer.id)

    /**
     * Selecting the tab only starts navigation, so this waits for client_nav_host to reach
     * navigation_account, then returns the same activity cast to FragmentActivity for chaining.
     */
    private fun openAccount(activity: Activity): FragmentActivity {
        activity.view<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_account
        waitFor("the account screen") { currentDestination(activity as FragmentActivity, R.id.client_nav_host) == R.id.navigation_account }
        return activity as FragmentActivity
    }

    private fun FragmentActivity.at() = currentDestination(this, R.id.client_nav_host)

    /**
     * Bundle.getInt gives 0 for a missing key, so an expected source of 0 alone does not prove the
     * argument was passed.
     */
    private fun FragmentActivity.arg(name: String) =
        navController(this, R.id.client_nav_host).currentBackStackEntry!!.arguments!!.getInt(name)

    /**
     * Idling after the click lets navigation and work posted by the click run before the next
     * check; network replies still need waitFor.
     */
    private fun FragmentActivity.tap(id: Int) {
        view<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun FragmentActivity.login(email: String, password: String) {
        view<EditText>(R.id.email).setText(email)
        view<EditText>(R.id.password).setText(password)
        tap(R.id.btn_login)
    }

    private fun FragmentActivity.error(id: Int) = view<TextInputLayout>(id).error?.toString()

    /**
     * Rows are bound only after the list's reply arrives, so it waits for the view holder at that
     * adapter position before clicking its item view.
     */
    private fun tapRow(activity: FragmentActivity, listId: Int, position: Int = 0) {
        val list = activity.view<RecyclerView>(listId)
        waitFor("row $position of the list") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startedAfterLogin(activity: Activity): Activity {
        waitFor("the login to finish the activity") { activity.isFinishing }
        return next()
    }

    @Test
    fun guestSeesLoginAndRegisterLinksAndACustomerSeesProfileOrdersAndLogout() {
        val guest = openAccount(launch())
        // isShown is true only when the view and all its ancestors are visible, so it tells which
        // layout is actually on screen.
        assertTrue(guest.view<View>(R.id.loginLayout).isShown)
        assertFalse(guest.view<View>(R.id.loggedLayout).isShown)
        assertFalse(guest.view<View>(R.id.logoutCard).isShown)
        assertTrue(texts(guest).containsAll(listOf(guest.getString(R.string.title_login),
            guest.getString(R.string.register_storage), guest.getString(R.string.title_register_freight))))

        loginAsCustomer(newCustomer("Salma", "salma@example.com", "pw12"), "pw12")
        val customer = openAccount(launch())
        assertFalse(customer.view<View>(R.id.loginLayout).isShown)
        assertTrue(customer.view<View>(R.id.logoutCard).isShown)
        assertTrue(texts(customer).containsAll(listOf(customer.getString(R.string.profile_details),
            customer.getString(R.string.my_orders), customer.getString(R.string.logout))))
    }

    @Test
    fun loginFromTheAccountScreenRestartsClientActivityLoggedIn() {
        val salma = newCustomer("Salma", "salma@example.com", "pw12")
        val account = openAccount(launch())
        account.tap(R.id.loginBtn)
        assertEquals(R.id.navigation_login, account.at())
        // The login screen opened from the account button gets source 2.
        assertEquals(2, account.arg("source"))

        account.login("salma@example.com", "pw12")
        // A successful login from this source finishes the activity and starts it again, rather
        // than navigating inside it.
        val restarted = startedAfterLogin(account)

        assertEquals(ClientActivity::class.java, restarted.javaClass)
        val token = TokenManager.tokenManager().getToken()
        assertEquals("customers" to salma.id, token.provider to token.user_id)
        assertTrue(openAccount(restarted).view<View>(R.id.loggedLayout).isShown)
    }

    @Test
    fun badInputShowsFieldErrorsAndLoginFailedWhileAWrongPasswordShowsWrongPassword() {
        newCustomer("Salma", "salma@example.com", "pw12")
        val login = openAccount(launch())
        login.tap(R.id.loginBtn)

        // An email without a top-level domain and a three-character password each fail their
        // check, and both field errors and the login_failed dialog show together.
        login.login("salma@example", "pw1")
        assertEquals(login.getString(R.string.enter_valid_email), login.error(R.id.input_email))
        assertEquals(login.getString(R.string.password_validation), login.error(R.id.input_password))
        assertEquals(login.getString(R.string.login_failed), dialogMessage())

        // An eleven-character password is rejected while the email now passes; with the
        // four-character password the other tests use, three and eleven characters fail and four
        // and ten pass.
        login.login("salma@example.com", "pw12345678x")
        assertNull(login.error(R.id.input_email))
        assertEquals(login.getString(R.string.password_validation), login.error(R.id.input_password))
        assertEquals(login.getString(R.string.login_failed), dialogMessage())
        // Neither failed attempt reached the server, because validation stops the request before
        // POST /login.
        assertFalse(backend.log.any { it.startsWith("POST /login") })

        // A ten-character password passes validation and is sent; the server refuses it, so the
        // wrong_password dialog shows and the screen stays on login.
        login.login("salma@example.com", "pw12345678")
        waitFor("the wrong-password dialog") { dialogMessage() == login.getString(R.string.wrong_password) }
        assertEquals("", TokenManager.tokenManager().getToken().access_token)
        assertEquals(R.id.navigation_login, login.at())
    }

    @Test
    fun loginFromTheStorageAndFreightListsGoesOnToRentThatStorageOrCarrier() {
        newCustomer("Salma", "salma@example.com", "pw12")
        val storage = api.registerStorage(Storage("Delta Cold", "delta@example.com", "st12", "01000000001", "1/1/2019", "Tanta"))
            .execute().body()!!
        val freight = api.registerFreight(Freight("Nile Trucks", "nile@example.com", "01000000002", "1/2/2019", "الجيزة", 4, "fr12"))
            .execute().body()!!

        val fromStorages = launch() as FragmentActivity
        // text_home opens the storage list, and tapping its first row as a guest goes to login
        // with source 3.
        fromStorages.tap(R.id.text_home)
        tapRow(fromStorages, R.id.rv_storage)
        assertEquals(R.id.navigation_login, fromStorages.at())
        assertEquals(3, fromStorages.arg("source"))
        fromStorages.login("salma@example.com", "pw12")
        // Logging in from this source stays in the same activity and goes on to rent the storage
        // whose id was carried through login.
        waitFor("the rent storage screen") { fromStorages.at() == R.id.navigation_rent_storage }
        assertEquals(storage.id, fromStorages.arg("id"))
        assertTrue(openAccount(fromStorages).view<View>(R.id.logoutCard).isShown)

        TokenManager.tokenManager().deleteToken()
        val fromFreights = launch() as FragmentActivity
        fromFreights.view<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_services
        shadowOf(Looper.getMainLooper()).idle()
        // Row 1 of the services tab's list opens the freight list, whose first row leads a guest
        // to login with source 4.
        tapRow(fromFreights, R.id.recyclerView, 1)
        tapRow(fromFreights, R.id.rv_freights)
        assertEquals(4, fromFreights.arg("source"))
        fromFreights.login("salma@example.com", "pw12")
        waitFor("the rent freight screen") { fromFreights.at() == R.id.navigation_rent_freight }
        assertEquals(freight.id, fromFreights.arg("id"))
    }

    @Test
    fun loginFromTheRegisterScreensOpensStorageAndFreightActivities() {
        api.registerStorage(Storage("Delta Cold", "delta@example.com", "st12", "01000000001", "1/1/2019", "Tanta")).execute()
        api.registerFreight(Freight("Nile Trucks", "nile@example.com", "01000000002", "1/2/2019", "الجيزة", 4, "fr12")).execute()

        // Building the request without executing it shows that loginStorage sends nothing in the
        // query string.
        assertNull(api.loginStorage("delta@example.com", "st12", "storages").request().url.query)
        val fromStorage = openAccount(launch())
        fromStorage.tap(R.id.register_storage)
        // link_login on the storage register screen opens login with source 0, and a login there
        // starts StorageActivity with provider storages.
        fromStorage.tap(R.id.link_login)
        assertEquals(0, fromStorage.arg("source"))
        fromStorage.login("delta@example.com", "st12")
        assertEquals(StorageActivity::class.java, startedAfterLogin(fromStorage).javaClass)
        assertEquals("storages", TokenManager.tokenManager().getToken().provider)
        waitFor("the storage's welcome") { latestToast() == "مرحباً delta@example.com" }

        TokenManager.tokenManager().deleteToken()
        val fromFreight = openAccount(launch())
        fromFreight.tap(R.id.register_freight)
        fromFreight.tap(R.id.link_login)
        // The freight register screen gives source 1, and its login starts FreightActivity with
        // provider freights.
        assertEquals(1, fromFreight.arg("source"))
        fromFreight.login("nile@example.com", "fr12")
        assertEquals(FreightActivity::class.java, startedAfterLogin(fromFreight).javaClass)
        assertEquals("freights", TokenManager.tokenManager().getToken().provider)
    }

    @Test
    fun theRegisterLinkOpensTheRegistrationScreenOfEachSource() {
        // From login, link_register leads to the register screen that matches the source: client
        // for the account button, storage and freight for their own screens.
        val account = openAccount(launch())
        account.tap(R.id.loginBtn)
        account.tap(R.id.link_register)
        assertEquals(R.id.navigation_register_client, account.at())

        openAccount(account).tap(R.id.register_storage)
        account.tap(R.id.link_login)
        account.tap(R.id.link_register)
        assertEquals(R.id.navigation_register_storage, account.at())

        openAccount(account).tap(R.id.register_freight)
        account.tap(R.id.link_login)
        account.tap(R.id.link_register)
        assertEquals(R.id.navigation_register_freight, account.at())
    }

    @Test
    fun profileLoadsTheCustomerAndASavedEditComesBackFromTheServer() {
        val karim = newCustomer("Karim", "karim@example.com", "kr1234")
        loginAsCustomer(karim, "kr1234")
        val profile = openAccount(launch())
        profile.tap(R.id.profileDetails)
        val first = profile.view<EditText>(R.id.firstName)
        // The form is filled from the server after the screen opens, so the test waits for the
        // first name.
        waitFor("the profile") { first.text.toString() == "Karim" }
        assertEquals(listOf("Hassan", "karim@example.com", "01012345678"),
            listOf(R.id.lastName, R.id.email, R.id.mobile).map { profile.view<EditText>(it).text.toString() })

        profile.view<EditText>(R.id.lastName).setText("Mahmoud")
        profile.view<EditText>(R.id.mobile).setText("01298765432")
        profile.tap(R.id.btn_save_customer)

        waitFor("the saved toast") { latestToast() == "تم تحديث البيانات بنجاح" }
        // Reading the customer back through the API checks that the edit was stored, not only
        // shown.
        val saved = api.getCustomer(karim.id).execute().body()!!
        assertEquals("Mahmoud" to "01298765432", saved.last_name to saved.phone_number)
        assertEquals("Mahmoud", profile.view<EditText>(R.id.lastName).text.toString())
    }

    @Test
    fun aRefusedProfileLoadOrSaveClosesTheDialogWithTheRetryToast() {
        // The backend never issued this token, and no account has this id, so both the profile
        // load and the save are refused.
        storeToken("t", "customers", 99)
        val profile = openAccount(launch())
        profile.tap(R.id.profileDetails)
        waitFor("the load's toast") { latestToast() == "برجاء المحاولة مرة أخرى" }
        // After a refusal, the dialog opened for the request must be closed.
        assertFalse(latestDialog()!!.isShowing)
        profile.tap(R.id.btn_save_customer)
        // Both toasts have the same text, so a count of two tells the save's toast apart from the
        // load's.
        waitFor("the save's toast") { ShadowToast.shownToastCount() == 2 }
        assertEquals("برجاء المحاولة مرة أخرى", latestToast())
        assertFalse(latestDialog()!!.isShowing)
    }

    @Test
    fun aProfileSaveArrivingAfterTheScreenIsLeftIsIgnored() {
        loginAsCustomer(newCustomer("Karim", "karim@example.com", "kr1234"), "kr1234")
        val profile = openAccount(launch())
        profile.tap(R.id.profileDetails)
        waitFor("the profile") { profile.view<EditText>(R.id.firstName).text.toString() == "Karim" }
        // The click sends the save without idling, so the reply is still pending when the screen
        // is left.
        profile.view<View>(R.id.btn_save_customer).performClick()

        // Left as Back does, before the reply already on its way is handled.
        navController(profile, R.id.client_nav_host).popBackStack()
        // Runs the pop's fragment transaction now, so the profile fragment is gone before the
        // reply is handled.
        profile.supportFragmentManager.findFragmentById(R.id.client_nav_host)!!.childFragmentManager.executePendingTransactions()
        waitFor("the saved toast") { latestToast() == "تم تحديث البيانات بنجاح" }
        assertEquals(R.id.navigation_account, profile.at())
    }

    @Test
    fun logoutDeletesTheTokenAndShowsTheGuestAccountScreen() {
        loginAsCustomer(newCustomer("Karim", "karim@example.com", "kr1234"), "kr1234")
        val account = openAccount(launch())
        // Logging out deletes the token, finishes this activity and starts a new one that opens as
        // a guest.
        account.tap(R.id.logoutCard)

        assertEquals("", TokenManager.tokenManager().getToken().access_token)
        assertTrue(account.isFinishing)
        val guest = openAccount(next())
        assertTrue(guest.view<View>(R.id.loginLayout).isShown)
        assertFalse(guest.view<View>(R.id.loggedLayout).isShown)
    }
}
