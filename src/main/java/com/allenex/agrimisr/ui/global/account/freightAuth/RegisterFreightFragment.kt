/*
 * Shows a sign-up form for a freight account, checks it, and sends it to the server before moving
 * on to account verification. validate copies the six text fields into the lateinit string
 * properties, so the register click handler must call it before it builds the Freight from them.
 * The governorate spinner is filled from the shared ClientViewModel's governatesList, with a hint
 * entry at index 0 that cannot be chosen. A valid form is sent with Retrofit's enqueue, and the
 * callback either navigates to verification or dismisses the progress dialog and enables the
 * button again.
 */
package com.allenex.agrimisr.ui.global.account.freightAuth

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController

import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.BaseModel
import com.allenex.agrimisr.data.model.Freight
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.global.ClientViewModel
import com.allenex.agrimisr.utils.CustomProgressBar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import java.util.ArrayList
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Gets its NavController and governorate data from an activity-scoped ClientViewModel, so it
 * shares that state with other screens of the same activity.
 */
class RegisterFreightFragment : Fragment() {

    // variables
    lateinit var nameS: String
    /**
     * This and the lateinit strings next to it are assigned only in validate; reading them before
     * validate has run throws UninitializedPropertyAccessException.
     */
    lateinit var mobileS: String
    lateinit var emailS: String
    lateinit var trucksS: String
    lateinit var passwordS: String
    lateinit var creationDate: String

    lateinit var navController: NavController
    lateinit var service: APIService
    /**
     * Shown when a request starts and dismissed in each of the three callback outcomes, so every
     * new exit path from the request must also dismiss it.
     */
    private val progressBar = CustomProgressBar()
    lateinit var mContext: Context
    /**
     * Backs the spinner adapter directly, so its indexes match spinner positions: index 0 is the
     * hint and real governorates start at 1.
     */
    private val mGovernoratesList = ArrayList<String>()
    private lateinit var clientViewModel: ClientViewModel

