/*
 * A spinner that shows one summary row and, when tapped, opens a multi-choice dialog over a list
 * of BaseModel items. setItems must run before performClick, setSelectedItems or selectedItems,
 * because those calls use items and selection with !!. selection is a BooleanArray that matches
 * items by index. onClick updates it and then replaces the single adapter row with the checked
 * names or the placeholder. The adapter is fixed in the constructors, and setAdapter throws.
 */
package com.allenex.agrimisr.utils

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.SpinnerAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.BaseModel

class MultiSelectionSpinner : AppCompatSpinner, DialogInterface.OnMultiChoiceClickListener {

    /**
     * Item i matches selection[i] and row i of the dialog.
     */
    private var items: ArrayList<BaseModel>? = null
    // Renamed getter so it does not clash with Spinner.getAdapter()
    @get:JvmName("getAdapter_2")
    lateinit var adapter: ArrayAdapter<String>
    /**
     * The dialog gets this array itself, so it opens with these checks already shown.
     */
    private var selection: BooleanArray? = null
    private var placeholder: String? = null
    lateinit var mContext: Context

    constructor(context: Context) : super(context) {
        mContext = context
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item)
        // This calls super because this class's setAdapter override throws.
        super.setAdapter(adapter)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item)
        super.setAdapter(adapter)
    }

    override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {

        // selection stays null until setItems has been called.
        if (selection == null || which >= selection!!.size) {
            throw IllegalArgumentException("Argument 'which' is out of bounds.")
        }

        selection!![which] = isChecked

        // The adapter always holds exactly one row, so the spinner shows only the summary text.
        adapter.clear()
        adapter.add(buildSelectedItemString())
    }

    override fun performClick(): Boolean {
        // The result of super.performClick is discarded, and true is always returned.
        super.performClick()

        val builder: AlertDialog.Builder = AlertDialog.Builder(context)

        // The labels are built in the same order as items, so the dialog's which index points
        // straight into selection.
        var placeholders = Array<CharSequence>(items!!.size) {""}
        for(i in placeholders.indices)
        {
            placeholders[i] = items!!.get(i).name
        }

        builder.setMultiChoiceItems(placeholders, selection, this)

        // Done only closes the dialog, because each tap is already stored by onClick.
        builder.setPositiveButton(mContext.getString(R.string.done)) {
                _, _ -> }

        builder.show()

        return true
    }

    override fun setAdapter(adapter: SpinnerAdapter) {
        throw RuntimeException("setAdapter is not supported by MultiSelectSpinner.")
    }

    fun setItems(items: ArrayList<BaseModel>?, placeholder:String?) {
        this.items = items
        this.placeholder = placeholder
        // A new array starts with every entry false; for example, three items give
        // [false,false,false], and the row shows the placeholder.
        selection = BooleanArray(this.items!!.size)

        adapter.clear()
        adapter.add(placeholder)

        selection!!.fill(false);
    }

    fun setSelectedItems(selection: ArrayList<BaseModel>) {
        for(i in this.selection!!.indices)
        {
            this.selection!![i] = false
        }

        // Items are matched by id, not by reference. Ids missing from items are ignored, and if an
        // id appears more than once in items, every row with it is checked.
        selection.forEach(){item ->
            for(i in 0 until this.items!!.size)
            {
                if(this.items!!.get(i).id == item.id)
                    this.selection!![i] = true
            }
        }

        // If no id matches, the row shows the placeholder again.
        adapter.clear()
        adapter.add(buildSelectedItemString())
    }

    private fun buildSelectedItemString(): String {
        var foundOne = false

        val sb = StringBuilder()

        // Checked names are joined in item order; for items A, B, C with [true,false,true], the
        // result is A and C with the separator between them.
        for (i in 0 until this.items!!.size) {
            if (this.selection!![i]) {
                if (foundOne) {
                    sb.append("، ")
                }

                foundOne = true;
                sb.append(items!!.get(i).name)
            }
        }

        // If nothing is checked, the placeholder is shown, or an empty string when the placeholder
        // is null.
        return if (foundOne) sb.toString() else placeholder ?: ""
    }

    /**
     * This builds a new list of the checked items' ids each time it is read, ordered by item
     * position, not by the order they were checked.
     */
    val selectedItems: List<Int> get() {
        var mutableList = ArrayList<Int>()

        for (i in 0 until this.items!!.size) {
            if(selection!![i])
                mutableList.add(items!!.get(i).id)
        }

        return mutableList

    }

}
