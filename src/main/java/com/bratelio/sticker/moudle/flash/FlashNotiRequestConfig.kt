package com.bratelio.sticker.moudle.flash

/**
 * Remote config "flash_noti_request_count". num is how many times the splash shows its
 * notification pre-prompt (0: none, the system dialog comes at once); style picks its look.
 */
data class FlashNotiRequestConfig(val num: Int, val style: Int) {

    fun getShowCount(): Int = num

    fun getRequestCount(): Int = num
}
