/*
 * Shows a login form and signs in one of three account kinds against the API, chosen by the
 * navigation argument source. The fragment takes three shared objects from the activity: a
 * ClientViewModel, an APIService built by RetrofitBuilder, and the NavController that the view
 * model holds. When the login button is pressed, onClick runs validate, which fills emailS and
 * passwordS, and then enqueues the matching Retrofit login call. A successful response saves the
 * returned token through TokenManager, then either starts another activity and finishes this one,
 * or navigates on with userId. Any failed or rejected request dismisses the progress dialog and
 * shows an alert.
 */
package com.allenex.agrimisr.ui.global.account

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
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
import com.allenex.agrimisr.utils.TokenManager

import kotlinx.android.synthetic.main.fragment_login_client.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("LABEL_NAME_CLASH")
class LoginFragment : Fragment(), View.OnClickListener {

    /**
     * Assigned in onAttach, so it is only usable after attachment; it themes every alert dialog
     * and hosts the progress dialog.
     */
    private lateinit var mContext: Context
    private lateinit var service: APIService
    private lateinit var clientViewModel: ClientViewModel
    private lateinit var navController: NavController
    /**
     * A single progress bar instance for the fragment. Every callback dismisses its dialog field,
     * which relies on show having been called before the request was enqueued.
     */
    private val progressBar = CustomProgressBar()
    /**
     * emailS and passwordS are assigned only inside validate, so the login calls read them only
     * after validate has run in the same click.
     */
    private lateinit var emailS: String
    private lateinit var passwordS: String
    /**
     * navArgs supplies source and userId; they are copied into the fields below in
     * onActivityCreated.
     */
    private val args: LoginFragmentArgs by navArgs()
    // 0 = storage, 1 = freight, 2 = client, 3/4 = client renting a storage/freight
    private var source = 2
    /**
     * Forwarded unchanged to the rent-storage and rent-freight destinations; the default of 0 is
     * replaced by the argument in onActivityCreated.
     */
    private var userId = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing requireActivity() scopes the view model to the host activity, so logged-in state
        // and the storage object are shared with sibling fragments.
        clientViewModel = ViewModelProvider(requireActivity()).get(ClientViewModel::class.java)
        service = RetrofitBuilder.createService(APIService::class.java)
        // The !! throws if the host activity has not yet put a NavController into the view model
        // before this view is created.
        navController = clientViewModel.navController.value!!
        return inflater.inflate(R.layout.fragment_login_client, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The defaults declared on the fields hold only until this point; from here on, both
        // values come from the navigation arguments.
        source = args.source
        userId = args.userId
        btn_login.setOnClickListener(this)
        link_forget_password.setOnClickListener(this)
        link_register.setOnClickListener(this)
        // One watcher is shared by both input fields, so typing in either field clears the error
        // shown on both.
        val watcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Setting isErrorEnabled to false and setting error to null together removes the
                // message and the space reserved for it, which validate switches back on when
                // needed.
                input_email.isErrorEnabled = false
                input_password.isErrorEnabled = false
                input_email.error = null
                input_password.error = null

            }

