/*
 * Callback contract that receives the edited view together with each text change.
 */
package com.gardevia.zipcardscan.presentation.widgets.edittext

import android.view.View

interface EditTextChangeListener {

    //region Methods
    fun onTextChanged(editText: View, s: CharSequence, start: Int, before: Int, count: Int)
    //endregion
}
