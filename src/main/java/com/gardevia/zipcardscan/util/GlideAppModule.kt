/*
 * Declares the app's Glide module, from which Glide's annotation processor generates the GlideApp
 * entry point.
 */
package com.gardevia.zipcardscan.util

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlideAppModule : AppGlideModule()
