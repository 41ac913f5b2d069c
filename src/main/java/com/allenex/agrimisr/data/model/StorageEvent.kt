/*
 * Carries one storage event record between Android components through Parcelable. writeToParcel
 * writes the fields in a fixed order and CREATOR.createFromParcel reads them back in exactly that
 * order, so the two methods must change together or later values shift into the wrong fields. The
 * nullable crop_id, service_id and customer are each preceded by an int flag, 1 when a value
 * follows and 0 when it is absent.
 */
package com.allenex.agrimisr.data.model

import android.os.Parcel
import android.os.Parcelable

data class StorageEvent(
    var title: String,
    var crop_id: Int? = null,
    var service_id: Int? = null,
    var load_weight: Int,
    var customer_id: Int,
    var storage_id: Int,
    var start_date: String,
    var period: Int,
    var id: Int = 0,
    var accepted: Int = 0,
    var viewed: Int = 0,
    var customer: Customer? = null,
    var service: BaseModel? = null,
    var crop: BaseModel? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StorageEvent> = object : Parcelable.Creator<StorageEvent> {
            override fun createFromParcel(parcel: Parcel): StorageEvent {
                return StorageEvent(
                    title = parcel.readString()!!,
                crop_id = if (parcel.readInt()!=0) parcel.readInt() else null,
                service_id = if (parcel.readInt()!=0) parcel.readInt() else null,
                load_weight = parcel.readInt(),
                customer_id = parcel.readInt(),
                storage_id = parcel.readInt(),
                start_date = parcel.readString()!!,
                period = parcel.readInt(),
                id = parcel.readInt(),
                accepted = parcel.readInt(),
                viewed = parcel.readInt(),

                    customer = if (parcel.readInt()!=0) Customer.CREATOR.createFromParcel(parcel) else null,
                    service = parcel.readValue(BaseModel::class.java.classLoader) as BaseModel?,
                    crop = parcel.readValue(BaseModel::class.java.classLoader) as BaseModel?
                    )
            }

            override fun newArray(size: Int): Array<StorageEvent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // With crop_id = 5 this writes 1 then 5; with null it writes only 0, which
        // createFromParcel turns back into null without a second read.
        crop_id?.let { parcel.writeInt(1);parcel.writeInt(it) }?: run{parcel.writeInt(0)}
        service_id?.let { parcel.writeInt(1);parcel.writeInt(it) }?: run{parcel.writeInt(0)}
        parcel.writeInt(load_weight)
        parcel.writeInt(customer_id)
        parcel.writeInt(storage_id)
        parcel.writeString(start_date)
        parcel.writeInt(period)
        parcel.writeInt(id)
        parcel.writeInt(accepted)
        parcel.writeInt(viewed)
        // The nested customer is written inline after its flag, so its fields sit between viewed
        // and service in the parcel.
        customer?.let { parcel.writeInt(1);it.writeToParcel(parcel,0)}?: run{parcel.writeInt(0)}
        // writeValue stores a type marker before the value, which lets readValue restore service
        // and crop, including null.
        parcel.writeValue(service)
        parcel.writeValue(crop)
    }
}
