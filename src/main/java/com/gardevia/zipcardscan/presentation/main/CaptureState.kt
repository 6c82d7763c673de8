package com.gardevia.zipcardscan.presentation.main

/**
 * The values passed to NavigationStateListener.onStateChanged.
 */
enum class CaptureState { NAVIGATION_OPEN, FOCUSED, GONE }
