// Example host: does what Fabric Loader and Minecraft do for this mod, and no more. Commands come on standard input.
package example

import com.google.gson.JsonParser
import net.fabricmc.api.*
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.fabricmc.fabric.api.datagen.v1.*
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.minecraft.*
import net.minecraft.server.MinecraftServer

/**
 * Holds one server, the single class_310 and at most one connection, shared by every run call, so
 * each command depends on earlier ones.
 */
object Host {
    val server = MinecraftServer()
    val client = class_310.method_1551()
    var connection: class_3244? = null

    // As Fabric Loader: each entrypoint fabric.mod.json names, a Kotlin object through its INSTANCE
    fun entrypoints(kind: String) = JsonParser.parseReader(javaClass.getResourceAsStream("/fabric.mod.json")!!.reader())
        .asJsonObject.getAsJsonObject("entrypoints").getAsJsonArray(kind).map { entry ->
            val type = Class.forName(if (entry.isJsonObject) entry.asJsonObject["value"].asString else entry.asString)
            // Kotlin-adapter entries yield their existing object from the static INSTANCE field;
            // other entries get a new instance from the no-argument constructor.
            if (entry.isJsonObject && entry.asJsonObject["adapter"]?.asString == "kotlin") type.getField("INSTANCE").get(null)
            else type.getDeclaredConstructor().newInstance()
        }

    fun load(serverWithMod: Boolean) {
        // Main entrypoints run before client ones; without the server mod only client listeners
        // register.
        if (serverWithMod) entrypoints("main").forEach { (it as ModInitializer).onInitialize() }
        entrypoints("client").forEach { (it as ClientModInitializer).onInitializeClient() }
    }

    /**
     * Throws IllegalStateException before any join or after leave.
     */
    fun player() = connection?.field_14140 ?: error("no player has joined")

    fun hurt(entity: class_1309, amount: Float): Boolean {
        // With no listener registered, the stub invoker answers true, so the damage goes through.
        val allowed = ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(entity, class_1282(), amount)
        // method_6033 clamps to 0..20, so hurt 5 at health 3 leaves 0.0.
        if (allowed) entity.method_6033(entity.health - amount)
        return allowed
    }

    fun run(line: String): String {
        // An empty line falls to unknown command; a missing argument throws at words[1], and main
        // catches it.
        val words = line.trim().split(Regex("\\s+"))
        // join, key and leave give Unit, which as? String drops below.
        val said = when (words[0]) {
            "join" -> join()
            "key" -> key(words[1].toInt())
            "tick" -> state(player().also { ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server) })
            "hurt" -> (if (hurt(player(), words[1].toFloat())) "damage allowed, " else "damage refused, ") + state(player())
            "food" -> state(player().apply { hunger.food = words[1].toInt() })
            "fire" -> state(player().apply { fire = words[1].toInt() })
            "air" -> state(player().apply { air = words[1].toInt() })
            "hud" -> "hud: " + class_332().also { HudRenderCallback.EVENT.invoker().onHudRender(it, 1f) }.drawn.ifEmpty { listOf("nothing") }.joinToString()
            "leave" -> leave()
            else -> "unknown command: $line"
        }
        // Only the client player's sounds and messages are printed; before the first join an empty
        // list is used.
        val shown = client.field_1724?.shown ?: mutableListOf()
        // These messages come before the command's own line and are cleared so none repeats: join
        // then key 297 prints the sound line, then the action bar line.
        return (shown + listOfNotNull(said as? String)).joinToString("\n").also { shown.clear() }
    }

    private fun state(player: class_3222) = with(player) {
        "health $health/${method_6063()}, food ${hunger.food}, saturation ${hunger.saturation}, fire $fire, air $air/${method_5748()}, " +
            (if (method_5805()) "alive" else "dead") + ", effects [${effects.values.joinToString()}]"
    }

    private fun join() {
        // Leaving first fires the old disconnect events; the new join builds a fresh class_3222 at
        // full health.
        leave()
        // The back link lets ServerPlayNetworking.send find the client from the player.
        connection = class_3244(server, class_3222(), client).also { it.field_14140.connection = it }
        client.field_1724 = class_746()
        client.connection = class_634(connection!!)
        // JOIN fires after both sides are wired, so listeners may send packets at once.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.connection!!, null, client)
    }

    // As Minecraft: a key press reaches the bindings on that key, then the client ticks
    private fun key(code: Int) {
        // Each matching binding gains one pending press, and each method_1436 call consumes one.
        KeyBindingHelper.bindings.filter { it.code == code }.forEach { it.timesPressed++ }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client)
    }

    private fun leave() {
        val handler = connection ?: return
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, server)
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.connection!!, client)
        // Once unlinked, the old player no longer receives ServerPlayNetworking.send packets.
        handler.field_14140.connection = null
        client.connection = null
        connection = null
    }
}

fun main(args: Array<String>) {
    // Datagen mode runs only the fabric-datagen entrypoints and skips load and the input loop.
    if ("datagen" in args) {
        for (entrypoint in Host.entrypoints("fabric-datagen")) {
            (entrypoint as DataGeneratorEntrypoint).onInitializeDataGenerator(FabricDataGenerator())
            println("datagen: ran ${entrypoint.javaClass.simpleName}")
        }
        return
    }
    Host.load("--server-without-mod" !in args)
    // Reads until end of input; a command that throws prints one cannot run line and the loop goes
    // on.
    generateSequence(::readLine).forEach { println(runCatching { Host.run(it) }.getOrElse { e -> "cannot run '$it': ${e.message}" }) }
}
