/*
 * Handles the submit button: an invalid form gets a toast and the button enabled for another try,
 * while a valid one shows a progress dialog and attaches a StorageObserver to the view model's
 * storage, which sends the update.
 */
package com.allenex.agrimisr.ui.global.account.storageAuth.steps

import android.view.View
import android.widget.Toast

import com.allenex.agrimisr.R
import com.google.android.material.button.MaterialButton

internal class SubmitClickListener(val fragment: ServicesDataFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        if (!fragment.validate()) {
            Toast.makeText(fragment.mContext, R.string.complete_form, Toast.LENGTH_LONG).show()
            // Setting isEnabled to true lets the user submit again once the form is completed.
            fragment.requireView()
                .findViewById<MaterialButton>(R.id.btn_submit_register)!!.isEnabled = true
        } else {
            // StorageObserver dismisses this dialog when the update call replies or fails.
            fragment.progressBar.show(
                fragment.mContext,
                fragment.getString(R.string.creating_account)
            )

            // Each valid click adds an observer, which removes itself once it has sent the update.
            fragment.clientViewModel.storage.observe(
                fragment.viewLifecycleOwner,
                StorageObserver(this)
            )
        }
    }

}
