package com.bratelio.sticker.ads.cmp

/**
 * Remote config "cmp" for the consent form.
 *
 * @property timeout milliseconds allowed for the consent info update and the form load together
 * @property startTime epoch milliseconds after which the consent form is used at all
 * @property showStrategy after a refusal: 0 never asks again, 1 asks once per process, any other
 * value always asks
 */
data class CMPConfig(
    val timeout: Long = 5000L,
    val startTime: Long = 0L,
    val showStrategy: Int = 0
)
