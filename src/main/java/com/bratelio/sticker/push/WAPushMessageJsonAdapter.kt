/*
 * Converts WAPushMessage to and from a JSON object with seven keys: style, title, body, deeplink,
 * label, thumb and buttonText. fromJson reads the keys in any order, skips unknown ones, and
 * records in mask0 which of the two defaulted properties, thumb and buttonText, appeared. When
 * both appeared it calls the constructor directly. Otherwise it looks up Kotlin's synthetic
 * defaults constructor once, caches it in constructorRef and invokes it with the mask, so absent
 * properties take their declared defaults. The other five properties are required and non-null,
 * and toJson writes all seven keys in a fixed order.
 */
package com.bratelio.sticker.push

import android.net.Uri
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class WAPushMessageJsonAdapter(moshi: Moshi) : JsonAdapter<WAPushMessage>() {

    /**
     * The position of each name is the branch index used in fromJson, and it also matches the
     * constructor parameter index that the mask bits refer to.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "style",
        "title",
        "body",
        "deeplink",
        "label",
        "thumb",
        "buttonText"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
        Int::class.javaPrimitiveType,
        emptySet(),
        "style"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "title"
    )

    private val thumbAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "thumb"
    )

    private val buttonTextAdapter: JsonAdapter<List<String>> = moshi.adapter<List<String>>(
        Types.newParameterizedType(
            List::class.java,
            String::class.java
        ),
        emptySet(),
        "buttonText"
    )

    @Volatile
    private var constructorRef: Constructor<WAPushMessage>? = null

    override fun fromJson(reader: JsonReader): WAPushMessage {
        var style: Int? = null
        var title: String? = null
        var body: String? = null
        var deeplink: String? = null
        var label: String? = null
        var thumb: String? = null
        var buttonText: List<String>? = null
        // Each cleared bit marks a defaulted property that was read from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a required property fails immediately with
                    // unexpectedNull, before the rest of the object is read.
                    style = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("style", "style", reader)
                }
                1 -> {
                    title = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("title", "title", reader)
                }
                2 -> {
                    body = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("body", "body", reader)
                }
                3 -> {
                    deeplink = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deeplink", "deeplink", reader)
                }
                4 -> {
                    label = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("label", "label", reader)
                }
                5 -> {
                    thumb = thumbAdapter.fromJson(reader)
                    // Bit 0x20 is parameter index 5, thumb. The bit is cleared even when the JSON
                    // value is null, so an explicit null is passed instead of the default.
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    buttonText = buttonTextAdapter.fromJson(reader)
                    // Bit 0x40 is parameter index 6, buttonText, handled the same way as thumb.
                    mask0 = mask0 and 0x40.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // In both branches below, a missing required key raises missingProperty naming that key,
        // and only after the whole object has been consumed.
        reader.endObject()
        // Clearing bits 0x20 and 0x40 from -1 gives -97. If only thumb was present, mask0 is -33,
        // so any missing defaulted key sends control to the reflective branch.
        if (mask0 == -97) {
            // Both defaulted properties were present, so the constructor is called directly.
            return WAPushMessage(
                style = style ?: throw Util.missingProperty("style", "style", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                body = body ?: throw Util.missingProperty("body", "body", reader),
                deeplink = deeplink
                        ?: throw Util.missingProperty("deeplink", "deeplink", reader),
                label = label ?: throw Util.missingProperty("label", "label", reader),
                thumb = thumb,
                buttonText = buttonText
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    WAPushMessage::class.java.getDeclaredConstructor(
                            Int::class.javaPrimitiveType,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            List::class.java,
                            Uri::class.java,
                java.lang.Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                this.constructorRef = it
            }
            // Arguments follow the constructor parameters, then the mask, then the marker slot.
            // The Uri parameter gets null with its bit 0x80 still set, so its own default applies,
            // and the last null fills the DefaultConstructorMarker.
            return localConstructor.newInstance(
                style ?: throw Util.missingProperty("style", "style", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                body ?: throw Util.missingProperty("body", "body", reader),
                deeplink ?: throw Util.missingProperty("deeplink", "deeplink", reader),
                label ?: throw Util.missingProperty("label", "label", reader),
                thumb,
                buttonText,
                null,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, message: WAPushMessage?) {
        if (message == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("style")
        intAdapter.toJson(writer, message.style)
        writer.name("title")
        stringAdapter.toJson(writer, message.title)
        writer.name("body")
        stringAdapter.toJson(writer, message.body)
        writer.name("deeplink")
        stringAdapter.toJson(writer, message.deeplink)
        writer.name("label")
        stringAdapter.toJson(writer, message.label)
        // thumb and buttonText may be null. The adapter then writes a JSON null, and Moshi's
        // writer keeps or drops that key according to serializeNulls.
        writer.name("thumb")
        thumbAdapter.toJson(writer, message.thumb)
        writer.name("buttonText")
        buttonTextAdapter.toJson(writer, message.buttonText)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(35) {
            append("GeneratedJsonAdapter(").append("WAPushMessage").append(')')
        }
    }
}
