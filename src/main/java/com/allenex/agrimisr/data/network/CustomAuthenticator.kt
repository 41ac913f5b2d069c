/*
 * Answers OkHttp authentication challenges by refreshing the access token and retrying the failed
 * request. authenticate reads the stored token from TokenManager, calls APIService.refresh
 * synchronously, saves the new access token, and returns the original request with a new Bearer
 * header. Returning null stops the retries. Instances come only from the synchronized factory.
 */
package com.allenex.agrimisr.data.network

import com.allenex.agrimisr.data.model.AccessToken
import com.allenex.agrimisr.utils.TokenManager
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class CustomAuthenticator private constructor(
    private val tokenManager: TokenManager
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        var req: Request? = null

        // An original rejection counts as 1. After two rebuilt requests have also failed, the
        // chain counts 3 and no further retry is made.
        if (responseCount(response) >= 3){
            // If we've failed 3 times, give up. This returns null and access is denied.
            return null
        }
        //refresh token here synchronously
        val token:AccessToken = tokenManager.getToken()

        // This blocks the OkHttp thread that hit the challenge. A missing refresh token is sent as
        // an empty string.
        val refreshResponse = RetrofitBuilder.createService(APIService::class.java).refresh(token.refresh_token.orEmpty()).execute()

        if (refreshResponse.isSuccessful){ //Successful
            // Throws if a successful response has no body.
            val refreshedToken = refreshResponse.body()!!
            val tokenType = token.provider
            // The provider and user id are carried over from the old token, and only the access
            // token comes from the refresh reply.
            tokenManager.saveToken(refreshedToken.access_token, tokenType, token.user_id)

            // Rebuild failed request with new token and proceed.
            req = response.request.newBuilder().header("Authorization", "Bearer "+refreshedToken.access_token).build()
        }

        return req
    }

    /**
     * Walks the priorResponse links back to the first response, counting each one.
     */
    private fun responseCount(originalResponse: Response):Int{
        var prior = originalResponse
        var result = 1
        while (prior.priorResponse != null){
            prior = prior.priorResponse!!
            result++
        }

        return result
    }

    companion object {
        private var INSTANCE: CustomAuthenticator? = null

        @JvmStatic
        @Synchronized
        fun customAuthenticator(
            tokenManager:TokenManager
        ): CustomAuthenticator {
            // The first TokenManager passed in is kept, and any TokenManager given on later calls
            // is ignored.
            if (INSTANCE == null) {
                INSTANCE = CustomAuthenticator(tokenManager)
            }
            return INSTANCE!!
        }
    }
}
