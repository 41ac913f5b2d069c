/*
 * Id-and-name pair mapped by Gson; being Serializable lets Parcel.writeValue store it inside
 * CropPricing.
 */
package com.allenex.agrimisr.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BaseModel(
    @Expose
    @SerializedName("id")
    val id : Int,

    @Expose
    @SerializedName("name")
    val name : String
) : java.io.Serializable
