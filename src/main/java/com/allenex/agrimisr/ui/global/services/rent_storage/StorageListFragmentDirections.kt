/*
 * Defines the two actions leaving the storage list: one goes to the rent-storage screen with a
 * storage id, and one goes to login with source and userId. Each is a private NavDirections built
 * only through the companion factories, and every argument defaults to 0.
 */
package com.allenex.agrimisr.ui.global.services.rent_storage

import android.os.Bundle
import androidx.navigation.NavDirections
import com.allenex.agrimisr.R

class StorageListFragmentDirections private constructor() {
  private data class ActionNavListStorageToNavRentStorage(
    public val id: Int = 0
  ) : NavDirections {
    override fun getArguments(): Bundle {
      val result = Bundle()
      // This is written under "id", the same key RentStorageFragmentArgs.fromBundle reads, so the
      // rent-storage screen receives this value.
      result.putInt("id", this.id)
      return result
    }

    override fun getActionId(): Int = R.id.action_nav_list_storage_to_nav_rent_storage
  }

  private data class ActionNavListStorageToNavigationLogin(
    public val source: Int = 0,
    public val userId: Int = 0
  ) : NavDirections {
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("source", this.source)
      result.putInt("userId", this.userId)
      return result
    }

    override fun getActionId(): Int = R.id.action_nav_list_storage_to_navigation_login
  }

  companion object {
    fun actionNavListStorageToNavRentStorage(id: Int = 0): NavDirections =
        ActionNavListStorageToNavRentStorage(id)

    fun actionNavListStorageToNavigationLogin(source: Int = 0, userId: Int = 0):
        NavDirections = ActionNavListStorageToNavigationLogin(source, userId)
  }
}
