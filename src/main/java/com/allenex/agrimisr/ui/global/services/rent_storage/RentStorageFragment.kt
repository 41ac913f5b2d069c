/*
 * Lets a customer book one storage, whose id comes from the navigation arguments.
 * onActivityCreated fetches that storage to fill the crop and service spinners, keeping the two
 * lists in mCrops and mServices so that selectedId maps the chosen row back through the same list.
 * The start date comes from a date picker. The submit button checks the numbers and the date,
 * builds a StorageEvent for the token's user and posts it, showing a progress dialog until the
 * reply. On success it returns to the services screen.
 */
package com.allenex.agrimisr.ui.global.services.rent_storage

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.navArgs
import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.BaseModel
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.data.model.StorageEvent
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.global.ClientViewModel
import com.allenex.agrimisr.utils.CustomProgressBar
import com.allenex.agrimisr.utils.TokenManager
import com.allenex.agrimisr.utils.selectedId
import com.allenex.agrimisr.utils.showNames
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import java.util.Calendar
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Books the storage chosen in the storage list: a title, one of the crops and one of the services
 * that storage offers, tons, days and the start date. The customer is the stored token's user.
 */
class RentStorageFragment : Fragment() {

    private lateinit var clientViewModel: ClientViewModel
    private val progressBar = CustomProgressBar()
    private val args: RentStorageFragmentArgs by navArgs()
    private lateinit var mContext: Context
    private lateinit var navController: NavController
    private lateinit var service: APIService
    /**
     * Empty until the storage reply arrives, so a submit before then picks from empty lists.
     */
    private var mCrops: List<BaseModel> = emptyList()
    private var mServices: List<BaseModel> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        clientViewModel = ViewModelProvider(requireActivity()).get(ClientViewModel::class.java)
        // Requires setNavController to have run on the activity's ClientViewModel; otherwise this
        // throws.
        navController = clientViewModel.navController.value!!
        service = RetrofitBuilder.createService(APIService::class.java)
        return inflater.inflate(R.layout.fragment_rent_storage, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val storageId = args.id

        service.getStorage(storageId).enqueue(object : Callback<Storage> {
            override fun onResponse(call: Call<Storage>, response: Response<Storage>) {
                // A null body, as with an error reply, leaves the spinners empty. The view check
                // comes next because the reply may outlive the view.
                val storage = response.body() ?: return
                view ?: return
                mCrops = storage.crops ?: emptyList()
                mServices = storage.services ?: emptyList()
                requireView().findViewById<AppCompatSpinner>(R.id.spinner_crops).showNames(mCrops)
                requireView().findViewById<AppCompatSpinner>(R.id.spinner_services).showNames(mServices)
            }

            override fun onFailure(call: Call<Storage>, t: Throwable) {}
        })

        val startDate = requireView().findViewById<TextInputEditText>(R.id.start_date)
        startDate.setOnClickListener {
            // The picker opens on today's date.
            val today = Calendar.getInstance()
            // The picker's month is zero-based, hence month + 1: month 2 and day 7 are written as
            // 03 and 07. Locale.ENGLISH keeps the digits ASCII whatever language the app is shown
            // in.
            DatePickerDialog(requireActivity(), { _, year, month, day ->
                startDate.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day))
            }, today[Calendar.YEAR], today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH]).show()
        }

        requireView().findViewById<MaterialButton>(R.id.btn_submit_event).setOnClickListener {
            // toIntOrNull rejects blank text and decimals, so "2.5" tons or an empty days field
            // stops the submit.
            val tons = text(R.id.tons_number).toIntOrNull()
            val days = text(R.id.days_number).toIntOrNull()
            // The title is not checked and may be sent empty.
            if (tons == null || days == null || startDate.text.isNullOrEmpty()) {
                Toast.makeText(mContext, R.string.complete_form, Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            progressBar.show(mContext, getString(R.string.submit_storage_event))
            // customer_id is read from the stored token at submit time, and storage_id is the same
            // navigation id that was used to load the storage.
            val storageEvent = StorageEvent(
                title = text(R.id.title),
                crop_id = requireView().findViewById<AppCompatSpinner>(R.id.spinner_crops).selectedId(mCrops),
                service_id = requireView().findViewById<AppCompatSpinner>(R.id.spinner_services).selectedId(mServices),
                load_weight = tons,
                customer_id = TokenManager.tokenManager().getToken().user_id,
                storage_id = storageId,
                start_date = startDate.text.toString(),
                period = days
            )
            service.submitStorageEvent(storageEvent).enqueue(object : Callback<StorageEvent> {
                override fun onResponse(call: Call<StorageEvent>, response: Response<StorageEvent>) {
                    // Each callback dismisses the dialog before doing anything else.
                    progressBar.dialog.dismiss()
                    if (response.isSuccessful) {
                        Toast.makeText(mContext, "تم حجز محطة تبريد بنجاح", Toast.LENGTH_SHORT).show()
                        // Navigation happens only while the view exists. If the view is gone, the
                        // booking has still been made and only the toast appears.
                        view ?: return
                        navController.navigate(RentStorageFragmentDirections.actionNavigationRentStorageToNavigationServices())
                    } else {
                        Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<StorageEvent>, t: Throwable) {
                    progressBar.dialog.dismiss()
                    Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    /**
     * Returns trimmed text, so surrounding spaces never reach the parsed numbers or the title.
     */
    private fun text(id: Int) = requireView().findViewById<TextInputEditText>(id).text.toString().trim()
}
