/*
 * Hosts the customer screens: it forces Arabic, ties the bottom navigation bar and action bar to
 * the client_nav_host NavController, and then passes that controller and a login flag to the
 * activity-scoped ClientViewModel so the fragments can navigate and check the session. The user
 * counts as logged in only when TokenManager holds a non-empty access token whose provider is
 * exactly "customers".
 */
package com.allenex.agrimisr

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.allenex.agrimisr.ui.global.ClientViewModel
import com.allenex.agrimisr.utils.LanguageUtil
import com.allenex.agrimisr.utils.TokenManager
import com.google.android.material.bottomnavigation.BottomNavigationView

class ClientActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageUtil.setAppLanguage(this, "ar")
        setContentView(R.layout.activity_client)
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.client_nav_host)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration.Builder(
            R.id.navigation_home, R.id.navigation_categories, R.id.navigation_services, R.id.navigation_account
        ).build()

        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        val viewModel = ViewModelProvider(this).get(ClientViewModel::class.java)
        viewModel.setNavController(navController)
        // A stored token from another provider, such as "freights", leaves this flag false, so
        // those users are treated as logged out here.
        viewModel.setLoggedIn(!TokenManager.tokenManager().getToken().access_token.equals("") && TokenManager.tokenManager().getToken().provider.equals("customers"))

    }

    override fun onSupportNavigateUp(): Boolean {
        // Returns whatever the controller reports, so Up does nothing more when there is nothing
        // left to pop.
        return findNavController(R.id.client_nav_host).navigateUp()
    }
}
