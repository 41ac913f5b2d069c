/*
 * Runs account verification by code, then logs the account in. onCreateView gets the NavController
 * from the activity-scoped ClientViewModel and builds the API service. onActivityCreated copies
 * the navigation arguments into fields, sends getVerification and wires the code input and the
 * verify button. A tap on the button reads the code, sends verifyAccount, and only a body of 1
 * leads to confirmAccount, which logs in again with the stored email and password, saves the token
 * and opens the activity for the account type. Failed steps show an error or toast and re-enable
 * the button.
 */
package com.allenex.agrimisr.ui.global.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.navArgs

import com.allenex.agrimisr.ClientActivity
import com.allenex.agrimisr.FreightActivity
import com.allenex.agrimisr.R
import com.allenex.agrimisr.StorageActivity
import com.allenex.agrimisr.data.model.Customer
import com.allenex.agrimisr.data.model.Freight
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.global.ClientViewModel
import com.allenex.agrimisr.utils.CustomProgressBar
import com.allenex.agrimisr.utils.Prefs
import com.allenex.agrimisr.utils.TokenManager
import com.google.android.material.button.MaterialButton
import com.google.firebase.crashlytics.internal.common.CommonUtils
import com.google.gson.Gson
import com.raycoarana.codeinputview.CodeInputView
import com.raycoarana.codeinputview.OnCodeCompleteListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerificationFragment: Fragment() {

    /**
     * Read from the activity's ClientViewModel; the !! in onCreateView throws if that LiveData
     * holds no controller yet.
     */
    private lateinit var navController : NavController

    /**
     * Supplies id, email, password and source, which onActivityCreated copies into the fields
     * below.
     */
    private val args : VerificationFragmentArgs by navArgs()

    /**
     * Email and password are only used for the login in confirmAccount, where the !! requires both
     * to be non-null.
     */
    private var email : String? = null
    private var password : String? = null
    private var accountId : Int = 0
    /**
     * Chooses the endpoint variant in getVerification and verifyAccount and the login branch in
     * confirmAccount, where only 0, 1 and 2 have a branch.
     */
    private var source : Int = 0

    /**
     * Shown at the start of confirmAccount and dismissed by the login callbacks.
     */
    private val progressBar = CustomProgressBar()

    private lateinit var service: APIService

    /**
     * Set in onAttach and used for strings and toasts inside network callbacks.
     */
    private lateinit var mContext: Context

    /**
     * Keeps the last non-null code read from the input; a later null read leaves the previous
     * value in place.
     */
    private lateinit var mConfirmationCode: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ViewModelProvider(requireActivity()) returns the same ClientViewModel instance that the
        // host activity and its other fragments get.
        navController = requireActivity().run {
            ViewModelProvider(this)
        }.get(ClientViewModel::class.java).navController.value!!

        // Created here so it already exists when onActivityCreated and the click handler use it.
        service = RetrofitBuilder.createService(APIService::class.java)

        return inflater.inflate(R.layout.fragment_verification, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Copied into fields so the later callbacks and confirmAccount read fixed values.
        accountId = args.id

        email = args.email

        password = args.password

        source = args.source

        // This relies on onCreateView having created service and on the args read above. A failed
        // request leaves the input's state untouched and shows the retry message.
        service.getVerification(accountId, source).enqueue(object : Callback<Int> {
            override fun onResponse(call: Call<Int>, response: Response<Int>) {

                if (response.isSuccessful) {

                    // Safe calls, because the response can arrive after the fragment's view has
                    // been destroyed.
                    view?.findViewById<CodeInputView>(R.id.code_input)?.setEditable(true)

                }

            }

            override fun onFailure(call: Call<Int>, t: Throwable) {
                Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
            }
        })

        // Clears any earlier error as soon as every digit has been entered.
        requireView().findViewById<CodeInputView>(R.id.code_input).addOnCompleteListener(object: OnCodeCompleteListener {
            override fun onCompleted(code: String?) {
                requireView().findViewById<CodeInputView>(R.id.code_input).setEditable(true)
                requireView().findViewById<CodeInputView>(R.id.code_input).setError(null)
            }
        })

        // The shown text is formatted with the email passed in the arguments.
        requireView().findViewById<TextView>(R.id.tv_sms_on).text = mContext.getString(R.string.sms_with_verification, email)

        requireView().findViewById<MaterialButton>(R.id.btn_verify).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                CommonUtils.hideKeyboard(requireActivity(), v)
                requireView().findViewById<CodeInputView>(R.id.code_input).setError(null)
                // Disabled before validation, so a second tap cannot start another verifyAccount
                // while one is still pending.
                requireView().findViewById<MaterialButton>(R.id.btn_verify).isEnabled = false
                requireView().findViewById<MaterialButton>(R.id.btn_verify).isClickable = false
                // An accepted code keeps the button disabled until the verification request answers
                if (!validateConfirmation(accountId)) {
                    requireView().findViewById<MaterialButton>(R.id.btn_verify).isClickable = true
                    requireView().findViewById<MaterialButton>(R.id.btn_verify).isEnabled = true
                }
            }
        })

        // Makes the input editable right away, whatever getVerification later returns.
        requireView().findViewById<CodeInputView>(R.id.code_input).setEditable(true)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        mContext = context
    }

    /**
     * Returns false only for an empty code. True means the request was sent, not that the code is
     * correct. For example, "" sets the required-field error and returns false, and "4821" starts
     * verifyAccount and returns true.
     */
    private fun validateConfirmation(id : Int) : Boolean {
        if (requireView().findViewById<CodeInputView>(R.id.code_input).code != null) {
            mConfirmationCode = requireView().findViewById<CodeInputView>(R.id.code_input).code
        }
        if (TextUtils.isEmpty(mConfirmationCode)) {
            requireView().findViewById<CodeInputView>(R.id.code_input).setError(mContext.getString(R.string.error_field_required))
            requireView().findViewById<CodeInputView>(R.id.code_input).requestFocus()
            return false
        }
        else {
            validateConfirmationCode(id, mConfirmationCode)
        }
        return true
    }

    /**
     * The server's Integer body decides the result. Only 1 counts as verified, so a body of 0, 2
     * or null shows the invalid-code error and re-enables the button.
     */
    private fun validateConfirmationCode(id : Int, code : String) {
        service.verifyAccount(id, code, source).enqueue(object : Callback<Int> {
            override fun onResponse(call: Call<Int>, response: Response<Int>) {
                // Returns early when the view is gone, so requireView below cannot throw.
                view ?: return
                val check = response.body()
                if ((check == null) || (check != 1)) {
                    requireView().findViewById<CodeInputView>(R.id.code_input).setError(mContext.getString(R.string.error_invalid_verification))
                    requireView().findViewById<CodeInputView>(R.id.code_input).requestFocus()
                    requireView().findViewById<MaterialButton>(R.id.btn_verify).isEnabled = true
                    requireView().findViewById<MaterialButton>(R.id.btn_verify).isClickable = true
                }
                else {
                    confirmAccount()
                }
            }

            // A network failure is reported the same way as a wrong code.
            override fun onFailure(call: Call<Int>, t: Throwable) {
                view ?: return
                requireView().findViewById<CodeInputView>(R.id.code_input).setError(mContext.getString(R.string.error_invalid_verification))
                requireView().findViewById<CodeInputView>(R.id.code_input).requestFocus()
                requireView().findViewById<MaterialButton>(R.id.btn_verify).isEnabled = true
                requireView().findViewById<MaterialButton>(R.id.btn_verify).isClickable = true
            }
        })
    }

    // source: 0 = storage, 1 = freight, 2 = customer
    private fun confirmAccount() {
        progressBar.show(mContext, getString(R.string.authenticating))
        when (source) {
            0 -> {
                service.loginStorage(email!!, password!!, "storages").enqueue(object : Callback<Storage?> {
                    override fun onResponse(call: Call<Storage?>, response: Response<Storage?>) {
                        if (response.isSuccessful) {
                            // Dismissed before the view check, so the dialog closes even when the
                            // view is gone.
                            progressBar.dialog.dismiss()
                            view ?: return
                            // Assumes a successful response always has a body; a null body throws
                            // here.
                            val storage = response.body()!!
                            TokenManager.tokenManager().saveToken(storage.api_token, "storages", storage.id)
                            val intent = Intent(activity, StorageActivity::class.java)
                            // The storage is passed to StorageActivity as an extra and also saved
                            // as JSON in Prefs under the same key.
                            intent.putExtra("loggedStorage", storage)
                            val returnStorage = Gson().toJson(storage)
                            Prefs.putString("loggedStorage", returnStorage)
                            startActivity(intent)
                            // Finishing the current activity means Back does not return to this
                            // screen.
                            requireActivity().finish()
                        } else {
                            progressBar.dialog.dismiss()
                            Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                            // Safe call, because the view may already be destroyed. Re-enabling
                            // lets the user try verifying again.
                            view?.findViewById<MaterialButton>(R.id.btn_verify)?.apply { isEnabled = true; isClickable = true }
                        }
                    }

                    override fun onFailure(call: Call<Storage?>, t: Throwable) {
                        progressBar.dialog.dismiss()
                        Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                        view?.findViewById<MaterialButton>(R.id.btn_verify)?.apply { isEnabled = true; isClickable = true }
                    }
                })
            }
            1 -> {
                service.loginFreight(email!!, password!!, "freights").enqueue(object : Callback<Freight?> {
                    override fun onResponse(call: Call<Freight?>, response: Response<Freight?>) {
                        if (response.isSuccessful) {
                            progressBar.dialog.dismiss()
                            view ?: return
                            val freight = response.body()!!
                            TokenManager.tokenManager().saveToken(freight.api_token, "freights", freight.id)
                            val intent = Intent(activity, FreightActivity::class.java)
                            // Same handoff as the storage branch: the intent extra and the Prefs
                            // JSON use the key loggedFreight.
                            intent.putExtra("loggedFreight", freight)
                            val returnFreight = Gson().toJson(freight)
                            Prefs.putString("loggedFreight", returnFreight)
                            startActivity(intent)
                            requireActivity().finish()
                        } else {
                            progressBar.dialog.dismiss()
                            Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                            view?.findViewById<MaterialButton>(R.id.btn_verify)?.apply { isEnabled = true; isClickable = true }
                        }
                    }

                    override fun onFailure(call: Call<Freight?>, t: Throwable) {
                        progressBar.dialog.dismiss()
                        Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                        view?.findViewById<MaterialButton>(R.id.btn_verify)?.apply { isEnabled = true; isClickable = true }
                    }
                })
            }
            2 -> {
                service.login(email!!, password!!, "customers").enqueue(object : Callback<Customer?> {
                    override fun onResponse(call: Call<Customer?>, response: Response<Customer?>) {
                        // Dismissed at the top, so both outcomes close the dialog.
                        progressBar.dialog.dismiss()
                        if (response.isSuccessful) {
                            view ?: return
                            val customer = response.body()!!
                            TokenManager.tokenManager().saveToken(customer.api_token, "customers", customer.id)
                            // Unlike the other branches, only the token is saved; no intent extra
                            // or Prefs entry is written for the customer.
                            val intent = Intent(requireActivity(), ClientActivity::class.java)
                            startActivity(intent)
                            requireActivity().finish()
                        } else {
                            // A non-success response shows a different toast from the one used for
                            // network failure.
                            Toast.makeText(mContext, "البريد الإلكتروني أو كلمة المرور خطأ", Toast.LENGTH_SHORT).show()
                            view?.findViewById<MaterialButton>(R.id.btn_verify)?.apply { isEnabled = true; isClickable = true }
                        }
                    }

                    override fun onFailure(call: Call<Customer?>, t: Throwable) {
                        progressBar.dialog.dismiss()
                        Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                        view?.findViewById<MaterialButton>(R.id.btn_verify)?.apply { isEnabled = true; isClickable = true }
                    }
                })
            }
        }
    }

}
