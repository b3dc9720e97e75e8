/*
 * Parses the content of a successful HTTP result as a JSON list of push messages, stores it in the
 * shared holder and then releases the waiting thread through the gate.
 */
package app.fenmenix

import app.sticker.ThreadUtils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.push.WAPushMessage

class MessagesCallback(
    private val holder: ThreadUtils.Holder<List<WAPushMessage>>,
    private val gate: ThreadUtils.CountDownGate,
) : ResultCallback<Result> {

    override fun onSuccess(result: Result) {
        val content = result.content
        var messages: List<WAPushMessage>?
        try {
            val moshi: Moshi = Moshi.Builder().build()
            val type = Types.newParameterizedType(List::class.java, WAPushMessage::class.java)
            val adapter: JsonAdapter<List<WAPushMessage>> = moshi.adapter(type)
            messages = adapter.fromJson(content)
            // A null parse result or any parse exception leaves an empty list, so on success the
            // holder is always given a non-null list.
            if (messages == null) {
                messages = emptyList()
            }
        } catch (e: Exception) {
            messages = emptyList()
        }
        holder.setValue(messages)
        gate.countDown()
    }

    override fun onError(result: Result) {
        // Counts down without setting the holder, so the waiting thread still wakes after a failed
        // request.
        gate.countDown()
    }
}
