/*
 * Holds a fixed home-screen string, exposed read-only as LiveData while only this class can change
 * the mutable backing field.
 */
package com.allenex.agrimisr.ui.global.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is home Fragment"
    }
    val text: LiveData<String> = _text
}
