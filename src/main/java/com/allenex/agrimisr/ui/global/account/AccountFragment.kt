/*
 * Shows the account screen, switching between a logged-out and a logged-in layout from the shared
 * ClientViewModel's loggedIn value, and turns taps on its entries into navigation or logout.
 * onCreateView gets the activity-scoped ClientViewModel, takes the NavController it holds and
 * builds the API service before inflating the layout. onActivityCreated then observes the login
 * state and registers this fragment as the click listener of six views. onClick dispatches on the
 * tapped view's id. Logout sends a request, deletes the stored token and restarts ClientActivity.
 */
package com.allenex.agrimisr.ui.global.account

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.allenex.agrimisr.ClientActivity
import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.global.ClientViewModel
import com.allenex.agrimisr.utils.TokenManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountFragment : Fragment(), View.OnClickListener {

    private lateinit var clientViewModel: ClientViewModel
    private lateinit var navController: NavController
    private lateinit var service: APIService

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to the activity, so loggedIn and navController are the same instances the
        // activity and other fragments get through requireActivity().
        clientViewModel = ViewModelProvider(requireActivity()).get(ClientViewModel::class.java)
        // The NavController must already be stored in the view model before this view is created;
        // a null value throws here.
        navController = clientViewModel.navController.value!!
        // Set here so onClick can use it for logout.
        service = RetrofitBuilder.createService(APIService::class.java)
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Bound to viewLifecycleOwner, so the observer is removed with the view and requireView()
        // inside it only runs while the view exists; it also receives the current value once the
        // view starts.
        clientViewModel.loggedIn.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // true hides the login layout and shows the logged-in layout and logout card;
                // false does the reverse; a null value throws.
                if (t!!) {
                    requireView().findViewById<LinearLayout>(R.id.loginLayout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.loggedLayout).visibility = View.VISIBLE
                    requireView().findViewById<MaterialCardView>(R.id.logoutCard).visibility = View.VISIBLE
                }else {
                    requireView().findViewById<LinearLayout>(R.id.loginLayout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.loggedLayout).visibility = View.GONE
                    requireView().findViewById<MaterialCardView>(R.id.logoutCard).visibility = View.GONE
                }
            }

        })

        // Every listener is this fragment, so onClick must tell the views apart by id.
        requireView().findViewById<TextView>(R.id.register_storage).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.register_freight).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.orders).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.loginBtn).setOnClickListener(this)
        requireView().findViewById<MaterialCardView>(R.id.logoutCard).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.profileDetails).setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        // A null view throws; an id not listed below does nothing.
        when (v!!.id) {
            R.id.register_storage -> {
                navController.navigate(AccountFragmentDirections.actionNavigationAccountToNavigationRegisterStorage())
            }
            R.id.register_freight -> {
                navController.navigate(AccountFragmentDirections.actionNavigationAccountToNavigationRegisterFreight())
            }
            R.id.orders -> {
                navController.navigate(AccountFragmentDirections.actionNavigationAccountToNavigationReservation())
            }
            R.id.loginBtn -> {
                val bundle = Bundle()
                // Only "source" is put, so LoginFragmentArgs.fromBundle reads source = 2 and falls
                // back to userId = 0.
                bundle.putInt("source", 2)
                navController.navigate(R.id.action_navigation_account_to_navigation_login, bundle)
            }
            R.id.logoutCard -> {
                // The request is asynchronous; the token deletion and restart below run at once
                // without waiting for either callback.
                service.logout().enqueue(object : Callback<String> {
                    override fun onFailure(call: Call<String>?, t: Throwable?) {
                    }
                    override fun onResponse(
                        call: Call<String>?,
                        response: Response<String>?
                    ) {
                        if (response!!.isSuccessful) {
                        }
                    }
                })

                // Throws if tokenManager() returns null.
                TokenManager.tokenManager()!!.deleteToken()
                // Starts a new ClientActivity and finishes the current one, so this fragment's
                // activity is removed from the back stack.
                startActivity(Intent(requireActivity(), ClientActivity::class.java))
                requireActivity().finish()
            }
            R.id.profileDetails -> {
                navController.navigate(AccountFragmentDirections.actionNavigationAccountToNavigationProfile())
            }
        }
    }

}
