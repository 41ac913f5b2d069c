// Stands in for the view properties the kotlin-android-extensions plugin generated for
// layout fragment_register_storage, on a View (the plugin no longer exists): the views the importing file names, found by id.
package kotlinx.android.synthetic.main.fragment_register_storage.view

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.allenex.agrimisr.R
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

val View.view_pager: ViewPager2 get() = findViewById(R.id.view_pager)
val View.worm_dots_indicator: WormDotsIndicator get() = findViewById(R.id.worm_dots_indicator)
val View.link_login: TextView get() = findViewById(R.id.link_login)
