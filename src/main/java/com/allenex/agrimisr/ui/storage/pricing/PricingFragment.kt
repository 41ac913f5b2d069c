/*
 * Manages one storage's price list and a form for adding prices. onCreateView takes the activity's
 * StorageViewModel and an authenticated APIService. onActivityCreated wires three observers, one
 * for the prices and one for each of the crop and service spinners, plus the form toggle and the
 * add button. The adapter is given the view model's own list, so a successful post adds the
 * returned pricing to that list and calls notifyDataSetChanged instead of building a new adapter.
 * Requests carry the stored bearer token, and a progress dialog covers each post until its reply.
 */
package com.allenex.agrimisr.ui.storage.pricing

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.BaseModel
import com.allenex.agrimisr.data.model.CropPricing
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.storage.StorageViewModel
import com.allenex.agrimisr.utils.CustomProgressBar
import com.allenex.agrimisr.utils.TokenManager
import com.allenex.agrimisr.utils.selectedId
import com.allenex.agrimisr.utils.showNames
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lists the crop prices of the storage held in StorageViewModel and posts new ones built from the
 * crop and service spinners and the quantity, period and price fields.
 */
class PricingFragment : Fragment() {

    private lateinit var storageViewModel: StorageViewModel
    private lateinit var serviceWithAuth: APIService
    private val progressBar = CustomProgressBar()
    private lateinit var mContext: Context
    private var mCrops: List<BaseModel> = emptyList()
    /**
     * Kept in step with what the spinners show, so selectedId maps the chosen row through the same
     * list. Both are empty until the view model delivers them.
     */
    private var mServices: List<BaseModel> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        storageViewModel = ViewModelProvider(requireActivity()).get(StorageViewModel::class.java)
        serviceWithAuth = RetrofitBuilder.createServiceWithAuth(APIService::class.java, TokenManager.tokenManager())
        return inflater.inflate(R.layout.fragment_storage_pricing, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val recycler = requireView().findViewById<RecyclerView>(R.id.pricing_recycler)
        val addForm = requireView().findViewById<LinearLayout>(R.id.layout_add_pricing)
        recycler.layoutManager = LinearLayoutManager(mContext)

        // Each delivery replaces the adapter. An empty list hides the list and opens the form,
        // while a non-empty list leaves visibility as it was.
        storageViewModel.getPricingList().observe(viewLifecycleOwner, Observer {
            val prices = it ?: return@Observer
            // With no prices yet, the list is hidden and the add form opened.
            if (prices.isEmpty()) {
                requireView().findViewById<NestedScrollView>(R.id.scroll_view).visibility = View.GONE
                addForm.visibility = View.VISIBLE
            }
            // prices is the same ArrayList the view model holds, which is why the add in the post
            // reply shows up through this adapter.
            recycler.adapter = CropPricingAdapter(prices, mContext)
        })
        storageViewModel.getCropsList().observe(viewLifecycleOwner, Observer {
            mCrops = it ?: emptyList()
            requireView().findViewById<AppCompatSpinner>(R.id.spinner_crops).showNames(mCrops)
        })
        storageViewModel.getColdServicesList().observe(viewLifecycleOwner, Observer {
            mServices = it ?: emptyList()
            requireView().findViewById<AppCompatSpinner>(R.id.spinner_services).showNames(mServices)
        })

        requireView().findViewById<FloatingActionButton>(R.id.add_price_toggle).setOnClickListener {
            addForm.visibility = if (addForm.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        requireView().findViewById<MaterialButton>(R.id.btn_add_pricing).setOnClickListener {
            // All three fields must parse as Int: an empty period or a price of "12.5" shows the
            // complete-form toast and sends nothing.
            if (listOf(R.id.tons_number, R.id.period, R.id.price).any { text(it).toIntOrNull() == null }) {
                Toast.makeText(mContext, R.string.complete_form, Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // The toInt calls cannot throw here, because the check above has already parsed each
            // trimmed value. storage_id is null when the view model has no storage yet.
            val pricing = CropPricing(
                quantity = text(R.id.tons_number).toInt(),
                period = text(R.id.period).toInt(),
                price = text(R.id.price).toInt(),
                storage_id = storageViewModel.getStorage().value?.id,
                crop_id = requireView().findViewById<AppCompatSpinner>(R.id.spinner_crops).selectedId(mCrops),
                service_id = requireView().findViewById<AppCompatSpinner>(R.id.spinner_services).selectedId(mServices)
            )
            // Opened only after validation passes.
            progressBar.show(mContext, getString(R.string.creating_pricing))
            serviceWithAuth.postPricing(pricing).enqueue(object : Callback<CropPricing> {
                override fun onResponse(call: Call<CropPricing>, response: Response<CropPricing>) {
                    progressBar.dialog.dismiss()
                    if (response.isSuccessful) {
                        Toast.makeText(mContext, R.string.added_successfully, Toast.LENGTH_SHORT).show()
                        // Adding to the LiveData's list does not notify its observers, so the
                        // adapter is refreshed by hand below.
                        storageViewModel.getPricingList().value?.add(response.body()!!)
                        // The scroll view may have been hidden by the empty-list case; the safe
                        // calls skip this when the view is already gone.
                        view?.findViewById<NestedScrollView>(R.id.scroll_view)?.visibility = View.VISIBLE
                        // Reads the recycler's current adapter, which wraps the same list, and
                        // redraws every row.
                        recycler.adapter?.notifyDataSetChanged()
                    } else {
                        Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<CropPricing>, t: Throwable) {
                    progressBar.dialog.dismiss()
                    Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    /**
     * Trims the field, so the Int check and the value sent agree.
     */
    private fun text(id: Int) = requireView().findViewById<TextInputEditText>(id).text.toString().trim()
}
