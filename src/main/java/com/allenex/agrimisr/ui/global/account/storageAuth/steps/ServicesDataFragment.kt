/*
 * Builds the second registration form from the lists ClientViewModel already holds. The legal
 * spinner gets a hint row followed by the names, and the crops and services multi-selection
 * spinners get their lists with a title. onActivityCreated wires everything after onCreateView has
 * fetched the shared view model and its NavController. validate() reads the three text fields into
 * public properties and marks errors on the form, so rooms, capacityString and minTemp have values
 * only after it has run.
 */
package com.allenex.agrimisr.ui.global.account.storageAuth.steps

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.global.ClientViewModel
import com.allenex.agrimisr.utils.CustomProgressBar
import com.allenex.agrimisr.utils.MultiSelectionSpinner
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Second step of storage registration: legal status, crops, services, rooms, capacity and minimum
 * temperature. SubmitClickListener validates it; StorageObserver then patches the storage the
 * first step registered and opens verification.
 */
class ServicesDataFragment : Fragment() {

    lateinit var mContext: Context
    val progressBar = CustomProgressBar()
    lateinit var clientViewModel: ClientViewModel
    lateinit var navController: NavController
    lateinit var service: APIService
    /**
     * Assigned only in validate(); reading any of these three before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rooms: String
    lateinit var capacityString: String
    lateinit var minTemp: String
    private val mLegalList = ArrayList<String>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        clientViewModel = ViewModelProvider(requireActivity()).get(ClientViewModel::class.java)
        // Throws if the activity has not yet called setNavController on the shared
        // ClientViewModel.
        navController = clientViewModel.navController.value!!
        service = RetrofitBuilder.createService(APIService::class.java)
        return inflater.inflate(R.layout.fragment_services_data, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observers are bound to the view's lifecycle. A list that was already loaded is
        // delivered at once, and a list that arrives after this view is gone is not delivered
        // here.
        clientViewModel.legalList.observe(viewLifecycleOwner, Observer {
            // The hint goes first, so a spinner position is the index of its name in this list.
            mLegalList.clear()
            mLegalList.add(mContext.getString(R.string.legal))
            // For legal names A and B the list is hint, A, B. Choosing B gives spinner position 2,
            // which is index 1 of legalList.
            it.forEach { legal -> mLegalList.add(legal.name) }
            val adapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, mLegalList)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<AppCompatSpinner>(R.id.spinner_legal).adapter = adapter
        })
        clientViewModel.cropsList.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<MultiSelectionSpinner>(R.id.spinner_crops)
                .setItems(it, mContext.getString(R.string.crops))
        })
        clientViewModel.coldServicesList.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<MultiSelectionSpinner>(R.id.spinner_services)
                .setItems(it, mContext.getString(R.string.services))
        })
        requireView().findViewById<MaterialButton>(R.id.btn_submit_register)
            .setOnClickListener(SubmitClickListener(this))
    }

    /**
     * Rooms, capacity and minimum temperature must be filled in and a legal status chosen; every
     * field is checked, so all errors show at once.
     */
    fun validate(): Boolean {
        rooms = field(R.id.rooms_number)
        capacityString = field(R.id.capacity)
        minTemp = field(R.id.min_temp)
        // required is called on the left of && so that it still runs, and sets its error, even
        // after an earlier field has failed.
        var valid = required(R.id.input_rooms, rooms)
        valid = required(R.id.input_capacity, capacityString) && valid
        valid = required(R.id.input_min_temp, minTemp) && valid
        val legal = requireView().findViewById<AppCompatSpinner>(R.id.spinner_legal)
        // Position 0 is the hint, and -1 means the spinner has no items yet, as before legalList
        // arrives. Both count as no legal status chosen.
        if (legal.selectedItemPosition < 1) {
            (legal.selectedView as? TextView)?.error = getString(R.string.valid_field)
            valid = false
        }
        return valid
    }

    /**
     * Trimmed, so a field holding only spaces counts as empty.
     */
    private fun field(id: Int) =
        requireView().findViewById<TextInputEditText>(id).text.toString().trim()

    private fun required(layoutId: Int, value: String): Boolean {
        val layout = requireView().findViewById<TextInputLayout>(layoutId)
        // Clears the error on a filled field, so fixing a field removes its old message on the
        // next submit.
        layout.error = if (value.isEmpty()) getString(R.string.valid_field) else null
        return value.isNotEmpty()
    }
}
