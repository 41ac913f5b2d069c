/*
 * Shows and edits a cold-storage profile: it loads the current record from the API using the user
 * id from TokenManager, fills the text fields and four spinners with it, and sends the edited form
 * back on save. The governorate, service, legal-status and crop choice lists arrive as LiveData
 * from the activity-scoped StorageViewModel, while the profile arrives from a Retrofit call, so
 * either may come first. mStorage keeps the last profile received. Each list observer reapplies
 * that profile's selection when its list arrives, and the response handler selects only in lists
 * already present. Two header TextViews open and close two ExpandableLayout panels, and each
 * header click collapses the other panel.
 */
package com.allenex.agrimisr.ui.storage.profile

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.BaseModel
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.storage.StorageViewModel
import com.allenex.agrimisr.utils.CustomProgressBar
import com.allenex.agrimisr.utils.MultiSelectionSpinner
import com.allenex.agrimisr.utils.TokenManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

import java.util.Calendar

import net.cachapa.expandablelayout.ExpandableLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Listens for clicks on the save button and both panel headers itself; onClick tells them apart by
 * view id.
 */
class ProfileFragment : Fragment(), View.OnClickListener {

    /**
     * Obtained from the activity's ViewModelProvider, so the same instance and its lists are
     * shared with other fragments of that activity and outlive this fragment's view.
     */
    private lateinit var storageViewModel: StorageViewModel
    /**
     * Set in onAttach, which runs before onCreateView, and kept after the view is gone, so the
     * toasts in network callbacks can still use it.
     */
    private lateinit var mContext: Context
    /**
     * Built in onCreateView; both the profile load and the save go through it.
     */
    private lateinit var service: APIService
    /**
     * One dialog shared by the initial load and by each save; every response and failure branch
     * dismisses it.
     */
    private val progressBar = CustomProgressBar()
    /**
     * Backs the governorate adapter: index 0 is the hint and spinner positions map straight to
     * indexes here, which is how a saved name becomes a position and a chosen position becomes a
     * name again.
     */
    private val mGovernoratesList = ArrayList<String>()
    /**
     * Backs the legal-status adapter in the same hint-at-0 layout; the stored structure_id is a
     * position in this list, not a name.
     */
    private val mLegalList = ArrayList<String>()
    /**
     * Last profile loaded or returned by a save, null until the first successful response; the
     * list observers read it so a profile that arrived before its list still gets selected.
     */
    private var mStorage: Storage? = null

