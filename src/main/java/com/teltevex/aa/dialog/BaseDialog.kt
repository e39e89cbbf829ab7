/*
 * The content comes from DialogBaseBinding, and the setters only write texts and attach click
 * actions. A button click runs its action and nothing else, so the action decides whether the
 * dialog closes.
 */
package com.teltevex.aa.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import com.teltevex.aa.databinding.DialogBaseBinding

/** A dialog with a title, a description and two buttons. */
class BaseDialog(activity: Activity) : Dialog(activity) {

    private val binding = DialogBaseBinding.inflate(LayoutInflater.from(activity))

    init {
        setContentView(binding.root)
    }

    /**
     * Writes the layout's own title view and does not call super, so the window title stays unset.
     */
    override fun setTitle(title: CharSequence?) {
        binding.title.text = title
    }

    fun setDescription(text: String) {
        binding.description.text = text
    }

    fun setPositiveButton(text: String, action: () -> Unit) {
        binding.buttonPositive.text = text
        binding.buttonPositive.setOnClickListener { action() }
    }

    fun setNegativeButton(text: String, action: () -> Unit) {
        binding.buttonNegative.text = text
        binding.buttonNegative.setOnClickListener { action() }
    }
}
