/*
 * Builds an image file name from the current time's formatPageSave string followed by ".jpg".
 */
package com.gardevia.zipcardscan.core.form

import com.gardevia.zipcardscan.util.formatPageSave
import java.util.Date

object FileNameGenerator {

    private var extension = ".jpg"

    fun createFileName():String{
        return Date().formatPageSave()+extension
    }
}
