/*
 * Reads and writes FenmeNixData as a JSON object with the keys title, subTitle, cover and
 * shortLink, using Moshi String adapters for every value. fromJson walks the object once, matching
 * names against options by index and skipping unknown keys along with their values. It builds the
 * data object only after endObject. toJson writes the four keys in a fixed order. Only shortLink
 * is required; the other three stay null when absent or null in the JSON.
 */
package com.bratelio.sticker.push

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@StabilityInferred(parameters = 0)
class FenmeNixDataJsonAdapter(moshi: Moshi) : JsonAdapter<FenmeNixData>() {

    /**
     * Index order here must match the branches in fromJson: 0 is title and 3 is shortLink.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("title", "subTitle", "cover", "shortLink")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "title")

    private val shortLinkAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "shortLink")

    override fun fromJson(reader: JsonReader): FenmeNixData {
        reader.beginObject()
        var title: String? = null
        var subTitle: String? = null
        var cover: String? = null
        var shortLink: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> title = stringAdapter.fromJson(reader)
                1 -> subTitle = stringAdapter.fromJson(reader)
                2 -> cover = stringAdapter.fromJson(reader)
                // An explicit JSON null for shortLink fails at once, while a missing shortLink key
                // is only detected after the whole object has been read.
                3 -> shortLink = shortLinkAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("shortLink", "shortLink", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FenmeNixData(
            title = title, subTitle = subTitle, cover = cover,
            shortLink = shortLink ?: throw Util.missingProperty("shortLink", "shortLink", reader)
        )
    }

    override fun toJson(writer: JsonWriter, data: FenmeNixData?) {
        if (data == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        // A null title, subTitle or cover is passed through the adapter as a JSON null, so whether
        // its key appears follows the writer's serializeNulls setting.
        stringAdapter.toJson(writer, data.title)
        writer.name("subTitle")
        stringAdapter.toJson(writer, data.subTitle)
        writer.name("cover")
        stringAdapter.toJson(writer, data.cover)
        writer.name("shortLink")
        shortLinkAdapter.toJson(writer, data.shortLink)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("FenmeNixData").append(')')
        }
    }
}
