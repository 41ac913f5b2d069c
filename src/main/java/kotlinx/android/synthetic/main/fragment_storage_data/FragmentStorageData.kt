// Stands in for the view properties the kotlin-android-extensions plugin generated for
// layout fragment_storage_data, on a Fragment (the plugin no longer exists): the views the importing file names, found by id.
package kotlinx.android.synthetic.main.fragment_storage_data

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import com.allenex.agrimisr.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Each getter runs a new findViewById on requireView() at every read, with nothing cached, so it
 * throws IllegalStateException when the fragment has no view yet or no longer has one.
 */
val Fragment.name: TextInputEditText get() = requireView().findViewById(R.id.name)
/**
 * email and password read the same ids as the same-named properties of fragment_login_client's
 * package, so a file importing both sets for a Fragment gets an ambiguity error at each use.
 */
val Fragment.email: TextInputEditText get() = requireView().findViewById(R.id.email)
val Fragment.mobile: TextInputEditText get() = requireView().findViewById(R.id.mobile)
val Fragment.password: TextInputEditText get() = requireView().findViewById(R.id.password)
val Fragment.address: TextInputEditText get() = requireView().findViewById(R.id.address)
val Fragment.creation_date: TextInputEditText get() = requireView().findViewById(R.id.creation_date)
/**
 * The input_ getters return the TextInputLayout found by its own id, not the edit text above it
 * with the matching suffix.
 */
val Fragment.input_name: TextInputLayout get() = requireView().findViewById(R.id.input_name)
val Fragment.input_email: TextInputLayout get() = requireView().findViewById(R.id.input_email)
val Fragment.input_mobile: TextInputLayout get() = requireView().findViewById(R.id.input_mobile)
val Fragment.input_password: TextInputLayout get() = requireView().findViewById(R.id.input_password)
val Fragment.input_address: TextInputLayout get() = requireView().findViewById(R.id.input_address)
val Fragment.input_creation_date: TextInputLayout get() = requireView().findViewById(R.id.input_creation_date)
/**
 * Typed as AppCompatSpinner, the receiver type that ViewExtensions' showNames and selectedId take.
 */
val Fragment.spinner_governorates: AppCompatSpinner get() = requireView().findViewById(R.id.spinner_governorates)
val Fragment.btn_next_register: MaterialButton get() = requireView().findViewById(R.id.btn_next_register)
