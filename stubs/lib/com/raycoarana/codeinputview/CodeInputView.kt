// Stand-in for CodeInputView of com.raycoarana codeinputview (not served): a field for a 4-digit
// code that tells its listeners once every digit is typed, and shows an error on the field.
package com.raycoarana.codeinputview

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout

/**
 * Wraps a number-only EditText capped at four characters; each edit leaving exactly four calls
 * every added listener with the text; enabling and errors go to that field.
 */
class CodeInputView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val input = EditText(context)
    private val listeners = ArrayList<OnCodeCompleteListener>()

    val code: String
        get() = input.text.toString()

    init {
        input.inputType = InputType.TYPE_CLASS_NUMBER
        input.filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        input.gravity = Gravity.CENTER
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (s.length == CODE_LENGTH) listeners.forEach { it.onCompleted(s.toString()) }
            }
        })
        addView(input, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setEditable(editable: Boolean) {
        input.isEnabled = editable
    }

    fun addOnCompleteListener(listener: OnCodeCompleteListener) {
        listeners.add(listener)
    }

    fun setError(error: String?) {
        input.error = error
    }

    companion object {
        private const val CODE_LENGTH = 4
    }
}
