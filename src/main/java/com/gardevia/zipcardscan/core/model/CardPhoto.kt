/*
 * Keeps an image path together with its filter, corner quad and rotation. It is parcelled as one
 * three-string array followed by one eight-int array. The Parcel constructor starts from defaults
 * and then overwrites them, so the writes in writeToParcel and the reads here must stay in the
 * same order.
 */
package com.gardevia.zipcardscan.core.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.documentdetection.result.RotateAngle

data class CardPhoto(
    var path: String = "",
    var filter: ImageFilter = ImageFilter.AUTO,
    var rectangle: DetectedRectangle = DetectedRectangle.default(),
    var rotation: RotateAngle = RotateAngle.ROTATE_0 // default, no rotation
) : Parcelable {

    constructor(parcel: Parcel) : this(
        path = "",
        filter = ImageFilter.AUTO,
        rectangle = DetectedRectangle.default(),
        rotation = RotateAngle.ROTATE_0
    ) {

        // A failed read is logged and leaves every field not yet assigned at its default, while
        // fields set before the failure keep their parsed values.
        try {
            // Android's readStringArray needs an array of exactly the written length, three here,
            // or it throws.
            val strArray = arrayOf("", "", "")
            parcel.readStringArray(strArray)
            path = strArray[0]
            filter = ImageFilter.parse(strArray[1])
            rotation = RotateAngle.parse(strArray[2])

            val intArray = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
            parcel.readIntArray(intArray)
            rectangle = DetectedRectangle.fromIntArray(intArray)
        } catch (ex: Exception) {
            Log.e("ololo", ex.message, ex)
        }

    }

    override fun toString(): String {
        return "$path - $filter - $rectangle - $rotation"
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeStringArray(arrayOf(path, filter.toString(), rotation.toString()))
        // Slots run top-left, top-right, bottom-right, bottom-left, with first then second in each
        // pair. For example, topLeft (10, 20) fills slots 0 and 1, and fromIntArray must read that
        // same layout.
        dest?.writeIntArray(
            intArrayOf(
                rectangle.topLeft.first,
                rectangle.topLeft.second,
                rectangle.topRight.first,
                rectangle.topRight.second,
                rectangle.bottomRight.first,
                rectangle.bottomRight.second,
                rectangle.bottomLeft.first,
                rectangle.bottomLeft.second
            )
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardPhoto> {
        override fun createFromParcel(parcel: Parcel): CardPhoto {
            return CardPhoto(parcel)
        }

        override fun newArray(size: Int): Array<CardPhoto?> {
            return arrayOfNulls(size)
        }
    }
}
