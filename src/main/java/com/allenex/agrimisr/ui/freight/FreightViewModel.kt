/*
 * Holds the state for a freight detail screen: the selected freight, its pricing rows, its events,
 * the governates list, plus a navigation controller and a logged-in flag set by the host. Setting
 * a freight stores it at once and starts two asynchronous requests keyed by its id. Each
 * successful result replaces the matching LiveData with a copy of the response list. The
 * governates request starts once, when the view model is constructed. Observers get read-only
 * LiveData views, while writes go through the private MutableLiveData fields.
 */
package com.allenex.agrimisr.ui.freight

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController

import com.allenex.agrimisr.data.model.BaseModel
import com.allenex.agrimisr.data.model.Freight
import com.allenex.agrimisr.data.model.FreightEvent
import com.allenex.agrimisr.data.model.FreightPricing
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FreightViewModel : ViewModel() {
    private val mNavController = MutableLiveData<NavController>()
    private val mLoggedIn = MutableLiveData<Boolean>()
    val freight: LiveData<Freight>
        get() = mFreight
    private val mFreight: MutableLiveData<Freight> = MutableLiveData<Freight>()
    val eventsList: LiveData<ArrayList<FreightEvent>>
        get() = mEventsList
    private val mEventsList: MutableLiveData<ArrayList<FreightEvent>> =
        MutableLiveData<ArrayList<FreightEvent>>()
    private val serviceWithAuth: APIService =
        RetrofitBuilder.createService(APIService::class.java)

    /**
     * Publishes the freight before either request returns, so observers see the new freight while
     * pricing and events still hold their previous values. A null freight is stored as null, and
     * its null id is still passed to both requests.
     */
    fun setFreight(freight: Freight?) {
        mFreight.value = freight
        serviceWithAuth.loadFreightPricing(freight?.id)
            .enqueue(object : retrofit2.Callback<List<FreightPricing>> {
                override fun onResponse(
                    call: Call<List<FreightPricing>>,
                    response: Response<List<FreightPricing>>
                ) {
                    // A null body, which Retrofit gives for non-success responses, returns early
                    // and keeps the previous pricing list; otherwise the response is copied into a
                    // new ArrayList. Retrofit runs enqueue callbacks on Android's main thread,
                    // which assigning value requires.
                    mPricingList.value = ArrayList(response.body() ?: return)
                }

                override fun onFailure(call: Call<List<FreightPricing>>, t: Throwable) {
                }

            })
        serviceWithAuth.getFreightEvents(freight?.id)
            .enqueue(object : retrofit2.Callback<List<FreightEvent>> {
                override fun onResponse(
                    call: Call<List<FreightEvent>>,
                    response: Response<List<FreightEvent>>
                ) {
                    // Same rule as the pricing reply: a null body leaves the event list unchanged.
                    mEventsList.value = ArrayList(response.body() ?: return)
                }

                override fun onFailure(call: Call<List<FreightEvent>>, t: Throwable) {
                }

            })
    }

    fun setNavController(navController: NavController) {
        mNavController.value = navController
    }

    fun setLoggedIn(loggedIn: Boolean) {
        mLoggedIn.value = loggedIn
    }

    fun getNavController(): LiveData<NavController> = mNavController

    fun getLoggedIn(): LiveData<Boolean> {
        return mLoggedIn
    }

    /**
     * Declared after setFreight, but created with the other property initializers during
     * construction, so it exists before any callback writes to it.
     */
    val pricingList: LiveData<ArrayList<FreightPricing>>
        get() = mPricingList
    private val mPricingList: MutableLiveData<ArrayList<FreightPricing>> =
        MutableLiveData<ArrayList<FreightPricing>>()
    val governatesList: LiveData<ArrayList<BaseModel>>
        get() = mGovernatesList
    private val mGovernatesList: MutableLiveData<ArrayList<BaseModel>> =
        MutableLiveData<ArrayList<BaseModel>>()

    /**
     * Runs after every property initializer above it, so mGovernatesList already exists when this
     * request is queued. A null body leaves the list unset.
     */
    init {
        serviceWithAuth.loadGovernates().enqueue(object : Callback<List<BaseModel>> {
            override fun onResponse(
                call: Call<List<BaseModel>>,
                response: Response<List<BaseModel>>
            ) {
                mGovernatesList.value = ArrayList(response.body() ?: return)
            }

            override fun onFailure(call: Call<List<BaseModel>>, t: Throwable) {
            }

        })
    }
}
