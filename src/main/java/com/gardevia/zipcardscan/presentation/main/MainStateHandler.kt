/*
 * Receives each change of the capture panel's state as a CaptureState.
 */
package com.gardevia.zipcardscan.presentation.main

interface MainStateHandler{
  fun onPanelStateChanged(state: CaptureState)
}
