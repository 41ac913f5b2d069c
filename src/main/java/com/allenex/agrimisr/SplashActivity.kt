/*
 * Shows the animated splash, asks ForceUpdateChecker whether a newer version is required, and
 * routes the user from its callback. An empty update URL means no update. After a five-second
 * delay, the stored token's provider picks StorageActivity, ClientActivity or FreightActivity, and
 * a missing access token sends the user to ClientActivity. Any other URL shows an update dialog,
 * and every way out of it closes the splash.
 */
package com.allenex.agrimisr

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import com.allenex.agrimisr.utils.ContextWrapper
import com.allenex.agrimisr.utils.ForceUpdateChecker
import com.allenex.agrimisr.utils.LanguageUtil
import com.allenex.agrimisr.utils.TokenManager
import java.util.Locale

class SplashActivity : AppCompatActivity(), ForceUpdateChecker.OnUpdateNeededListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageUtil.setAppLanguage(this, "ar")
        setContentView(R.layout.activity_splash)
        // The same animation object is started on both images, so the logo and the credit animate
        // together.
        val anim = AnimationUtils.loadAnimation(this, R.anim.transition)
        findViewById<ImageView>(R.id.img_logo).startAnimation(anim)
        findViewById<ImageView>(R.id.img_powered).startAnimation(anim)
        changeStatusBarColor()
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check()
    }

    private fun changeStatusBarColor() {
        val window: Window = this.window
        // Clearing the translucent flag and asking the window to draw system bar backgrounds is
        // what lets statusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        with(window) {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        }
    }

    override fun onUpdateNeeded(updateUrl: String?, baseURL:String) {

        // Only an exactly empty string skips the update prompt.
        if (updateUrl == "") {
            val handler = Handler()
            handler.postDelayed({
                // Routing is skipped if the splash was closed during the five-second wait, so no
                // second screen is started.
                if (!this.isFinishing) {
                    // Providers are compared exactly. A non-empty token with any other provider
                    // starts nothing, and the splash stays open.
                    if (!TokenManager.tokenManager().getToken().access_token.equals("")){
                        if (TokenManager.tokenManager().getToken().provider.equals("storages")) {
                            this.startActivity(Intent(this, StorageActivity::class.java))
                            finish()
                        } else if (TokenManager.tokenManager().getToken().provider.equals("customers")) {
                            this.startActivity(Intent(this, ClientActivity::class.java))
                            finish()
                        }else if (TokenManager.tokenManager().getToken().provider.equals("freights")) {
                            this.startActivity(Intent(this, FreightActivity::class.java))
                            finish()
                        }
                    }else{
                        this.startActivity(Intent(this, ClientActivity::class.java))
                        finish()
                    }
                }
            },  5000)
        } else {
            var builder = AlertDialog.Builder(ContextThemeWrapper(this,
                R.style.AppTheme_Dark_Dialog))
            builder.setTitle(R.string.new_version);
            builder.setMessage(R.string.new_version_message);
            builder.setPositiveButton(R.string.update, object:DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface, i: Int) {
                        // The store link opens in a new task, and then the splash closes.
                        redirectStore(updateUrl!!);
                        finish()
                    }
            });
            builder.setNegativeButton(R.string.no_thanks, object:DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface, i: Int) {
                    finish()
                }
            });
            val alertDialog= builder.create()
            alertDialog.setCanceledOnTouchOutside(false)
            // The back key cancels the dialog, which also dismisses it, so this listener closes
            // the splash in that case too; the button handlers' dismissals reach it as well.
            alertDialog.setOnDismissListener(object: DialogInterface.OnDismissListener{
                override fun onDismiss(dialog: DialogInterface?) {
                    finish()
                }

            })
            alertDialog.show()

        }
    }

    private fun redirectStore(updateUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun attachBaseContext(newBase: Context) {
        val appLanguage = LanguageUtil.getAppLanguage()
        // Runs before onCreate, so the locale from getAppLanguage applies to the first inflated
        // layout.
        val context = ContextWrapper.wrap(newBase, Locale.forLanguageTag(appLanguage!!))
        super.attachBaseContext(context)
    }
}
