package feedback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.config.ConfigLoader
import com.wastickerkit.keyboard.R

/**
 * Sends the user's feedback as a mail to the feedback address of the remote config
 * (feedback_email), through the mail app the user picks.
 */
object FeedbackSender {

    @JvmStatic
    fun sendFeedback(activity: Activity, content: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(ConfigLoader.getInstance().feedbackEmail))
            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " Feedback")
            .putExtra(Intent.EXTRA_TEXT, content)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
