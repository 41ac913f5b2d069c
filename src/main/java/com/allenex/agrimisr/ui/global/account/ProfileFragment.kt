/*
 * Loads the signed-in customer's profile into four text fields and sends edits back when the save
 * button is tapped. The user id for both requests comes from the token held by TokenManager. Both
 * requests run asynchronously through Retrofit's enqueue. One progress dialog is shown before each
 * request and dismissed in every callback path. The code relies on call order: onAttach sets
 * mContext and onCreateView creates service, both before onActivityCreated uses them.
 */
package com.allenex.agrimisr.ui.global.account

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.Customer
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.utils.CustomProgressBar
import com.allenex.agrimisr.utils.TokenManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileFragment :Fragment(){
    /**
     * Set in onAttach. The dialog and the toasts use it, including from network callbacks that run
     * after the request returns.
     */
    lateinit var mContext: Context
    /**
     * Assigned in onCreateView, which runs before onActivityCreated, so this lateinit is set by
     * the time either request is enqueued.
     */
    lateinit var service: APIService
    /**
     * One dialog instance is shared by the load and the save requests.
     */
    val progressBar = CustomProgressBar()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        service=RetrofitBuilder.createService(APIService::class.java)
        return inflater.inflate(R.layout.fragment_profile,container,false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog stays up until a callback dismisses it, on any reply or on a transport
        // failure.
        progressBar.show(mContext, getString(R.string.please_wait))
        // enqueue returns at once, so the fields stay empty until onResponse fills them.
        service.getCustomer(TokenManager.tokenManager().getToken().user_id).enqueue(object :Callback<Customer>{
            override fun onResponse(
                call: Call<Customer>,
                response: Response<Customer>
            ) {
                if (response.isSuccessful){

                    progressBar.dialog.dismiss()
                    // A reply can arrive after the view is destroyed. view is then null, so this
                    // returns before requireView would throw. The dialog is dismissed first so it
                    // does not stay up.
                    view ?: return
                    // Only successful replies reach this line. The !! throws if such a reply has
                    // no body.
                    val customer = response.body()!!
                    requireView().findViewById<TextInputEditText>(R.id.firstName).setText(customer.first_name)
                    requireView().findViewById<TextInputEditText>(R.id.lastName).setText(customer.last_name)
                    requireView().findViewById<TextInputEditText>(R.id.email).setText(customer.email)
                    requireView().findViewById<TextInputEditText>(R.id.mobile).setText(customer.phone_number)


                } else {
                    // A non-success status is handled like a transport failure: the dialog is
                    // dismissed and the same short message is shown.
                    progressBar.dialog.dismiss()
                    Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<Customer>, t: Throwable) {
                progressBar.dialog.dismiss()
                Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
            }

        })
        // The listener is attached right away, so a save can be tapped while the initial load is
        // still pending.
        requireView().findViewById<MaterialButton>(R.id.btn_save_customer).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                progressBar.show(mContext, getString(R.string.please_wait))
                val firstName =requireView().findViewById<TextInputEditText>(R.id.firstName).text.toString()
                val lastName =requireView().findViewById<TextInputEditText>(R.id.lastName).text.toString()
                val email =requireView().findViewById<TextInputEditText>(R.id.email).text.toString()
                val mobile =requireView().findViewById<TextInputEditText>(R.id.mobile).text.toString()
                // The four field values are passed in the constructor's order. Empty fields are
                // sent as empty strings.
                val customer =Customer(firstName,lastName,email,mobile)
                service.editCustomer(TokenManager.tokenManager().getToken().user_id,customer).enqueue(object :Callback<Customer>{
                    override fun onResponse(
                        call: Call<Customer>,
                        response: Response<Customer>
                    ) {
                        if (response.isSuccessful){

                            progressBar.dialog.dismiss()
                            // This toast comes before the view check, so it still appears if the
                            // view is already gone.
                            Toast.makeText(mContext, "تم تحديث البيانات بنجاح", Toast.LENGTH_SHORT).show()
                            val customer = response.body()!!
                            // The label is needed because the onClick parameter named view shadows
                            // the fragment's view. Without it, this line would check the clicked
                            // button and never return.
                            this@ProfileFragment.view ?: return
                            requireView().findViewById<TextInputEditText>(R.id.firstName).setText(customer.first_name)
                            requireView().findViewById<TextInputEditText>(R.id.lastName).setText(customer.last_name)
                            requireView().findViewById<TextInputEditText>(R.id.email).setText(customer.email)
                            requireView().findViewById<TextInputEditText>(R.id.mobile).setText(customer.phone_number)


                        } else {
                            progressBar.dialog.dismiss()
                            Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                        }
                    }

                    // On failure the fields keep the user's unsaved edits, so tapping save again
                    // resends them.
                    override fun onFailure(call: Call<Customer>, t: Throwable) {
                        progressBar.dialog.dismiss()
                        Toast.makeText(mContext, "برجاء المحاولة مرة أخرى", Toast.LENGTH_SHORT).show()
                    }

                })
            }

        })
    }
}
