/*
 * TextWatcher whose three callbacks default to doing nothing, so an implementer overrides only the
 * ones it needs.
 */
package com.gardevia.zipcardscan.presentation.widgets.edittext

import android.text.Editable
import android.text.TextWatcher

interface EditTextWatcher : TextWatcher {

    //region Override
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        //NO-OP
    }

    override fun afterTextChanged(s: Editable?) {
        //NO-OP
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //NO-OP
    }
    //endregion

}
