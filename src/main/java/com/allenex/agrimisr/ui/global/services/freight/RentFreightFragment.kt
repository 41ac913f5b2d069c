/*
 * Collects a freight booking (pickup, drop-off, tons and trip date) and sends it to the server for
 * the freight id taken from the navigation arguments. onCreateView gets the shared NavController
 * from the activity-scoped ClientViewModel and builds the API service. onActivityCreated then
 * wires the date picker and the submit button, so it relies on those fields already being set. On
 * submit the form is checked, a progress dialog is shown and the request is enqueued. Every
 * callback path dismisses that dialog and shows a toast, and only a successful response navigates
 * back to the services screen.
 */
package com.allenex.agrimisr.ui.global.services.freight

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.navArgs

import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.FreightEvent
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.global.ClientViewModel
import com.allenex.agrimisr.utils.CustomProgressBar
import com.allenex.agrimisr.utils.TokenManager
import com.google.android.material.textfield.TextInputEditText

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_rent_freight.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RentFreightFragment : Fragment() {

    private lateinit var clientViewModel: ClientViewModel
    /**
     * One dialog instance serves every submit: show() opens it and each response path closes it
     * through its dialog field.
     */
    val progressBar = CustomProgressBar()
    private val args: RentFreightFragmentArgs by navArgs()
    /**
     * Set in onAttach and used for the toasts and the progress dialog, including in network
     * callbacks that run after the click.
     */
    private lateinit var mContext: Context
    private lateinit var navController: NavController
    private lateinit var service: APIService

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        clientViewModel = ViewModelProvider(requireActivity()).get(ClientViewModel::class.java)
        // The `!!` throws if the activity has not stored a NavController in the view model before
        // this view is created.
        navController = clientViewModel.navController.value!!
        service = RetrofitBuilder.createService(APIService::class.java)

        return inflater.inflate(R.layout.fragment_rent_freight, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Captured once here and reused for every submit; it is 0 when the argument was never
        // supplied.
        val freightId = args.id

        requireView().trip_date.setOnClickListener {
            openDatePicker(requireView().trip_date)
        }

        requireView().btn_submit_event.setOnClickListener {
            // An empty or non-numeric tons field, or no trip date, asks to complete the form.
            if (requireView().tons_number.text.toString().toIntOrNull() == null || requireView().trip_date.text.isNullOrEmpty()) {
                Toast.makeText(mContext, R.string.complete_form, Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            progressBar.show(mContext, getString(R.string.submit_freight_event))
            val location = requireView().pickup.text.toString()
            val destination = requireView().dropOff.text.toString()
            // Cannot throw here, because the check above returns early for text that toIntOrNull
            // rejects.
            val tons = requireView().tons_number.text.toString().toInt()
            val clientId = TokenManager.tokenManager().getToken().user_id
            // Normally the yyyy-MM-dd text that openDatePicker writes into the field.
            val tripTime = requireView().trip_date.text.toString()

            val freightEvent = FreightEvent(location, destination, tons, clientId, freightId, tripTime)

            service.submitFreightEvent(freightEvent).enqueue(object : Callback<FreightEvent> {
                override fun onResponse(
                    call: Call<FreightEvent>,
                    response: Response<FreightEvent>
                ) {
                    if (response.isSuccessful) {
                        progressBar.dialog.dismiss()
                        Toast.makeText(mContext,"تم حجز محطة تبريد بنجاح", Toast.LENGTH_SHORT).show()
                        // If the fragment's view is already gone, navigation is skipped, but the
                        // success toast has still been shown.
                        view ?: return
                        navController.navigate(R.id.action_navigation_rent_freight_to_navigation_services)
                    } else {
                        progressBar.dialog.dismiss()
                        Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<FreightEvent>, t: Throwable) {
                    progressBar.dialog.dismiss()
                    Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    // fetch the selected date from the calendar
    @SuppressLint("SimpleDateFormat")
    private fun openDatePicker(dateInput: TextInputEditText) {
        // The picker opens on today's date.
        val cal = Calendar.getInstance()
        val day = cal[Calendar.DAY_OF_MONTH]
        val month = cal[Calendar.MONTH]
        val year = cal[Calendar.YEAR]

        val picker = DatePickerDialog(
            requireActivity(), { _, year, month, dayOfMonth ->
                val calendar = Calendar.getInstance()
                // The month is zero-based. Only the date fields are replaced, so the current time
                // of day remains.
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                calendar[Calendar.YEAR] = year
                // Locale.ENGLISH keeps the digits Latin whatever the device language is. For
                // example, month index 2 with day 5 is written as -03-05.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                dateInput.setText(dateFormat.format(calendar.time))
            },
            year, month, day
        )

        // The dialog is passed as its own click listener, so the relabelled positive button still
        // delivers the chosen date to the callback above.
        picker.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.select), picker)
        picker.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.close), picker)

        picker.show()
    }
}
