/*
 * Runs a search screen with three states, held in curFragment: suggestions behind a fake search
 * bar, an input panel behind the real search bar, and a results fragment, all swapped in
 * R.id.container through child-fragment transactions. Taps in the input or suggest panels, the
 * editor action and the back button move between these states through startSearch, backToInput and
 * cancelSearch. Keyboard-hide events are also watched: unless hideReason shows the fragment hid
 * the keyboard itself, a hide 300 ms later clicks the back button while the host StyleActivity is
 * at position 1. setupFragments must run before any transition, since the transitions dereference
 * suggestFragment and inputCombineFragment.
 */
package search2

import analytics.Analytics
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import base.BaseFragment
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.moudle.main.StyleActivity
import com.bratelio.sticker.moudle.search.SearchCombineFragment
import com.bratelio.sticker.widgets.SimpleTextWatcher
import app.ui.binding.StyleSearchBinding
import keyboard.KeyboardVisibilityListener
import logging.Logger
import app.sticker.KeyboardUtils

class StyleSearchContainerFragment : BaseFragment() {

    enum class FragmentType {
        COMBINE_FRAGMENT, INPUT_FRAGMENT, SUGGEST_FRAGMENT
    }

    /**
     * Records why the keyboard was last hidden, so that the delayed check can ignore hides caused
     * by starting or cancelling a search.
     */
    enum class HideReason {
        NONE, START_SEARCH, CANCEL, BACK
    }

    private var _binding: StyleSearchBinding? = null
    /**
     * Throws if used between onDestroyView and the next onCreateView, since _binding is null then.
     */
    private val binding get() = _binding!!
    private var keyboardOpened = false
    /**
     * Tri-state that onResume advances: null before the first resume, true after it, and false
     * from the second resume on.
     */
    private var previousKeyboardState: Boolean? = null
    private var hideReason = HideReason.NONE
    private var suggestFragment: StyleSearchSuggestFragment? = null
    private var searchFragment: SearchCombineFragment? = null
    private lateinit var inputCombineFragment: SearchInputCombineFragment

    companion object {
        /**
         * Lives in the companion, so its value is shared by every instance of this class and
         * outlives any single one.
         */
        var curFragment = FragmentType.INPUT_FRAGMENT
            set(value) {
                field = value
                Logger.d("StyleSearchContainerFragment", "curFragment =$curFragment")
            }
    }


    /**
     * Trace: first onResume null to true, second true to false, later calls leave false unchanged.
     */
    private fun toggleKeyboardFlag() {
        if (previousKeyboardState == null) {
            previousKeyboardState = true
        } else {
            if (previousKeyboardState == true) {
                previousKeyboardState = false
            }
        }
    }

    /**
     * Outside a StyleActivity, keyboardOpened keeps its previous value; a failure reading the
     * position counts as not opened.
     */
    private fun updateStyleMode() {
        if (activity !is StyleActivity) return
        keyboardOpened = try {
            (activity as StyleActivity).currentPosition == 1
        } catch (e: Exception) {
            Logger.e("StyleSearchContainerFragment", e)
            false
        }
    }


    /**
     * Both tap listeners fill the search box, drop focus, hide the keyboard and search with the
     * panel's source as portal; the screen starts in the input state.
     */
    private fun setupFragments() {
        inputCombineFragment = SearchInputCombineFragment()
        inputCombineFragment.apply combine@{
            listener = { searchText, from ->
                binding.searchEdit.apply {
                    setText(searchText)
                    this.clearFocus()
                    KeyboardUtils.hideKeyboard(this@combine.activity, listOf(this))
                }
                startSearch(searchText, portal = from)
            }
        }

        suggestFragment = StyleSearchSuggestFragment()
        suggestFragment?.apply suggest@{
            setOnSuggestClickListener { item, from ->
                binding.fakeSearchBar.visibility = View.GONE
                binding.searchBar.visibility = View.VISIBLE
                binding.searchEdit.apply {
                    setText(item)
                    this.clearFocus()
                    KeyboardUtils.hideKeyboard(this@suggest.activity, listOf(this))
                }
                startSearch(item, portal = from)
            }
        }
        childFragmentManager.beginTransaction().apply {
            replace(R.id.container, inputCombineFragment)
            curFragment = FragmentType.INPUT_FRAGMENT
            commit()
        }

        binding.searchEdit.apply {
            setOnEditorActionListener { v, actionId, event ->
                onEditorAction(v, actionId, event)
            }
            // The clear button is shown only while the box holds non-blank text.
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    val query = binding.searchEdit.text
                    if (query.isNullOrBlank()) {
                        binding.clearButton.visibility = View.INVISIBLE
                    } else {
                        binding.clearButton.visibility = View.VISIBLE
                    }
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
        }
        binding.clearButton.setOnClickListener { clearSearchText(it) }
        binding.fakeSearchBar.setOnClickListener { onFakeSearchBarClick(binding.fakeSearchBar, it) }
        binding.backButton.setOnClickListener { onClearClick(it) }
    }

