/*
 * Moshi adapter that reads and writes a ShareSheetOrderConfig as a JSON object with a single
 * "keys" string list. Reading tracks in a bit mask whether "keys" appeared. When it did, the
 * normal constructor is used. Otherwise the class is built reflectively through its defaults
 * constructor with the mask, and that constructor is cached.
 */
package com.lorverix.dev.sharekit.sharesheet

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

public class ShareSheetOrderConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ShareSheetOrderConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("keys")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "keys")

  /**
   * Volatile so a constructor cached by one thread is visible to others; racing threads may each
   * look it up and store an equivalent one.
   */
  @Volatile
  private var constructorCache: Constructor<ShareSheetOrderConfig>? = null

  override fun fromJson(reader: JsonReader): ShareSheetOrderConfig {
    var keys: List<String>? = null
    // All bits start set; clearing bit 0 records that "keys" was read, and a set bit tells the
    // defaults constructor to use the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for "keys" throws rather than being treated as absent; if "keys"
          // appears twice, the last value wins.
          keys = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("keys", "keys",
              reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"keys":["a"]} gives -1 with bit 0 cleared, which is 0xfffffffe, so the direct path
    // runs; {} leaves -1 and takes the reflective path.
    return if (mask0 == 0xfffffffe.toInt()) {
      ShareSheetOrderConfig(
        keys = keys as List<String>
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorCache
          ?: ShareSheetOrderConfig::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorCache = it }
      // Passing mask0 and a null marker lets the Kotlin defaults constructor substitute the
      // declared default for the missing keys.
      localConstructor.newInstance(
          keys,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ShareSheetOrderConfig?) {
    if (value_ == null) {
      // Null values are rejected here, so callers needing nullable output must wrap the adapter
      // with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("keys")
    listOfStringAdapter.toJson(writer, value_.keys)
    writer.endObject()
  }

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ShareSheetOrderConfig").append(')') }
}
