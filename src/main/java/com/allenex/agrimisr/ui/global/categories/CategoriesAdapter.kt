/*
 * Binds a fixed list of Category items to card rows, setting each card's image and name from the
 * item at its position. The NavController is taken from ClientViewModel once, when the adapter is
 * built.
 */
package com.allenex.agrimisr.ui.global.categories

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView

import com.allenex.agrimisr.R
import com.allenex.agrimisr.ui.global.ClientViewModel
import com.allenex.agrimisr.utils.inflate
import com.google.android.material.card.MaterialCardView

class CategoriesAdapter(
    private val categories: ArrayList<CategoriesFragment.Category>,
    clientViewModel: ClientViewModel
): RecyclerView.Adapter<CategoriesAdapter.CategoryHolder>(){

    val navController: NavController

    init {
        // The !! makes construction throw a NullPointerException if clientViewModel.navController
        // has no value yet. Its value must therefore be set before CategoriesFragment creates this
        // adapter.
        navController = clientViewModel.navController.value!!
    }

    class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder, so binding only assigns the image, the text and the
         * click listener.
         */
        var categoryName: TextView = itemView.findViewById(R.id.categoryName)
        var categoryImg: ImageView = itemView.findViewById(R.id.categoryImg)
        var rowCategory: MaterialCardView = itemView.findViewById(R.id.rowCategory)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
       return CategoryHolder(parent.inflate(R.layout.row_category, false))
    }

    override fun getItemCount() = categories.size

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val category = categories[position]
        holder.categoryImg.setImageResource(category.image)
        holder.categoryName.text = category.name
        holder.rowCategory.setOnClickListener {
            category.id
        }
    }

}
