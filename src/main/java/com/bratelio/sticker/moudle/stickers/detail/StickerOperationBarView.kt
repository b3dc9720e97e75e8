/*
 * Inflates a bar with four buttons and routes each click to an optional callback that the caller
 * assigns after construction; a null callback makes that click do nothing. Callbacks are read at
 * click time, so they can be set or replaced at any point. Two setters switch the activated state
 * of the collection and favor icons, which lets their drawables show the current state.
 */
package com.bratelio.sticker.moudle.stickers.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.ui.binding.StickerOperationBarBinding

/**
 * Only the two-argument constructor exists and attrs is non-null, so the view is meant to be
 * created from a layout rather than in code.
 */
class StickerOperationBarView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    lateinit var binding: StickerOperationBarBinding
    var onCollectionTap: (() -> Unit)? = null
    var onFavorTap: (() -> Unit)? = null
    var onDownloadTap: (() -> Unit)? = null
    var onEditTap: (() -> Unit)? = null

    init {
        initViews(attrs,0)
    }

    /**
     * view 初始化函数
     */
    private fun initViews(attrs: AttributeSet, defStyleAttr: Int) {
        // Attaches the inflated layout to this FrameLayout and assigns binding during init, so the
        // activation setters can be called right after construction.
        binding = StickerOperationBarBinding.inflate(LayoutInflater.from(context), this, true)
        binding.run {
            collectionButton.setOnClickListener { onCollectionClicked(this@StickerOperationBarView, it) }
            favorButton.setOnClickListener { onFavorClicked(this@StickerOperationBarView, it) }
            normalDownloadButton.setOnClickListener { onDownloadClicked(this@StickerOperationBarView, it) }
            editButton.setOnClickListener { onEditClicked(this@StickerOperationBarView, it) }
        }
    }

    private fun onCollectionClicked(view: StickerOperationBarView, v: View) {
        onCollectionTap?.let{
            it()
        }
    }

    private fun onFavorClicked(view: StickerOperationBarView, v: View) {
        onFavorTap?.let{
            it()
        }
    }

    private fun onDownloadClicked(view: StickerOperationBarView, v: View) {
        onDownloadTap?.let{
            it()
        }
    }

    private fun onEditClicked(view: StickerOperationBarView, v: View) {
        onEditTap?.let{
            it()
        }
    }

    /**
     * Despite the "like" name, this toggles the collection icon, the one next to the collection
     * button.
     */
    fun setLikeActivated(act: Boolean) {
        this.binding.collectionIcon.isActivated = act
    }

    /**
     * Despite the "save" name, this toggles the favor icon.
     */
    fun setSaveActivated(act: Boolean) {
        this.binding.favorIcon.isActivated = act
    }
}
