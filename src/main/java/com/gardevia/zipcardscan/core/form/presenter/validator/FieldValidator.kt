/*
 * Base for per-field checks: a subclass names the FieldType it handles and judges a single
 * CardField.
 */
package com.gardevia.zipcardscan.core.form.presenter.validator

import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.FieldType

abstract class FieldValidator {

    abstract val fieldType: FieldType

    abstract fun isValid(
        field: CardField
    ): Boolean
}
