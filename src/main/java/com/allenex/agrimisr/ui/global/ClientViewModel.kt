/*
 * Holds one activity's customer data so that its fragments can share it: the navigation
 * controller, the login flag, the chosen storage and six lookup lists. Creating the instance
 * starts all six list requests at once. Replies come back on the main thread through
 * RetrofitBuilder's callback executor, so load() can assign LiveData values directly. Fragments
 * observe the read-only LiveData views. A list that has not arrived yet has no value, so its
 * observers fire later, or never if the request fails.
 */
package com.allenex.agrimisr.ui.global

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import com.allenex.agrimisr.data.model.BaseModel
import com.allenex.agrimisr.data.model.Freight
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shared state for the customer screens of ClientActivity. The lists are fetched once when the
 * instance is created, each filling its own LiveData when its reply arrives.
 */
class ClientViewModel : ViewModel() {
    /**
     * Fragments read this with value!! when their views are created, so setNavController must run
     * before that.
     */
    private val mNavController = MutableLiveData<NavController>()
    private val mLoggedIn = MutableLiveData<Boolean>()
    private val mStorage = MutableLiveData<Storage>()
    private val mGovernatesList = MutableLiveData<ArrayList<BaseModel>>()
    private val mLegalList = MutableLiveData<ArrayList<BaseModel>>()
    private val mCropsList = MutableLiveData<ArrayList<BaseModel>>()
    private val mColdServicesList = MutableLiveData<ArrayList<BaseModel>>()
    private val mStoragesList = MutableLiveData<ArrayList<Storage>>()
    private val mFreightsList = MutableLiveData<ArrayList<Freight>>()
    /**
     * Must stay above the init block. Property initializers and init blocks run in text order, and
     * init would otherwise use service before it is initialized.
     */
    private val service: APIService = RetrofitBuilder.createService(APIService::class.java)

    val navController: LiveData<NavController> get() = mNavController
    val loggedIn: LiveData<Boolean> get() = mLoggedIn
    val storage: LiveData<Storage> get() = mStorage
    val governatesList: LiveData<ArrayList<BaseModel>> get() = mGovernatesList
    val legalList: LiveData<ArrayList<BaseModel>> get() = mLegalList
    val cropsList: LiveData<ArrayList<BaseModel>> get() = mCropsList
    val coldServicesList: LiveData<ArrayList<BaseModel>> get() = mColdServicesList
    val storagesList: LiveData<ArrayList<Storage>> get() = mStoragesList
    val freightsList: LiveData<ArrayList<Freight>> get() = mFreightsList

    fun setNavController(navController: NavController) {
        mNavController.value = navController
    }

    fun setLoggedIn(loggedIn: Boolean) {
        mLoggedIn.value = loggedIn
    }

    fun setStorage(storage: Storage) {
        mStorage.value = storage
    }

    /**
     * A failed request or an error reply leaves its list unset.
     */
    private fun <T> load(call: Call<List<T>>, target: MutableLiveData<ArrayList<T>>) {
        call.enqueue(object : Callback<List<T>> {
            override fun onResponse(call: Call<List<T>>, response: Response<List<T>>) {
                // ArrayList(it) copies the reply into a new ArrayList that matches the LiveData
                // type. An empty reply still sets an empty list, while a null body leaves the
                // previous value in place.
                response.body()?.let { target.value = ArrayList(it) }
            }

            override fun onFailure(call: Call<List<T>>, t: Throwable) {}
        })
    }

    init {
        load(service.loadGovernates(), mGovernatesList)
        load(service.loadLegal(), mLegalList)
        load(service.loadCrops(), mCropsList)
        load(service.loadColdServices(), mColdServicesList)
        load(service.getStorages(), mStoragesList)
        load(service.getFreights(), mFreightsList)
    }
}
