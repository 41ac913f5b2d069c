/*
 * Holds a name, contact details, governorate, truck count, id and an optional password and token,
 * and flattens them into an Android Parcel so the object can be passed in an Intent or Bundle. The
 * Parcel constructor reads fields back in exactly the order writeToParcel writes them, so both
 * must change together.
 */
package com.allenex.agrimisr.data.model

import android.os.Parcel
import android.os.Parcelable

data class Freight(
        var name: String,
        var email: String,
        var phone_number: String,
        var date_created:String,
        var governorate:String,
        var trucks:Int,
        var password:String? = null,
        var id : Int = 0,
        var api_token: String? = null
):
        Parcelable{
    /**
     * The first five strings are asserted non-null, so a parcel holding null for any of them
     * throws here, while password and api_token may come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(phone_number)
        parcel.writeString(date_created)
        parcel.writeString(governorate)
        parcel.writeInt(trucks)
        parcel.writeString(password)
        parcel.writeInt(id)
        parcel.writeString(api_token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Freight> {
        override fun createFromParcel(parcel: Parcel): Freight {
            return Freight(parcel)
        }

        override fun newArray(size: Int): Array<Freight?> {
            return arrayOfNulls(size)
        }
    }
}
