/*
 * Declares the HTTP endpoints as a Retrofit interface. Each method only builds a Call, and nothing
 * is sent until the caller executes or enqueues it. Customer, storage and freight accounts each
 * have matching register, get and edit calls. Pricing and event endpoints take an optional owner
 * id as a query filter. Annotations decide how each argument is sent: as form fields, a body
 * object, a path segment or a query parameter.
 */
package com.allenex.agrimisr.data.network

import com.allenex.agrimisr.data.model.AccessToken
import com.allenex.agrimisr.data.model.BaseModel
import com.allenex.agrimisr.data.model.CropPricing
import com.allenex.agrimisr.data.model.Customer
import com.allenex.agrimisr.data.model.Freight
import com.allenex.agrimisr.data.model.FreightEvent
import com.allenex.agrimisr.data.model.FreightPricing
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.data.model.StorageEvent

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * loginStorage and loginFreight post the same email, password and provider fields to the same
 * "login" path as login. Only the response type differs: Customer, Storage or Freight.
 */
interface APIService {

    //Authentication
    //customers

    @FormUrlEncoded
    @POST("login")
    fun login(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("provider") provider: String
    ): Call<Customer>

    /**
     * Sends no body, and the reply is decoded as a String.
     */
    @POST("logout")
    fun logout(): Call<String>

    /**
     * The whole Customer object is serialized as the request body by the converter configured on
     * the Retrofit instance.
     */
    @POST("customer")
    fun registerCustomer(
        @Body customer: Customer
    ):Call<Customer>

    /**
     * CustomAuthenticator calls this synchronously to get a new AccessToken after a request is
     * rejected.
     */
    @FormUrlEncoded
    @POST("refresh")
    fun refresh(@Field("refresh_token") refreshToken:String): Call<AccessToken>

    @GET("customer/{id}")
    fun getCustomer(@Path("id") id:Int): Call<Customer>

    /**
     * The {id} segment is filled from the id argument, and the full Customer is sent as the PATCH
     * body.
     */
    @PATCH("customer/{id}")
    fun editCustomer(@Path("id") id: Int, @Body customer: Customer): Call<Customer>
    //storage
    @FormUrlEncoded
    @POST("login")
    fun loginStorage(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("provider") provider: String
    ):Call<Storage>

    @POST("storage")
    fun registerStorage(
        @Body storage: Storage
    ):Call<Storage>

    @GET("storage/{id}")
    fun getStorage(@Path("id") id:Int): Call<Storage>

    @PATCH("storage/{id}")
    fun editStorage(@Path("id") id: Int, @Body storage: Storage): Call<Storage>


    //freight settings
    @POST("login")
    @FormUrlEncoded
    fun loginFreight(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("provider") provider: String
    ):Call<Freight>

    @POST("freight")
    fun registerFreight(
        @Body freight: Freight
    ):Call<Freight>

    @GET("freight/{id}")
    fun getFreight(@Path("id") id:Int): Call<Freight>

    @PATCH("freight/{id}")
    fun editFreight(@Path("id") id: Int, @Body freight: Freight): Call<Freight>

    /**
     * Even though this is a POST, id, code and source travel as URL query parameters rather than
     * form fields. The reply is read as an Int.
     */
    @POST("verifyAccount")
    fun verifyAccount(
        @Query("id") id: Int,
        @Query("code") mConfirmationCode: String,
        @Query("source") source:Int): Call<Int>


    /**
     * Uses the same id and source pair as verifyAccount.
     */
    @GET("verification")
    fun getVerification(
        @Query("id") id: Int,
        @Query("source") source:Int): Call<Int>

    //Pricing
    @POST("pricing")
    fun postPricing(
        @Body cropPricing: CropPricing
    ):Call<CropPricing>

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null requests pricing
     * without a storage_id filter.
     */
    @GET("pricing")
    fun loadPricing(@Query("storage_id") storage_id:Int?):Call<List<CropPricing>>

    @PATCH("pricing/{id}")
    fun editPricing(@Path("id") id: Int, @Body cropPricing: CropPricing): Call<CropPricing>

        //freightPricing

    @POST("freightPricing")
    fun postFreightPricing(
        @Body freightPricing: FreightPricing
    ):Call<FreightPricing>

    /**
     * freight_id is nullable, and a null value drops the filter from the URL.
     */
    @GET("freightPricing")
    fun loadFreightPricing(@Query("freight_id") freight_id:Int?):Call<List<FreightPricing>>

    //Events
    @POST("storageEvents")
    fun submitStorageEvent(@Body storageEvent: StorageEvent):Call<StorageEvent>

    /**
     * A null storage_id sends the request with no query filter.
     */
    @GET("storageEvents")
    fun getStorageEvents(@Query("storage_id") storage_id: Int?):Call<List<StorageEvent>>

    /**
     * The full StorageEvent, including its accepted and viewed values, is sent as the PATCH body
     * for the event at {id}.
     */
    @PATCH("storageEvents/{id}")
    fun editStorageEvents(@Path("id") id: Int, @Body storageEvent: StorageEvent): Call<StorageEvent>

    //Freight

    @POST("freightEvents")
    fun submitFreightEvent(@Body freightEvent: FreightEvent):Call<FreightEvent>

    /**
     * A null freight_id drops the filter.
     */
    @GET("freightEvents")
    fun getFreightEvents(@Query("freight_id") freight_id: Int?):Call<List<FreightEvent>>

    //Storage

    @GET("storage")
    fun getStorages():Call<List<Storage>>

    @GET("freight")
    fun getFreights():Call<List<Freight>>

    //Legal Structures
    @GET("structures")
    fun loadLegal():Call<List<BaseModel>>

    //Available serves
    @GET("crops")
    fun loadCrops():Call<List<BaseModel>>

    /**
     * Like the crops, structures and governorates lookups, this returns plain BaseModel entries.
     */
    @GET("services")
    fun loadColdServices():Call<List<BaseModel>>

    @GET("certificates")
    fun loadCertificates():Call<List<BaseModel>>

    @GET("extraServices")
    fun loadExtras():Call<List<BaseModel>>

    @GET("governorates")
    fun loadGovernates():Call<List<BaseModel>>


}
