/*
 * Lets the user type feedback and send it. onCreate inflates the binding before initViews wires it
 * up. A text watcher enables submit, caps the text at maxLength and refreshes the counter.
 * Submitting passes the text to FeedbackSender and sets shouldFinish, so the next onStop closes
 * the screen.
 */
package com.bratelio.sticker.moudle.feedback

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.View
import base.BaseActivity
import feedback.FeedbackSender
import app.sticker.KeyboardUtils
import viewbinding.FeedbackEditBinding

class FeedbackEditActivity : BaseActivity() {
    private lateinit var binding: FeedbackEditBinding

    private val maxLength = 600
    /**
     * Stays false until submit, so leaving the screen before submitting does not finish it.
     */
    private var shouldFinish = false

    private fun initViews() {
        binding.titleBar.setTitleText("Feedback")
        binding.btnSubmit.isEnabled = false
        binding.editContent.postDelayed({
            showKeyboard()
        }, 100)
        binding.editContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val editable = binding.editContent.getText()
                val s = editable.toString()
                val slen = s.length

                // Needs five or more characters: 'hello' enables submit, 'help' does not.
                binding.btnSubmit.isEnabled = slen > 4
                // Truncate to maxLength and keep the cursor inside the new text
                if (slen > maxLength) {

                    // setText moves the cursor, so the old selection end is saved and clamped:
                    // pasting up to 650 characters with the cursor at 640 puts it back at 600.
                    var selEndIndex: Int = Selection.getSelectionEnd(editable)
                    val newS = s.substring(0, maxLength)
                    // This setText re-enters the watcher, but the 600-character text is no longer
                    // over the cap, so the nested pass only updates the button and counter.
                    binding.editContent.setText(newS)
                    val newEditable = binding.editContent.text
                    if (selEndIndex > newS.length) {
                        selEndIndex = newEditable?.length ?: 0
                    }
                    Selection.setSelection(newEditable, selEndIndex)
                }
                binding.tvCount.text = "${binding.editContent.text?.length ?: 0}/$maxLength"
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        binding.btnSubmit.setOnClickListener {
            submitFeedback(it)
        }
    }

    private fun showKeyboard() {
        KeyboardUtils.showSoftInput(this, binding.editContent)
    }

    private fun submitFeedback(view: View?) {
        shouldFinish = true
        FeedbackSender.sendFeedback(this, binding.editContent.text?.toString() ?: "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeedbackEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
    }

    override fun onStop() {
        super.onStop()
        if (shouldFinish) {
            finish()
        }
    }

    companion object

}
