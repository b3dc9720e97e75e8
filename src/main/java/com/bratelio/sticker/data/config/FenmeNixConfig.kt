package com.bratelio.sticker.data.config

/**
 * Remote config "recall_config", e.g. {"dailyLimit":20,"delay":5000}. dailyLimit caps the recall
 * pushes of one active day (FenmeNixHelper.startRecallJob); delay is in ms.
 */
data class FenmeNixConfig(val dailyLimit: Int, val delay: Long)
