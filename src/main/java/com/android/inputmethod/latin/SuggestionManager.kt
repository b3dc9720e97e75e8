package com.android.inputmethod.latin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Live words for the search bar's three chips while the user types: the typed word first, then the
 * default words that contain it. Runs 200 ms after the last keystroke and only if the text is still
 * the same; the result is handed over on the main thread.
 */
object SuggestionManager {
    fun startSearch(
        input: String,
        inputTextProvider: () -> String,
        suggestWordProvider: (Int) -> String,
        onResult: (List<String>) -> Unit
    ): Job = GlobalScope.launch(Dispatchers.Main) {
        delay(200L)
        if (inputTextProvider() != input) return@launch
        val words = LinkedHashSet<String>()
        words.add(input.trim())
        for (i in 0..2) {
            val word = suggestWordProvider(i)
            if (word.isNotEmpty() && word.contains(input.trim(), ignoreCase = true)) words.add(word)
        }
        onResult(words.filter { it.isNotEmpty() }.take(3))
    }
}
