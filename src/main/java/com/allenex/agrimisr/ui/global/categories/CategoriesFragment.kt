/*
 * Displays four hard-coded categories in a two-column grid. onCreateView fetches the
 * activity-scoped ClientViewModel and inflates the layout. onActivityCreated sets a
 * GridLayoutManager, builds the category list from string and drawable resources, and passes the
 * list and the view model to CategoriesAdapter. The view model must be fetched first, because the
 * adapter reads its NavController on construction.
 */
package com.allenex.agrimisr.ui.global.categories

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.allenex.agrimisr.R
import com.allenex.agrimisr.ui.global.ClientViewModel
import kotlinx.android.synthetic.main.fragment_categories.view.*

class CategoriesFragment : Fragment() {

    private lateinit var clientViewModel: ClientViewModel
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var categoriesAdapter: CategoriesAdapter

    // Holds a category's id, its display name resolved from a string resource, and a drawable
    // resource id used as the card image.
    class Category(var id: Int, var name: String, var image: Int)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        /**
         * Scoping the provider to requireActivity() gives this fragment the same ClientViewModel
         * instance as other fragments of that activity.
         */
        clientViewModel = ViewModelProvider(requireActivity()).get(ClientViewModel::class.java)

        return inflater.inflate(R.layout.fragment_categories, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val context: Context? = activity

        // A span count of 2 lays the cards out two per row, so the four categories fill two rows.
        gridLayoutManager = GridLayoutManager(context, 2)
        requireView().recyclerView.layoutManager = gridLayoutManager

        val categoriesList = initCategoriesList()

        categoriesAdapter = CategoriesAdapter(categoriesList, clientViewModel)

        requireView().recyclerView.adapter = categoriesAdapter

    }

    private fun initCategoriesList(): ArrayList<Category> {

        return arrayListOf(

            Category(0, getString(R.string.category_1),
                R.drawable.category_1),

            Category(1, getString(R.string.category_2),
                R.drawable.category_2),

            Category(2, getString(R.string.category_3),
                R.drawable.category_3),

            Category(3, getString(R.string.category_4),
                R.drawable.category_4),

        )
    }
}
