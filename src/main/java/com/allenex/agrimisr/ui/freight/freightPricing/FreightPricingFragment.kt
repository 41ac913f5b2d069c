/*
 * Lists the freight pricing entries held by an activity-scoped FreightViewModel and lets the user
 * add a new entry through a form. The view model's pricing list drives the RecyclerView and the
 * visibility of the list and form, and its governorate list fills both route spinners. The add
 * button validates the form, builds a FreightPricing, posts it through Retrofit, and on success
 * appends the server's copy to the view model's list and refreshes the adapter. mContext must be
 * set in onAttach before the observers in onActivityCreated use it.
 */
package com.allenex.agrimisr.ui.freight.freightPricing

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.BaseModel
import com.allenex.agrimisr.data.model.FreightPricing
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.freight.FreightViewModel
import com.allenex.agrimisr.utils.CustomProgressBar
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FreightPricingFragment : Fragment() {
    private lateinit var navController: NavController
    private lateinit var freightViewModel: FreightViewModel
    private lateinit var serviceWithAuth: APIService
    /**
     * One dialog helper is used for both the "creating" and "added" messages, so every callback
     * branch must dismiss its dialog.
     */
    private val progressBar = CustomProgressBar()
    /**
     * Index 0 always holds the hint string, and the governorate names follow in order, so a
     * spinner position indexes straight into this list.
     */
    private val mGovernoratesList = ArrayList<String>()
    private lateinit var mContext: Context

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Scoping the view model to the activity shares it with the other freight screens; the !!
        // throws if no NavController has been posted yet.
        freightViewModel = ViewModelProvider(requireActivity()).get(FreightViewModel::class.java)
        navController = freightViewModel.getNavController().value!!
        serviceWithAuth = RetrofitBuilder.createService(APIService::class.java)
        return inflater.inflate(R.layout.fragment_freight_pricing, container, false)
    }

    /**
     * onAttach runs before onCreateView, so mContext is ready for the observers and adapters built
     * later.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs on every new list value: an empty list hides the list and opens the add form, while
        // a non-empty list only shows the list and leaves the form as it was.
        freightViewModel.pricingList.observe(viewLifecycleOwner, Observer {
            if (it.isEmpty()) {
                requireView().findViewById<NestedScrollView>(R.id.scroll_view).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layout_add_pricing).visibility = View.VISIBLE
            } else requireView().findViewById<NestedScrollView>(R.id.scroll_view).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.pricing_recycler).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            val itemDecoration = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
            itemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.custom_divider)!!)
            // The observer can fire many times, and this check stops a new divider from being
            // stacked on each emission.
            requireView().findViewById<RecyclerView>(R.id.pricing_recycler).apply { if (itemDecorationCount == 0) addItemDecoration(itemDecoration) }
            val adapter = FreightPricingAdapter(it, mContext)
            requireView().findViewById<RecyclerView>(R.id.pricing_recycler).adapter = adapter
        })
        // Rebuilt on each emission with the hint first. For example, names [A, B] give [hint, A,
        // B], so choosing B selects position 2 and mGovernoratesList[2] is B.
        freightViewModel.governatesList.observe(viewLifecycleOwner, Observer {
            mGovernoratesList.clear()
            mGovernoratesList.add(mContext.getString(R.string.zone))
            // A null emission throws here.
            it!!.forEach { baseModel: BaseModel ->
                mGovernoratesList.add(baseModel.name)
            }
            initGovernoratesSpinner()
        })

        requireView().findViewById<FloatingActionButton>(R.id.add_price_toggle).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.layout_add_pricing).visibility =
                if (requireView().findViewById<LinearLayout>(R.id.layout_add_pricing).visibility == View.VISIBLE) View.GONE
                else View.VISIBLE
        }

        requireView().findViewById<MaterialButton>(R.id.btn_add_pricing).setOnClickListener {
            // A position below 1 means the hint (0) or no selection (-1). Each number field must
            // parse as an Int, so "", "2.5" or "abc" all fail toIntOrNull and block the request.
            if (listOf(R.id.spinner_pickup, R.id.spinner_dropOff).any { requireView().findViewById<AppCompatSpinner>(it).selectedItemPosition < 1 } ||
                listOf(R.id.tons_number, R.id.price).any { requireView().findViewById<TextInputEditText>(it).text.toString().toIntOrNull() == null }) {
                Toast.makeText(mContext, R.string.complete_form, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val fromGov = mGovernoratesList[requireView().findViewById<AppCompatSpinner>(R.id.spinner_pickup).selectedItemPosition]
            val toGov = mGovernoratesList[requireView().findViewById<AppCompatSpinner>(R.id.spinner_dropOff).selectedItemPosition]
            // Empty or non-numeric text is refused above, so toInt cannot throw.
            val quantity = requireView().findViewById<TextInputEditText>(R.id.tons_number).text.toString().toInt()
            val price = requireView().findViewById<TextInputEditText>(R.id.price).text.toString().toInt()
            // freight_id is sent as null when the view model holds no freight.
            val freightPricing = FreightPricing(pickup = fromGov, dropoff = toGov, load_weight = quantity, price = price, freight_id = freightViewModel.freight.value?.id)

            // Shown before the request is queued and dismissed in the success, error and failure
            // branches.
            progressBar.show(mContext, getString(R.string.creating_pricing))
            serviceWithAuth.postFreightPricing(freightPricing).enqueue(object : Callback<FreightPricing?> {
                override fun onResponse(call: Call<FreightPricing?>, response: Response<FreightPricing?>) {
                    if (response.isSuccessful) {
                        progressBar.dialog.dismiss()
                        // The callback can arrive after the view is destroyed, so the success
                        // dialog and clearInputs run only while a view exists.
                        if (view != null) {
                            progressBar.show(mContext, getString(R.string.added_successfully))
                            clearInputs()
                        }
                        // The success dialog closes itself after 1000 ms.
                        Handler().postDelayed({
                            progressBar.dialog.dismiss()
                        }, 1000)
                        freightViewModel.pricingList.value?.add(response.body()!!)
                        // The list may have been hidden because it was empty before this first
                        // entry.
                        view?.findViewById<NestedScrollView>(R.id.scroll_view)?.visibility = View.VISIBLE
                        view?.findViewById<RecyclerView>(R.id.pricing_recycler)?.adapter?.notifyDataSetChanged()
                    }else{
                        // A non-success HTTP status shows the same fixed message as a network
                        // failure.
                        progressBar.dialog.dismiss()
                        Toast.makeText(mContext, "\u0628\u0631\u062c\u0627\u0621 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<FreightPricing?>, t: Throwable) {
                    progressBar.dialog.dismiss()
                    Toast.makeText(mContext, "\u0628\u0631\u062c\u0627\u0621 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649", Toast.LENGTH_SHORT).show()
                }
            })
        }

    }

    /**
     * Clears both number fields and drops their focus; the spinner selections are kept for the
     * next entry.
     */
    private fun clearInputs() {
        requireView().findViewById<TextInputEditText>(R.id.price).text?.clear()
        requireView().findViewById<TextInputEditText>(R.id.tons_number).text?.clear()
        requireView().findViewById<TextInputEditText>(R.id.price).clearFocus()
        requireView().findViewById<TextInputEditText>(R.id.tons_number).clearFocus()
    }

    private fun initGovernoratesSpinner() {
        // One adapter instance backs both spinners, so pickup and drop-off always offer the same
        // entries. It is recreated after each governorate update.
        val fromAdapter: ArrayAdapter<String> = object : ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mGovernoratesList) {
            // Position 0 holds the hint entry and cannot be selected
            override fun isEnabled(position: Int): Boolean {
                if (position == 0)
                    return false
                else
                    return true
            }

            // Draws the hint row grey so it looks disabled, to match isEnabled.
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                val tv = view as TextView
                if (position == 0)
                    tv.setTextColor(Color.GRAY)
                else
                    tv.setTextColor(mContext.resources.getColor(R.color.primaryText))
                return view
            }
        }
        fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.spinner_pickup).adapter = fromAdapter
        requireView().findViewById<AppCompatSpinner>(R.id.spinner_dropOff).adapter = fromAdapter
    }
}
