/*
 * Declares three tab values: SCAN, LIST and SETTINGS.
 */
package com.gardevia.zipcardscan.presentation.main

enum class NavTab {
  SCAN, LIST, SETTINGS
}
