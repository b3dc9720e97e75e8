package com.lorverix.dev.sharekit.sharesheet

/**
 * Order of the share targets in the share sheet, by their short names. Targets not listed are not
 * shown.
 */
data class ShareSheetOrderConfig(
    val keys: List<String> = listOf("WA", "INS", "FaceBook", "FM", "TWT", "TLG", "DSC", "LINE", "KAKAO", "MSG")
)
