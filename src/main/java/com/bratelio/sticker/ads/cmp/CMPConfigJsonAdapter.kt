/*
 * Converts CMPConfig to and from JSON with Moshi. fromJson starts each field at the CMPConfig
 * default and walks the object once, overwriting a field for each matching name, then builds a new
 * CMPConfig. toJson writes all three fields in a fixed order.
 */
package com.bratelio.sticker.ads.cmp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

/**
 * Reads and writes [CMPConfig]. A key that is absent keeps the default of CMPConfig; an explicit
 * null fails. Unknown keys are skipped.
 */
class CMPConfigJsonAdapter(moshi: Moshi) : JsonAdapter<CMPConfig>() {

    /**
     * selectName gives 0 for timeout, 1 for startTime, 2 for showStrategy and -1 for any other
     * name. This order must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("timeout", "startTime", "showStrategy")

    /**
     * One Long adapter serves both timeout and startTime.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "timeout")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "showStrategy")

    override fun fromJson(reader: JsonReader): CMPConfig {
        // Example: {"timeout":3000,"x":1} skips x and yields CMPConfig(3000, 0, 0). A repeated key
        // keeps its last value.
        val defaults = CMPConfig()
        var timeout = defaults.timeout
        var startTime = defaults.startTime
        var showStrategy = defaults.showStrategy
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> timeout = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("timeout", "timeout", reader)
                1 -> startTime = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("startTime", "startTime", reader)
                2 -> showStrategy = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("showStrategy", "showStrategy", reader)
            }
        }
        reader.endObject()
        return CMPConfig(timeout, startTime, showStrategy)
    }

    override fun toJson(writer: JsonWriter, value: CMPConfig?) {
        // A null value fails here rather than being written as JSON null.
        val config = Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.")!!
        writer.beginObject()
        writer.name("timeout")
        longAdapter.toJson(writer, config.timeout)
        writer.name("startTime")
        longAdapter.toJson(writer, config.startTime)
        writer.name("showStrategy")
        intAdapter.toJson(writer, config.showStrategy)
        writer.endObject()
    }

    override fun toString(): String = "JsonAdapter(CMPConfig)"
}
