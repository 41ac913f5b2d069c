/*
 * Fills row_storage rows from a list of Storage entries, showing each entry's station name,
 * creation date, address with governorate, and joined service names. A tap on a row goes through
 * the NavController to either the login screen or the rent-storage screen, depending on the user
 * id in the stored token.
 */
package com.allenex.agrimisr.ui.global.services.rent_storage

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.utils.TokenManager
import com.allenex.agrimisr.utils.inflate

class StorageRVAdapter constructor(private val mContext: Context, mStorageList: ArrayList<Storage>,private val navController: NavController) : RecyclerView.Adapter<StorageRVAdapter.StorageVH>() {
    /**
     * This is a copy of the list passed to the constructor, so later changes to the caller's list
     * are not shown; both the item count and binding read from this copy.
     */
    private var storageList: List<Storage> = ArrayList(mStorageList)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StorageVH {
        return StorageVH(parent.inflate(R.layout.row_storage, false))
    }
    override fun onBindViewHolder(holder: StorageVH, position: Int) {
        val storage = storageList[position]
        holder.stationName.text = mContext.getString(
                R.string.storage_name_ph,
                storage.station_name)
        holder.dateCreated.text = mContext.getString(
                R.string.creation_date_ph,
                storage.date_created)
        holder.address.text = mContext.getString(
                R.string.address_ph,
                storage.address + "، " + storage.governorate )
        var strSeperated = ""
        // services must be non-null or the !! throws. Names are joined with an Arabic comma and a
        // space, so [A, B] builds "A، B، " and the substring below drops the last two characters
        // to leave "A، B".
        for (s in storage.services!!) {
            strSeperated += s.name + "، "
        }
        // An empty services list leaves the string empty, which selects the fixed fallback text
        // instead of the formatted services resource.
        holder.services.text = if (strSeperated.isEmpty()) "لم يتم تحديد الخدمات المتاحة حالياً"
        else mContext.getString(
                R.string.services_ph,
                strSeperated.substring(0, strSeperated.length - 2))
        holder.itemView.setOnClickListener {
            // Guests (user id 0) are sent to login first, carrying the storage id along
            if (TokenManager.tokenManager().getToken().user_id == 0) {
                navController.navigate(
                        StorageListFragmentDirections.actionNavListStorageToNavigationLogin(
                                3, storage.id
                        )
                )
            } else {
                navController.navigate(StorageListFragmentDirections.actionNavListStorageToNavRentStorage(
                        storage.id
                ))
            }
        }


    }

    override fun getItemCount(): Int {
        return storageList.size
    }

    class StorageVH(itemView: View) : RecyclerView.ViewHolder(itemView){
        var stationName: TextView = itemView.findViewById(R.id.stationName)
        var address: TextView = itemView.findViewById(R.id.address)
        var services: TextView = itemView.findViewById(R.id.services)
        var dateCreated: TextView = itemView.findViewById(R.id.dateCreated)



    }
}
