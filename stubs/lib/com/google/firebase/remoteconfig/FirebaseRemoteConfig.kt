// Stand-in for Firebase Remote Config (the served version needs a FirebaseApp of a real project
// and Google's servers): it holds the values set as defaults, nothing is fetched, and reads them
// as the library's typed getters do.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {

    private val values = HashMap<String, String>()

    fun setDefaultsAsync(defaults: Map<String, Any>) {
        defaults.forEach { (key, value) -> values[key] = value.toString() }
    }

    fun getString(key: String): String = values[key] ?: ""

    fun getBoolean(key: String): Boolean = values[key]?.lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    companion object {
        private val instance = FirebaseRemoteConfig()

        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
