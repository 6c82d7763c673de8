// Stand-in for Fotoapparat's CameraView (io.fotoapparat.view.CameraView): the view the stand-in
// camera shows its preview in.
package io.fotoapparat.view

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import io.fotoapparat.parameter.ScaleType

class CameraView(context: Context) : FrameLayout(context) {

    private val preview = ImageView(context)

    init {
        addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** Shows [picture] as the live preview, scaled by [scaleType]. */
    internal fun showPreview(picture: Bitmap, scaleType: ScaleType) {
        preview.scaleType = when (scaleType) {
            ScaleType.CenterCrop -> ImageView.ScaleType.CENTER_CROP
        }
        preview.setImageBitmap(picture)
    }
}
