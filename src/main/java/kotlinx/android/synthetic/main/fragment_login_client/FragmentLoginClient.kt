// Stands in for the view properties the kotlin-android-extensions plugin generated for
// layout fragment_login_client, on a Fragment (the plugin no longer exists): the views the importing file names, found by id.
package kotlinx.android.synthetic.main.fragment_login_client

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.allenex.agrimisr.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

val Fragment.btn_login: MaterialButton get() = requireView().findViewById(R.id.btn_login)
val Fragment.link_forget_password: TextView get() = requireView().findViewById(R.id.link_forget_password)
val Fragment.link_register: TextView get() = requireView().findViewById(R.id.link_register)
val Fragment.input_email: TextInputLayout get() = requireView().findViewById(R.id.input_email)
val Fragment.input_password: TextInputLayout get() = requireView().findViewById(R.id.input_password)
val Fragment.email: TextInputEditText get() = requireView().findViewById(R.id.email)
val Fragment.password: TextInputEditText get() = requireView().findViewById(R.id.password)