    /**
     * Commits its own separate transaction, and does nothing for a null fragment or one not yet
     * added.
     */
    private fun hideFragment(fragment: Fragment?) {
        if (isFragmentAdded(fragment)) {
            childFragmentManager.beginTransaction().apply {
                fragment?.let { this.hide(it) }
                commit()
            }
        }
    }

    private fun setHideReason(reason: HideReason) {
        hideReason = reason
        Logger.d("StyleSearchContainerFragment", "hideKeyboardReason changed = $reason")
    }

    /**
     * Returns false for null or blank input, so the editor action is left unconsumed; hideReason
     * is set before hiding the keyboard so the delayed check ignores that hide.
     */
    private fun startSearch(searchKey: String?, portal: String?): Boolean {
        if (searchKey.isNullOrBlank()) {
            return false
        }
        setHideReason(HideReason.START_SEARCH)
        Analytics.trackEventWithParams("Search_Input_Action", mapOf("portal" to (portal ?: "unknown")))
        binding.searchEdit.clearFocus()
        KeyboardUtils.hideKeyboard(activity, listOf(binding.searchEdit))
        childFragmentManager.beginTransaction().apply {

            // Each search builds a new results fragment, so the previous one is removed and its ad
            // torn down first.
            if (searchFragment?.isAdded == true) {
                this.remove(searchFragment!!)
            }

            searchFragment?.destroyAd()

            hide(suggestFragment!!)
            hide(inputCombineFragment)
            searchFragment = SearchCombineFragment.newInstance(searchKey)
            this.add(R.id.container, searchFragment!!)
            curFragment = FragmentType.COMBINE_FRAGMENT
            commit()
        }
        return true

    }

    /**
     * Hides suggestions and results, shows the input panel with the keyboard and refreshes
     * history; BACK is not skipped by the delayed check.
     */
    private fun backToInput() {
        setHideReason(HideReason.BACK)
        childFragmentManager.beginTransaction().apply {
            suggestFragment?.let { this.hide(it) }
            searchFragment?.let { this.hide(it) }
            searchFragment?.destroyAd()
            this.show(inputCombineFragment)
            curFragment = FragmentType.INPUT_FRAGMENT
            commit()
        }
        KeyboardUtils.showKeyboard(context, binding.searchEdit)
        inputCombineFragment.clearHistory()
        (context as? StyleActivity)?.showHoverAndBottomBar()
    }


    /**
     * The input panel is removed, not hidden, so onFakeSearchBarClick has to add it again; replace
     * clears the container down to the suggest panel.
     */
    private fun cancelSearch() {
        setHideReason(HideReason.CANCEL)
        childFragmentManager.beginTransaction().apply {
            searchFragment?.let { this.remove(it) }
            this.remove(inputCombineFragment)
            this.show(suggestFragment!!)
            this.replace(R.id.container, suggestFragment!!)
            curFragment = FragmentType.SUGGEST_FRAGMENT
            commit()

        }
        binding.fakeSearchBar.visibility = View.VISIBLE
        binding.searchBar.visibility = View.GONE
        (context as? StyleActivity)?.showHoverAndBottomBar()
    }


    /**
     * Swaps the fake bar for the real one, focuses it with the keyboard up and the cursor at the
     * end, then brings the input panel into the container.
     */
    private fun onFakeSearchBarClick(view: CardView, v: View) {
        binding.apply {
            searchBar.visibility = View.VISIBLE
            fakeSearchBar.visibility = View.GONE
            val searchEdit = binding.searchEdit
            searchEdit.requestFocus()
            KeyboardUtils.showKeyboard(searchEdit.context, searchEdit)
            moveCursorToEnd(searchEdit)
        }

        childFragmentManager.beginTransaction().apply {
            suggestFragment?.let { this.hide(it) }
            if (!inputCombineFragment.isAdded) {
                this.add(R.id.container, inputCombineFragment)
            }
            // These calls commit their own transactions, separate from the one being built here.
            hideFragment(suggestFragment)
            hideFragment(searchFragment)
            this.show(inputCombineFragment)
            curFragment = FragmentType.INPUT_FRAGMENT
            // Resetting to NONE lets the next keyboard hide reach the delayed check again.
            setHideReason(HideReason.NONE)
            (view.context as? StyleActivity)?.showHoverAndBottomBar()
            commit()
        }

    }

    private fun clearSearchText(v: View) {
        binding.searchEdit.setText("")
    }

