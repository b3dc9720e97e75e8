/*
 * Shows one sticker pack tab as an icon image with a small point marker, both inflated from one
 * layout into this frame. Icons load through Glide from either a drawable resource or a local
 * file, and the marker can be toggled for each pack.
 */
package com.android.inputmethod.keyboard.sticker

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import app.sticker2.StickerPack2
import app.sticker2.isPredefinedPack

import com.android.inputmethod.latin.R
import com.bumptech.glide.Glide

import java.io.File

class IconTabView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val iconView: ImageView
    val pointView: ImageView

    init {
        // Inflating with this view as root attaches the layout's children to the frame;
        // requireViewById throws if either id is absent.
        val root = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.x, this)
        iconView = root.requireViewById(R.id.Y0)
        pointView = root.requireViewById(R.id.Z0)
    }

    fun showPackPoint(pack: StickerPack2, visible: Boolean) {
        val isPreset = pack.isPredefinedPack()
        Log.d("StickerViewHelper", "isPreset = $isPreset packName = ${pack.name} visible = $visible")
        // Predefined packs keep whatever point visibility they already have; only other packs
        // follow the visible flag.
        if (!isPreset) {
            pointView.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun setImageRes(resId: Int) {
        Glide.with(context)
            .load(resId)
            .into(iconView)
    }

    fun setImageUrl(imgFile: File) {
        Glide.with(context)
            .load(imgFile)
            .into(iconView)
    }
}
