/*
 * Robolectric tests that drive the client activity's bottom tabs, card grids and loan form, and
 * check where each tap leads through the nav controller in client_nav_host. The helpers build each
 * flow. loggedIn creates a customer session through api and stores its token, so it must run
 * before start() launches the app. tab switches tabs, grid waits for a RecyclerView holding an
 * exact number of children, and at waits for a destination. Whether loggedIn ran decides where the
 * loan card goes: the form for a customer, the login screen for a guest.
 */
package com.allenex.agrimisr

import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.data.model.Customer
import com.allenex.agrimisr.ui.global.account.LoginFragmentArgs
import com.google.android.material.bottomnavigation.BottomNavigationView
import net.cachapa.expandablelayout.ExpandableLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 2, 3, 4 and 9: home, categories, services and the loan request. */
class CustomerServicesTest : AppTest() {

    /**
     * Id of the nav host whose current destination at() and the login-argument check read.
     */
    private val host = R.id.client_nav_host

    private fun loggedIn() {
        // Both calls run synchronously with execute(); the !! fails the test at once if a reply
        // has no body, and the id from registration is the user id stored with the token.
        val id = api.registerCustomer(Customer("سعيد", "علي", "saeed@x.eg", "0122", "1234")).execute().body()!!.id
        // Stores the token with provider "customers" and the new id before launch, so the app
        // starts already logged in as this customer.
        storeToken(api.login("saeed@x.eg", "1234", "customers").execute().body()!!.api_token, "customers", id)
    }

    /**
     * The cast is needed because the helpers use the fragment manager and back-press dispatcher of
     * a FragmentActivity.
     */
    private fun start(): FragmentActivity = launch() as FragmentActivity

    private fun tab(activity: FragmentActivity, id: Int) {
        // Setting selectedItemId goes through the view's own selection handling, the same path a
        // tap on that tab takes.
        activity.view<BottomNavigationView>(R.id.nav_view).selectedItemId = id
    }

    private fun grid(activity: FragmentActivity, count: Int): RecyclerView {
        // Counting laid-out children rather than adapter items makes sure getChildAt(i) returns a
        // real card; the ?. keeps the check false while the fragment's view is not attached yet.
        waitFor("$count cards") { activity.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == count }
        return activity.view(R.id.recyclerView)
    }

    /**
     * Returns once the host's current destination equals destination; a wrong route ends in a
     * waitFor failure labelled "destination".
     */
    private fun at(activity: FragmentActivity, destination: Int) =
        waitFor("destination") { currentDestination(activity, host) == destination }

    private fun openLoan(activity: FragmentActivity) {
        tab(activity, R.id.navigation_services)
        // The loan card is the third of the three service cards, index 2, in the order the
        // services test checks.
        grid(activity, 3).getChildAt(2).performClick()
    }

    /**
     * Reads each adapter item's text in order, so a spinner holding only its hint gives a
     * one-entry list.
     */
    private fun entries(spinner: Spinner) = (0 until spinner.count).map { spinner.adapter.getItem(it).toString() }

    @Test
    fun homeButtonOpensStorageList() {
        val activity = start()

        activity.view<TextView>(R.id.text_home).performClick()

        at(activity, R.id.navigation_list_storage)
    }

    @Test
    fun categoriesShowFourNamedCardsWithImagesInTwoColumns() {
        val activity = start()

        tab(activity, R.id.navigation_categories)

        val grid = grid(activity, 4)
        // A span count of 2 lays the four cards out as two rows of two.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        val names = listOf(R.string.category_1, R.string.category_2, R.string.category_3, R.string.category_4)
        val images = listOf(R.drawable.category_1, R.drawable.category_2, R.drawable.category_3, R.drawable.category_4)
        for (i in 0 until 4) {
            val card = grid.getChildAt(i)
            assertEquals(activity.getString(names[i]), card.findViewById<TextView>(R.id.categoryName).text)
            // shadowOf on the drawable exposes the resource id it was created from, so each card
            // must carry its own image.
            assertEquals(images[i], shadowOf(card.findViewById<ImageView>(R.id.categoryImg).drawable).createdFromResId)
        }
        // Tapping a category leaves the user on the categories destination.
        grid.getChildAt(0).performClick()
        at(activity, R.id.navigation_categories)
    }

