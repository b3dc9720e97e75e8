package maintabs

import app.packs.MixPackFragment
import app.sticker.mix.StyleStickerMixFragment
import base.BaseFragment
import com.bratelio.sticker.moudle.main.style.StyleMainRecommend
import com.wastickerkit.keyboard.R
import db.AppContext

/**
 * The built-in tabs of the style home, in order: "for_you" (packs: new, daily top, trending) and
 * "sticker" (stickers: new, DIY, HD). Their names are the keys StyleMainRecommend and tab links
 * select them by (the page id, which BaseFragment.getName() returns).
 */
object DefaultTabFragments {
    fun create(): List<BaseFragment> {
        val context = AppContext.getContext()

        val forYou = MixPackFragment()
        forYou.title = context.getString(R.string.main_sticker_mix)
        forYou.pageId = "for_you"

        val sticker = StyleStickerMixFragment()
        sticker.title = context.getString(R.string.main_stickers)
        sticker.pageId = "sticker"
        sticker.setConfig(StyleMainRecommend.getConfig())

        return listOf(forYou, sticker)
    }
}
