/*
 * Shows a list of search suggestions above a three-tab pager of sticker and pack lists. After
 * onCreateView inflates the binding, onViewCreated builds the pager and tabs, then subscribes to
 * an activity-scoped view model whose suggestion lists are drawn as rows. Tapping a row passes its
 * text and "topword" to the callback given through setOnSuggestClickListener. Tab labels are
 * restyled on every selection change, with a gradient only on the first tab. The binding exists
 * only between onCreateView and onDestroyView, and every getBinding call outside that window
 * throws.
 */
package search2

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.packs.PackListFragment
import app.stickerlist.StickerListFragment
import app.ui.binding.StyleSearchSuggestBinding
import com.google.android.material.tabs.TabLayout
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.pojo.SearchSuggest
import com.bratelio.sticker.widgets.PackPagerAdapter
import kotlinx.coroutines.launch
import base.BaseFragment
import analytics.Analytics
import search.SearchSuggestViewModel
import java.util.LinkedList
import logging.Logger

class StyleSearchSuggestFragment : Fragment() {
    private var binding: StyleSearchSuggestBinding? = null
    /**
     * Receives the tapped suggestion text and a source label; while null, taps are ignored.
     */
    private var onSuggestClick: ((String, String) -> Unit)? = null
    /**
     * Scoped to the activity's ViewModelStore, so the same instance is shared with the activity's
     * other users and outlives this fragment's view.
     */
    private val viewModelLazy = createViewModelLazy(
        SearchSuggestViewModel::class,
        { this.requireActivity().viewModelStore },
        { this.requireActivity().defaultViewModelProviderFactory },
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        Logger.log(TAG, "fragment lifecycle = onCreateView")
        this.binding = StyleSearchSuggestBinding.inflate(inflater, container, false)
        return this.binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference once the view is gone; later getBinding calls throw.
        this.binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pager is built before suggestions start arriving; both rely on the binding set in
        // onCreateView.
        this.initViews()
        this.initData()
    }

    private fun initViews() {
        this.setupViewPager()
    }

