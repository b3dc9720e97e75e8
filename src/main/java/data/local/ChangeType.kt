/*
 * Each enum constant keeps its own listener set, and markChange notifies every registered listener
 * on an IO coroutine.
 */
package data.local

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

enum class ChangeType{
    CreateSticker,
    CreatePack;

    private var marked = false
    private val listeners: MutableSet<ChangeListener> = mutableSetOf()

    fun addListener(listener: ChangeListener) = synchronized(listeners) { listeners.add(listener) }

    fun markChange(){
        marked = true
        // Listeners run off the caller's thread, so markChange returns before any onChange
        // finishes; the set stays locked while they run, so addListener waits until they are done.
        MainScope().launch (Dispatchers.IO) {
            synchronized(listeners) {
                listeners.forEach {
                    try {
                        it.onChange()
                    } catch (e: Exception) {
                        // a failing listener must not keep the others from being notified
                    }
                }
            }
        }
    }

}
