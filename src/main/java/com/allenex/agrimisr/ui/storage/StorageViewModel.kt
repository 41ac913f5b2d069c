/*
 * Holds the state the storage screens share as LiveData: reference lists fetched from the API, the
 * selected storage with its pricing and events, picked image URIs in four groups, the navigation
 * controller and a logged-in flag. Creating the model starts six asynchronous requests at once,
 * and setStorage starts two more for the chosen storage. Each result arrives in a Retrofit
 * callback that replaces the matching list with a copy of the response body. Screens write through
 * the setters and observe through the read-only getters, so every screen sharing this model sees
 * the same values.
 */
package com.allenex.agrimisr.ui.storage

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import com.allenex.agrimisr.data.model.BaseModel
import com.allenex.agrimisr.data.model.CropPricing
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.data.model.StorageEvent
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.utils.TokenManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StorageViewModel : ViewModel() {
    private val mNavController = MutableLiveData<NavController>()
    private val mLoggedIn = MutableLiveData<Boolean>()
    private val mCertificatesList = MutableLiveData<ArrayList<BaseModel>?>()
    private val mExtrasList = MutableLiveData<ArrayList<BaseModel>?>()
    private val mPricingList = MutableLiveData<ArrayList<CropPricing>?>()
    private val mEventsList = MutableLiveData<ArrayList<StorageEvent>?>()
    private val mCropsList = MutableLiveData<ArrayList<BaseModel>?>()
    private val mStorage = MutableLiveData<Storage?>()
    private val mColdServicesList = MutableLiveData<ArrayList<BaseModel>?>()
    /**
     * Two clients are kept: service is built without the TokenManager, while serviceWithAuth is
     * built with it and carries the governorate, pricing and events requests.
     */
    private val service: APIService = RetrofitBuilder.createService(APIService::class.java)
    private val serviceWithAuth: APIService = RetrofitBuilder.createServiceWithAuth(APIService::class.java, TokenManager.tokenManager())
    private val mGovernatesList = MutableLiveData<ArrayList<BaseModel>?>()
    private val mLegalList = MutableLiveData<ArrayList<BaseModel>?>()
    /**
     * The four image lists are stored as given, not copied, so a caller that later mutates its
     * ArrayList changes what observers hold without any new notification.
     */
    private var mStorageImages = MutableLiveData<ArrayList<Uri>>()
    private var mCertificatesImages = MutableLiveData<ArrayList<Uri>>()
    private var mTaxImages = MutableLiveData<ArrayList<Uri>>()
    private var mCommercialImages = MutableLiveData<ArrayList<Uri>>()
    fun getStorage(): LiveData<Storage?> {
        return mStorage
    }

    // Selecting a storage also loads its pricing and events
    fun setStorage(storage: Storage?) {
        mStorage.value = storage
        serviceWithAuth.loadPricing(storage?.id).enqueue(object : Callback<List<CropPricing>> {
            override fun onResponse(call: Call<List<CropPricing>>, response: Response<List<CropPricing>>) {
                // onResponse also runs for error statuses (a 401 the refresh could not mend); those
                // have no body and leave the list as it was. The result is copied into a new list.
                mPricingList.value = ArrayList(response.body() ?: return)
            }

            // A network failure is ignored, so the pricing list keeps its earlier value, which is
            // null until a first success.
            override fun onFailure(call: Call<List<CropPricing>>, t: Throwable) {}
        })
        serviceWithAuth.getStorageEvents(storage?.id).enqueue(object : Callback<List<StorageEvent>> {
            override fun onResponse(call: Call<List<StorageEvent>>, response: Response<List<StorageEvent>>) {
                // Events follow the same rule as pricing: a response with no body returns early
                // and leaves the list unchanged.
                mEventsList.setValue(ArrayList(response.body() ?: return))
            }

            override fun onFailure(call: Call<List<StorageEvent>>, t: Throwable) {}
        })
    }

    fun setNavController(navController: NavController) {
        mNavController.value = navController
    }

    fun setLoggedIn(loggedIn: Boolean) {
        mLoggedIn.value = loggedIn
    }

    fun setStorageImages(images: ArrayList<Uri>) {
        mStorageImages.value = images
    }

    val storagesImages: LiveData<ArrayList<Uri>>
        get() {
            return mStorageImages
        }

    fun setCertificatesImages(images: ArrayList<Uri>) {
        mCertificatesImages.value = images
    }

    val certificatesImages: LiveData<ArrayList<Uri>>
        get() {
            return mCertificatesImages
        }

    fun setTaxImages(images: ArrayList<Uri>) {
        mTaxImages.value = images
    }

    val taxImages: LiveData<ArrayList<Uri>>
        get() {
            return mTaxImages
        }

    fun setCommercialImages(images: ArrayList<Uri>) {
        mCommercialImages.value = images
    }

    val commercialImages: LiveData<ArrayList<Uri>>
        get() {
            return mCommercialImages
        }

    fun getNavController(): LiveData<NavController> {
        return mNavController
    }

    fun getLoggedIn(): LiveData<Boolean> {
        return mLoggedIn
    }

    /**
     * These getters hand out the MutableLiveData typed as LiveData, so values change only through
     * this class and its setters.
     */
    fun getColdServicesList(): LiveData<ArrayList<BaseModel>?> {
        return mColdServicesList
    }

    fun getCertificatesList(): LiveData<ArrayList<BaseModel>?> {
        return mCertificatesList
    }

    fun getExtrasList(): LiveData<ArrayList<BaseModel>?> {
        return mExtrasList
    }

    fun getCropsList(): LiveData<ArrayList<BaseModel>?> {
        return mCropsList
    }

    fun getPricingList(): LiveData<ArrayList<CropPricing>?> {
        return mPricingList
    }

    fun getEventsList(): LiveData<ArrayList<StorageEvent>?> {
        return mEventsList
    }

    val governatesList: LiveData<ArrayList<BaseModel>?>
        get() {
            return mGovernatesList
        }

    val legalList: LiveData<ArrayList<BaseModel>?>
        get() {
            return mLegalList
        }

    /**
     * The six reference lists start loading as soon as the model is created, before any observer
     * is attached; LiveData passes the latest value to observers that attach later. Each list
     * stays null until its request succeeds with a body.
     */
    init {
        service.loadColdServices().enqueue(object : Callback<List<BaseModel>> {
            override fun onResponse(call: Call<List<BaseModel>>, response: Response<List<BaseModel>>) {
                // setValue must run on the main thread, and Retrofit delivers Android callbacks
                // there, so the value is set directly.
                mColdServicesList.setValue(ArrayList(response.body() ?: return))
            }

            // Only this callback and the legal one call cancel on failure; the others do nothing,
            // and in every case the list stays null.
            override fun onFailure(call: Call<List<BaseModel>>, t: Throwable) {
                call.cancel()
            }
        })
        service.loadCertificates().enqueue(object : Callback<List<BaseModel>> {
            override fun onResponse(call: Call<List<BaseModel>>, response: Response<List<BaseModel>>) {
                mCertificatesList.setValue(ArrayList(response.body() ?: return))
            }

            override fun onFailure(call: Call<List<BaseModel>>, t: Throwable) {}
        })
        service.loadExtras().enqueue(object : Callback<List<BaseModel>> {
            override fun onResponse(call: Call<List<BaseModel>>, response: Response<List<BaseModel>>) {
                mExtrasList.setValue(ArrayList(response.body() ?: return))
            }

            override fun onFailure(call: Call<List<BaseModel>>, t: Throwable) {}
        })
        service.loadCrops().enqueue(object : Callback<List<BaseModel>> {
            override fun onResponse(call: Call<List<BaseModel>>, response: Response<List<BaseModel>>) {
                mCropsList.setValue(ArrayList(response.body() ?: return))
            }

            override fun onFailure(call: Call<List<BaseModel>>, t: Throwable) {}
        })
        // Governorates are the only reference list fetched through serviceWithAuth.
        serviceWithAuth.loadGovernates().enqueue(object : Callback<List<BaseModel>> {
            override fun onResponse(call: Call<List<BaseModel>>, response: Response<List<BaseModel>>) {
                mGovernatesList.setValue(ArrayList(response.body() ?: return))
            }

            override fun onFailure(call: Call<List<BaseModel>>, t: Throwable) {}
        })
        service.loadLegal().enqueue(object : Callback<List<BaseModel>> {
            override fun onResponse(call: Call<List<BaseModel>>, response: Response<List<BaseModel>>) {
                mLegalList.setValue(ArrayList(response.body() ?: return))
            }

            override fun onFailure(call: Call<List<BaseModel>>, t: Throwable) {
                call.cancel()
            }
        })
    }
}
