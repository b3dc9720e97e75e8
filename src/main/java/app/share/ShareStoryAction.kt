/*
 * A single enum constant reporting its minimum version number and a share-story action string
 * through the implemented interface.
 */
package app.share

import com.facebook.internal.h_2

enum class ShareStoryAction(private val minVersion: Int) : h_2 {
    SHARE_STORY_ASSET(20170417);
    override fun e(): Int {
        return minVersion
    }

    override fun f(): String {
        return "com.facebook.platform.action.request.SHARE_STORY"
    }
}
