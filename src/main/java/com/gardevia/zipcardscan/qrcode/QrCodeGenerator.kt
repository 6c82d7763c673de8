/*
 * Renders a string as a 512 by 512 QR code bitmap with the ZXing BarcodeEncoder. If encoding
 * throws, it logs the exception and returns null.
 */
package com.gardevia.zipcardscan.qrcode

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.gardevia.common.logException

object QrCodeGenerator {

    fun generate(content: String): Bitmap? {
        var bitmap: Bitmap? = null

        try {
            bitmap = BarcodeEncoder()
                .encodeBitmap(content, BarcodeFormat.QR_CODE, 512, 512)
        }
        catch (e: Exception) {
            logException(e)
        }

        // The result stays null when encoding failed, so callers must handle a missing bitmap.
        return bitmap
    }


}
