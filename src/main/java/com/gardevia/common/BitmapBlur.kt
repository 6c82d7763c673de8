/*
 * Blurs and resizes bitmaps. blur shrinks the image, runs a RenderScript blur on the small copy
 * and then frees the RenderScript objects it made. scaleToFit fits an image inside a box while
 * keeping its aspect ratio.
 */
package com.gardevia.common

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object BitmapBlur {

    /**
     * scale shrinks the image before the blur: 0.05 on a 1000x800 image gives 50x40. The blur
     * radius itself is always 3. The input bitmap is recycled, so callers must not use it
     * afterwards.
     */
    fun blur(image: Bitmap, context: Context, scale: Float): Bitmap {
        val smallBitmap =
                Bitmap.createScaledBitmap(image, Math.round(image.width * scale), Math.round(image.height * scale), false)
        // A copy of the small bitmap, used as the blur's destination allocation.
        val output = Bitmap.createBitmap(smallBitmap)

        val rs = RenderScript.create(context)
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val tmpIn = Allocation.createFromBitmap(rs, smallBitmap)
        val tmpOut = Allocation.createFromBitmap(rs, output)
        theIntrinsic.setRadius(3f)
        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)
        tmpOut.copyTo(output)

        image.recycle()
        tmpIn.destroy()
        tmpOut.destroy()
        theIntrinsic.destroy()
        rs.destroy()
        return output
    }

    fun scaleToFit(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        var width = maxWidth
        var height = maxHeight

        if (height <= 0 || width <= 0) {
            return image
        }

        val sourceWidth = image.width
        val sourceHeight = image.height
        val ratio = sourceWidth.toFloat() / sourceHeight

        // A box that is relatively wider than the image keeps the box height; otherwise it keeps
        // the box width. Example: 1000x800 into 500x500 gives ratio 1.25; 1.0 is not greater, so
        // the result is 500x400.
        if (width.toFloat() / height > ratio) {
            width = (height * ratio).toInt()
        }
        else {
            height = (width / ratio).toInt()
        }

        // This may return the same instance, so callers cannot assume they get a new bitmap.
        return if (height == sourceHeight && width == sourceWidth) image else Bitmap.createScaledBitmap(image, width, height, true)
    }
}
