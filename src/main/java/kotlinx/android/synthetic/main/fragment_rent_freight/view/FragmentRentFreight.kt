// Stands in for the view properties the kotlin-android-extensions plugin generated for
// layout fragment_rent_freight, on a View (the plugin no longer exists): the views the importing file names, found by id.
package kotlinx.android.synthetic.main.fragment_rent_freight.view

import android.view.View
import com.allenex.agrimisr.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

val View.pickup: TextInputEditText get() = findViewById(R.id.pickup)
val View.dropOff: TextInputEditText get() = findViewById(R.id.dropOff)
val View.tons_number: TextInputEditText get() = findViewById(R.id.tons_number)
val View.trip_date: TextInputEditText get() = findViewById(R.id.trip_date)
val View.btn_submit_event: MaterialButton get() = findViewById(R.id.btn_submit_event)
