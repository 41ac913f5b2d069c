/*
 * Builds a loan request screen for logged-in clients and sends guests to client login, using the
 * activity-shared ClientViewModel for the login flag and NavController. The order of calls
 * matters: onAttach stores the context, onCreateView fetches the view model and controller, and
 * onActivityCreated observes the login flag. Only a true login value fills the location spinners,
 * builds the add-product dialog and wires the click handlers. Three collapsible sections
 * (personal, CDA, loan) act as an accordion: tapping a header opens or closes its section,
 * collapses the other two and animates the arrow icons. Every spinner adapter here shows row 0
 * grayed and unselectable as a hint.
 */
package com.allenex.agrimisr.ui.global.services.loan

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController

import com.allenex.agrimisr.R
import com.allenex.agrimisr.ui.global.ClientViewModel
import com.google.android.material.button.MaterialButton

import net.cachapa.expandablelayout.ExpandableLayout

/**
 * The fragment is the single click listener for the add-product button and the three section
 * headers, and onClick tells them apart by view id.
 */
class LoanFragment : Fragment(), View.OnClickListener {

    private lateinit var clientViewModel: ClientViewModel
    private lateinit var navController: NavController
    private lateinit var mContext: Context
    private var cameraFilePath: String? = null

    /**
     * Each list backs one spinner adapter and lasts as long as this fragment instance, so entries
     * stay between calls unless a method clears them.
     */
    private val mGovernoratesList = ArrayList<String>()
    private val mCitiesList = ArrayList<String>()
    private val mStationsList = ArrayList<String>()
    private val mCDAList = ArrayList<String>()
    private val mCategoriesList = ArrayList<String>()
    private val mProductsList = ArrayList<String>()
    /**
     * Only initProductDialog assigns this, after a true login emission, so reading it any earlier
     * throws.
     */
    private lateinit var mAlertDialog : AlertDialog

