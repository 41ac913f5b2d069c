package com.allenex.agrimisr.ui.global.account.storageAuth.steps

import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.Observer

import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.ui.global.account.storageAuth.RegisterStorageFragmentDirections
import com.allenex.agrimisr.utils.MultiSelectionSpinner

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Copies the form's values into the observed Storage, sends it without its password, then opens
 * verification with that password.
 */
internal class StorageObserver(private val listener: SubmitClickListener) : Observer<Storage> {
    override fun onChanged(storage: Storage?) {

        val fragment = listener.fragment
        // Each submit sends the update once.
        fragment.clientViewModel.storage.removeObserver(this)

        // 1. building the storage object
        storage?.let {
            it.rooms = fragment.rooms
            it.sizing = fragment.capacityString
            it.temperature = fragment.minTemp
            val pos: Int = fragment.requireView().findViewById<AppCompatSpinner>(R.id.spinner_legal)!!.selectedItemPosition
            // The spinner position is sent as it is, as the storage profile saves and reads it
            // back: position 0 is the hint, so the legal statuses start at 1.
            it.structure_id = pos.toString()
            it.cropsSpinner = fragment.requireView().findViewById<MultiSelectionSpinner>(R.id.spinner_crops).selectedItems
            it.servicesSpinner = fragment.requireView().findViewById<MultiSelectionSpinner>(R.id.spinner_services).selectedItems
        }


        // 2. call to update the storage; the password is kept aside and not sent
        val password = storage!!.password
        storage.password = null
        fragment.service.editStorage(storage.id, storage).enqueue(object : Callback<Storage> {

            // 3. on successful response
            override fun onResponse(call: Call<Storage>, response: Response<Storage>) {
                // The progress dialog is dismissed on every reply; the error paths put the
                // password back for a retry.
                if (response.isSuccessful) {
                    fragment.progressBar.dialog.dismiss()
                    fragment.view ?: return
                    // password!! throws if the Storage arrived without a password.
                    fragment.navController.navigate(
                        RegisterStorageFragmentDirections
                            .actionNavigationRegisterStorageToNavigationVerification(
                                storage.id, storage.email, password!!, 0
                            )
                    )
                } else {
                    fragment.progressBar.dialog.dismiss()
                    storage.password = password
                    Toast.makeText(
                        fragment.mContext,
                        "برجاء المحاولة مرة أخرى",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }

            // 4. on failure display error
            override fun onFailure(call: Call<Storage>, t: Throwable) {
                fragment.progressBar.dialog.dismiss()
                storage.password = password
                Toast.makeText(
                    fragment.mContext,
                    "برجاء المحاولة مرة أخرى",
                    Toast.LENGTH_SHORT
                ).show()
            }

        })


    }

}
