package com.gardevia.zipcardscan.presentation.main

/**
 * Receives the new CaptureState each time it changes.
 */
interface NavigationStateListener{
  fun onStateChanged(state: CaptureState)
}