    /**
     * Companion values belong to the class rather than one fragment, so mUri is shared by every
     * LoanFragment instance.
     */
    companion object{
        private const val OPERATION_CAPTURE_PHOTO = 1
        private const val OPERATION_CHOOSE_PHOTO = 2
        private var mUri: Uri? = null
        private const val REQUEST_PERMISSIONS_CODE_WRITE_STORAGE = 0
    }



    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Scoped to the activity, so this fragment sees the same login state and controller as the
        // activity's other screens. The controller is read with !!, so the view model must already
        // hold one when this view is created, or this line throws.
        clientViewModel = ViewModelProvider(requireActivity()).get(ClientViewModel::class.java)
        navController = clientViewModel.navController.value!!
        return inflater.inflate(R.layout.fragment_loan, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreateView, so mContext is ready before the dialog, the adapters
        // or the toast use it.
        mContext = context

    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tied to viewLifecycleOwner, so callbacks stop when the view is destroyed and
        // requireView() inside them finds a view. LiveData sends its current value when
        // observation starts, and every later change runs the callback again, so a true value
        // rebuilds the spinners and the dialog each time.
        clientViewModel.loggedIn.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(isLoggedIn: Boolean?) {
                // A null emission throws here. A guest (false) leaves this screen for the client
                // login destination.
                if (!isLoggedIn!!) {
                    navController.navigate(R.id.action_navigation_loan_to_navigation_login_client)
                } else {

                    // Spinner and dialog setup happens only for a logged-in customer, so it needs
                    // a true value from loggedIn.
                    initSpinners()
                    initProductDialog()
                    // The listeners are attached after initProductDialog in the same callback, so
                    // a tap on the add button always finds mAlertDialog already assigned.
                    requireView().findViewById<MaterialButton>(R.id.btn_add_product).setOnClickListener(this@LoanFragment)
                    requireView().findViewById<TextView>(R.id.personal_toggle).setOnClickListener(this@LoanFragment)
                    requireView().findViewById<TextView>(R.id.cda_toggle).setOnClickListener(this@LoanFragment)
                    requireView().findViewById<TextView>(R.id.loan_toggle).setOnClickListener(this@LoanFragment)
                }
            }
        })

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_add_product -> {
                // show() must come first: the dialog installs its content view only when it is
                // shown, so the findViewById calls below would return null, and their !! would
                // throw, if they ran before it.
                mAlertDialog.show()
                val spinnerProducts = mAlertDialog.findViewById<AppCompatSpinner>(R.id.spinner_products)!!
                // Each tap rebuilds all three dialog spinners: products and categories are reset
                // to just their hint row, and units get a new one-row list.
                initProductsSpinner(spinnerProducts)
                val spinnerCategories = mAlertDialog.findViewById<AppCompatSpinner>(R.id.spinner_categories)!!
                initCategoriesSpinner(spinnerCategories)
                val spinnerUnits = mAlertDialog.findViewById<AppCompatSpinner>(R.id.spinner_units)!!
                initUnitSpinner(spinnerUnits)

                // The listeners are set again on every tap and replace the earlier ones on the
                // same buttons. Submit only dismisses the dialog, and the same dialog object is
                // shown again on the next tap.
                mAlertDialog.findViewById<MaterialButton>(R.id.btn_submit_product)!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View ) { mAlertDialog.dismiss() }
                })
                // This button shows a short toast and does not dismiss the dialog.
                mAlertDialog.findViewById<MaterialButton>(R.id.btn_dismiss)!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View ) {
                        Toast.makeText(mContext,"this is toast message", Toast.LENGTH_SHORT).show()
                    }
                })


            }
             R.id.cda_toggle -> {
                // The arrow is chosen from the state before toggling. A section that is expanded,
                // and so about to close, gets drop_up_anim, and a collapsed one gets
                // drop_down_anim. Example: CDA is collapsed, so isExpanded is false,
                // drop_down_anim is set and played, and then the section opens.
                val toggleTV = requireView().findViewById<TextView>(R.id.cda_toggle)
                val expandableLayout = requireView().findViewById<ExpandableLayout>(R.id.cda_expandable)
                toggleTV.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,0, if (expandableLayout.isExpanded) R.drawable.drop_up_anim else R.drawable.drop_down_anim, 0
                )
                 // The other two headers are reset to drop_up_anim without being started, which
                 // matches the collapse that toggleExpandable applies to their sections.
                 requireView().findViewById<TextView>(R.id.personal_toggle).setCompoundDrawablesRelativeWithIntrinsicBounds(
                     0,0,R.drawable.drop_up_anim,0)
                 requireView().findViewById<TextView>(R.id.loan_toggle).setCompoundDrawablesRelativeWithIntrinsicBounds(
                     0,0,R.drawable.drop_up_anim,0)
                val arrowTV = requireView().findViewById<TextView>(R.id.cda_toggle)
                // compoundDrawablesRelative is ordered start, top, end, bottom, so index 2 is the
                // end drawable set just above. Only an AnimatedVectorDrawable is started; any
                // other drawable type stays static.
                val cpdDrable : Drawable? = arrowTV.compoundDrawablesRelative[2]
                if(cpdDrable is AnimatedVectorDrawable)
                    cpdDrable.start()
                val cdaExp = requireView().findViewById<ExpandableLayout>(R.id.cda_expandable)
                val loanExp = requireView().findViewById<ExpandableLayout>(R.id.loan_expandable)
                val personalExp = requireView().findViewById<ExpandableLayout>(R.id.personal_expandable)
                // The tapped section must be the first argument, because only the first argument
                // is toggled and the other two are collapsed.
                toggleExpandable(cdaExp, loanExp, personalExp)
            }
            // Same steps as the CDA branch, with loan as the active section and CDA and personal
            // reset.
            R.id.loan_toggle -> {
                val toggleTV = requireView().findViewById<TextView>(R.id.loan_toggle)
                val expandableLayout = requireView().findViewById<ExpandableLayout>(R.id.loan_expandable)
                toggleTV.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,0, if (expandableLayout.isExpanded) R.drawable.drop_up_anim else R.drawable.drop_down_anim, 0
                )
                 requireView().findViewById<TextView>(R.id.cda_toggle).setCompoundDrawablesRelativeWithIntrinsicBounds(
                     0,0,R.drawable.drop_up_anim,0)
                requireView().findViewById<TextView>(R.id.personal_toggle).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,0,R.drawable.drop_up_anim,0)
                val arrowTV = requireView().findViewById<TextView>(R.id.loan_toggle)
                val cpdDrable : Drawable? = arrowTV.compoundDrawablesRelative[2]
                if(cpdDrable is AnimatedVectorDrawable)
                    cpdDrable.start()
                val loanExp = requireView().findViewById<ExpandableLayout>(R.id.loan_expandable)
                val cdaExp = requireView().findViewById<ExpandableLayout>(R.id.cda_expandable)
                val personalExp = requireView().findViewById<ExpandableLayout>(R.id.personal_expandable)
                toggleExpandable(loanExp, cdaExp, personalExp)
            }
            // Same steps as the CDA branch, with personal as the active section and CDA and loan
            // reset.
            R.id.personal_toggle -> {
                val toggleTV = requireView().findViewById<TextView>(R.id.personal_toggle)
                val expandableLayout = requireView().findViewById<ExpandableLayout>(R.id.personal_expandable)
                toggleTV.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,0, if (expandableLayout.isExpanded) R.drawable.drop_up_anim else R.drawable.drop_down_anim, 0
                )
                 requireView().findViewById<TextView>(R.id.cda_toggle).setCompoundDrawablesRelativeWithIntrinsicBounds(
                     0,0,R.drawable.drop_up_anim,0)
                requireView().findViewById<TextView>(R.id.loan_toggle).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,0,R.drawable.drop_up_anim,0)
                val arrowTV = requireView().findViewById<TextView>(R.id.personal_toggle)
                val cpdDrable : Drawable? = arrowTV.compoundDrawablesRelative[2]
                if(cpdDrable is AnimatedVectorDrawable)
                    cpdDrable.start()
                val personalExp = requireView().findViewById<ExpandableLayout>(R.id.personal_expandable)
                val cdaExp = requireView().findViewById<ExpandableLayout>(R.id.cda_expandable)
                val loanExp = requireView().findViewById<ExpandableLayout>(R.id.loan_expandable)
                toggleExpandable(personalExp, cdaExp, loanExp)
            }
        }
    }

    private fun initProductDialog(){
        // Inflated with no parent, so the layout params on the dialog layout's root are not
        // applied. setView then hands this view to the dialog.
        val dialogView: View = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_product, null)

        // create() builds the dialog without showing it, and onClick shows it later. Each run of
        // this method replaces the earlier dialog with a new one.
        mAlertDialog = AlertDialog.Builder(mContext)
            .setView(dialogView)
            .setTitle(getString(R.string.add_product))
            .create()
    }

    private fun initSpinners(){
        // Only the four location spinners in the fragment layout are set up here. The product,
        // category and unit spinners live in the dialog and are built in onClick.
        initGovernoratesSpinner()
        initCDASpinner()
        initCitiesSpinner()
        initStationsSpinner()
    }

    // Expands or collapses the active section and closes the other two.
    private fun toggleExpandable(main: ExpandableLayout, secondry1: ExpandableLayout, secondry2: ExpandableLayout){
        // The tapped section flips state while the other two are closed whatever their state, so
        // at most one of the three is open after any header tap.
        main.toggle()
        secondry1.collapse()
        secondry2.collapse()
    }
    private fun initGovernoratesSpinner(){
        val governoratesSpinnerAdapter = object :ArrayAdapter<String>(
            context!!, android.R.layout.simple_spinner_item, mGovernoratesList
        ){
            // The first entry acts as a hint and cannot be selected.
            override fun isEnabled(position: Int): Boolean {
                return if (position == 0) {
                    false
                } else {
                    true
                }
            }

            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View? {
                // With simple_spinner_dropdown_item as the dropdown row, the row super returns is
                // TextView-based, so the cast holds.
                val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
                // Both branches set a color because a recycled convertView may still be gray from
                // the hint row. Without the else branch, real rows could show up gray.
                if (position == 0) {
                    view.setTextColor(Color.GRAY)
                } else {
                    view.setTextColor(context.resources.getColor(R.color.primaryText))
                }
                return view
            }
        }
        // The open dropdown uses this row layout, while the closed spinner keeps
        // simple_spinner_item.
        governoratesSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinnerGovernorates = requireView().findViewById<AppCompatSpinner>(R.id.spinner_governorates)
        spinnerGovernorates.setAdapter(governoratesSpinnerAdapter)

    }

    private fun initStationsSpinner(){
        // The hint string is added first so it sits at index 0, the row that isEnabled and
        // getDropDownView treat as the hint.
        mStationsList.add(getString(R.string.stations))
        val stationsSpinnerAdapter = object :ArrayAdapter<String>(
            context!!, android.R.layout.simple_spinner_item, mStationsList
        ){
            override fun isEnabled(position: Int): Boolean {
                // A spinner selects position 0 by default, so the hint still shows in the closed
                // spinner, but its dropdown row cannot be tapped.
                return if (position == 0) {
                    false
                } else {
                    true
                }
            }

            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View? {
                val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
                if (position == 0) {
                    view.setTextColor(Color.GRAY)
                } else {
                    view.setTextColor(context.resources.getColor(R.color.primaryText))
                }
                return view
            }
        }
        stationsSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinnerStations = requireView().findViewById<AppCompatSpinner>(R.id.spinner_stations)
        spinnerStations.setAdapter(stationsSpinnerAdapter)

    }

    private fun initCitiesSpinner(){
        // The hint is added at index 0 here too, before any real city, so the position-0 rules
        // below apply to it.
        mCitiesList.add(getString(R.string.cities))
        val citiesSpinnerAdapter = object :ArrayAdapter<String>(
            context!!, android.R.layout.simple_spinner_item, mCitiesList
        ){
            override fun isEnabled(position: Int): Boolean {
                return if (position == 0) {
                    false
                } else {
                    true
                }
            }

            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View? {
                val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
                if (position == 0) {
                    view.setTextColor(Color.GRAY)
                } else {
                    view.setTextColor(context.resources.getColor(R.color.primaryText))
                }
                return view
            }
        }
        citiesSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinnerCities = requireView().findViewById<AppCompatSpinner>(R.id.spinner_cities)
        spinnerCities.setAdapter(citiesSpinnerAdapter)
    }

    private fun initCDASpinner(){
        // The same hint-first pattern as stations and cities, with the CDA hint string.
        mCDAList.add(getString(R.string.cda))
        val cdaSpinnerAdapter = object :ArrayAdapter<String>(
            context!!, android.R.layout.simple_spinner_item, mCDAList
        ){
            override fun isEnabled(position: Int): Boolean {
                return if (position == 0) {
                    false
                } else {
                    true
                }
            }

            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View? {
                val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
                if (position == 0) {
                    view.setTextColor(Color.GRAY)
                } else {
                    view.setTextColor(context.resources.getColor(R.color.primaryText))
                }
                return view
            }
        }
        cdaSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // requireView() throws if the fragment has no view, so this works only while the view
        // exists, as it does when called from the login observer.
        val spinnerCDA = requireView().findViewById<AppCompatSpinner>(R.id.spinner_cda)
        spinnerCDA.setAdapter(cdaSpinnerAdapter)
    }

    private fun initProductsSpinner(spinnerProducts: AppCompatSpinner){
        // This list is a fragment field, so its contents persist across calls. Each call resets it
        // to the hint entry and builds a new adapter over the same list.
        mProductsList.clear()
        mProductsList.add(getString(R.string.products))
        val productsSpinnerAdapter = object :ArrayAdapter<String>(
            context!!, android.R.layout.simple_spinner_item, mProductsList
        ){
            override fun isEnabled(position: Int): Boolean {
                return if (position == 0) {
                    false
                } else {
                    true
                }
            }

            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View? {
                val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
                if (position == 0) {
                    view.setTextColor(Color.GRAY)
                } else {
                    view.setTextColor(context.resources.getColor(R.color.primaryText))
                }
                return view
            }
        }
        productsSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The new adapter replaces the one from the previous tap, while the backing list stays the
        // same field object.
        spinnerProducts.setAdapter(productsSpinnerAdapter)
    }

    private fun initCategoriesSpinner(spinnerCategories: AppCompatSpinner){
        // This list is a fragment field, so its contents persist across calls. Each call resets it
        // to the hint entry and builds a new adapter over the same list.
        mCategoriesList.clear()
        mCategoriesList.add(getString(R.string.categories))
        val categoriesSpinnerAdapter = object :ArrayAdapter<String>(
            context!!, android.R.layout.simple_spinner_item, mCategoriesList
        ){
            override fun isEnabled(position: Int): Boolean {
                return if (position == 0) {
                    false
                } else {
                    true
                }
            }

            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View? {
                val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
                if (position == 0) {
                    view.setTextColor(Color.GRAY)
                } else {
                    view.setTextColor(context.resources.getColor(R.color.primaryText))
                }
                return view
            }
        }
        categoriesSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerCategories.setAdapter(categoriesSpinnerAdapter)
    }

    private fun initUnitSpinner(spinnerUnits: AppCompatSpinner){
        // Unlike products and categories, units use a local list, so each call starts from a fresh
        // one-row list without clearing anything.
        val mUnitsList = ArrayList<String>()
        mUnitsList.add(getString(R.string.units))
        val unitsSpinnerAdapter = object :ArrayAdapter<String>(
            context!!, android.R.layout.simple_spinner_item, mUnitsList
        ){
            override fun isEnabled(position: Int): Boolean {
                return if (position == 0) {
                    false
                } else {
                    true
                }
            }

            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View? {
                // The same rule for recycled rows as the other adapters applies: every row gets an
                // explicit color, gray for the hint and primaryText otherwise.
                val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
                if (position == 0) {
                    view.setTextColor(Color.GRAY)
                } else {
                    view.setTextColor(context.resources.getColor(R.color.primaryText))
                }
                return view
            }
        }
        unitsSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerUnits.setAdapter(unitsSpinnerAdapter)
    }

}