    /**
     * Only creates the service and view model and inflates the layout; views are looked up and
     * wired later in onActivityCreated, once requireView() can return them.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        service = RetrofitBuilder.createService(APIService::class.java)
        storageViewModel = ViewModelProvider(requireActivity()).get(StorageViewModel::class.java)
        return inflater.inflate(R.layout.fragment_storage_profile, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Order matters here: the dialog is shown before the request starts, the four observers are
     * attached before the profile request so whichever data comes second can finish the selection,
     * and click listeners are set last. Observers use viewLifecycleOwner, so they stop with this
     * view and a new view gets fresh ones.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This dialog is dismissed once the profile response or failure arrives.
        progressBar.show(mContext, getString(R.string.please_wait))
        //date picker
        requireView().findViewById<TextInputEditText>(R.id.creation_date)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openDatePicker()
                }
            })
        //setup governorates spinner
        storageViewModel.governatesList
            .observe(viewLifecycleOwner, object : Observer<ArrayList<BaseModel>?> {
                // After refilling, a new adapter is built and set, which resets the spinner, so
                // the stored governorate has to be selected again right after.
                override fun onChanged(list: ArrayList<BaseModel>?) {
                    // Position 0 of this list is the hint text, which the adapter disables. Each
                    // emission refills the list, and the hint is added before the names so it
                    // lands at position 0.
                    mGovernoratesList.clear()
                    mGovernoratesList.add(mContext.getString(R.string.zone))
                    for (item in list!!) {
                        mGovernoratesList.add(item.name)
                    }
                    initGovernoratesSpinner()
                    // Runs only once a profile has arrived; if the governorate name is not among
                    // the list's names, indexOf yields -1.
                    mStorage?.governorate?.let { requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates).setSelection(mGovernoratesList.indexOf(it)) }
                }
            })
        //setup services spinner
        storageViewModel.getColdServicesList()
            .observe(viewLifecycleOwner, object : Observer<ArrayList<BaseModel>?> {
                override fun onChanged(list: ArrayList<BaseModel>?) {
                    val spinnerServices =
                        requireView().findViewById<MultiSelectionSpinner>(R.id.spinner_services)
                    // Items and hint go to the MultiSelectionSpinner before the saved choices are
                    // applied, so setSelectedItems works on the new items.
                    spinnerServices.setItems(
                        list,
                        mContext.getString(R.string.services)
                    )
                    initServicesSpinner()
                    // The profile's services are copied into a new ArrayList before being passed
                    // on.
                    mStorage?.services?.let { spinnerServices.setSelectedItems(ArrayList(it)) }
                }
            })
        //setup legal status spinner
        storageViewModel.legalList
            .observe(viewLifecycleOwner, object : Observer<ArrayList<BaseModel>?> {
                override fun onChanged(list: ArrayList<BaseModel>?) {
                    // Same layout as the governorates list: the hint goes in at position 0 before
                    // any names, and every emission refills the list.
                    mLegalList.clear()
                    mLegalList.add(mContext.getString(R.string.legal))
                    for (item in list!!) {
                        mLegalList.add(item.name)
                    }
                    initLegalSpinner()
                    // structure_id is parsed as a position: with mLegalList [hint, A, B] and
                    // structure_id "2", getOrNull(2) is B and indexOf(B) is 2. An index past the
                    // end gives null and indexOf(null) gives -1, equal names resolve to the first
                    // one, and a non-numeric value makes Integer.parseInt throw
                    // NumberFormatException.
                    mStorage?.structure_id?.let { requireView().findViewById<AppCompatSpinner>(R.id.spinner_legal).setSelection(mLegalList.indexOf(mLegalList.getOrNull(Integer.parseInt(it)))) }
                }
            })
        //setup supported crops spinner
        storageViewModel.getCropsList().observe(viewLifecycleOwner, object : Observer<ArrayList<BaseModel>?> {
            override fun onChanged(list: ArrayList<BaseModel>?) {
                val spinnerCrops =
                    requireView().findViewById<MultiSelectionSpinner>(R.id.spinner_crops)
                spinnerCrops.setItems(
                    list,
                    mContext.getString(R.string.crops)
                )
                initCropsSpinner()
                mStorage?.crops?.let { spinnerCrops.setSelectedItems(ArrayList(it)) }
            }
        })
        //get user data
        service.getStorage(TokenManager.tokenManager().getToken().user_id)
            .enqueue(object : Callback<Storage> {
                // Retrofit delivers enqueue callbacks on the Android main thread, so views are
                // touched here directly.
                override fun onResponse(call: Call<Storage>, response: Response<Storage>) {
                    if (response.isSuccessful) {
                        // The dialog is dismissed before the view check, so it closes even if the
                        // user has left this screen.
                        progressBar.dialog.dismiss()
                        // The request may outlive the fragment's view; without this return,
                        // requireView() below would throw IllegalStateException.
                        view ?: return
                        val storage = response.body()!!
                        // Stored before the spinners are touched, so a list that arrives later can
                        // still select from it.
                        mStorage = storage
                        requireView().findViewById<TextInputEditText>(R.id.name)
                            .setText(storage.station_name)
                        requireView().findViewById<TextInputEditText>(R.id.email)
                            .setText(storage.email)
                        requireView().findViewById<TextInputEditText>(R.id.mobile)
                            .setText(storage.phone_number)
                        requireView().findViewById<TextInputEditText>(R.id.address)
                            .setText(storage.address)
                        requireView().findViewById<TextInputEditText>(R.id.creation_date)
                            .setText(storage.date_created)
                        requireView().findViewById<TextInputEditText>(R.id.rooms_number)
                            .setText(storage.rooms)
                        requireView().findViewById<TextInputEditText>(R.id.capacity)
                            .setText(storage.sizing)
                        requireView().findViewById<TextInputEditText>(R.id.min_temp)
                            .setText(storage.temperature)
                        // The selection is found by name in mGovernoratesList. If the list has not
                        // arrived yet, or the name is not in it, indexOf returns -1; the list's
                        // observer selects it once the list arrives.
                        if (storage.governorate != null) {
                            requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates)
                                    .setSelection(mGovernoratesList.indexOf(storage.governorate))
                        }
                        // Same position lookup as in the legal list observer; before that list
                        // arrives mLegalList is empty, getOrNull yields null, and the observer
                        // makes the selection later.
                        if (storage.structure_id != null) {
                            requireView().findViewById<AppCompatSpinner>(R.id.spinner_legal)
                                    .setSelection(mLegalList.indexOf(mLegalList.getOrNull(Integer.parseInt(storage.structure_id!!))))
                        }
                        // Selection is applied only when the list already has a value; otherwise
                        // the services observer applies it from mStorage when the list arrives.
                        if (storage.services != null && storageViewModel.getColdServicesList().value != null) {
                            requireView().findViewById<MultiSelectionSpinner>(R.id.spinner_services)
                                    .setSelectedItems(ArrayList(storage.services!!))
                        }
                        if (storage.crops != null && storageViewModel.getCropsList().value != null) {
                            requireView().findViewById<MultiSelectionSpinner>(R.id.spinner_crops)
                                .setSelectedItems(ArrayList(storage.crops!!))
                        }
                    } else {
                        progressBar.dialog.dismiss()
                        Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                    }
                }

                // Called when no HTTP response could be read or converted; the dialog closes, a
                // short retry message is shown, and the form keeps what it had.
                override fun onFailure(call: Call<Storage>, t: Throwable) {
                    progressBar.dialog.dismiss()
                    Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                }
            })
        //btn and data toggle
        requireView().findViewById<MaterialButton>(R.id.btn_save_storage)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.data_toggle).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.services_toggle).setOnClickListener(this)
    }

    /**
     * Dispatches on the clicked view's id; ids other than the three handled do nothing.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            // The header's arrow is chosen from its panel's state before toggleExpandable runs
            // below: an expanded panel gives drop_up_anim_white and a collapsed one gives
            // drop_down_anim_white.
            R.id.data_toggle -> {
                requireView().findViewById<TextView>(R.id.data_toggle)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        if (requireView().findViewById<ExpandableLayout>(R.id.data_expandable).isExpanded)
                            R.drawable.drop_up_anim_white
                        else R.drawable.drop_down_anim_white,
                        0
                    )
                // The other header is reset to drop_up_anim_white without starting it, because its
                // panel is collapsed below whatever its state was.
                requireView().findViewById<TextView>(R.id.services_toggle)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.drop_up_anim_white,
                        0
                    )
                // the arrow was set as the end drawable above
                val dataDrawable =
                    requireView().findViewById<TextView>(R.id.data_toggle).compoundDrawablesRelative[2]
                // start() is only called when the end drawable is an AnimatedVectorDrawable; any
                // other drawable is shown as is.
                if (dataDrawable is AnimatedVectorDrawable) {
                    dataDrawable.start()
                }
                toggleExpandable(
                    requireView().findViewById<ExpandableLayout>(R.id.data_expandable),
                    requireView().findViewById<ExpandableLayout>(R.id.services_expandable)
                )
            }
            // Mirror of the data header branch with the two headers and panels swapped.
            R.id.services_toggle -> {
                requireView().findViewById<TextView>(R.id.services_toggle)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0,
                        if (requireView().findViewById<ExpandableLayout>(R.id.services_expandable).isExpanded)
                            R.drawable.drop_up_anim_white
                        else R.drawable.drop_down_anim_white,
                        0
                    )
                requireView().findViewById<TextView>(R.id.data_toggle)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0,
                        R.drawable.drop_up_anim_white,
                        0
                    )
                // the arrow was set as the end drawable above
                val servicesDrawable =
                    requireView().findViewById<TextView>(R.id.services_toggle).compoundDrawablesRelative[2]
                if (servicesDrawable is AnimatedVectorDrawable) {
                    servicesDrawable.start()
                }
                toggleExpandable(
                    requireView().findViewById<ExpandableLayout>(R.id.services_expandable),
                    requireView().findViewById<ExpandableLayout>(R.id.data_expandable)
                )
            }
            R.id.btn_save_storage -> {
                // A governorate must be chosen, and the crops and services lists loaded.
                if (requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates).selectedItemPosition < 1 ||
                    storageViewModel.getCropsList().value == null || storageViewModel.getColdServicesList().value == null) {
                    Toast.makeText(mContext, R.string.complete_form, Toast.LENGTH_LONG).show()
                    return
                }
                // Shown only after validation passes, so the early return never leaves it open.
                progressBar.show(mContext, getString(R.string.please_wait))
                // Built from the text fields by position, with the third argument passed as null;
                // the remaining values are set as properties below.
                val storage = Storage(
                    requireView().findViewById<TextInputEditText>(R.id.name).text.toString(),
                    requireView().findViewById<TextInputEditText>(R.id.email).text.toString(),
                    null,
                    requireView().findViewById<TextInputEditText>(R.id.mobile).text.toString(),
                    requireView().findViewById<TextInputEditText>(R.id.creation_date).text.toString(),
                    requireView().findViewById<TextInputEditText>(R.id.address).text.toString()
                )
                // The selected position indexes mGovernoratesList directly; validation above
                // ensured it is at least 1, so the hint text is never sent.
                storage.governorate =
                    mGovernoratesList[requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates).selectedItemPosition]
                // station gets the same governorate name as governorate.
                storage.station =
                    mGovernoratesList[requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates).selectedItemPosition]
                storage.rooms =
                    requireView().findViewById<TextInputEditText>(R.id.rooms_number).text.toString()
                storage.sizing =
                    requireView().findViewById<TextInputEditText>(R.id.capacity).text.toString()
                storage.temperature =
                    requireView().findViewById<TextInputEditText>(R.id.min_temp).text.toString()
                // The legal spinner's position is sent as text, the same form the load code parses
                // back with Integer.parseInt; this spinner is not checked above, so a form left on
                // the hint sends "0".
                storage.structure_id =
                    requireView().findViewById<AppCompatSpinner>(R.id.spinner_legal).selectedItemPosition.toString()
                // Both lists were checked as loaded above; the selections are whatever
                // MultiSelectionSpinner reports as selectedItems.
                storage.cropsSpinner = (
                    requireView().findViewById<MultiSelectionSpinner>(R.id.spinner_crops).selectedItems
                )
                storage.servicesSpinner = (
                    requireView().findViewById<MultiSelectionSpinner>(R.id.spinner_services).selectedItems
                )
                //update storage
                service.editStorage(
                    TokenManager.tokenManager().getToken().user_id,
                    storage
                ).enqueue(object : Callback<Storage> {
                    // On success the form is refilled from the server's copy and mStorage is
                    // replaced, so later list emissions reselect what was saved.
                    override fun onResponse(call: Call<Storage>, response: Response<Storage>) {
                        if (response.isSuccessful) {
                            progressBar.dialog.dismiss()
                            // The success toast is shown before the view check, so it still
                            // appears if the user has left this screen.
                            Toast.makeText(
                                mContext,
                                "تم تحديث البيانات بنجاح",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            view ?: return
                            val user = response.body()!!
                            mStorage = user
                            requireView().findViewById<TextInputEditText>(R.id.name)
                                .setText(user.station_name)
                            requireView().findViewById<TextInputEditText>(R.id.email)
                                .setText(user.email)
                            requireView().findViewById<TextInputEditText>(R.id.mobile)
                                .setText(user.phone_number)
                            requireView().findViewById<TextInputEditText>(R.id.address)
                                .setText(user.address)
                            requireView().findViewById<TextInputEditText>(R.id.creation_date)
                                .setText(user.date_created)
                            requireView().findViewById<TextInputEditText>(R.id.rooms_number)
                                .setText(user.rooms)
                            requireView().findViewById<TextInputEditText>(R.id.capacity)
                                .setText(user.sizing)
                            requireView().findViewById<TextInputEditText>(R.id.min_temp)
                                .setText(user.temperature)
                            if (user.governorate != null) {
                                requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates)
                                        .setSelection(mGovernoratesList.indexOf(user.governorate))
                            }
                            if (user.structure_id != null) {
                                requireView().findViewById<AppCompatSpinner>(R.id.spinner_legal)
                                        .setSelection(mLegalList.indexOf(mLegalList.getOrNull(Integer.parseInt(user.structure_id!!))))
                            }
                            // Unlike on load, there is no list check here: a save only starts once
                            // both the crops and services lists held values.
                            if (user.services != null) {
                                requireView().findViewById<MultiSelectionSpinner>(R.id.spinner_services).setSelectedItems(
                                    ArrayList(user.services!!)
                                )
                            }
                            if (user.crops != null) {
                                requireView().findViewById<MultiSelectionSpinner>(R.id.spinner_crops)
                                    .setSelectedItems(ArrayList(user.crops!!))
                            }
                        } else {
                            progressBar.dialog.dismiss()
                            Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                        }
                    }

                    // As on load, a failed save leaves the entered values in the form.
                    override fun onFailure(call: Call<Storage>, t: Throwable) {
                        progressBar.dialog.dismiss()
                        Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                    }
                })
            }
        }
    }

    /**
     * Toggles the clicked panel and always collapses the other, so a click never leaves both
     * panels open.
     */
    private fun toggleExpandable(active: ExpandableLayout, inactive: ExpandableLayout) {
        active.toggle()
        inactive.collapse()
    }

