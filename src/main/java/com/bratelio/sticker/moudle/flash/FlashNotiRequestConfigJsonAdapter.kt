/*
 * Reads and writes FlashNotiRequestConfig as a JSON object with integer num and style fields
 * through Moshi. fromJson collects both fields in one pass, skipping unknown names, and builds the
 * config only after endObject. toJson writes num then style.
 */
package com.bratelio.sticker.moudle.flash

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects
import com.squareup.moshi.internal.Util

class FlashNotiRequestConfigJsonAdapter(moshi: Moshi) :
    JsonAdapter<FlashNotiRequestConfig>() {

    /**
     * Order matters: selectName returns 0 for num and 1 for style, matching the when branches
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("num", "style")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "num"
    )

    override fun fromJson(reader: JsonReader): FlashNotiRequestConfig {
        var num: Int? = null
        var style: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws rather than leaving num unset; a repeated key
                    // keeps its last value.
                    num = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "num", "num", reader
                    )
                }
                1 -> {
                    style = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "style", "style", reader
                    )
                }
            }
        }
        reader.endObject()

        // A key absent from the object throws here, so {"num":3} fails on style.
        val _num = num ?: throw Util.missingProperty("num", "num", reader)
        val _style = style ?: throw Util.missingProperty("style", "style", reader)
        return FlashNotiRequestConfig(_num, _style)
    }

    override fun toJson(writer: JsonWriter, config: FlashNotiRequestConfig?) {
        // A null config throws; wrapping the adapter with nullSafe() writes JSON null instead.
        val data = Objects.requireNonNull<FlashNotiRequestConfig>(config, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("num")
        intAdapter.toJson(writer, data.num)
        writer.name("style")
        intAdapter.toJson(writer, data.style)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(44) {
            append("GeneratedJsonAdapter(").append("FlashNotiRequestConfig").append(')')
        }
    }
}
