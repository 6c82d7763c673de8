/*
 * Loads page 0 of a card photo through loadEnhancedPage and posts the result to the ImageView's UI
 * thread. The view and callback are held only weakly, so a discarded view is not kept alive.
 */
package com.gardevia.zipcardscan.util

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.gardevia.zipcardscan.core.model.CardPhoto
import java.lang.ref.WeakReference

object ImageLoader {
    fun loadPhoto(
        imageView: WeakReference<ImageView>,
        photo: CardPhoto,
        callback: WeakReference<(() -> Unit)>?
    ) {
        // If the view is already gone, nothing loads and the callback never runs.
        imageView.get()?.let {
            loadPhotoImage(it.context, photo) { bitmap, _ ->
                imageView.get()?.post {
                    // A null bitmap leaves the current image in place, but the callback still
                    // runs.
                    if (bitmap != null) {
                        imageView.get()?.setImageBitmap(bitmap)
                    }
                    callback?.get()?.invoke()
                }
            }
        }
    }

    private fun loadPhotoImage(context: Context, photo: CardPhoto, callback: (Bitmap?, Int) -> Unit) {
        context.loadEnhancedPage(photo, 0, callback)
    }
}