    /**
     * From results or suggestions this returns to input; from input it cancels back to
     * suggestions.
     */
    private fun onClearClick(v: View) {
        binding.searchEdit.apply {
            setText("")
            this.clearFocus()
            KeyboardUtils.hideKeyboard(activity, listOf(this))
        }
        if (curFragment == FragmentType.COMBINE_FRAGMENT) {
            backToInput()
        } else if (curFragment == FragmentType.INPUT_FRAGMENT) {
            cancelSearch()
        }else{
            backToInput()
        }
    }

    /**
     * actionId is not checked, so any editor action starts a search; the return value tells the
     * EditText whether the action was consumed.
     */
    private fun onEditorAction(v: TextView, actionID: Int, event: KeyEvent?): Boolean {
        return startSearch(binding.searchEdit.text.toString(), "active")
    }

    private fun moveCursorToEnd(text: EditText?) {
        if (null != text) {
            // Selecting at the text length puts the cursor after the last character, for example
            // at 4 for "cats".
            text.setSelection(text.text.toString().length)
        }
    }

    /**
     * Registers only if the fragment is attached to an activity at that moment.
     */
    private fun observeKeyboard(view: View) {
        activity?.apply {
            KeyboardVisibilityListener.observe(this) {
                onKeyboardVisibilityChanged(view, it)
            }
        }
    }

    private fun onKeyboardVisibilityChanged(view: View, isShow: Boolean) {
        Logger.d("StyleSearchContainerFragment", "is keyboard show $isShow")
        if (isShow) {
            return
        }
        // Swallows one hide once the flags show position 1 on a later resume in the input state;
        // clearing keyboardOpened limits this to a single event.
        if (keyboardOpened && previousKeyboardState == false && curFragment == FragmentType.INPUT_FRAGMENT) {
            keyboardOpened = false
            previousKeyboardState = false
            Logger.d("StyleSearchContainerFragment", "open keyboard")
            return
        }
        // The check is posted 300 ms later and reads hideReason only when it runs, not when the
        // keyboard hid.
        view.postDelayed({
            onDelayedKeyboardCheck()
        }, 300)
    }

    private fun onDelayedKeyboardCheck() {
        when (hideReason) {
            // These reasons are one-shot: they are cleared here so that only the next hide is
            // ignored.
            HideReason.START_SEARCH, HideReason.CANCEL -> {
                Logger.d("StyleSearchContainerFragment", "hideKeyboardReason = $hideReason")
                setHideReason(HideReason.NONE)
                return
            }
            else -> {}
        }

        if (activity !is StyleActivity) {
            Logger.d("StyleSearchContainerFragment", "page is not StyleActivity")
            return
        }
        try {
            if ((activity as StyleActivity).currentPosition == 1) {
                Logger.d("StyleSearchContainerFragment", "cancel perform click")
                // Clicking back goes through onClearClick, so the screen steps back one state.
                binding.backButton.performClick()
            }
        } catch (e: Exception) {
            Logger.e("StyleSearchContainerFragment", e)
        }
    }

    private fun isFragmentAdded(fragment: Fragment?): Boolean {
        return fragment != null && fragment.isAdded
    }

    /**
     * Returning true means the back press was handled here; in the suggest state it is left to the
     * caller.
     */
    override fun onBackPressed(): Boolean {
        if (curFragment == FragmentType.SUGGEST_FRAGMENT) {
            return false
        }

        if (curFragment == FragmentType.INPUT_FRAGMENT) {
            // With curFragment at INPUT this click runs cancelSearch, which already sets the
            // suggest state.
            binding.backButton.performClick()
            curFragment = FragmentType.SUGGEST_FRAGMENT
            return true
        }


        // Mirrors backToInput without changing hideReason, tearing down the ad or showing the host
        // bars.
        if (curFragment == FragmentType.COMBINE_FRAGMENT && searchFragment != null) {
            hideFragment(suggestFragment)
            hideFragment(searchFragment)
            childFragmentManager.beginTransaction().apply {
                show(inputCombineFragment)
                commit()
            }
            KeyboardUtils.showKeyboard(context, binding.searchEdit)
            curFragment = FragmentType.INPUT_FRAGMENT
            inputCombineFragment.clearHistory()
            return true
        }

        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = StyleSearchBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding so the destroyed view is not kept alive by this fragment.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Position is read before the flag is advanced, so both are current for the next keyboard
        // event.
        updateStyleMode()
        toggleKeyboardFlag()

        Logger.d("StyleSearchContainerFragment", "onResume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFragments()
        observeKeyboard(view)
    }

    private fun performFakeSearchClick() {
        binding.fakeSearchBar.performClick()
    }

    /**
     * Posting runs the click after the messages already queued on the bar's view, so callers can
     * use it right after the view is created.
     */
    fun triggerFakeSearchClick() {
        binding.fakeSearchBar.post {
            performFakeSearchClick()
        }
    }

}
