/*
 * Holds one labelled piece of card text and its kind. It crosses Android parcels as three strings
 * written and read in a fixed order.
 */
package com.gardevia.zipcardscan.core.model

import android.os.Parcel
import android.os.Parcelable

data class CardField(
    val title: String,
    var content: String,
    val type: FieldType
) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes. A missing string becomes empty, and an
     * unrecognised type falls back through FieldType.parse.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        FieldType.parse(parcel.readString() ?: "")
    )

    override fun toString(): String {
        return "$title $content $type"
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(title)
        dest?.writeString(content)
        // The enum name is stored as text so that parse can rebuild it.
        dest?.writeString(type.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardField> {
        override fun createFromParcel(parcel: Parcel): CardField {
            return CardField(parcel)
        }

        override fun newArray(size: Int): Array<CardField?> {
            return arrayOfNulls(size)
        }
    }
}
