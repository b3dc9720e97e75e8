/*
 * Converts FenmeNixConfig to and from JSON with Moshi. fromJson collects each field into a
 * nullable local while it walks the object, then requires both before building the config. toJson
 * writes dailyLimit, then delay.
 */
package com.bratelio.sticker.data.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FenmeNixConfigJsonAdapter(moshi: Moshi) : JsonAdapter<FenmeNixConfig>() {

    /**
     * selectName returns 0 for "dailyLimit" and 1 for "delay", and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("dailyLimit", "delay")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "dailyLimit")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "delay")

    /**
     * Example: {"dailyLimit":20,"delay":5000,"x":true} yields (20, 5000). {"delay":5000} alone
     * reads fine, then throws missingProperty for dailyLimit.
     */
    override fun fromJson(reader: JsonReader): FenmeNixConfig {
        // Null marks a field not yet seen, which lets the end of fromJson tell an absent field
        // from a present one. A key given as JSON null throws instead of staying null.
        var dailyLimit: Int? = null
        var delay: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value.
                0 -> dailyLimit = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("dailyLimit", "dailyLimit", reader)
                1 -> delay = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("delay", "delay", reader)
            }
        }
        reader.endObject()
        // Both fields are required; an absent one fails here.
        return FenmeNixConfig(
            dailyLimit ?: throw Util.missingProperty("dailyLimit", "dailyLimit", reader),
            delay ?: throw Util.missingProperty("delay", "delay", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: FenmeNixConfig?) {
        // A null value throws NullPointerException instead of being written as JSON null.
        val config = value
            ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("dailyLimit")
        intAdapter.toJson(writer, config.dailyLimit)
        writer.name("delay")
        longAdapter.toJson(writer, config.delay)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FenmeNixConfig)"
}
