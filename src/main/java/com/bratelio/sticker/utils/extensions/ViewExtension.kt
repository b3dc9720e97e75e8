/*
 * Helpers for views and tabs: background setters that fall back to the theme's
 * selectableItemBackground, a tab text styler that wraps the whole label in a StyleSpan,
 * visibility toggles, and thin forwards to DpUtils and ViewUtils for dp conversion and
 * repeat-click checks.
 */
package com.bratelio.sticker.utils.extensions

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.calrolin.common.utils.DpUtils
import app.sticker.ViewUtils

inline fun View.setBackgroundResOrDefault(resId: Int? = null) {
    if (resId != null) {
        setBackgroundDrawable(resources.getDrawable(resId))
    } else {
        // The theme attribute is resolved with resolveRefs true, so typedValue.resourceId holds
        // the actual drawable id that setBackgroundResource needs.
        val typedValue = TypedValue()
        this.context.theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            typedValue,
            true
        )
        setBackgroundResource(typedValue.resourceId)
    }
}

fun TabLayout.Tab?.setTabTextStyle(style: Int) {
    // Null tabs and blank labels are left untouched; style is a Typeface style constant such as
    // Typeface.BOLD.
    if (this == null || this.text.isNullOrBlank()) return
    val text = this.text.toString()
    val ssb = SpannableString(text)
    // The span covers the whole label, from 0 to its length.
    ssb.setSpan(
        StyleSpan(style),
        0, text.length,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    this.text = ssb
}

inline fun Float.dpToPx(): Int {
    return DpUtils.dpToPx(this)
}

inline fun View.setGoneIf(isGone: Boolean) {
    // Passing false always forces VISIBLE, which also shows a view that was previously INVISIBLE;
    // setInvisibleIf below works the same way.
    visibility = if (isGone) {
        View.GONE
    } else {
        View.VISIBLE
    }
}

inline fun View.setInvisibleIf(isInvisible: Boolean) {
    visibility = if (isInvisible) {
        View.INVISIBLE
    } else {
        View.VISIBLE
    }
}

inline fun View.isRepeatClick(): Boolean {
    return ViewUtils.isRepeatClick(this)
}

/**
 * Puts back the theme's default clickable background (selectableItemBackground).
 */
fun View.resetBackground() {
    setBackgroundResOrDefault()
}
