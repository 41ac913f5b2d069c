/*
 * Pricing entry tying quantity, period and price to optional storage, crop and service ids, with
 * optional crop and service objects. It is Parcelable, so writeToParcel flattens it and CREATOR
 * rebuilds it. A parcel holds no field names, so both sides must use the same order, or every
 * later value shifts.
 */
package com.allenex.agrimisr.data.model

import android.os.Parcel
import android.os.Parcelable

data class CropPricing (
    var quantity: Int,
    var period: Int,
    var price: Int,
    var storage_id: Int?,
    var crop_id: Int?,
    var service_id: Int?,
    var id: Int = 0,
    var crop:BaseModel?=null,
    var service:BaseModel?=null
) : Parcelable {
    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<CropPricing> = object : Parcelable.Creator<CropPricing> {

            override fun createFromParcel(`in`: Parcel): CropPricing {
                // Arguments follow the write order. For each nullable id the flag is read first,
                // and the value is read only when the flag is nonzero. For example,
                // storage_id=null and crop_id=5 are written as 0,1,5 and read back as null then 5.
                return CropPricing(
                   `in`.readInt(),`in`.readInt(),
                    `in`.readInt(),if (`in`.readInt()!=0) `in`.readInt() else null,
                    if (`in`.readInt()!=0) `in`.readInt() else null,
                    if (`in`.readInt()!=0) `in`.readInt() else null,
                    `in`.readInt(),
                    `in`.readValue(BaseModel::class.java.classLoader) as BaseModel?,
                    `in`.readValue(BaseModel::class.java.classLoader) as BaseModel?
                )
            }

            override fun newArray(size: Int): Array<CropPricing?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(quantity)
        parcel.writeInt(period)
        parcel.writeInt(price)
        // Nullable ints are written as a presence flag followed by the value
        if(storage_id!=null){
            parcel.writeInt(1)
            parcel.writeInt(storage_id!!)
        }else{
            parcel.writeInt(0)
        }
        if(crop_id!=null){
            parcel.writeInt(1)
            parcel.writeInt(crop_id!!)
        }else{
            parcel.writeInt(0)
        }
        if(service_id!=null){
            parcel.writeInt(1)
            parcel.writeInt(service_id!!)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeInt(id)
        // writeValue stores a type tag with the object and accepts null, so readValue with
        // BaseModel's class loader restores null or the Serializable BaseModel.
        parcel.writeValue(crop)
        parcel.writeValue(service)
    }
}
