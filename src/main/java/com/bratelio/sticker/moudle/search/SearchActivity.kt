/*
 * Opens a search screen that hosts a SearchContainerFragment, passing an optional search word in
 * intent extras. Back presses go to that fragment first. Each creation logs an open event tagged
 * with the entry portal.
 */
package com.bratelio.sticker.moudle.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.wastickerkit.keyboard.R
import logging.Logger
import analytics.Analytics
import app.deeplink.BaseStickerActivity

class SearchActivity : BaseStickerActivity() {

    companion object {
        /**
         * Launch failures are caught and logged, so callers never get an exception from this
         * method.
         */
        fun start(context: Context, portal: String, hotword: String?) {
            try {
                val intent = Intent(context, SearchActivity::class.java)
                intent.putExtra("portal", portal)
                // The hotword is stored under two keys, but this class only reads "searchWord".
                hotword?.let {
                    intent.putExtra("hotword", hotword)
                    intent.putExtra("searchWord", it)
                }
                // A non-Activity context, such as an application context, has no task to start
                // into, so the intent needs NEW_TASK.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                ContextCompat.startActivity(context, intent, null)
            } catch (e: Exception) {
                Logger.e("SearchActivity", "start: ", e)
            }
        }
    }

    private var searchFragment: SearchContainerFragment? = null

    private fun showSearchFragment() {
        val searchWord = intent.getStringExtra("searchWord")
        searchFragment = searchFragment ?: SearchContainerFragment.newInstance(searchWord)
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.search_layout, searchFragment!!)
        ft.commit()
    }

    override fun onBackPressed() {
        // A null fragment or a false result both fall through to the default back behaviour.
        if (searchFragment?.handleBack() != true) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        showSearchFragment()
        // When no portal extra is present, the event records "MainMaker".
        Analytics.logEvent("Search_Open", mapOf("portal" to (intent.getStringExtra("portal")?: "MainMaker")))
    }

}
