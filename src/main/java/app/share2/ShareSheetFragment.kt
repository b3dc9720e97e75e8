package app.share2

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.share5.CommonShareData
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.wastickerkit.keyboard.R
import share.ShareTarget
import share.target.DiscordTarget
import share.target.FacebookTarget
import share.target.InstagramTarget
import share.target.KakaoTarget
import share.target.LineTarget
import share.target.MessengerTarget
import share.target.SmsTarget
import share.target.TelegramTarget
import share.target.TwitterTarget
import share.target.WhatsAppTarget
import java.lang.ref.WeakReference

/**
 * Bottom sheet that shares the share link to the installed apps, in the order of the remote
 * ShareSheetOrderConfig, and offers the actions of the subclass. The layout holds the ad area
 * (ad_layout with adroot) that AdRenderObserver fills.
 */
open class ShareSheetFragment : BottomSheetDialogFragment() {

    private var eventTracker: EventTracker? = null
    private var shareLink: String? = null
    private var cancelAction: Runnable? = null

    fun setEventTracker(tracker: EventTracker?) {
        eventTracker = tracker
    }

    fun setShareLink(link: String?) {
        shareLink = link
    }

    /**
     * Run when the user closes the sheet (back or a tap outside) without picking anything.
     */
    fun setOnCancelListener(action: Runnable?) {
        cancelAction = action
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelAction?.run()
    }

    /**
     * Actions shown under the share targets.
     */
    protected open fun actionItems(): List<ActionItem> = emptyList()

    /**
     * Called with the key of a tapped action, before the sheet closes.
     */
    protected open fun onActionClick(key: String) {
    }

    /**
     * Called with the short name of the app shared to, before the sheet closes.
     */
    protected open fun onShareClick(key: String) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.share_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val targets = installedTargets()
        val shareList = ViewCompat.requireViewById<RecyclerView>(view, R.id.share_list)
        shareList.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        shareList.adapter = ShareAdapter(targets.map { ShareItem(it.shortName, it.iconRes, it.displayName) }) { item ->
            val target = targets.firstOrNull { it.shortName == item.key } ?: return@ShareAdapter
            eventTracker?.logEvent("ShareSheet", "Share", item.key)
            target.share(
                CommonShareData(
                    shareLink = shareLink,
                    defaultShareLink = shareLink,
                    activityRef = WeakReference(requireActivity())
                )
            )
            onShareClick(item.key)
            dismissAllowingStateLoss()
        }
        val actionList = ViewCompat.requireViewById<RecyclerView>(view, R.id.action_list)
        actionList.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        actionList.adapter = ActionAdapter(actionItems()) { item ->
            eventTracker?.logEvent("ShareSheet", "Action", item.key)
            onActionClick(item.key)
            dismissAllowingStateLoss()
        }
    }

    private fun installedTargets(): List<ShareTarget> {
        val all = listOf(
            WhatsAppTarget(), InstagramTarget(), FacebookTarget(), MessengerTarget(), TwitterTarget(),
            TelegramTarget(), DiscordTarget(), LineTarget(), KakaoTarget(), SmsTarget()
        )
        return ShareSheetOrderLoader.loadShareSheetOrderConfig().keys
            .mapNotNull { key -> all.firstOrNull { it.shortName == key } }
            .filter { it.isEnabled }
    }
}
