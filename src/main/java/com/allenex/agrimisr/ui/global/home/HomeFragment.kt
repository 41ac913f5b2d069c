/*
 * Shows the home screen and opens the storage list when its button is tapped. onCreateView gets a
 * HomeViewModel scoped to this fragment and inflates the layout. onActivityCreated runs once that
 * view exists and wires the button to navigate through the activity's client_nav_host controller.
 */
package com.allenex.agrimisr.ui.global.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.allenex.agrimisr.R
import com.google.android.material.button.MaterialButton

class HomeFragment : Fragment() {

    private lateinit var homeViewModel: HomeViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        val view = inflater.inflate(R.layout.fragment_home, container, false)
        homeViewModel.text.observe(viewLifecycleOwner) {

        }

        return view
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // requireView is safe to call here because onCreateView has already returned the inflated
        // layout; the tappable MaterialButton carries the text_home id.
        val button = requireView().findViewById<MaterialButton>(R.id.text_home)
        button.setOnClickListener {
            val nav = Navigation.findNavController(requireActivity(), R.id.client_nav_host)
            nav.navigate(HomeFragmentDirections.actionNavigationHomeToNavigationListStorage())
        }
    }
}
