package com.gardevia.zipcardscan.presentation.main

/**
 * The values passed to MainStateHandler.onPanelStateChanged.
 */
enum class CaptureState { NAVIGATION_OPEN, FOCUSED, GONE }
