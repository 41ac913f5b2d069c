/*
 * Loads, shows and saves the profile of the freight account whose user_id is in the stored token.
 * An observer on the activity-scoped view model's governorate list fills a spinner. A getFreight
 * request fills the text fields, and the save button checks the form, sends an edited Freight and
 * writes the reply back into the fields. The profile reply and the governorate list can arrive in
 * either order, so the profile's governorate is kept in mGovernorate and selected again each time
 * the list is rebuilt. One progress dialog is shown before each request and dismissed in every
 * callback branch.
 */
package com.allenex.agrimisr.ui.freight.profile

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.Freight
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.freight.FreightViewModel
import com.allenex.agrimisr.utils.CustomProgressBar
import com.allenex.agrimisr.utils.TokenManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

import java.util.ArrayList
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FreightProfileFragment : Fragment() {
    /**
     * The same dialog serves the profile load and each save, so every callback branch dismisses
     * it.
     */
    val progressBar = CustomProgressBar()
    private lateinit var mContext: Context
    private lateinit var freightViewModel: FreightViewModel
    private lateinit var service: APIService
    /**
     * Index 0 always holds the placeholder and the governorate names follow in list order; the
     * spinner's adapter is built over this same list.
     */
    val mGovernoratesList = ArrayList<String>()
    /**
     * Null until a profile reply arrives; the list observer reads it to restore the selection.
     */
    private var mGovernorate: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both are set here because onActivityCreated, which runs later, uses them straight away;
        // the view model is scoped to the activity, so the governorate list comes from there.
        service = RetrofitBuilder.createService(APIService::class.java)
        freightViewModel = ViewModelProvider(requireActivity()).get(FreightViewModel::class.java)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_freight_profile, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for strings and toasts inside network callbacks, which may run after the view is
        // gone.
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Shown before the profile request starts and dismissed when getFreight ends.
        progressBar.show(mContext, getString(R.string.please_wait))
        requireView().findViewById<TextInputEditText>(R.id.creation_date).setOnClickListener {
            openDatePicker()
        }
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        // Each update rebuilds the list from scratch with the placeholder first. For example,
        // names [A, B] with mGovernorate "B" give [placeholder, A, B] and selection 2. When
        // mGovernorate is null or absent, indexOf gives -1 and maxOf turns that into 0, the
        // placeholder.
        freightViewModel.governatesList.observe(viewLifecycleOwner, Observer {
            mGovernoratesList.clear()
            mGovernoratesList.add(mContext.getString(R.string.zone))
            for (i in it) {
                mGovernoratesList.add(i.name)
            }
            initGovernoratesSpinner()
            requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates).setSelection(maxOf(0, mGovernoratesList.indexOf(mGovernorate)))
        })
        service.getFreight(TokenManager.tokenManager().getToken().user_id)
            .enqueue(object : Callback<Freight> {
                override fun onResponse(call: Call<Freight>, response: Response<Freight>) {
                    if (response.isSuccessful) {
                        progressBar.dialog.dismiss()
                        val freight = response.body()!!
                        // The dialog is dismissed before this check, so it still closes if the
                        // view was destroyed while the request ran.
                        view ?: return
                        // Saved before the spinner is set so that a governorate list that loads
                        // after this reply can still select it.
                        mGovernorate = freight.governorate
                        requireView().findViewById<TextInputEditText>(R.id.name)
                            .setText(freight.name)
                        requireView().findViewById<TextInputEditText>(R.id.trucks)
                            .setText(freight.trucks.toString())
                        requireView().findViewById<TextInputEditText>(R.id.email)
                            .setText(freight.email)
                        requireView().findViewById<TextInputEditText>(R.id.mobile)
                            .setText(freight.phone_number)
                        requireView().findViewById<TextInputEditText>(R.id.creation_date)
                            .setText(freight.date_created)
                        // indexOf needs an exact string match, so freight.governorate must equal
                        // one of the names already in the list. Otherwise it returns -1; a list
                        // that loads later selects it in its observer.
                        requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates)
                            .setSelection(
                                mGovernoratesList.indexOf(
                                    freight.governorate
                                )
                            )
                    } else {
                        progressBar.dialog.dismiss()
                        Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<Freight>, t: Throwable) {
                    progressBar.dialog.dismiss()
                    Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                }

            })
        requireView().findViewById<MaterialButton>(R.id.btn_save_customer).setOnClickListener {
            // A position below 1 covers both the disabled placeholder at 0 and an empty spinner
            // (-1). The trucks text must parse as an Int, so "12" passes while "" or "1.5" shows
            // the toast. Because of this check, toInt further down cannot throw.
            if (requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates).selectedItemPosition < 1 ||
                requireView().findViewById<TextInputEditText>(R.id.trucks).text.toString().toIntOrNull() == null) {
                Toast.makeText(mContext, R.string.complete_form, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            progressBar.show(mContext, getString(R.string.please_wait))
            val name =
                requireView().findViewById<TextInputEditText>(R.id.name).text.toString()
            val email =
                requireView().findViewById<TextInputEditText>(R.id.email).text.toString()
            val mobile =
                requireView().findViewById<TextInputEditText>(R.id.mobile).text.toString()
            val dateCreated =
                requireView().findViewById<TextInputEditText>(R.id.creation_date).text.toString()
            // The list holds the placeholder at index 0, so spinner positions map directly onto it
            val governorate =
                mGovernoratesList[requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates).selectedItemPosition]
            val numberOfTrucks =
                requireView().findViewById<TextInputEditText>(R.id.trucks).text.toString().toInt()
            // The arguments are positional, so their order must match the Freight constructor.
            val freight =
                Freight(name, email, mobile, dateCreated, governorate, numberOfTrucks)
            service.editFreight(
                TokenManager.tokenManager().getToken().user_id,
                freight
            ).enqueue(object : Callback<Freight> {
                override fun onResponse(call: Call<Freight>, response: Response<Freight>) {
                    if (response.isSuccessful) {
                        progressBar.dialog.dismiss()
                        Toast.makeText(mContext, "تم تحديث البيانات بنجاح", Toast.LENGTH_SHORT)
                            .show()
                        // Only the text fields are refreshed from the reply; the spinner keeps the
                        // governorate the user picked.
                        val freight = response.body()!!
                        view ?: return
                        requireView().findViewById<TextInputEditText>(R.id.name)
                            .setText(freight.name)
                        requireView().findViewById<TextInputEditText>(R.id.trucks)
                            .setText(freight.trucks.toString())
                        requireView().findViewById<TextInputEditText>(R.id.email)
                            .setText(freight.email)
                        requireView().findViewById<TextInputEditText>(R.id.mobile)
                            .setText(freight.phone_number)
                        requireView().findViewById<TextInputEditText>(R.id.creation_date)
                            .setText(freight.date_created)
                    } else {
                        progressBar.dialog.dismiss()
                        Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<Freight>, t: Throwable) {
                    progressBar.dialog.dismiss()
                    Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    /**
     * Opens on today's date. Calendar and the picker both count months from zero, so the callback
     * adds one. Picking the third month gives mMonth 2, which is written as 3 through the
     * creation_date_holder format.
     */
    private fun openDatePicker() {
        val c: Calendar = Calendar.getInstance()
        val day: Int = c.get(Calendar.DAY_OF_MONTH)
        val month: Int = c.get(Calendar.MONTH)
        val year: Int = c.get(Calendar.YEAR)
        // date picker dialog
        DatePickerDialog(
            requireActivity(),
            { _, mYear, mMonth, mDay ->
                requireView().findViewById<TextInputEditText>(R.id.creation_date)
                    .setText(mContext.getString(R.string.creation_date_holder, mDay, mMonth + 1, mYear))
            }, year, month, day
        ).apply {
            // Passing the dialog as its own listener keeps DatePickerDialog's built-in handling.
            // The positive button fires the date-set callback and the negative button cancels;
            // only the labels change.
            setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.select),
                this
            )
            setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.close),
                this
            )
        }.show()
    }

    /**
     * A new adapter is built on every list update and replaces the spinner's previous one, which
     * resets the selection. That is why the observer calls setSelection right after this.
     */
    private fun initGovernoratesSpinner() {
        val mAdapter = object : ArrayAdapter<String>(
            mContext,
            android.R.layout.simple_spinner_item,
            mGovernoratesList
        ) {
            // With position 0 disabled, the user cannot pick the placeholder from the dropdown.
            // Position 0 can only be selected in code, and the save check treats it as "not
            // chosen".
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }

            override fun getDropDownView(
                position: Int, convertView: View?,
                parent: ViewGroup
            ): View {
                val view = super.getDropDownView(position, convertView, parent)
                // This cast relies on the dropdown layout set below having a TextView as its root.
                val tv = view as TextView

                // The placeholder is greyed to look disabled; every other row uses the primary
                // text colour.
                if (position == 0) {
                    tv.setTextColor(Color.GRAY)
                } else {
                    tv.setTextColor(mContext.resources.getColor(R.color.primaryText))
                }
                return view
            }
        }
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val mSpinner = requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates)
        mSpinner.adapter = mAdapter
    }
}
