/*
 * Converts StickerOperationStyleConfig to and from JSON with Moshi. fromJson reads style and type
 * into nullable locals during one pass over the object, then requires both; toJson writes style,
 * then type. A missing or null field throws here rather than falling back to any default.
 */
package com.bratelio.sticker.data.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StickerOperationStyleConfigJsonAdapter(moshi: Moshi) : JsonAdapter<StickerOperationStyleConfig>() {

    /**
     * selectName returns 0 for "style" and 1 for "type", and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("style", "type")

    /**
     * One Int adapter reads and writes both fields.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "style")

    /**
     * Example: {"style":1,"type":0} yields (1, 0). {"style":1} throws missingProperty for type,
     * but only after the whole object is read.
     */
    override fun fromJson(reader: JsonReader): StickerOperationStyleConfig {
        // Null means not yet seen; the check after endObject turns it into missingProperty.
        var style: Int? = null
        var type: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value.
                0 -> style = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("style", "style", reader)
                1 -> type = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
            }
        }
        reader.endObject()
        // Both fields are required; an absent one fails here.
        return StickerOperationStyleConfig(
            style ?: throw Util.missingProperty("style", "style", reader),
            type ?: throw Util.missingProperty("type", "type", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: StickerOperationStyleConfig?) {
        // A null value throws NullPointerException instead of being written as JSON null.
        val config = value
            ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("style")
        intAdapter.toJson(writer, config.style)
        writer.name("type")
        intAdapter.toJson(writer, config.type)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(StickerOperationStyleConfig)"
}
