// Stand-in for Fabric API's client networking: a packet reaches the server's receiver for its channel, or is dropped.
package net.fabricmc.fabric.api.client.networking.v1

import net.fabricmc.fabric.api.event.Event
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.*

object ClientPlayConnectionEvents {
    val JOIN = Event(Join::class.java)
    val DISCONNECT = Event(Disconnect::class.java)

    fun interface Join {
        fun onPlayReady(handler: class_634, sender: Any?, client: class_310)
    }

    fun interface Disconnect {
        fun onPlayDisconnect(handler: class_634, client: class_310)
    }
}

object ClientPlayNetworking {
    internal val receivers = mutableMapOf<class_2960, PlayChannelHandler>()

    fun registerGlobalReceiver(channel: class_2960, handler: PlayChannelHandler) = receivers.putIfAbsent(channel, handler) == null

    fun send(channel: class_2960, buf: class_2540) {
        // With no connection this stub drops the packet, whereas Fabric API's send throws
        // IllegalStateException.
        val remote = class_310.method_1551().connection?.remote ?: return
        ServerPlayNetworking.receivers[channel]?.receive(remote.server, remote.field_14140, remote, buf, null)
    }

    fun interface PlayChannelHandler {
        fun receive(client: class_310, handler: class_634, buf: class_2540, responseSender: Any?)
    }
}