            override fun afterTextChanged(s: Editable) {

            }
        }
        email.addTextChangedListener(watcher)
        password.addTextChangedListener(watcher)
    }

    private fun validate(): Boolean {
        var valid = true
        emailS = email.text.toString()
        passwordS = password.text.toString()
        if (emailS.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailS).matches()) {
            input_email.isErrorEnabled = true
            input_email.error = getString(R.string.enter_valid_email)
            valid = false
        } else {
            input_email.error = null
            valid = true
        }
        if (passwordS.isEmpty() || passwordS.length < 4 || passwordS.length > 10) {
            input_password.isErrorEnabled = true
            input_password.error = getString(R.string.password_validation)
            valid = false
        } else {
            input_password.error = null
        }
        return valid
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Only the login button and the register link have branches here. A click on the
     * forget-password link also reaches this method but matches neither branch.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_login -> {
                // Invalid input shows a dialog and returns before any network call is made or the
                // progress dialog appears.
                if (!validate()) {
                    btn_login.isEnabled = true
                    val context: Context = ContextThemeWrapper(
                        mContext,
                        R.style.AppTheme_Dark_Dialog
                    )
                    val alert = AlertDialog.Builder(context)
                    alert.setMessage(R.string.login_failed)
                    alert.setPositiveButton("أعد المحاولة") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                    alert.show()
                    return
                }
                // The progress dialog is shown before the request is enqueued, so each callback
                // path has a dialog to dismiss.
                progressBar.show(mContext, getString(R.string.authenticating))
                when (source) {
                    // Sources 2, 3 and 4 all sign in as a customer; they differ only in where the
                    // success path leads.
                    2, 3, 4 -> {
                        service.login(emailS, passwordS, "customers")
                            .enqueue(object : Callback<Customer> {
                                override fun onResponse(
                                    call: Call<Customer>,
                                    response: Response<Customer>
                                ) {
                                    // The dialog is dismissed before the success check, so it
                                    // closes whether the server accepts or rejects the login.
                                    progressBar.dialog.dismiss()
                                    if (response.isSuccessful) {
                                        // If the fragment's view was destroyed while the request
                                        // was in flight, the callback stops here. In that case
                                        // nothing is saved and no navigation happens.
                                        view ?: return
                                        // The !! assumes every successful response carries a
                                        // Customer body; an empty body would throw here.
                                        val customer = response.body()!!
                                        val tokenManager = TokenManager.tokenManager()
                                        // The token is saved together with the account-type string
                                        // and id used for this login, so later requests can tell
                                        // which kind of account is signed in.
                                        tokenManager.saveToken(
                                            customer.api_token,
                                            "customers",
                                            customer.id
                                        )
                                        clientViewModel.setLoggedIn(true)
                                        // Source 2 replaces the whole activity with
                                        // ClientActivity. Sources 3 and 4 stay in this navigation
                                        // graph and continue to renting, passing userId along.
                                        when (source) {
                                            2 -> {
                                                val intent = Intent(
                                                    requireActivity(),
                                                    ClientActivity::class.java
                                                )
                                                startActivity(intent)
                                                requireActivity().finish()
                                            }
                                            3 -> navController.navigate(
                                                LoginFragmentDirections
                                                    .actionNavigationLoginToNavigationRentStorage(
                                                        userId
                                                    )
                                            )
                                            4 -> navController.navigate(
                                                LoginFragmentDirections
                                                    .actionNavigationLoginToNavigationRentFreight(
                                                        userId
                                                    )
                                            )
                                        }
                                    } else {
                                        // Reached when the server responds with a non-success HTTP
                                        // status, which is treated as wrong credentials.
                                        progressBar.dialog.dismiss()
                                        val context: Context = ContextThemeWrapper(
                                            mContext,
                                            R.style.AppTheme_Dark_Dialog
                                        )
                                        val alert = AlertDialog.Builder(context)
                                        alert.setMessage(R.string.wrong_password)
                                        alert.setPositiveButton("أعد المحاولة") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                        alert.show()
                                    }
                                }

                                // Network or parsing failures show the same wrong_password message
                                // as a rejected login.
                                override fun onFailure(call: Call<Customer>, t: Throwable) {
                                    progressBar.dialog.dismiss()
                                    val context: Context = ContextThemeWrapper(
                                        mContext,
                                        R.style.AppTheme_Dark_Dialog
                                    )
                                    val alert = AlertDialog.Builder(context)
                                    alert.setMessage(R.string.wrong_password)
                                    alert.setPositiveButton("أعد المحاولة") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                    alert.show()
                                }
                            })
                    }
                    // Source 1 signs in a freight account with "freights" as the account type.
                    1 -> service.loginFreight(emailS, passwordS, "freights")
                        .enqueue(object : Callback<Freight> {
                            override fun onResponse(
                                call: Call<Freight>,
                                response: Response<Freight>
                            ) {
                                // Unlike the customer path, the dialog is dismissed separately
                                // inside each branch rather than once before the check.
                                if (response.isSuccessful) {
                                    progressBar.dialog.dismiss()
                                    view ?: return
                                    val freight = response.body()!!
                                    val tokenManager = TokenManager.tokenManager()
                                    tokenManager.saveToken(
                                        freight.api_token,
                                        "freights",
                                        freight.id
                                    )
                                    // After the freight token is saved, FreightActivity is started
                                    // and this activity is finished, so the back button does not
                                    // return to the login screen.
                                    val i = Intent(activity, FreightActivity::class.java)
                                    startActivity(i)
                                    requireActivity().finish()
                                } else {
                                    progressBar.dialog.dismiss()
                                    val context: Context = ContextThemeWrapper(
                                        mContext,
                                        R.style.AppTheme_Dark_Dialog
                                    )
                                    val alert = AlertDialog.Builder(context)
                                    alert.setMessage(R.string.wrong_password)
                                    alert.setPositiveButton("أعد المحاولة") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                    alert.show()
                                }

                            }

                            override fun onFailure(call: Call<Freight>, t: Throwable) {
                                progressBar.dialog.dismiss()
                                val context: Context = ContextThemeWrapper(
                                    mContext,
                                    R.style.AppTheme_Dark_Dialog
                                )
                                val alert = AlertDialog.Builder(context)
                                alert.setMessage(R.string.wrong_password)
                                alert.setPositiveButton("أعد المحاولة") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                alert.show()
                            }
                        })
                    // Source 0 signs in a storage account with "storages" as the account type.
                    0 -> service.loginStorage(emailS, passwordS, "storages")
                        .enqueue(object : Callback<Storage> {
                            override fun onResponse(
                                call: Call<Storage>,
                                response: Response<Storage>
                            ) {
                                if (response.isSuccessful) {
                                    progressBar.dialog.dismiss()
                                    view ?: return
                                    val storage = response.body()!!
                                    val tokenManager = TokenManager.tokenManager()
                                    tokenManager.saveToken(
                                        storage.api_token,
                                        "storages",
                                        storage.id
                                    )
                                    // The Storage object is placed in the activity-scoped view
                                    // model before StorageActivity starts, in addition to its
                                    // token being saved.
                                    clientViewModel.setStorage(storage)
                                    val i = Intent(activity, StorageActivity::class.java)
                                    startActivity(i)
                                    requireActivity().finish()
                                } else {
                                    progressBar.dialog.dismiss()
                                    val context: Context = ContextThemeWrapper(
                                        mContext,
                                        R.style.AppTheme_Dark_Dialog
                                    )
                                    val alert = AlertDialog.Builder(context)
                                    alert.setMessage(R.string.wrong_password)
                                    alert.setPositiveButton("أعد المحاولة") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                    alert.show()
                                }

                            }

                            // A transport failure for a storage login ends in the same dismissed
                            // dialog and wrong_password alert as the other two account kinds.
                            override fun onFailure(call: Call<Storage>, t: Throwable) {
                                progressBar.dialog.dismiss()
                                val context: Context = ContextThemeWrapper(
                                    mContext,
                                    R.style.AppTheme_Dark_Dialog
                                )
                                val alert = AlertDialog.Builder(context)
                                alert.setMessage(R.string.wrong_password)
                                alert.setPositiveButton("أعد المحاولة") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                alert.show()
                            }
                        })
                }
            }
            // Each of sources 0, 1 and 2 opens its own registration screen. For 3 and 4 the when
            // has no branch, so the link click has no effect.
            R.id.link_register -> {
                when (source) {
                    0 -> navController.navigate(
                        LoginFragmentDirections.actionNavigationLoginToNavigationRegisterStorage()
                    )
                    1 -> navController.navigate(
                        LoginFragmentDirections.actionNavigationLoginToNavigationRegisterFreight()
                    )
                    2 -> navController.navigate(
                        LoginFragmentDirections.actionNavigationLoginToNavigationRegisterClient()
                    )
                }
            }
        }
    }
}
