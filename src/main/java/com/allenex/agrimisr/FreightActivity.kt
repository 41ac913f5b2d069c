/*
 * Hosts the screens for users whose token provider is "freights" and loads that account's Freight
 * record. onCreate forces Arabic and ties the toolbar and drawer to freight_nav_host. initData
 * then fills FreightViewModel with the login flag, the NavController and, once the asynchronous
 * getFreight call answers, the fetched record. The logout drawer entry clears the token and
 * returns to ClientActivity. attachBaseContext wraps the base context in the stored app language
 * before onCreate runs.
 */
package com.allenex.agrimisr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.allenex.agrimisr.data.model.Freight
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.freight.FreightViewModel
import com.allenex.agrimisr.utils.ContextWrapper
import com.allenex.agrimisr.utils.CustomProgressBar
import com.allenex.agrimisr.utils.LanguageUtil
import com.allenex.agrimisr.utils.TokenManager
import com.google.android.material.navigation.NavigationView
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FreightActivity : AppCompatActivity() {

    /**
     * Built in onCreate and reused by onSupportNavigateUp, so these four IDs count as top-level
     * and show the drawer icon instead of an Up arrow.
     */
    private lateinit var mAppBarConfiguration: AppBarConfiguration
    private lateinit var service: APIService
    /**
     * One dialog wrapper per activity; initData shows it once, and each callback path dismisses
     * it.
     */
    private val progressBar =
        CustomProgressBar()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageUtil.setAppLanguage(this, "ar")
        setContentView(R.layout.activity_freight)
        setSupportActionBar(findViewById(R.id.toolbar))

        mAppBarConfiguration = AppBarConfiguration.Builder(
            R.id.navigate_home,
            R.id.navigate_freight_data,
            R.id.navigate_pricing,
            R.id.navigate_logout
        ).setDrawerLayout(findViewById<DrawerLayout>(R.id.drawer_layout)).build()
        val navController = Navigation.findNavController(this, R.id.freight_nav_host)
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration)
        NavigationUI.setupWithNavController(findViewById<NavigationView>(R.id.nav_view), navController)
        initData(navController)
    }
    private fun initData(navController: NavController){
        val viewModel = ViewModelProvider(this).get(FreightViewModel::class.java)
        // The user counts as logged in only with a non-empty access token whose provider is
        // exactly "freights".
        viewModel.setLoggedIn(!TokenManager.tokenManager().getToken().access_token.equals("") && TokenManager.tokenManager().getToken().provider.equals("freights"))

        service = RetrofitBuilder.createService(
            APIService::class.java
        )
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        // Returning true from this listener consumes the click, so the logout item is handled here
        // and is not routed as a navigation destination.
        var menuItem = navigationView.menu.findItem(R.id.navigate_logout)
        menuItem.setOnMenuItemClickListener(object:MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                TokenManager.tokenManager().deleteToken()
                startActivity(Intent(this@FreightActivity, ClientActivity::class.java))
                // finish removes this activity, so Back from ClientActivity does not return to the
                // freight screens.
                finish()
                return true
            }

        })
        // The dialog is dismissed in onResponse or onFailure.
        progressBar.show(this,getString(R.string.please_wait))
        // The request uses the stored user_id and is queued asynchronously. The callbacks come
        // later on the main thread, so setFreight runs after setNavController below.
        service.getFreight(TokenManager.tokenManager().getToken().user_id).enqueue(object : Callback<Freight?> {
            override fun onResponse(call: Call<Freight?>, response: Response<Freight?>) {
                if (response.isSuccessful) {
                    progressBar.dialog.dismiss()
                    viewModel.setFreight(response.body()!!)
                    // The toast joins a fixed text prefix with the email from the response body.
                    Toast.makeText(this@FreightActivity,"مرحباً "+response.body()!!.email,Toast.LENGTH_SHORT).show()
                } else {
                    progressBar.dialog.dismiss()
                    // A non-2xx reply and a network failure both show the same fixed message and
                    // leave the view model's record unset.
                    Toast.makeText(this@FreightActivity, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<Freight?>, t: Throwable) {
                progressBar.dialog.dismiss()
                Toast.makeText(this@FreightActivity, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
            }
        })
        viewModel.setNavController(navController)
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.freight_nav_host)
        // NavigationUI pops or opens the drawer on top-level destinations; the default handling
        // runs only when it declines.
        return NavigationUI.navigateUp(
            navController,
            mAppBarConfiguration
        ) || super.onSupportNavigateUp()
    }

    override fun attachBaseContext(newBase: Context) {
        val appLanguage = LanguageUtil.getAppLanguage()
        // The language value is asserted non-null and parsed as a BCP 47 tag.
        val context = ContextWrapper.wrap(newBase, Locale.forLanguageTag(appLanguage!!))
        super.attachBaseContext(context)
    }
}
