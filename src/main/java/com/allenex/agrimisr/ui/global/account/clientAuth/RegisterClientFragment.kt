/*
 * Runs a customer sign-up screen that reads six text fields and a terms checkbox, checks them
 * locally, and on success sends a Customer to the API asynchronously, then navigates to the
 * verification destination. validate() both copies the trimmed field text into the lateinit string
 * properties and sets an error on each field, and onClick builds the Customer from those
 * properties, so validate() must run first. One shared TextWatcher clears every error as soon as
 * any field is edited. The NavController is not looked up from the fragment; it is taken from the
 * activity-scoped ClientViewModel.
 */
package com.allenex.agrimisr.ui.global.account.clientAuth

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.Customer
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.global.ClientViewModel
import com.allenex.agrimisr.utils.CustomProgressBar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own click listener, so one onClick handles both the register button and the terms
 * text, choosing the branch by view id.
 */
class RegisterClientFragment : Fragment() ,View.OnClickListener {
    private lateinit var clientViewModel: ClientViewModel
    private lateinit var navController: NavController
    /**
     * Set in onAttach and used for the progress dialog and for toasts, including those shown from
     * the network callbacks.
     */
    private lateinit var mContext: Context
    /**
     * Its dialog is shown before the request is sent and dismissed in every response and failure
     * branch.
     */
    private val progressBar = CustomProgressBar()
    private lateinit var service: APIService
    /**
     * These six values are assigned only by validate(), so reading any of them before validate()
     * has run throws UninitializedPropertyAccessException.
     */
    private lateinit var firstName: String
    private lateinit var lastName: String
    private lateinit var mobileS: String
    private lateinit var emailS: String
    private lateinit var passwordS: String
    private lateinit var confirmPassword: String
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The ViewModel is scoped to the hosting activity and shared with its other fragments; the
        // activity must already have stored a NavController in it, otherwise the !! throws here.
        clientViewModel = ViewModelProvider(requireActivity()).get(ClientViewModel::class.java)
        navController = clientViewModel.navController.value!!

