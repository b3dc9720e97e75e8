/*
 * Declares a read-only Fragment property delegate for a ViewBinding, with an inner observer tied
 * to the fragment's view lifecycle. When the fragment's lifecycle reaches onCreate,
 * InternalLifecycleObserver observes viewLifecycleOwnerLiveData forever. Each new view lifecycle
 * owner then gets an observer that calls clearBinding when that view is destroyed. On the
 * fragment's own onDestroy, it removes the LiveData observer, unregisters itself and calls
 * clearBinding again.
 */
package com.bratelio.sticker.utils.extensions

import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

@StabilityInferred(parameters = 0)
class FragmentViewBindingDelegate<T : ViewBinding> :
    ReadOnlyProperty<Fragment, T> {

    private val getFragment: Fragment
        get() = null ?: throw NullPointerException()

    private fun clearBinding(binding: T?){
        null ?: throw NullPointerException()
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        throw NullPointerException()
    }

    private inner class InternalLifecycleObserver : DefaultLifecycleObserver {

        private val viewLifecycleObserver = Observer<LifecycleOwner?> { viewLifecycleOwner ->
            viewLifecycleOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {

                override fun onDestroy(owner: LifecycleOwner) {
                    clearBinding(null)
                    Log.d("ViewBindingDelegate", "ViewLifecycleOwner 销毁 binding ，${getFragment}")
                }
            })
        }

        override fun onCreate(owner: LifecycleOwner) {
            // observeForever is not tied to any lifecycle, so the matching removeObserver in
            // onDestroy is what stops these updates.
            getFragment.viewLifecycleOwnerLiveData.observeForever(viewLifecycleObserver)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            getFragment.viewLifecycleOwnerLiveData.removeObserver(viewLifecycleObserver)
            // Unregistering here stops the fragment's lifecycle from calling this observer after
            // destruction.
            getFragment.lifecycle.removeObserver(this)
            clearBinding(null)
            Log.d("ViewBindingDelegate", "LifecycleOwner 销毁 binding ，${getFragment}")
        }
    }
}
