/*
 * Moves the carousel one page forward and wraps from the last page to 0; for example, with 3
 * pages, page 2 goes to 0.
 */
package app.deeplink

import ob.LoginSheetBinding

// 翻到下一页，最后一页之后回到第一页
fun autoPlayStep(
    binding: LoginSheetBinding?,
    currentPage: Int,
) {
    val itemCount = binding?.viewPager?.adapter?.itemCount ?: 0
    val nextPage =
        if (itemCount - 1 == currentPage) 0 else currentPage + 1
    binding?.viewPager?.setCurrentItem(nextPage, true)
}
