/*
 * Shows one cell per enabled share target in a fixed order and shares to the tapped target. The
 * share data comes from the listener when one is set and it returns non-null, otherwise from the
 * data given to setShareData. With neither, a tap does nothing. Each tap that shares is logged
 * with the target's short name and the tag as portal.
 */
package preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.Analytics
import app.share5.CommonShareData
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

/**
 * The row of installed apps a sticker can be sent to. A click asks the listener for the share data
 * (it may complete it first) and shares it to that app.
 */
class PreviewAdapter : RecyclerView.Adapter<PreviewAdapter.TargetViewHolder>() {

    /**
     * The list is filtered once at construction, so isEnabled is not checked again while the
     * adapter lives, and positions index this filtered list.
     */
    private val targets: List<ShareTarget> = listOf(
        WhatsAppTarget(), TelegramTarget(), MessengerTarget(), FacebookTarget(), InstagramTarget(),
        DiscordTarget(), LineTarget(), KakaoTarget(), TwitterTarget(), SmsTarget()
    ).filter { it.isEnabled }

    private var tag: String? = null
    /**
     * The listener is invoked on every tap, ahead of the stored data, so it can supply fresh data
     * each time.
     */
    private var listener: (() -> CommonShareData?)? = null
    private var data: CommonShareData? = null

    val shareData: CommonShareData?
        get() = data

    fun setTag(tag: String?) {
        this.tag = tag
    }

    fun setListener(listener: () -> CommonShareData?) {
        this.listener = listener
    }

    fun setShareData(shareData: CommonShareData) {
        data = shareData
    }

    class TargetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.requireViewById(R.id.icon)
        val title: TextView = view.requireViewById(R.id.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TargetViewHolder {
        return TargetViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.share_item, parent, false))
    }

    override fun getItemCount(): Int = targets.size

    override fun onBindViewHolder(holder: TargetViewHolder, position: Int) {
        val target = targets[position]
        holder.icon.setImageResource(target.iconRes)
        holder.title.text = target.displayName
        holder.itemView.setOnClickListener {
            // For example, if the listener returns null and setShareData was never called, the tap
            // returns before any logging or sharing.
            val shareData = listener?.invoke() ?: data ?: return@setOnClickListener
            // A null tag is logged as an empty portal.
            Analytics.logEvent("Send_Target_Click", mapOf("target" to target.shortName, "portal" to (tag ?: "")))
            target.share(shareData)
        }
    }
}
