/*
 * Finds each Compose root under a view, then walks its semantics tree depth-first to either
 * collect node texts or run a click action. texts reads the unmerged tree, so every node reports
 * only its own text; tap reads the merged tree, so a clickable node carries its children's text.
 */
package host

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** HostRun's reach into Compose content: its texts, read and tapped through the semantics tree. */
object ComposeTexts {
    /**
     * An invisible view cuts off its whole subtree, so hidden Compose content is never read or
     * tapped.
     */
    private fun roots(v: View, into: MutableList<ViewRootForTest>) {
        if (v.visibility != View.VISIBLE) return
        if (v is ViewRootForTest) into.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) roots(v.getChildAt(i), into)
    }

    private fun walk(node: SemanticsNode, visit: (SemanticsNode) -> Boolean): Boolean {
        if (visit(node)) return true
        return node.children.any { walk(it, visit) }
    }

    /**
     * Several text entries are joined with a space, e.g. Sign and in give Sign in; no Text gives
     * an empty string.
     */
    private fun textOf(node: SemanticsNode): String =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } ?: ""

    @JvmStatic
    fun texts(v: View, into: MutableList<String>) {
        val found = mutableListOf<ViewRootForTest>()
        roots(v, found)
        found.forEach { root ->
            walk(root.semanticsOwner.unmergedRootSemanticsNode) { node ->
                textOf(node).trim().takeIf { it.isNotEmpty() }?.let { into.add(it) }
                false
            }
        }
    }

    /** Taps the clickable node whose merged text is [text]; false when none shows it. */
    @JvmStatic
    fun tap(v: View, text: String): Boolean {
        val found = mutableListOf<ViewRootForTest>()
        roots(v, found)
        return found.any { root ->
            walk(root.semanticsOwner.rootSemanticsNode) { node ->
                val click = node.config.getOrNull(SemanticsActions.OnClick)
                if (click != null && textOf(node).trim().equals(text, ignoreCase = true)) {
                    // The search stops here even when the action is null.
                    click.action?.invoke()
                    true
                } else false
            }
        }
    }
}
