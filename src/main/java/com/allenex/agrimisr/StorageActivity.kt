/*
 * Hosts the screens for users whose token provider is "storages", using the same flow as the
 * freight screens plus an offline check and an analytics event. onCreate forces Arabic and hands
 * the content layout to NoInternetLayout when no network is found. It then logs APP_OPEN and ties
 * the toolbar and drawer to storage_nav_host. initData fills StorageViewModel with the login flag,
 * the NavController and, after the asynchronous getStorage call succeeds, the Storage record. The
 * logout entry clears the token and returns to ClientActivity.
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
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.storage.StorageViewModel
import com.allenex.agrimisr.utils.ContextWrapper
import com.allenex.agrimisr.utils.CustomProgressBar
import com.allenex.agrimisr.utils.LanguageUtil
import com.allenex.agrimisr.utils.TokenManager
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.wessam.library.NetworkChecker
import com.wessam.library.NoInternetLayout
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StorageActivity : AppCompatActivity() {

    /**
     * Kept for onSupportNavigateUp so the five IDs below, logout included, are treated as
     * top-level.
     */
    private lateinit var mAppBarConfiguration: AppBarConfiguration
    private lateinit var service: APIService
    private val progressBar =
        CustomProgressBar()
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageUtil.setAppLanguage(this, "ar")
        setContentView(R.layout.activity_storage)

        // The network check runs once at creation. The builder is constructed only when offline,
        // and the rest of onCreate continues either way.
        if (!NetworkChecker.isNetworkConnected(this)) {
            NoInternetLayout.Builder(this, R.layout.content_storage)
        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // APP_OPEN is logged with no parameters each time onCreate runs, recreation included.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null)

        setSupportActionBar(findViewById(R.id.toolbar))

        mAppBarConfiguration = AppBarConfiguration.Builder(
            R.id.nav_landing, R.id.nav_storage_profile, R.id.nav_storage_data, R.id.nav_pricing, R.id.nav_logout
        ).setDrawerLayout(findViewById<DrawerLayout>(R.id.drawer_layout)).build()
        val navController = Navigation.findNavController(this, R.id.storage_nav_host)
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration)
        NavigationUI.setupWithNavController(
            findViewById<NavigationView>(
                R.id.nav_view
            ), navController
        )
        initData(navController)
    }

    private fun initData(navController: NavController){
        val viewModel = ViewModelProvider(this).get(StorageViewModel::class.java)
        // The user counts as logged in only with a non-empty access token whose provider is
        // exactly "storages".
        viewModel.setLoggedIn(!TokenManager.tokenManager().getToken().access_token.equals("") && TokenManager.tokenManager().getToken().provider.equals("storages"))

        service = RetrofitBuilder.createService(
            APIService::class.java
        )
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        // Returning true consumes the click, so logout never reaches the NavController as a
        // destination. The token is deleted before ClientActivity starts, so ClientActivity reads
        // the session after the deletion.
        var menuItem = navigationView.menu.findItem(R.id.nav_logout)
        menuItem.setOnMenuItemClickListener(object:MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                TokenManager.tokenManager().deleteToken()
                startActivity(Intent(this@StorageActivity, ClientActivity::class.java))
                finish()
                return true
            }

        })
        // The dialog is dismissed once the reply or the failure arrives.
        progressBar.show(this,getString(R.string.please_wait))
        // The request is queued with the stored user_id. Its callbacks arrive later on the main
        // thread, after setNavController at the end of initData has already run.
        service.getStorage(TokenManager.tokenManager().getToken().user_id).enqueue(object: Callback<Storage?> {
            override fun onResponse(call: Call<Storage?>, response: Response<Storage?>) {
                if (response.isSuccessful) {
                    progressBar.dialog.dismiss()
                    // The body is stored in the view model before the toast reads its email.
                    viewModel.setStorage(response.body()!!)

                    Toast.makeText(this@StorageActivity,"مرحباً "+response.body()!!.email,Toast.LENGTH_SHORT).show()
                } else {
                    progressBar.dialog.dismiss()
                    // An error status and a network failure both dismiss the dialog and show the
                    // same fixed message, leaving the Storage unset.
                    Toast.makeText(this@StorageActivity, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<Storage?>, t: Throwable) {
                progressBar.dialog.dismiss()
                Toast.makeText(this@StorageActivity, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
            }
        })
        viewModel.setNavController(navController)
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.storage_nav_host)
        // Falls back to the default Up handling only when NavigationUI neither pops nor opens the
        // drawer.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun attachBaseContext(newBase: Context) {
        val appLanguage = LanguageUtil.getAppLanguage()
        // getAppLanguage must return non-null here; the wrapped context fixes the locale before
        // setContentView.
        val context = ContextWrapper.wrap(newBase, Locale.forLanguageTag(appLanguage!!))
        super.attachBaseContext(context)
    }

}