    /**
     * Kept for the string, toast and adapter calls made later, including those inside the network
     * callbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        clientViewModel = ViewModelProvider(requireActivity()).get(ClientViewModel::class.java)
        // Requires the view model's navController to already hold a value; if it is empty, the !!
        // throws NullPointerException and the fragment never inflates.
        navController = clientViewModel.navController.value!!
        service = RetrofitBuilder.createService(APIService::class.java)

        val root = inflater.inflate(R.layout.fragment_register_freight, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fills the register_freight label into the format held by the register string to build
        // the button text.
        requireView().findViewById<Button>(R.id.btn_register_freight).text =
            mContext.getString(R.string.register, getString(R.string.register_freight))

        //--- Clear errors on text changes
        val mTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // A change to any of the six fields clears the errors on all six layouts, not only the
            // field being edited.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) =
                clearErrors()

            override fun afterTextChanged(s: Editable) {}
        }
        requireView().findViewById<TextInputEditText>(R.id.name).addTextChangedListener(mTextWatcher)
        requireView().findViewById<TextInputEditText>(R.id.email)
            .addTextChangedListener(mTextWatcher)
        requireView().findViewById<TextInputEditText>(R.id.mobile)
            .addTextChangedListener(mTextWatcher)
        requireView().findViewById<TextInputEditText>(R.id.password)
            .addTextChangedListener(mTextWatcher)
        requireView().findViewById<TextInputEditText>(R.id.trucks)
            .addTextChangedListener(mTextWatcher)
        requireView().findViewById<TextInputEditText>(R.id.creation_date)
            .addTextChangedListener(mTextWatcher)
    }

    /**
     * Resets the six text input layouts but leaves any error set on the governorate spinner's
     * selected view.
     */
    private fun clearErrors() {
        requireView().findViewById<TextInputLayout>(R.id.input_mobile).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.input_creation_date).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.input_password).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.input_trucks).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.input_email).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.input_name).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.input_mobile).error = null
        requireView().findViewById<TextInputLayout>(R.id.input_creation_date).error = null
        requireView().findViewById<TextInputLayout>(R.id.input_password).error = null
        requireView().findViewById<TextInputLayout>(R.id.input_trucks).error = null
        requireView().findViewById<TextInputLayout>(R.id.input_email).error = null
        requireView().findViewById<TextInputLayout>(R.id.input_name).error = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The date field gets its value from the picker, and each new date also fires the text
        // watcher, which clears the errors.
        requireView().findViewById<TextInputEditText>(R.id.creation_date).setOnClickListener {
            openDatePicker()
        }

        clientViewModel.governatesList.observe(viewLifecycleOwner,
            Observer<ArrayList<BaseModel>> {

                // Each new emission rebuilds the list from scratch with the hint first. With two
                // governorates A and B the list becomes hint, A, B, and spinner position 2 sends
                // B.
                mGovernoratesList.clear()
                mGovernoratesList.add(mContext.getString(R.string.zone))
                for (item in it) {
                    mGovernoratesList.add(item.name)
                }

                initGovernoratesSpinner()
            })

        requireView().findViewById<Button>(R.id.btn_register_freight).setOnClickListener {
            // A failed validation leaves the per-field errors in place, shows a toast and keeps
            // the button enabled so the user can try again.
            if (!validate()) {
                Toast.makeText(mContext, R.string.complete_form, Toast.LENGTH_LONG).show()
                requireView().findViewById<Button>(R.id.btn_register_freight).isEnabled = true
                return@setOnClickListener
            }

            progressBar.show(mContext, getString(R.string.creating_account))
            requireView().findViewById<Button>(R.id.btn_register_freight).isEnabled = false

            // trucksS is parsed with toInt, which throws NumberFormatException for text that is
            // not a whole number; validate rejects only empty text.
            val freight = Freight(
                nameS,
                emailS,
                mobileS,
                creationDate,
                mGovernoratesList[requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates).selectedItemPosition],
                trucksS.toInt(),
                passwordS
            )

            // enqueue runs the request off the main thread, and Retrofit on Android delivers these
            // callbacks on the main thread, so they may run after the fragment's view is gone.
            service.registerFreight(freight).enqueue(object : Callback<Freight> {
                override fun onResponse(call: Call<Freight>, response: Response<Freight>) {
                    if (response.isSuccessful) {
                        progressBar.dialog.dismiss()
                        // The dialog is dismissed first, then the method returns without
                        // navigating if the view has already been destroyed.
                        view ?: return
                        // A successful response with an empty body throws here.
                        val freightResponse = response.body()!!

                        // Passes the server-assigned id, the returned email, the password typed
                        // locally and the constant 1 to the verification destination.
                        navController.navigate(
                            RegisterFreightFragmentDirections.actionNavigationRegisterFreightToNavigationVerification(
                                freightResponse.id,
                                freightResponse.email,
                                passwordS, 1))
                    } else {
                        // Covers non-2xx responses. The safe calls let it run without error when
                        // the view no longer exists.
                        progressBar.dialog.dismiss()
                        view?.findViewById<Button>(R.id.btn_register_freight)?.isEnabled =
                            true
                        Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                    }
                }

                // Network or conversion failures follow the same recovery path as an unsuccessful
                // response.
                override fun onFailure(call: Call<Freight>, t: Throwable) {
                    progressBar.dialog.dismiss()
                    view?.findViewById<Button>(R.id.btn_register_freight)?.isEnabled = true
                    Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                }
            })
        }

        // Opens the login destination with the same constant 1 that the verification route
        // receives.
        requireView().findViewById<TextView>(R.id.link_login).setOnClickListener {
            navController.navigate(
                RegisterFreightFragmentDirections.actionNavigationRegisterFreightToNavigationLogin(
                    1
                )
            )
        }
    }

    private fun initGovernoratesSpinner() {
        val adapter = object : ArrayAdapter<String>(
            mContext,
            android.R.layout.simple_spinner_item, mGovernoratesList
        ) {
            // Disabling position 0 keeps the hint from being picked in the dropdown, though the
            // spinner still starts on it.
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }

            override fun getDropDownView(
                position: Int, convertView: View?,
                parent: ViewGroup
            ): View {
                // Calls super so the standard dropdown row is kept and only its text color
                // changes.
                val view: TextView = super.getDropDownView(
                    position, convertView,
                    parent
                ) as TextView
                if (position == 0) {
                    // Set the hint text color gray
                    view.setTextColor(Color.GRAY)
                } else {
                    view.setTextColor(mContext.resources.getColor(R.color.primaryText))
                }
                return view
            }
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates).adapter = adapter
    }

    /**
     * The picker opens on the current day, taken from the device's default Calendar.
     */
    private fun openDatePicker() {
        val cal = Calendar.getInstance()
        val day = cal[Calendar.DAY_OF_MONTH]
        val month = cal[Calendar.MONTH]
        val year = cal[Calendar.YEAR]

        val datePicker = DatePickerDialog(
            requireActivity(),
            DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                requireView().findViewById<TextInputEditText>(R.id.creation_date)
                    .setText(mContext.getString(R.string.creation_date_holder, dayOfMonth, month+1, year))
            }, year, month, day
        )

        // The dialog itself is passed as the click listener, so only the button labels change and
        // the positive button still delivers the chosen date to the listener above.
        datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.select), datePicker)
        datePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.close), datePicker)
        datePicker.show()
    }

    /**
     * Trims each field into its property and then checks every rule without stopping at the first
     * failure, so all invalid fields show their errors at once; the result is true only if all
     * checks pass.
     */
    fun validate(): Boolean {
        var valid = true
        nameS =
            requireView().findViewById<TextInputEditText>(R.id.name).text.toString().trim()
        mobileS =
            requireView().findViewById<TextInputEditText>(R.id.mobile).text.toString().trim()
        emailS =
            requireView().findViewById<TextInputEditText>(R.id.email).text.toString().trim()
        trucksS =
            requireView().findViewById<TextInputEditText>(R.id.trucks).text.toString().trim()
        creationDate =
            requireView().findViewById<TextInputEditText>(R.id.creation_date).text.toString()
                .trim()
        passwordS =
            requireView().findViewById<TextInputEditText>(R.id.password).text.toString().trim()

        //--- validate name
        var layout = requireView().findViewById<TextInputLayout>(R.id.input_name)
        // Names shorter than 3 characters after trimming fail; a two-letter name such as "Al" is
        // rejected.
        if (nameS.isEmpty() || nameS.length < 3) {
            layout.isErrorEnabled = true
            layout.error = getString(R.string.at_least_3_characters)
            valid = false
        } else
            layout.error = null

        //--- validate email
        layout = requireView().findViewById<TextInputLayout>(R.id.input_email)
        if (emailS.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailS).matches()) {
            layout.isErrorEnabled = true
            layout.error = getString(R.string.enter_valid_email)
            valid = false
        } else
            layout.error = null

        //--- validate password
        layout = requireView().findViewById<TextInputLayout>(R.id.input_password)
        // Accepts passwords of 4 to 10 characters inclusive after trimming.
        if (passwordS.isEmpty() || passwordS.length < 4 || passwordS.length > 10) {
            layout.isErrorEnabled = true
            layout.error = getString(R.string.password_validation)
            valid = false
        } else
            layout.error = null

        //--- validate trucks
        layout = requireView().findViewById<TextInputLayout>(R.id.input_trucks)
        if (trucksS.isEmpty()) {
            layout.isErrorEnabled = true
            layout.error = mContext.getString(R.string.valid_field)
            valid = false
        } else
            layout.error = null

        //--- validate creation date
        layout = requireView().findViewById<TextInputLayout>(R.id.input_creation_date)
        if (creationDate.isEmpty()) {
            layout.isErrorEnabled = true
            layout.error = mContext.getString(R.string.valid_creation_date)
            valid = false
        } else
            layout.error = null

        //--- validate mobile
        layout = requireView().findViewById<TextInputLayout>(R.id.input_mobile)
        // Only the length is checked: the mobile number must be exactly 11 characters, and its
        // characters are not checked for digits.
        if (mobileS.isEmpty() || mobileS.length != 11) {
            layout.isErrorEnabled = true
            layout.error = mContext.getString(R.string.mobile_number_validation)
            valid = false
        } else
            layout.error = null

        //--- validate governorate
        val spinner = requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates)
        // Position 0 is the hint and -1 means nothing is selected, for example while the list is
        // still empty. The error is shown only if the selected row is a TextView.
        if (spinner.selectedItemPosition < 1) {
            (spinner.selectedView as? TextView)?.error = getString(R.string.valid_field)
            valid = false
        }

        return valid
    }
}
