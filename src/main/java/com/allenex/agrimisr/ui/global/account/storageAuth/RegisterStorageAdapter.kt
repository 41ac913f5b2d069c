/*
 * Supplies the two pages of a ViewPager2 for storage registration: page 0 builds a
 * StorageDataFragment and page 1 a ServicesDataFragment.
 */
package com.allenex.agrimisr.ui.global.account.storageAuth

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.allenex.agrimisr.ui.global.account.storageAuth.steps.ServicesDataFragment
import com.allenex.agrimisr.ui.global.account.storageAuth.steps.StorageDataFragment

class RegisterStorageAdapter (fragment: Fragment) : FragmentStateAdapter(fragment) {

    companion object {
        private const val NUM_ITEMS = 2
    }

    override fun getItemCount(): Int = NUM_ITEMS

    /**
     * Each call creates a new fragment, and any position other than 0 or 1 falls back to the
     * storage data page instead of throwing.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> StorageDataFragment()
            1 -> ServicesDataFragment()
            else -> {
                StorageDataFragment()
            }
        }
    }

}
