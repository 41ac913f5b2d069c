/*
 * Holds a pickup-to-dropoff load with weight, customer and freight ids, start date, two status
 * flags and an optional nested Customer, and round-trips through an Android Parcel. Reading and
 * writing follow one fixed field order, so a new field must be placed at the same position in
 * both.
 */
package com.allenex.agrimisr.data.model

import android.os.Parcel
import android.os.Parcelable

data class FreightEvent(
    var pickup: String,
    var dropoff: String,
    var load_weight: Int,
    var customer_id: Int,
    var freight_id: Int,
    var start_date: String,
    var isAccepted: Boolean = false,
    var isViewed: Boolean = false,
    var id: Int = 0,
    var customer: Customer? = null
) : Parcelable {
    /**
     * Booleans come back from ints, where nonzero means true, and Customer is read only when its
     * preceding presence int is nonzero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt(),
        if (parcel.readInt() != 0) Customer.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pickup)
        parcel.writeString(dropoff)
        parcel.writeInt(load_weight)
        parcel.writeInt(customer_id)
        parcel.writeInt(freight_id)
        parcel.writeString(start_date)
        parcel.writeInt(if (isAccepted) 1 else 0)
        parcel.writeInt(if (isViewed) 1 else 0)
        parcel.writeInt(id)
        // Writes 1 or 0 before the customer so the reader knows whether Customer data follows.
        parcel.writeInt(if (customer != null) 1 else 0)
        customer?.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FreightEvent> {
        override fun createFromParcel(parcel: Parcel): FreightEvent {
            return FreightEvent(parcel)
        }

        override fun newArray(size: Int): Array<FreightEvent?> {
            return arrayOfNulls(size)
        }
    }
}
