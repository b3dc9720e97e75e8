/*
 * Hosts search results in a tab pager whose only page is a SearchStickerFragment for the keyword
 * passed to newInstance. onCreate reads the keyword from the arguments. onViewCreated builds the
 * page list and connects the ViewPager to its adapter and tab strip. The view binding exists only
 * between onCreateView and onDestroyView.
 */
package com.bratelio.sticker.moudle.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseFragment
import com.bratelio.sticker.widgets.PackPagerAdapter
import app.ui.binding.FragmentSearchTabsBinding
import app.sticker.list.StickerItemBase

class SearchTabsFragment : StickerItemBase() {

    companion object {
        fun newInstance(keyword: String): SearchTabsFragment {
            val fragment = SearchTabsFragment()
            val bundle = Bundle()
            bundle.putString("keyword", keyword)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var keyword: String? = null

    private var binding: FragmentSearchTabsBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            keyword = it.getString("keyword")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentSearchTabsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabs()
    }

    private fun setupTabs() {
        val fragments = mutableListOf<BaseFragment>()
        // keyword!! requires the fragment to be created through newInstance. The child page gets
        // anim false and "Static" as both page tag and page source.
        val stickerFragment = SearchStickerFragment.newInstance(keyword!!, false).also { f ->
            f.pageTag = "Static"
            f.pageSource = "Static"
        }
        fragments.add(stickerFragment)
        val viewPager = binding?.viewPager
        val tabLayout = binding?.tabLayout
        viewPager?.let { pager ->
            pager.adapter = PackPagerAdapter(childFragmentManager, fragments)
            tabLayout?.setupWithViewPager(pager)
        }
    }

    /**
     * Selection changes are not acted on here.
     */
    override fun setSelected(selected: Boolean) {
    }
}
