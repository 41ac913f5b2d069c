package com.allenex.agrimisr.data.network

import android.os.Handler
import android.os.Looper
import com.allenex.agrimisr.utils.TokenManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the APIService clients. Every client is built against the current baseUrl.
 */
object RetrofitBuilder {

    /**
     * The API's address, a setting: the system property agrimisr.api.url, or whatever a run sets
     * here before the first screen opens (runs and tests point it at the loopback backend).
     */
    var baseUrl: String = System.getProperty("agrimisr.api.url", "http://localhost:8080/")

    private val client = OkHttpClient()
    private val mainThread = Handler(Looper.getMainLooper())

    private fun retrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        // The callbacks set LiveData values and touch views, so they run on the main thread.
        .callbackExecutor { mainThread.post(it) }
        .build()

    fun <T> createService(service: Class<T>): T = retrofit(client).create(service)

    /**
     * Requests carry the stored access token as a bearer token; a 401 goes to CustomAuthenticator.
     */
    fun <T> createServiceWithAuth(service: Class<T>, tokenManager: TokenManager): T {
        val authClient = client.newBuilder()
            .addInterceptor { chain ->
                val token = tokenManager.getToken().access_token
                val request = chain.request().newBuilder()
                if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .authenticator(CustomAuthenticator.customAuthenticator(tokenManager))
            .build()
        return retrofit(authClient).create(service)
    }
}
