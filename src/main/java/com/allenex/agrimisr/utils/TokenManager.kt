/*
 * Stores an access token, provider and user id in Prefs under fixed keys, through one shared
 * instance. getToken builds a new AccessToken from the saved values on each call.
 */
package com.allenex.agrimisr.utils

import com.allenex.agrimisr.data.model.AccessToken

class TokenManager private constructor() {

    fun saveToken(token: String?, provider: String?, user_id: Int) {
        Prefs.putString("ACCESS_TOKEN", token)
        Prefs.putString("PROVIDER", provider)
        Prefs.putInt("USER_ID", user_id)
    }

    fun deleteToken() {
        // All three keys are removed, so a later getToken reports user id 0.
        Prefs.remove("ACCESS_TOKEN")
        Prefs.remove("PROVIDER")
        Prefs.remove("USER_ID")
    }

    fun getToken(): AccessToken {

        var mAccessToken = AccessToken()

        mAccessToken.access_token = Prefs.getString("ACCESS_TOKEN")
        mAccessToken.provider = Prefs.getString("PROVIDER")
        // This returns 0 when no user id is saved.
        mAccessToken.user_id = Prefs.getInt("USER_ID", 0)

        return mAccessToken
    }

    companion object {
        private var INSTANCE: TokenManager? = null

        @Synchronized
         fun tokenManager(): TokenManager {

            if (INSTANCE == null) {
                INSTANCE = TokenManager()
            }
            return INSTANCE!!
        }
    }
}
