/*
 * Shows a non-cancelable reward dialog with close and reward buttons, a login area, and an
 * expandable section. The close and reward listeners can be supplied before or after the view is
 * inflated, because each setter stores the listener and also applies it to the binding when one
 * exists. initView inflates the layout, applies any stored listeners, shows the login area only to
 * logged-out users when the reward isn't hidden, and wires the section's toggle animation.
 */
package dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import databinding.DialogLoginRewardBinding
import com.calrolin.usercenter.UserCenter
import com.wastickerkit.keyboard.R
import dialogs.BaseDialog
import anim.AnimHelper

class LoginRewardDialog(
    private val context: Context,
    private val hideReward: Boolean,
    private val loginPortal: String
) : BaseDialog(context, R.style.Base_DialogTheme) {

    private var binding: DialogLoginRewardBinding? = null
    private var onCloseClick: View.OnClickListener? = null
    private var onRewardClick: View.OnClickListener? = null

    init {
        // Back presses and outside taps cannot close the dialog, so it closes only through its own
        // buttons or dismiss().
        setCancelable(false)

        binding?.loginArea?.let {
            it.visibility = if (UserCenter.getInstance().isLoggedIn() || hideReward) View.GONE else View.VISIBLE
            it.setOnClickListener {
                if (context is FragmentActivity) {
                    dismiss()
                    UserCenter.showLoginDialog(context.supportFragmentManager, 0, loginPortal, null)
                }
            }
        }
    }

    override fun initView() {
        // The binding only exists from here on; listeners set before show() are applied now.
        binding = DialogLoginRewardBinding.inflate(LayoutInflater.from(getContext()), null, false)
        rootView = binding!!.root
        binding!!.btnClose.setOnClickListener(onCloseClick)
        binding!!.rewardView.setOnClickListener(onRewardClick)

        // The area is hidden when a user is already logged in or the caller asked to hide the
        // reward. A click closes this dialog before opening the login dialog. Only a
        // FragmentActivity context has the needed fragment manager, so with any other context the
        // click does nothing.
        binding!!.loginArea.let {
            it.visibility = if (UserCenter.getInstance().isLoggedIn() || hideReward) View.GONE else View.VISIBLE
            it.setOnClickListener {
                if (context is FragmentActivity) {
                    dismiss()
                    UserCenter.showLoginDialog(context.supportFragmentManager, 0, loginPortal, null)
                }
            }
        }

        binding!!.notGotoContainer.let {
            it.setOnClickListener {
                // The container's selected state is the only record of whether the section is
                // open; each click flips it and animates notGotoOpen to match.
                it.isSelected = !it.isSelected
                if (it.isSelected) {
                    AnimHelper.animateShow(binding!!.notGotoOpen, 1, 400, 0L, null)
                } else {
                    AnimHelper.animateHide(binding!!.notGotoOpen, 3, 400, 0L, null)
                }
            }
        }
    }

    /**
     * The listener is kept for initView to apply, and it is also set on the button right away if
     * the view already exists.
     */
    fun setCloseClickListener(onCloseClick: View.OnClickListener) {
        this.onCloseClick = onCloseClick
        binding?.btnClose?.setOnClickListener(onCloseClick)
    }

    fun setRewardClickListener(onRewardClick: View.OnClickListener) {
        this.onRewardClick = onRewardClick
        binding?.rewardView?.setOnClickListener(onRewardClick)
    }
}
