/*
 * Holds thread helpers and the reflective binding inflater. corIo and corMain each build a fresh
 * CoroutineScope, so their jobs belong to no screen and run until they finish.
 */
package com.teltevex.aa.base

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.reflect.ParameterizedType

/** Runs [block] in the background. */
fun corIo(block: suspend CoroutineScope.() -> Unit) = CoroutineScope(Dispatchers.IO).launch(block = block)

/** Runs [block] on the main thread. */
fun corMain(block: suspend CoroutineScope.() -> Unit) = CoroutineScope(Dispatchers.Main).launch(block = block)

/** Posts [block] to the main looper. */
fun handler(block: () -> Unit) = Handler(Looper.getMainLooper()).post(block)

/** Inflates the ViewBinding named by the type argument of [owner]'s generic superclass. */
@Suppress("UNCHECKED_CAST")
internal fun <VB : ViewBinding> inflateBinding(owner: Class<*>, inflater: LayoutInflater, parent: ViewGroup?): VB {
    var type = owner.genericSuperclass
    // Climbs the superclasses until one is parameterized, so a class extending MainActivity still
    // reaches BaseActivity<ActivityMainBinding>. The first type argument of that superclass must
    // be the binding class.
    while (type !is ParameterizedType) type = (type as Class<*>).genericSuperclass
    val bindingClass = type.actualTypeArguments[0] as Class<*>
    // Invokes the binding's static inflate(LayoutInflater, ViewGroup, boolean) with attach set to
    // false, leaving attachment to setContentView or the fragment manager.
    return bindingClass
        .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
        .invoke(null, inflater, parent, false) as VB
}