        service = RetrofitBuilder.createService(APIService::class.java)

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register_client, container, false)
    }

    /**
     * Listeners are attached here rather than in onCreateView because requireView() throws until
     * the inflated view has been returned.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<Button>(R.id.btn_register_client).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.terms_conditions).setOnClickListener(this)

        // A single watcher is attached to all six fields, so typing in any field removes the
        // errors from every field and from the checkbox.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                clearErrors()
            }

            override fun afterTextChanged(editable: Editable) {}
        }

        requireView().findViewById<TextInputEditText>(R.id.first_name).addTextChangedListener(textWatcher)
        requireView().findViewById<TextInputEditText>(R.id.last_name).addTextChangedListener(textWatcher)
        requireView().findViewById<TextInputEditText>(R.id.email).addTextChangedListener(textWatcher)
        requireView().findViewById<TextInputEditText>(R.id.mobile).addTextChangedListener(textWatcher)
        requireView().findViewById<TextInputEditText>(R.id.password).addTextChangedListener(textWatcher)
        requireView().findViewById<TextInputEditText>(R.id.confirm_password).addTextChangedListener(textWatcher)
        // Checking the box removes only its own error; unchecking it sets no error, because that
        // happens only in validate().
        requireView().findViewById<CheckBox>(R.id.check_terms).setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {
                requireView().findViewById<CheckBox>(R.id.check_terms).error = null
            }
        }


    }

    override fun onClick(v: View) {

        when(v.id) {

            R.id.btn_register_client -> {
                // validate() runs every check before returning, so all invalid fields show their
                // messages together even though a single failure is enough to make it return
                // false.
                if (validate()) {

                    // Show Progress Dialog
                    progressBar.show(mContext, getString(R.string.creating_account))
                    // Uses the trimmed values that validate() has just stored, not the raw field
                    // text.
                    val customer = Customer(firstName, lastName, emailS, mobileS, passwordS)
                    val call = service.registerCustomer(customer)
                    // enqueue returns at once and the callback runs later on the main thread, so
                    // the fragment may be gone by the time it runs.
                    call.enqueue(object : Callback<Customer> {
                        override fun onResponse(
                            call: Call<Customer>,
                            response: Response<Customer>
                        ) {
                            if (response.isSuccessful){
                                progressBar.dialog.dismiss()
                                // If the view was destroyed while the request was in flight, the
                                // dialog is still dismissed but no navigation happens.
                                view ?: return
                                // A successful response is assumed to carry a body.
                                val customer = response.body()!!
                                // Passes the server-assigned id together with the email and
                                // password exactly as entered, plus the fixed value 2.
                                val action =
                                    RegisterClientFragmentDirections.actionNavigationRegisterClientToNavigationVerification(
                                        customer.id,
                                        emailS,
                                        passwordS,
                                        2
                                    )
                                navController.navigate(action)
                            }else{
                                progressBar.dialog.dismiss()
                                Toast.makeText(
                                    mContext,
                                    "برجاء المحاولة مرة أخرى",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                        // Reached when the request could not be completed or its body could not be
                        // converted, and handled the same way as an unsuccessful response.
                        override fun onFailure(call: Call<Customer>, t: Throwable) {
                            progressBar.dialog.dismiss()
                            Toast.makeText(
                                mContext,
                                "برجاء المحاولة مرة أخرى",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    })



                } else {
                    Toast.makeText(
                        mContext,
                        R.string.complete_form,
                        Toast.LENGTH_LONG
                    ).show()

                    // Re-enables the register button so it can be pressed again after the form is
                    // corrected.
                    requireView().findViewById<Button>(R.id.btn_register_client)!!.isEnabled = true

                }
            }

            R.id.terms_conditions -> {
                // Tapping the terms text runs the full check, which shows errors on all invalid
                // fields and not only on the checkbox.
                validate()
            }
        }

    }


    /**
     * Trimming removes every character whose code is at or below a space, which covers tabs and
     * control characters as well as spaces. For example, "  Al " becomes "Al", whose length of 2
     * fails the first-name check.
     */
    private fun validate() : Boolean {

        var valid = true
        firstName = requireView().findViewById<TextInputEditText>(R.id.first_name).text.toString().trim { it <= ' ' }
        lastName = requireView().findViewById<TextInputEditText>(R.id.last_name).text.toString().trim { it <= ' ' }
        mobileS = requireView().findViewById<TextInputEditText>(R.id.mobile).text.toString().trim { it <= ' ' }
        emailS = requireView().findViewById<TextInputEditText>(R.id.email).text.toString().trim { it <= ' ' }
        passwordS = requireView().findViewById<TextInputEditText>(R.id.password).text.toString().trim { it <= ' ' }
        confirmPassword = requireView().findViewById<TextInputEditText>(R.id.confirm_password).text.toString().trim { it <= ' ' }


        // The length check alone rejects empty input; the isEmpty test adds nothing. Because `or`
        // evaluates both sides, both tests always run.
        if (firstName.isEmpty() or (firstName.length < 3)) {
            requireView().findViewById<TextInputLayout>(R.id.input_first_name).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.input_first_name).error = getString(R.string.at_least_3_characters)
            valid = false
        } else {
            requireView().findViewById<TextInputLayout>(R.id.input_first_name).error = null
        }

        if (lastName.isEmpty() or (lastName.length < 3)) {
            requireView().findViewById<TextInputLayout>(R.id.input_last_name).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.input_last_name).error = getString(R.string.at_least_3_characters)
            valid = false
        } else {
            requireView().findViewById<TextInputLayout>(R.id.input_last_name).error = null
        }

        // The platform email pattern decides validity, so text such as "name@" is rejected.
        if (emailS.isEmpty() or !Patterns.EMAIL_ADDRESS.matcher(emailS).matches()) {
            requireView().findViewById<TextInputLayout>(R.id.input_email).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.input_email).error = getString(R.string.enter_valid_email)
            valid = false
        }else{
            requireView().findViewById<TextInputLayout>(R.id.input_email).error = null
        }

        // Applied to the trimmed text, so "  abc " counts as 3 characters and fails.
        if (passwordS.isEmpty() or (passwordS.length < 4)) {
            requireView().findViewById<TextInputLayout>(R.id.input_password).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.input_password).error = getString(R.string.password_validation)
            valid = false
        }else{
            requireView().findViewById<TextInputLayout>(R.id.input_password).error = null
        }

        // The confirmation must equal the trimmed password exactly, and the comparison is
        // case-sensitive.
        if (confirmPassword.isEmpty() or (confirmPassword != passwordS)) {
            requireView().findViewById<TextInputLayout>(R.id.input_confirm_password).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.input_confirm_password).error = getString(R.string.confirm_password_validation)
            valid = false
        }else{
            requireView().findViewById<TextInputLayout>(R.id.input_confirm_password).error = null
        }

        // Only the length is checked: exactly 11 characters are required and their content is
        // never examined.
        if (mobileS.length != 11) {
            requireView().findViewById<TextInputLayout>(R.id.input_mobile).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.input_mobile).error = mContext.getString(R.string.mobile_number_validation)
            valid = false
        }else{
            requireView().findViewById<TextInputLayout>(R.id.input_mobile).error = null
        }

        // The checkbox is the only input with no separate error layout, so its error is set on the
        // view itself.
        if (!requireView().findViewById<CheckBox>(R.id.check_terms).isChecked) {
            requireView().findViewById<CheckBox>(R.id.check_terms).error = mContext.getString(R.string.must_agree)
            valid = false
        }else{
            requireView().findViewById<CheckBox>(R.id.check_terms).error = null
        }


        return valid
    }

    /**
     * Turns off the error display and clears the message for every layout, and clears the checkbox
     * error. It is called on each text change, so errors stay hidden until validate() runs again.
     */
    private fun clearErrors() {
        requireView().findViewById<TextInputLayout>(R.id.input_first_name).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.input_last_name).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.input_email).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.input_mobile).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.input_password).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.input_confirm_password).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.input_first_name).error = null
        requireView().findViewById<TextInputLayout>(R.id.input_last_name).error = null
        requireView().findViewById<TextInputLayout>(R.id.input_email).error = null
        requireView().findViewById<TextInputLayout>(R.id.input_mobile).error = null
        requireView().findViewById<TextInputLayout>(R.id.input_password).error = null
        requireView().findViewById<TextInputLayout>(R.id.input_confirm_password).error = null
        requireView().findViewById<CheckBox>(R.id.check_terms).error = null
    }


}
