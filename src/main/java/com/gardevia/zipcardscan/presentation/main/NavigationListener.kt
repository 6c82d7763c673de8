package com.gardevia.zipcardscan.presentation.main

/**
 * Callbacks that open the card list or the settings.
 */
interface NavigationListener {
  fun showCardList()
  fun showSettings()
}
