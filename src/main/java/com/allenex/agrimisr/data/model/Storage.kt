/*
 * Holds a storage station's profile fields and lets the profile be passed between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and the nested
 * Creator reads them back in exactly that order to rebuild the object, so the two must change
 * together. Each of the services and crops lists is preceded by a presence flag and then by its
 * size.
 */
package com.allenex.agrimisr.data.model

import android.os.Parcel
import android.os.Parcelable

data class Storage(
    var station_name: String,
    var email: String,
    var password: String?,
    var phone_number : String,
    var date_created : String,
    var address : String,
    var owner_name: String? = null,
    var governorate: String? = null,
    var station: String? = null,
    var id: Int = 0,
    var structure_id: String? = null,
    var rooms: String? = null,
    var temperature: String? = null,
    var sizing: String? = null,
    var api_token: String? = null,
    var services: List<BaseModel>? = null,
    var crops: List<BaseModel>? = null
) : Parcelable {

    /**
     * These are declared outside the constructor, so they are not written to the parcel and are
     * null after unparceling. They are also left out of the data class's equals, hashCode and
     * copy.
     */
    var servicesSpinner : List<Int>? = null
    var cropsSpinner : List<Int>? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(station_name)
        dest.writeString(email)
        dest.writeString(password)
        dest.writeString(phone_number)
        dest.writeString(date_created)
        dest.writeString(address)
        dest.writeString(owner_name)
        dest.writeString(governorate)
        dest.writeString(station)
        dest.writeInt(id)
        dest.writeString(structure_id)
        dest.writeString(rooms)
        dest.writeString(temperature)
        dest.writeString(sizing)
        dest.writeString(api_token)
        // Writes 1, then the size, then each item, or just 0 when the list is null. For example,
        // two services give 1, 2, item, item. This keeps a null list apart from an empty one,
        // which writes 1 then 0.
        if (services != null) {
            dest.writeInt(1)
            dest.writeInt(services!!.size)
            for (i in services!!) {
                // writeValue stores type information with each item, so BaseModel must be a type
                // that Parcel.writeValue can handle.
                dest.writeValue(i)
            }
        } else {
            dest.writeInt(0)
        }
        if (crops != null) {
            dest.writeInt(1)
            dest.writeInt(crops!!.size)
            for (i in crops!!) {
                dest.writeValue(i)
            }
        } else {
            dest.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<Storage?> {
        override fun createFromParcel(source: Parcel): Storage? {
            // The arguments follow the same order as writeToParcel. Each !! throws if a null was
            // written into one of the non-null fields.
            return Storage(
                source.readString()!!,
                source.readString()!!,
                source.readString(),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) {
                    // This runs only when the presence flag is nonzero, and the next int read is
                    // the item count.
                    source.readInt().let { size ->
                        val list = ArrayList<BaseModel>(size)
                        for ( i in 0 until size) {
                            // Classes are resolved with BaseModel's class loader. A value of any
                            // other type makes the cast throw ClassCastException.
                            list.add(source.readValue(BaseModel::class.java.classLoader) as BaseModel)
                        }
                        list
                    }
                } else {
                    null
                },
                if (source.readInt() != 0) {
                    source.readInt().let { size ->
                        val list = ArrayList<BaseModel>(size)
                        for ( i in 0 until size) {
                            list.add(source.readValue(BaseModel::class.java.classLoader) as BaseModel)
                        }
                        list
                    }
                } else {
                    null
                },
            )
        }

        override fun newArray(size: Int): Array<Storage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Storage?> = Creator()
    }
}
