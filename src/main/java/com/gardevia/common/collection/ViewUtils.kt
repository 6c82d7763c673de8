/*
 * Null-tolerant View extensions for visibility, enabled state, inflation and hit-testing, plus a
 * bounds check for lists.
 */
package com.gardevia.common.collection

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

/**
 * Each of these five helpers does nothing on a null receiver and assigns only when the value would
 * change, so repeated calls write nothing.
 */
fun View?.show() { this?.takeIf { it.visibility != View.VISIBLE }?.let { it.visibility = View.VISIBLE } }
fun View?.hide() { this?.takeIf { it.visibility != View.GONE }?.let { it.visibility = View.GONE } }
fun View?.makeInvisible() { this?.takeIf { it.visibility != View.INVISIBLE }?.let { it.visibility = View.INVISIBLE } }
fun View?.enable() { this?.takeIf { !it.isEnabled }?.let { it.isEnabled = true } }
fun View?.disable() { this?.takeIf { it.isEnabled }?.let { it.isEnabled = false } }

/**
 * Uses this group for layout params without attaching the view to it, and returns null for a null
 * group.
 */
fun ViewGroup?.inflateOrNull(@LayoutRes resource: Int): View? {
    return this?.let { LayoutInflater.from(it.context).inflate(resource, it, false) }
}

/**
 * Non-null form of inflateOrNull, with the same unattached inflation.
 */
fun ViewGroup.inflateLayout(@LayoutRes resource: Int): View {
    return LayoutInflater.from(context).inflate(resource, this, false)
}

/**
 * An empty string clears the field; any other text is set as an editable buffer.
 */
fun EditText?.setTextOrClear(text: String) {
    if (text.isEmpty()) this?.setText("") else this?.setText(text, TextView.BufferType.EDITABLE)
}


/**
 * True only for a non-null list with 0 <= index < size; for a list of size 3, indices 0 to 2 pass
 * and 3 or -1 fail.
 */
fun <T> List<T>?.hasIndex(index: Int): Boolean  {
    return this?.let { safeList ->
        index >= 0 && safeList.size > index
    } ?: false
}

/**
 * Returns the first child, in child order, whose on-screen bounds contain the event point, or null
 * if none does.
 */
fun ViewGroup?.findChildAtPosition(event: MotionEvent): View? {
    return this?.let { group ->
        val location = IntArray(2)

        (0 until group.childCount).forEach { position->
            val child = group.getChildAt(position)
            // Raw event coordinates are screen-based, so child positions are read on screen too.
            // The comparisons are strict, so a point exactly on an edge matches no child.
            child.getLocationOnScreen(location)
            val result = event.rawX > location[0]
                    && event.rawX < (location[0] + child.width)
                    && event.rawY > location[1]
                    && event.rawY < (location[1] + child.height)

            // Returns from findChildAtPosition itself, ending the loop at the first hit.
            if (result)  return child
        }

        return null
    }
}
