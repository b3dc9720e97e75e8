/*
 * Adds a sticker to a first collection and, on success, shows a small panel in a host layout that
 * fades in, stays for three seconds and fades out. show() runs the binding, sets the lateinit
 * fields only when it succeeds, inflates the panel invisible and posts notifyResult, which
 * animates the panel in and reports the added bookmarks. The panel's change button hands the same
 * callback to CollectionSelectDialog and hides the panel.
 */
package bookmark

import analytics.Analytics
import anim.AnimHelper
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import app.collection.Bookmark
import app.collection.CollectionManager
import app.collection.Sticker2
import app.sticker.ViewUtils
import com.calrolin.collection.R
import db.AppContext
import databinding.DialogBookmarkPanelBinding

class BookmarkPanel {
    private lateinit var mBinding: DialogBookmarkPanelBinding
    private lateinit var mParent: FrameLayout
    private var hidden = true
    private lateinit var mBookmarkName: String
    private lateinit var mOnlineSticker: Sticker2
    private var onResult: ((Boolean, List<Bookmark>)->Unit)? = null
    private lateinit var mManager: FragmentManager

    private fun hidePanel() {
        try {
            // hidden turns true only when the exit animation ends, so a second call during the
            // fade-out still gets past this check.
            if (hidden) {
                return
            }
            // Any ObjectAnimator kept in the root view's tag is ended first so the exit animation
            // does not run alongside it.
            val animator = mBinding.getRoot().getTag() as? ObjectAnimator
            animator?.end()
        } catch (_: Throwable) {
        }

        AnimHelper.animateOut(mBinding.getRoot(), 3, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                hidden = true
            }
        })

        AnimHelper.cancelAnimation(mBinding.getRoot(), null)
    }

    private fun showPanel() {
        try {
            val animator = mBinding.getRoot().getTag() as? ObjectAnimator
            animator?.end()
        } catch (_: Throwable) {
        }

        AnimHelper.animateIn(mBinding.getRoot(), 1, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                hidden = false

                // hide again automatically after three seconds
                mParent.postDelayed({
                    hidePanel()
                }, 3000)
            }
        })
    }

    private fun onChangeClick(maxCount: Int, view: View) {
        // Returns when ViewUtils.isRepeatClick reports the tap.
        if (ViewUtils.isRepeatClick(view)) {
            return
        }
        Analytics.logEvent("Bookmark_Change_Click")

        val dialog = CollectionSelectDialog()
        dialog.setSticker(mOnlineSticker)
        dialog.setPreselect(false)
        dialog.setMaxCount(maxCount)
        dialog.addBookmarkNames(listOf(mBookmarkName))
        // The caller's callback is passed on unchanged, so the dialog's result reaches the caller
        // directly and notifyResult does not run again.
        dialog.showDialog(mManager, this.onResult)

        hidePanel()
    }

    private fun notifyResult(current: List<Bookmark>) {
        showPanel()
        if (this.onResult != null) {
            // The flag is true whenever the list is non-empty; show() calls this only after a
            // non-empty bind, so it passes true there.
            this.onResult!!.invoke(!current.isEmpty(), current)
        }
    }

    private fun setupChangeClick(maxCount: Int) {
        mBinding.btnChange.setOnClickListener { view: View ->
            onChangeClick(
                maxCount,
                view
            )
        }
    }

    fun show(
        fm: FragmentManager,
        blockLayout: FrameLayout,
        online: Sticker2,
        firstCollection: String,
        maxCount: Int,
        callback: ((result: Boolean, addList: List<Bookmark>)->Unit)?
    ) {
        // For example, firstCollection "Favorites" is bound with preselect true; an empty result
        // means nothing was added, so the failure toast shows, the callback gets (false, empty
        // list) and no field or view is touched.
        val current = CollectionManager.bindStickerToCollections(online, true, listOf(firstCollection))
        if (current.isEmpty()) {
            Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.bookmark_add_failed), Toast.LENGTH_SHORT).show()

            if (callback != null) {
                callback(!current.isEmpty(), current)
            }

            return
        }

        mManager = fm
        mParent = blockLayout
        mOnlineSticker = online
        onResult = callback

        // Inflated without attaching, then added by hand after the parent's old children are
        // cleared, so the host holds only this panel.
        mBinding = DialogBookmarkPanelBinding.inflate(
            LayoutInflater.from(mParent.getContext()),
            mParent,
            false
        )

        mParent.removeAllViews()
        mParent.addView(mBinding.getRoot())

        mBinding.getRoot().visibility = View.INVISIBLE

        mBookmarkName = firstCollection

        setupChangeClick(maxCount)

        // Posted so the entrance animation and the callback run on a later pass of the main
        // thread, after the new view has been added.
        mParent.post { notifyResult(current) }
    }
}
