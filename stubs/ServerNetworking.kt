// Stand-in for Fabric API's server networking: a packet reaches the client's receiver for its channel, or is dropped.
package net.fabricmc.fabric.api.networking.v1

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.event.Event
import net.minecraft.*
import net.minecraft.server.MinecraftServer

object PacketByteBufs {
    fun create() = class_2540()
}

object ServerPlayConnectionEvents {
    val DISCONNECT = Event(Disconnect::class.java)

    fun interface Disconnect {
        fun onPlayDisconnect(handler: class_3244, server: MinecraftServer)
    }
}

object ServerPlayNetworking {
    internal val receivers = mutableMapOf<class_2960, PlayChannelHandler>()

    fun registerGlobalReceiver(channel: class_2960, handler: PlayChannelHandler) = receivers.putIfAbsent(channel, handler) == null

    fun send(player: class_3222, channel: class_2960, buf: class_2540) {
        val client = player.connection?.client ?: return
        // Runs the client receiver at once on this thread; in Fabric API it runs later, on the
        // network thread.
        ClientPlayNetworking.receivers[channel]?.receive(client, client.connection ?: return, buf, null)
    }

    fun interface PlayChannelHandler {
        fun receive(server: MinecraftServer, player: class_3222, handler: class_3244, buf: class_2540, responseSender: Any?)
    }
}
