/*
 * Shows a small non-modal hint bubble near the bottom of the screen that asks the user to tap to
 * allow the media connection, then dismisses itself. While the activity is alive, AppContext holds
 * a "saf_hint" flag; onDestroy removes the flag and posts event code 900 on EventBus. A
 * ValueAnimator bobs the window up and down for 2.5 seconds and finishes the activity when it
 * ends. The close icon also finishes it early, and so does a code 900 event received through
 * mixinRxBus.
 */
package com.bratelio.sticker.moudle.stickers.wa

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.sticker.ViewUtils
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.utils.extensions.mixinRxBus
import db.AppContext
import events.EventBus
import events.EventMessage
import theme.ComposeScaffold
import logging.Logger

class SAFHintActivity : AppCompatActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Touches outside this small window go to the windows behind it, so the screen underneath
        // stays usable while the hint is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        // The flag is set before any UI exists and is cleared only in onDestroy, so it covers the
        // whole life of the activity.
        AppContext.put("saf_hint", true)
        super.onCreate(savedInstanceState)
        window.setGravity(Gravity.BOTTOM)
        // With bottom gravity, y is measured up from the bottom edge, so this lifts the bubble 160
        // px; updateWindowPosition animates from the same base.
        window.attributes.y = 160
        setContent {
            ComposeScaffold {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Box stacks its children, so this 58dp image stretched to fill its bounds is
                    // the bubble background, and the Row below is drawn over it.
                    Image(
                        painter = painterResource(id = R.drawable.bubble_saf_hint),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(58.dp),
                        contentDescription = null,
                        contentScale = ContentScale.FillBounds,
                    )
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // weight(1F) lets the text take all the width the close icon leaves, which
                        // pins the icon to the end.
                        Text(
                            text = "Click to allow connection in media",
                            modifier = Modifier
                                .weight(1F)
                                .wrapContentHeight()
                                .padding(start = 10.dp, top = 10.dp),
                            color = Color.White,
                            fontSize = 16.sp,
                        )
                        Image(
                            painterResource(id = R.drawable.activity_close),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(12.dp)
                                .clickable {
                                    finish()
                                }
                        )
                    }
                }
            }
        }
        startCloseAnimation()
        mixinRxBus {
            // Finishes only while the activity is still alive, so a late event does not finish it
            // a second time.
            if (it.code == 900 && !ViewUtils.isActivityDead(this)) {
                finish()
            }
        }
    }

    private fun startCloseAnimation() {
        val valateAnimator =
            ValueAnimator.ofFloat(0f, 1f, 0f, 1f, 0f)
        val scaleAnimatorListener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Ending the animation closes the hint, so it goes away on its own about 2.5
                // seconds after it opens.
                finish()
            }
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
        }
        valateAnimator.addUpdateListener {
            updateWindowPosition(this, it)
        }
        valateAnimator.duration = 2500
        valateAnimator.addListener(scaleAnimatorListener)
        valateAnimator.start()
    }

    private fun updateWindowPosition(
        context: Activity, animation: ValueAnimator
    ) {
        // Updates can keep coming after the close icon has finished the activity; skipping them
        // avoids touching a dead window.
        if (ViewUtils.isActivityDead(context)) return
        val animatedValue: Float = animation.animatedValue as Float
        val window = context.window
        val attributes = context.window.attributes
        // The window moves between 160 and 220 px; for example, an animated value of 0.5 gives 160
        // + 30 = 190.
        attributes.y = 160 + (60 * animatedValue).toInt()
        // The modified attributes must be assigned back to the window so that the new position is
        // applied.
        window.attributes = attributes
    }

    override fun onBackPressed() {
        Logger.i("SAFHintActivity", "onBackPressed: ")
        super.onBackPressed()
    }

    override fun onDestroy() {
        AppContext.remove("saf_hint")
        // Posted on every teardown, whether the animation ended, the close icon was tapped or back
        // was pressed, so listeners learn that the hint has closed.
        EventBus.getDefault().post(EventMessage(900, "media_permission"))
        super.onDestroy()
    }
}