    /**
     * Opens a date picker that starts on today's date and writes the chosen date into the creation
     * date field.
     */
    private fun openDatePicker() {
        // Calendar months are 0-based: the month taken here and the one passed to onDateSet run
        // from 0 for January to 11 for December.
        val c = Calendar.getInstance()
        val day = c[Calendar.DAY_OF_MONTH]
        val month = c[Calendar.MONTH]
        val year = c[Calendar.YEAR]
        val creationDateDialog =
            DatePickerDialog(
                requireActivity(),
                object : DatePickerDialog.OnDateSetListener {
                    // month + 1 turns the 0-based month into the usual number, so picking March
                    // writes 3; day, month and year fill R.string.creation_date_holder in that
                    // order.
                    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                        requireView().findViewById<TextInputEditText>(R.id.creation_date).setText(
                            mContext.getString(
                                R.string.creation_date_holder,
                                day,
                                month + 1,
                                year
                            )
                        )
                    }
                },
                year,
                month,
                day
            )
        // DatePickerDialog is itself a DialogInterface.OnClickListener, so passing it here only
        // relabels the buttons, and its positive click still reports the date to the listener
        // above.
        creationDateDialog.setButton(
            DatePickerDialog.BUTTON_POSITIVE,
            getString(R.string.select),
            creationDateDialog
        )
        creationDateDialog.setButton(
            DatePickerDialog.BUTTON_NEGATIVE,
            getString(R.string.close),
            creationDateDialog
        )
        creationDateDialog.show()
    }

    /**
     * Called on every governorate emission; each time, a new adapter over the shared
     * mGovernoratesList is set.
     */
    private fun initGovernoratesSpinner() {
        val governoratesApater: ArrayAdapter<String> =
            object : ArrayAdapter<String>(
                mContext,
                android.R.layout.simple_spinner_item,
                mGovernoratesList
            ) {
                // Position 0 is the hint, so it cannot be picked from the dropdown; the spinner
                // can still show it as the starting selection, which save rejects.
                override fun isEnabled(position: Int): Boolean {
                    return position != 0
                }

                override fun getDropDownView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
                ): View? {
                    // Dropdown rows may be recycled, so the color is set in both branches; setting
                    // it only for the hint would leave reused rows gray.
                    val view = super.getDropDownView(position, convertView, parent)
                    val tv = view as TextView
                    if (position == 0) {
                        // Set the hint text color gray
                        tv.setTextColor(Color.GRAY)
                    } else {
                        tv.setTextColor(mContext.resources.getColor(R.color.primaryText))
                    }
                    return view
                }
            }
        governoratesApater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates).adapter =
            governoratesApater
    }

    /**
     * Gives the services spinner a listener that does nothing; the chosen services are read from
     * selectedItems at save time instead.
     */
    private fun initServicesSpinner() {
        requireView().findViewById<MultiSelectionSpinner>(R.id.spinner_services)
            .setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })
    }

    /**
     * Same no-op listener for the crops spinner, whose choices are also read only at save time.
     */
    private fun initCropsSpinner() {
        requireView().findViewById<MultiSelectionSpinner>(R.id.spinner_crops)
            .setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })
    }

    /**
     * Built like initGovernoratesSpinner but over mLegalList, plus a no-op selection listener; the
     * chosen position is read at save time.
     */
    private fun initLegalSpinner() {
        val legalAdapter: ArrayAdapter<String> =
            object : ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mLegalList) {
                override fun isEnabled(position: Int): Boolean {
                    return position != 0
                }

                override fun getDropDownView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
                ): View? {
                    val view = super.getDropDownView(position, convertView, parent)
                    val tv = view as TextView
                    if (position == 0) {
                        // Set the hint text color gray
                        tv.setTextColor(Color.GRAY)
                    } else {
                        tv.setTextColor(mContext.resources.getColor(R.color.primaryText))
                    }
                    return view
                }
            }
        legalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.spinner_legal).adapter =
            legalAdapter
        requireView().findViewById<AppCompatSpinner>(R.id.spinner_legal)
            .setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })
    }
}