    private fun initData() {
        this.suggestViewModel.enabled = false
        this.viewLifecycleOwner.lifecycleScope.launch {
            // Tied to the view lifecycle, so collection stops below STARTED, resumes on return,
            // and ends with onDestroyView instead of touching a released binding.
            this@StyleSearchSuggestFragment.viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    this@StyleSearchSuggestFragment.suggestViewModel.suggestions.collect(this@StyleSearchSuggestFragment::showSuggestions)
                }
            }
        }
        // Called at once, while the collector only begins once the view reaches STARTED.
        this.suggestViewModel.loadSuggest()
    }

    private fun setupViewPager() {
        val fragments = LinkedList<BaseFragment>()
        fragments.add(StickerListFragment().apply {
            this.setTitle(this@StyleSearchSuggestFragment.getString(R.string.main_pack_online_anim))
            this.setCategory("animate")
            this.setMode(1)
            this.setAnimated(true)
            this.setPortal("portal_search_recommend")
        })
        fragments.add(StickerListFragment().apply {
            this.setTitle("Static")
            this.setCategory("daily_top")
            this.setMode(3)
            this.setPortal("portal_search_recommend")
        })
        fragments.add(PackListFragment().apply {
            this.setTitle("Pack")
            this.setCategory("daily_top")
            this.setPageIndex(107)
            this.setPortal("portal_search_recommend")
        })

        getBinding().viewPager.adapter = PackPagerAdapter(this.childFragmentManager, fragments)
        // With three pages the limit is 2, so all pages stay alive and switching tabs does not
        // recreate them.
        getBinding().viewPager.offscreenPageLimit = fragments.size - 1
        // Creates one tab per adapter page; configureTabs must follow because it reads tab 0.
        getBinding().tabLayout.setupWithViewPager(getBinding().viewPager)
        this.configureTabs()
    }

    private fun showSuggestions(suggests: List<SearchSuggest?>) {
        val container = getBinding().root.requireViewById<ViewGroup>(R.id.suggest_container)
        // Each emission replaces the previous rows rather than appending.
        container.removeAllViews()
        // The index counts null entries too, so nulls still use up flag slots: for [null, a, b, c]
        // only a and b get the top flag.
        suggests.forEachIndexed { index, suggest ->
            suggest
                ?.let { LayoutInflater.from(this.context).inflate(R.layout.search_style_suggest_item_view, null) }
                ?.apply {
                    this.findViewById<TextView>(R.id.text)!!.apply {
                        this.text = suggest.key
                        this.setOnClickListener(::onTopWordClicked)
                    }
                    // Only the first three suggestions carry the top flag
                    this.findViewById<ImageView>(R.id.top_flag)!!.visibility =
                        if (index < 3) View.VISIBLE else View.GONE
                }
                ?.let(container::addView)
        }
    }

    private fun onTopWordClicked(view: View) {
        // Anything that is not a TextView yields an empty string rather than failing.
        val text = (view as? TextView)?.text?.toString().orEmpty()
        this.onSuggestClick?.invoke(text, "topword")
    }

    private fun configureTabs() {
        // Selected tabs grow to 18sp and unselected shrink to 16sp in #CCCCCC.
        getBinding().tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val textView = getTabTextView(tab.view)
                textView.textSize = 18f

                textView.typeface = if (isFirstTab(tab)) {
                    applyTextGradient(textView)
                    ResourcesCompat.getFont(textView.context, R.font.opensans_extrabold)
                } else {
                    textView.setTextColor(Color.parseColor("#333333"))
                    ResourcesCompat.getFont(textView.context, R.font.opensans_semibold)
                }

                // Position 1 sends "Search_Tab_Static_Click"; positions past 2 send nothing.
                getTabKey(tab)?.let { key -> Analytics.sendEvent("Search_Tab_${key}_Click") }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val textView = getTabTextView(tab.view)
                textView.textSize = 16f

                textView.typeface = if (isFirstTab(tab)) {
                    // The shader has to be cleared, otherwise the gradient keeps painting over the
                    // grey text colour.
                    textView.paint.shader = null
                    ResourcesCompat.getFont(textView.context, R.font.opensans_extrabold)
                } else {
                    ResourcesCompat.getFont(textView.context, R.font.opensans_semibold)
                }

                textView.setTextColor(Color.parseColor("#CCCCCC"))
            }

            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })

        // The listener is added after the tabs exist and tab 0 is already selected, so the first
        // tab is styled directly here, with a different font from the one onTabSelected uses.
        val defaultTextView = getBinding().tabLayout.getTabAt(0)?.let { getTabTextView(it.view) }
        defaultTextView?.let {
            this.applyTextGradient(it)
            it.typeface = ResourcesCompat.getFont(it.context, R.font.opensans_b_bold)
        }
    }

    private fun getTabKey(tab: TabLayout.Tab): String? {
        return when (tab.position) {
            0 -> "Animate"
            1 -> "Static"
            2 -> "Pack"
            else -> null
        }
    }

    private fun applyTextGradient(textView: TextView) {
        // The gradient runs from the origin to the measured text width and the text size, and
        // CLAMP extends the end colours past that box.
        val width = textView.paint.measureText(textView.text.toString())
        val shader: Shader = LinearGradient(
            0F,
            0F,
            width,
            textView.textSize,
            intArrayOf(-45020, -22461),
            floatArrayOf(0F, 1F),
            Shader.TileMode.CLAMP
        )
        textView.paint.shader = shader
    }

    // TabView keeps its label in a private field, read it through reflection
    fun getTabTextView(tabView: TabLayout.TabView): TextView {
        val declaredField = TabLayout.TabView::class.java.getDeclaredField("textView")
        declaredField.isAccessible = true
        // The field is looked up again on every call, and the lookup throws if TabView has no
        // field by that name.
        return declaredField[tabView] as TextView
    }

    private fun isFirstTab(tab: TabLayout.Tab) = tab.position == 0
    /**
     * Throws a NullPointerException when called before onCreateView or after onDestroyView.
     */
    private fun getBinding() = this.binding!!
    private val suggestViewModel: SearchSuggestViewModel
        get() = this.viewModelLazy.value


    /**
     * Replaces any earlier callback, and passing null stops tap forwarding.
     */
    fun setOnSuggestClickListener(onSuggestClick: ((String, String) -> Unit)?) {
        this.onSuggestClick = onSuggestClick
    }

    companion object {
        private const val TAG = "StyleSearchSuggestFragment"
    }
}
