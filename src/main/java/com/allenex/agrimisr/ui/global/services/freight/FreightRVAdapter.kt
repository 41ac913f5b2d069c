/*
 * Binds a list of Freight items to row views and routes a tap on a row according to login state.
 * FreightVH looks up the three TextViews once per inflated row. onBindViewHolder fills them
 * through formatted string resources and attaches a click listener. That listener uses the
 * NavController passed in by the fragment to open either login or the rent screen with the
 * freight's id.
 */
package com.allenex.agrimisr.ui.global.services.freight

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.Freight
import com.allenex.agrimisr.utils.TokenManager
import com.allenex.agrimisr.utils.inflate
import java.util.ArrayList

class FreightRVAdapter(
    private val mContext: Context,
    private val freightsList: ArrayList<Freight>,
    private val navController: NavController
) : RecyclerView.Adapter<FreightRVAdapter.FreightVH>() {

    /**
     * Holding the views in the holder avoids repeating findViewById each time a recycled row is
     * rebound.
     */
    class FreightVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.name)
        var governorate: TextView = itemView.findViewById(R.id.governorate)
        var dateCreated: TextView = itemView.findViewById(R.id.dateCreated)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FreightVH {
        val inflatedView = parent.inflate(R.layout.row_freight, false)
        return FreightVH(inflatedView)
    }

    override fun onBindViewHolder(holder: FreightVH, position: Int) {
        val freight = freightsList[position]

        holder.name.text =
            mContext.getString(R.string.freight_name_ph, freight.name)
        holder.dateCreated.text =
            mContext.getString(R.string.creation_date_ph, freight.date_created)
        holder.governorate.text =
            mContext.getString(R.string.zone_ph, freight.governorate)


        holder.itemView.setOnClickListener {
            // A token user_id of 0 counts as logged out. The check runs at tap time, so it
            // reflects the login state at the moment of the tap, not when the row was bound.
            if (TokenManager.tokenManager().getToken().user_id == 0) {
                // Not logged in: go to login, passing the source code and the freight id
                val action =
                    FreightListFragmentDirections.actionNavigationListFreightToNavigationLogin(
                        4,
                        freight.id
                    )
                navController.navigate(action)
            } else {
                val action =
                    FreightListFragmentDirections.actionNavigationListFreightToNavigationRentFreight(
                        freight.id
                    )
                navController.navigate(action)
            }
        }
    }

    /**
     * The row count follows the list that was passed in at construction.
     */
    override fun getItemCount() = freightsList.size

}
