/*
 * With no stored token, launching the app lands in ClientActivity on the home destination of
 * client_nav_host.
 */
package com.allenex.agrimisr

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class LaunchTest : AppTest() {

    @Test
    fun withoutTokenOpensClientActivityAsGuestOnHome() {
        val activity = launch()

        assertEquals(ClientActivity::class.java, activity.javaClass)
        assertEquals(R.id.navigation_home, currentDestination(activity as FragmentActivity, R.id.client_nav_host))
    }
}