    @Test
    fun servicesCardsOpenStorageListFreightListAndLoan() {
        loggedIn()
        val activity = start()
        tab(activity, R.id.navigation_services)

        val targets = listOf(R.id.navigation_list_storage, R.id.navigation_list_freight, R.id.navigation_loan)
        val names = listOf(R.string.rent_storage, R.string.rent_freight, R.string.request_loan)
        for (i in 0 until 3) {
            // The grid is fetched again on every pass because Back rebuilds the services view,
            // which would leave a card from the previous pass detached.
            val card = grid(activity, 3).getChildAt(i)
            assertEquals(activity.getString(names[i]), card.findViewById<TextView>(R.id.serviceName).text)
            card.performClick()
            at(activity, targets[i])
            // Back has to return to the services tab before the next card is tried; otherwise the
            // next check would start from the wrong screen.
            activity.onBackPressedDispatcher.onBackPressed()
            at(activity, R.id.navigation_services)
        }
    }

    @Test
    fun loanGivesCustomerTheFormWithAccordionAndProductDialog() {
        loggedIn()
        val activity = start()
        openLoan(activity)
        at(activity, R.id.navigation_loan)
        // A count of 1 on the first spinner shows the form is filled, with each spinner here
        // holding a single entry.
        waitFor("the loan form") { activity.findViewById<Spinner>(R.id.spinner_cda)?.count == 1 }

        assertEquals(listOf("الجمعية الزراعية"), entries(activity.view(R.id.spinner_cda)))
        assertEquals(listOf("المركز"), entries(activity.view(R.id.spinner_cities)))
        assertEquals(listOf("المحطة"), entries(activity.view(R.id.spinner_stations)))
        // The governorate spinner has no entries at all, not even a hint.
        assertEquals(0, activity.view<Spinner>(R.id.spinner_governorates).count)

        val sections = listOf(R.id.personal_expandable, R.id.cda_expandable, R.id.loan_expandable)
        // Lists the expanded sections in the fixed order of sections, so the assertions compare
        // exact lists.
        fun open() = sections.filter { activity.view<ExpandableLayout>(it).isExpanded }
        // Each toggle opens its own section and collapses the others, so at most one section is
        // open; tapping the open section's toggle again leaves none open.
        activity.view<TextView>(R.id.personal_toggle).performClick()
        assertEquals(listOf(R.id.personal_expandable), open())
        activity.view<TextView>(R.id.cda_toggle).performClick()
        assertEquals(listOf(R.id.cda_expandable), open())
        activity.view<TextView>(R.id.loan_toggle).performClick()
        assertEquals(listOf(R.id.loan_expandable), open())
        activity.view<TextView>(R.id.loan_toggle).performClick()
        assertEquals(emptyList<Int>(), open())

        // The button is tapped twice and latestDialog returns only the newest dialog, so the
        // checks below cover that one.
        activity.view<TextView>(R.id.btn_add_product).performClick()
        activity.view<TextView>(R.id.btn_add_product).performClick()
        val dialog = latestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(listOf("المنتج"), entries(dialog.findViewById(R.id.spinner_products)!!))
        assertEquals(listOf("الأقسام"), entries(dialog.findViewById(R.id.spinner_categories)!!))
        assertEquals(listOf("الوحدة"), entries(dialog.findViewById(R.id.spinner_units)!!))
        // Submitting closes the product dialog, and the loan screen stays the current destination.
        dialog.findViewById<TextView>(R.id.btn_submit_product)!!.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(R.id.navigation_loan, currentDestination(activity, host))
    }

    @Test
    fun loanSendsGuestToCustomerLogin() {
        val activity = start()

        openLoan(activity)

        at(activity, R.id.navigation_login)
        // The login destination receives a source argument of 2 on this route.
        val args = navController(activity, host).currentBackStackEntry!!.arguments!!
        assertEquals(2, LoginFragmentArgs.fromBundle(args).source)
    }
}
