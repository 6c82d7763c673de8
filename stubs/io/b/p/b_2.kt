// Stand-in for Fotoapparat's CameraView (io.b.p.b_2 under the callers' shortened names): the
// view the stand-in camera (io.b.a_2) shows its preview in.
package io.b.p

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

class b_2(context: Context) : FrameLayout(context) {

    private val preview = ImageView(context)

    init {
        addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** Shows [picture] as the live preview, scaled by [scaleType]. */
    internal fun showPreview(picture: Bitmap, scaleType: io.b.j.g) {
        preview.scaleType = when (scaleType) {
            io.b.j.g.CenterCrop -> ImageView.ScaleType.CENTER_CROP
        }
        preview.setImageBitmap(picture)
    }
}
