/*
 * Collects a storage account's registration details, checks them and submits them to the server as
 * one step of a multi-page signup. The governorate list comes from the shared ClientViewModel and
 * feeds a spinner whose first entry is a disabled hint. Pressing next runs validate(), which
 * copies the trimmed field texts into the lateinit strings. Only then is a Storage built and sent
 * through Retrofit. On success the server's Storage goes back into the ViewModel and the parent's
 * ViewPager2 moves to page 1.
 */
package com.allenex.agrimisr.ui.global.account.storageAuth.steps

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.viewpager2.widget.ViewPager2
import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.global.ClientViewModel
import com.allenex.agrimisr.utils.CustomProgressBar
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_storage_data.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StorageDataFragment : Fragment() {

    private lateinit var mContext: Context
    private var mCitiesList: ArrayList<String>? = null
    /**
     * Shown when a request starts; every response and failure path dismisses its dialog, so each
     * show must be matched by exactly one callback.
     */
    private val progressBar = CustomProgressBar()
    /**
     * Spinner positions map one to one onto this list, so index 0 is always the hint string and
     * real governorates start at 1.
     */
    private val mGovernoratesList = ArrayList<String>()

    private lateinit var service: APIService
    private lateinit var clientViewModel: ClientViewModel
    private lateinit var navController: NavController
    /**
     * These six strings are assigned only at the start of validate(), so reading any of them
     * before validate() has run throws UninitializedPropertyAccessException.
     */
    private lateinit var nameS: String
    private lateinit var emailS: String
    private lateinit var addressS: String
    private lateinit var passwordS: String
    private lateinit var creationDate: String
    private lateinit var mobileS: String


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept so toasts and string lookups inside Retrofit callbacks have a Context without
        // calling requireContext().
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        clientViewModel =
            ViewModelProvider(requireActivity()).get(ClientViewModel::class.java)
        // Requires the activity-scoped ViewModel to already hold a NavController; if its LiveData
        // is still empty, the !! throws a NullPointerException while the view is being created.
        navController = clientViewModel.navController.value!!
        service = RetrofitBuilder.createService(APIService::class.java)
        return inflater.inflate(R.layout.fragment_storage_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One shared watcher is attached to all six fields, so typing in any field clears the
        // errors on every field, not just the one being edited.
        val watcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                clearErrors()
            }

            override fun afterTextChanged(editable: Editable) {}
        }
        name!!.addTextChangedListener(watcher)
        email!!.addTextChangedListener(watcher)
        mobile!!.addTextChangedListener(watcher)
        password!!.addTextChangedListener(watcher)
        address!!.addTextChangedListener(watcher)
        creation_date!!.addTextChangedListener(watcher)
    }

    /**
     * Covers only the six text inputs; the error set on the spinner's selected view in validate()
     * is not cleared here.
     */
    private fun clearErrors() {
        input_mobile.isErrorEnabled = false
        input_creation_date.isErrorEnabled = false
        input_password.isErrorEnabled = false
        input_address.isErrorEnabled = false
        input_email.isErrorEnabled = false
        input_name.isErrorEnabled = false
        input_mobile.error = null
        input_creation_date.error = null
        input_password.error = null
        input_address.error = null
        input_email.error = null
        input_name.error = null
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        creation_date.setOnClickListener {
            openDatePicker()
        }


        // Each emission rebuilds the list and the adapter, so the spinner selection returns to the
        // hint. A null list makes it!! throw.
        clientViewModel.governatesList.observe(viewLifecycleOwner, Observer {
            // The first entry is a disabled hint item
            mGovernoratesList.clear()
            mGovernoratesList.add(mContext.getString(R.string.governates))
            for (city in it!!) {
                mGovernoratesList.add(city.name)
            }
            initGovernoratesSpinner()
        })


        btn_next_register.setOnClickListener {

            // validate() both checks the form and fills the lateinit strings that the Storage
            // constructor below reads.
            if (!validate()) {
                Toast.makeText(mContext, R.string.complete_form, Toast.LENGTH_LONG).show()
                btn_next_register.isEnabled = true
                return@setOnClickListener
            }
            progressBar.show(mContext, getString(R.string.creating_account))
            // Disabled while the request is in flight to block duplicate submissions; both
            // callback failure paths turn it back on.
            btn_next_register.isEnabled = false
            val storage = Storage(
                nameS,
                emailS,
                passwordS,
                mobileS,
                creationDate,
                addressS
            )


            // Safe to index because validate() rejected position 0. Both governorate and station
            // receive the same governorate name.
            storage.governorate = mGovernoratesList[spinner_governorates.selectedItemPosition]
            storage.station = mGovernoratesList[spinner_governorates.selectedItemPosition]

            // Retrofit's enqueue runs the callbacks on the Android main thread, so they can touch
            // views and show toasts directly.
            service.registerStorage(storage).enqueue(object : Callback<Storage?> {
                override fun onResponse(
                    call: Call<Storage?>,
                    response: Response<Storage?>
                ) {
                    if (response.isSuccessful) {
                        progressBar.dialog.dismiss()
                        // A successful response with an empty body makes the !! throw here.
                        val storage = response.body()!!
                        // The password typed into the form is put back onto the returned Storage
                        // before it is shared through the ViewModel.
                        storage.password = passwordS
                        clientViewModel.setStorage(storage)
                        // Page 1 of the parent's ViewPager2 is the next registration step. The
                        // call is skipped if the parent has no view (the user left) or no view_pager.
                        parentFragment?.view?.findViewById<ViewPager2>(R.id.view_pager)
                            ?.setCurrentItem(1)
                    } else {
                        progressBar.dialog.dismiss()
                        // Looked up through the nullable view because the fragment's view may
                        // already be destroyed when the callback arrives.
                        view?.findViewById<View>(R.id.btn_next_register)?.isEnabled = true
                        Toast.makeText(
                            mContext,
                            "برجاء المحاولة مرة أخرى",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }

                override fun onFailure(
                    call: Call<Storage?>,
                    t: Throwable
                ) {
                    // A network or conversion failure takes the same recovery as an unsuccessful
                    // status: dismiss the dialog, re-enable the button and show the same
                    // hard-coded toast.
                    progressBar.dialog.dismiss()
                    view?.findViewById<View>(R.id.btn_next_register)?.isEnabled = true
                    Toast.makeText(
                        mContext,
                        "برجاء المحاولة مرة أخرى",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            })



        }
    }

    /**
     * Position 0 is not selectable and is drawn gray in the dropdown, so it acts only as a prompt;
     * validate() still checks for it in case it stays selected.
     */
    private fun initGovernoratesSpinner() {
        val citiesAdapter: ArrayAdapter<String> =
            object : ArrayAdapter<String>(
                mContext,
                android.R.layout.simple_spinner_item,
                mGovernoratesList
            ) {
                override fun isEnabled(position: Int): Boolean {
                    return position != 0
                }

                override fun getDropDownView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
                ): View {
                    val view = super.getDropDownView(position, convertView, parent)
                    val tv = view as TextView

                    if (position == 0) {
                        tv.setTextColor(Color.GRAY)
                    } else {
                        tv.setTextColor(mContext.resources.getColor(R.color.primaryText))
                    }
                    return view
                }
            }
        citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_governorates.adapter = citiesAdapter
    }

    private fun openDatePicker() {
        // The picker opens on today's date; Calendar.MONTH is zero-based, which is why the
        // callback adds one before formatting.
        val c = Calendar.getInstance()
        val day = c[Calendar.DAY_OF_MONTH]
        val month = c[Calendar.MONTH]
        val year = c[Calendar.YEAR]
        val picker = DatePickerDialog(
            requireActivity(),

            { _: DatePicker?, year1: Int, monthOfYear: Int, dayOfMonth: Int ->
                creation_date!!.setText(
                    mContext.getString(
                        R.string.creation_date_holder,
                        dayOfMonth,
                        monthOfYear + 1,
                        year1
                    )
                )
            },
            year,
            month,
            day
        )
        // Passing the dialog itself as the listener keeps DatePickerDialog's own handling: the
        // positive button delivers the date to the callback above and the negative button cancels.
        // Only the labels change.
        picker.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getString(R.string.select),
            picker
        )
        picker.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getString(R.string.close),
            picker
        )

        picker.show()
    }

    /**
     * Runs every check so all field errors appear at once, and returns true only when all of them
     * pass.
     */
    fun validate(): Boolean {
        var valid = true
        // The trim predicate removes spaces and control characters at both ends, so a field
        // holding only whitespace becomes empty.
        nameS = name!!.text.toString().trim { it <= ' ' }
        mobileS = mobile!!.text.toString().trim { it <= ' ' }
        emailS = email!!.text.toString().trim { it <= ' ' }
        addressS = address!!.text.toString().trim { it <= ' ' }
        creationDate = creation_date!!.text.toString().trim { it <= ' ' }
        passwordS = password!!.text.toString().trim { it <= ' ' }
        // Example: "Al" has length 2 and fails, while "Ali" passes; the isEmpty test is already
        // covered by the length test.
        if (nameS.isEmpty() || nameS.length < 3) {
            input_name.isErrorEnabled = true
            input_name.error = getString(R.string.at_least_3_characters)
            valid = false
        } else {
            input_name.error = null
        }
        val pattern = Patterns.EMAIL_ADDRESS
        if (emailS.isEmpty() || !pattern.matcher(emailS).matches()) {
            input_email.isErrorEnabled = true
            input_email.error = getString(R.string.enter_valid_email)
            valid = false
        } else {
            input_email.error = null
        }
        // The accepted password length is 4 to 10 characters after trimming, so "abc" fails and
        // "abcdefghijk" (11) fails too.
        if (passwordS.isEmpty() || passwordS.length < 4 || passwordS.length > 10) {
            input_password.isErrorEnabled = true
            input_password.error = getString(R.string.password_validation)
            valid = false
        } else {
            input_password.error = null
        }
        if (addressS.isEmpty()) {
            input_address.isErrorEnabled = true
            input_address.error = mContext.getString(R.string.valid_address)
            valid = false
        } else {
            input_address.error = null
        }
        if (creationDate.isEmpty()) {
            input_creation_date.isErrorEnabled = true
            input_creation_date.error = mContext.getString(R.string.valid_creation_date)
            valid = false
        } else {
            input_creation_date.error = null
        }
        // The spinner error is set on the selected item's TextView, if it is one. Unlike the other
        // checks, no branch clears it on success.
        if (spinner_governorates.selectedItemPosition < 1) {
            (spinner_governorates.selectedView as? TextView)?.error = getString(R.string.valid_field)
            valid = false
        }
        // Only the length is checked, exactly 11 characters of any kind. The early return skips no
        // other check because this is the last one, and all earlier errors are already shown.
        if (mobileS.isEmpty() || mobileS.length != 11) {
            input_mobile.isErrorEnabled = true
            input_mobile.error = mContext.getString(R.string.mobile_number_validation)
            return false
        }
        input_mobile.error = null
        return valid
    }
}
