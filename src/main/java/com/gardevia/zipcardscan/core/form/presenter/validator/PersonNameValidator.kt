/*
 * Validates person-name fields by accepting any content that is not empty.
 */
package com.gardevia.zipcardscan.core.form.presenter.validator

import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.FieldType

internal class PersonNameValidator : FieldValidator() {

    override val fieldType = FieldType.PERSON_NAME

    /**
     * Whitespace-only content passes, because only emptiness is checked.
     */
    override fun isValid(
        field: CardField
    ) = field.content.isNotEmpty()
}
