/*
 * Customer record made Parcelable. writeToParcel writes the four required strings, then the two
 * optional strings, then the id, and CREATOR reads them back in that same order.
 */
package com.allenex.agrimisr.data.model

import android.os.Parcel
import android.os.Parcelable

data class Customer (
    var first_name: String,
    var last_name: String,
    var email: String,
    var phone_number: String,
    var password: String? =null,
    var api_token:String? =null,
    var id: Int = 0
)  : Parcelable {
    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<Customer> = object : Parcelable.Creator<Customer> {

            override fun createFromParcel(`in`: Parcel): Customer {
                // The first four reads use !!, so a parcel with null in those slots throws;
                // password and api_token may come back null.
                return Customer(`in`.readString()!!, `in`.readString()!!,`in`.readString()!!,`in`.readString()!!, `in`.readString(),`in`.readString(), `in`.readInt())
            }

            override fun newArray(size: Int): Array<Customer?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(first_name)
        parcel.writeString(last_name)
        parcel.writeString(email)
        parcel.writeString(phone_number)
        // writeString accepts null, which matches the nullable reads for password and api_token.
        parcel.writeString(password)
        parcel.writeString(api_token)
        parcel.writeInt(id)
    }
}
