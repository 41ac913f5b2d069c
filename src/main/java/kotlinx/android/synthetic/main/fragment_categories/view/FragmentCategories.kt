// Stands in for the view properties the kotlin-android-extensions plugin generated for
// layout fragment_categories, on a View (the plugin no longer exists): the views the importing file names, found by id.
package kotlinx.android.synthetic.main.fragment_categories.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.R

val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
