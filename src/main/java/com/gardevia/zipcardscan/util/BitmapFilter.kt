/*
 * Extension shorthand that passes the bitmap and filter to BitmapFilters.applyFilter and may
 * return null.
 */
package com.gardevia.zipcardscan.util

import android.graphics.Bitmap
import com.gardevia.zipcardscan.core.model.ImageFilter

inline fun Bitmap.applyFilter(imageFilter: ImageFilter): Bitmap? = BitmapFilters.applyFilter(this, imageFilter)
