/*
 * Base for pattern-based field extraction: subclasses supply a match pattern, an optional strip
 * pattern and a field type, and extractField returns the first accepted value or an empty string.
 */
package com.gardevia.zipcardscan.core.form.matcher.spi

import com.gardevia.zipcardscan.core.model.FieldType

abstract class FieldMatcher {

    protected abstract val matchRegex: String
    protected abstract val stripRegex:String
    abstract val fieldType:FieldType

    private val spaceSeparator = " "

    // Without a strip pattern the text is checked word by word, otherwise as a whole
    private fun splitAtSpaces(blob:String):List<String>{
        return if(stripRegex.isEmpty()) blob.split(spaceSeparator) else listOf(blob)
    }

    private fun stripNonMatchedForValue(value:String):String {
        return if(stripRegex.isNotEmpty()) value.replace(Regex(stripRegex),"") else value
    }

    private fun hasValue(value:String?):Boolean{
        return !value.isNullOrEmpty() && Regex(matchRegex).containsMatchIn(value)
    }

    /**
     * With PhoneFieldMatcher, "Tel +1 555-0100" is stripped to "+15550100", which the match
     * pattern accepts, so that value is returned.
     */
    fun extractField(text:String):String{
        val fields = splitAtSpaces(text)
        for(field in fields){
            val value = stripNonMatchedForValue(field)
            if(hasValue(value)){
                return value
            }
        }
        return ""
    }
}
