// Stand-in for Fabric API's Event: keeps its listeners in order; its invoker calls each, and a Boolean one answers false as soon as one listener does.
package net.fabricmc.fabric.api.event

import java.lang.reflect.Proxy

class Event<T>(type: Class<T>) {
    private val listeners = mutableListOf<T>()
    private val invoker = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        listeners.all { method.invoke(it, *args) != false }
    })

    fun register(listener: T) {
        listeners += listener
    }

    fun invoker(): T = invoker
}
