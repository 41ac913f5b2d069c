/*
 * Holds a price for a pickup-to-dropoff load of a given weight, optionally tied to a freight id,
 * and round-trips through an Android Parcel in one fixed field order shared by the constructor and
 * writeToParcel.
 */
package com.allenex.agrimisr.data.model

import android.os.Parcel
import android.os.Parcelable

data class FreightPricing(
    var pickup: String,
    var dropoff: String,
    var load_weight: Int,
    var price: Int,
    var freight_id: Int?,
    var id: Int = 0
) : Parcelable {
    /**
     * Reads a flag int and, only if it is nonzero, the freight_id value: 1 then 7 gives 7, and a
     * lone 0 gives null; id is read next in either case.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pickup)
        parcel.writeString(dropoff)
        parcel.writeInt(load_weight)
        parcel.writeInt(price)
        // presence flag, followed by the value only when set
        val freightId = freight_id
        if (freightId != null) {
            parcel.writeInt(1)
            parcel.writeInt(freightId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FreightPricing> {
        override fun createFromParcel(parcel: Parcel): FreightPricing {
            return FreightPricing(parcel)
        }

        override fun newArray(size: Int): Array<FreightPricing?> {
            return arrayOfNulls(size)
        }
    }
}
