/*
 * Draws one card field as a labelled text input with an optional icon and divider, and reports
 * each text edit to a FieldListener with the row's adapter position. bind sets the text, keyboard
 * type, label and icon from the field's type, using three when-maps over FieldType. showError
 * swaps the label for a red inline message and posts a restore after 1500 ms on a Handler. bind
 * cancels that pending restore, so a recycled row never gets another field's label put back.
 */
package com.gardevia.zipcardscan.presentation.editcard.recycler

import android.graphics.Color
import android.os.Handler
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.text.InputType.TYPE_CLASS_PHONE
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS
import android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
import android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
import android.text.InputType.TYPE_TEXT_VARIATION_PERSON_NAME
import android.text.InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
import android.view.View
import android.widget.ImageView
import butterknife.BindView
import butterknife.ButterKnife
import com.gardevia.common.collection.hide
import com.gardevia.common.collection.setTextOrClear
import com.gardevia.common.collection.show
import com.gardevia.common.logException
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.FieldType
import com.gardevia.zipcardscan.presentation.widgets.edittext.EditTextWatcher
import com.gardevia.zipcardscan.presentation.widgets.edittext.MuoEditText

class CardFieldViewHolder(
    view: View,
    private val listener: FieldListener,
    private val editable: Boolean
) : RecyclerView.ViewHolder(view) {

    @BindView(R.id.input)
    lateinit var mInput: MuoEditText
    @BindView(R.id.layout)
    lateinit var mLayout: TextInputLayout
    @BindView(R.id.icon)
    lateinit var mIcon: ImageView
    @BindView(R.id.divider)
    lateinit var mDivider: View

    /**
     * Property initialisers and init blocks run in source order, so this block runs before
     * errorLook is initialised and must not use it.
     */
    init {
        ButterKnife.bind(this, itemView)
        mInput.isEnabled = editable
        mLayout.isEnabled = editable

        mInput.addTextChangedListener(object : EditTextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // adapterPosition can be RecyclerView.NO_POSITION while the holder is not bound to
                // a position, and the listener receives it unchanged.
                listener.onFieldChanged(adapterPosition, s.toString())
            }
        })
        // Moves the cursor to the end of the existing text when the field gains focus
        mInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val length = mInput.text.length
                if (length > 0) {
                    try {
                        // Places the cursor after the last character. Any exception from
                        // setSelection is logged, and the focus change goes on.
                        mInput.setSelection(length)
                    } catch (e: Exception) {
                        logException(e)
                    }

                }
            }
        }
    }

    // Ends the error look that showError leaves; a new bind ends it at once, for the row may now show another field.
    private val errorLook = Handler()

    fun bind(cardField: CardField) {
        errorLook.removeCallbacksAndMessages(null)
        mDivider.setBackgroundResource(R.color.light_grey)
        mInput.setTextOrClear(cardField.content)
        mInput.inputType = getInputType(cardField.type)

        val type = cardField.type
        // The editable flag also serves as the required flag here, so only an editable PERSON_NAME
        // row gets the required label, and the other types ignore it.
        mLayout.hint = itemView.context.getString(getLabelResId(type, editable))
        // Clears any inline hint that showError set, so only the layout's floating label shows.
        mInput.hint = ""

        val iconResId = getIconResId(type)
        // Only PERSON_NAME, PHONE and EMAIL have icons, and the other four types hide the icon
        // view, which matters for a recycled row that showed one before.
        if (iconResId != null) {
            mIcon.show()
            mIcon.setImageResource(iconResId)
        } else {
            mIcon.hide()
        }
    }

    private fun getLabelResId(type: FieldType, required: Boolean): Int {
        return when (type) {
            FieldType.PERSON_NAME -> if (required) R.string.field_person_required else R.string.field_person
            FieldType.COMPANY_NAME -> R.string.field_company
            FieldType.PHONE -> R.string.field_phone
            FieldType.ADDRESS -> R.string.field_address
            FieldType.EMAIL -> R.string.field_email
            FieldType.POSITION -> R.string.field_position
            FieldType.WEBSITE -> R.string.field_website
        }
    }

    private fun getIconResId(type: FieldType): Int? {
        return when (type) {
            FieldType.PERSON_NAME -> R.drawable.ic_user
            FieldType.COMPANY_NAME -> null
            FieldType.PHONE -> R.drawable.ic_smartphone
            FieldType.ADDRESS -> null
            FieldType.EMAIL -> R.drawable.ic_mail_field
            FieldType.POSITION -> null
            FieldType.WEBSITE -> null
        }
    }

    /**
     * COMPANY_NAME and POSITION reuse the person-name variation with word capitalisation, and
     * ADDRESS is the only type that allows several lines.
     */
    private fun getInputType(type: FieldType): Int {
        return when (type) {
            FieldType.PERSON_NAME -> TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PERSON_NAME or TYPE_TEXT_FLAG_CAP_WORDS
            FieldType.COMPANY_NAME -> TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PERSON_NAME or TYPE_TEXT_FLAG_CAP_WORDS
            FieldType.PHONE -> TYPE_CLASS_PHONE
            FieldType.ADDRESS -> TYPE_CLASS_TEXT or TYPE_TEXT_FLAG_MULTI_LINE
            FieldType.EMAIL -> TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            FieldType.POSITION -> TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PERSON_NAME or TYPE_TEXT_FLAG_CAP_WORDS
            FieldType.WEBSITE -> TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
        }
    }

    fun isInputFocused() = mInput.isFocused

    fun showError() {
        // Saves the label shown at this moment, so the delayed block puts back exactly that text.
        val hint = mLayout.hint
        mLayout.hint = ""
        mInput.hint = "Can't be empty"
        mInput.setHintTextColor(Color.RED)
        mDivider.setBackgroundColor(Color.RED)
        // Restore the normal look after a short delay
        errorLook.postDelayed({
            mInput.hint = ""
            mLayout.hint = hint
            mDivider.setBackgroundResource(R.color.light_grey)
            mLayout.error = null
        }, 1500)
    }

    interface FieldListener {

        /**
         * position is the row's adapter position and text is the whole current input, sent on
         * every change.
         */
        fun onFieldChanged(position: Int, text: String)
    }
}
