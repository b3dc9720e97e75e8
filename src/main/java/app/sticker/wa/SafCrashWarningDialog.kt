package app.sticker.wa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.ui.binding.WaStickerWarningBinding

/**
 * Tells the user that the system folder picker could not be opened, so WhatsApp sticker folder
 * access cannot be granted on this device.
 */
class SafCrashWarningDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = WaStickerWarningBinding.inflate(inflater, container, false)
        binding.message.text = "The system folder picker could not be opened on this device, so the WhatsApp sticker folder cannot be shown."
        binding.closeButton.setOnClickListener { dismissAllowingStateLoss() }
        return binding.root
    }
}
