/*
 * Mutable holder of token fields; every property has a default, so no-argument construction works.
 */
package com.allenex.agrimisr.data.model

class AccessToken (
    var token_type: String? = null,
    var expires_in: Int = 0,
    var access_token: String? = null,
    var refresh_token: String? = null,
    var provider:String? = null,
    var user_id: Int=0
)
