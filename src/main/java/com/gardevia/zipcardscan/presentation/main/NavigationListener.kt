package com.gardevia.zipcardscan.presentation.main

/**
 * Callbacks that open the navigation menu or the scan tab for adding a new card.
 */
interface NavigationListener {
  fun openMenu()
  fun openAddNewCard()
}
