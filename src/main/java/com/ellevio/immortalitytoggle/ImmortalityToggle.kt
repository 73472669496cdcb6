/*
 * Server side of a per-player invulnerability toggle. Players opt in through a custom toggle
 * packet and are kept in a shared set; while in it, all damage is refused and vitals and four
 * status effects are reapplied at the end of every server tick. A separate validation packet lets
 * a client confirm that the server runs this code, by answering a fixed question with a fixed
 * string. Both packet handlers read their payload straight away and pass all further work to the
 * server thread through server.execute. The disconnect hook drops the player from the set.
 */
package com.ellevio.immortalitytoggle

import java.util.Collections
import java.util.WeakHashMap

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_1293
import net.minecraft.class_1294
import net.minecraft.class_2960
import net.minecraft.class_3222

class ImmortalityToggle : ModInitializer {
    companion object {
        val TOGGLE_PACKET_ID: class_2960 = class_2960("immortalitytoggle", "toggle")
        /**
         * Membership here drives both damage refusal and the per-tick effects. The set is backed
         * by a WeakHashMap, so holding a player here does not keep that object reachable. It is
         * not synchronized, so it is only changed from the server callbacks registered below.
         */
        private val IMMORTAL_PLAYERS = Collections.newSetFromMap(WeakHashMap<class_3222, Boolean>())

        // Validation identifiers
        private val VALIDATION_PACKET_ID = class_2960("immortalitytoggle", "validation")
        private val VALIDATION_RESPONSE_ID = class_2960("immortalitytoggle", "validation_response")

        // Validation question
        private const val VALIDATION_QUESTION = "immortality_server_check"
        /**
         * These must equal the client's VALIDATION_QUESTION and EXPECTED_ANSWER exactly; any other
         * question gets the reply "invalid".
         */
        private const val VALIDATION_ANSWER = "immortality_enabled_v1"

        /**
         * Effects last 30 ticks but are reapplied every tick, so they do not lapse while a player
         * stays in the set.
         */
        private const val EFFECT_DURATION = 30
        private const val HEALTH_BOOST_AMPLIFIER = 4
        private const val SATURATION_AMPLIFIER = 1
        private const val MAX_FOOD_LEVEL = 20
        private const val MAX_SATURATION_LEVEL = 20f
    }

    override fun onInitialize() {
        // The question is read from the buffer at once, while the reply is built and sent later on
        // the server thread.
        ServerPlayNetworking.registerGlobalReceiver(VALIDATION_PACKET_ID) { server, player, _, buf, _ ->
            val question = buf.method_19772()
            server.execute {
                val response = PacketByteBufs.create()
                if (question == VALIDATION_QUESTION) {
                    response.method_10814(VALIDATION_ANSWER)
                } else {
                    response.method_10814("invalid")
                }
                ServerPlayNetworking.send(player, VALIDATION_RESPONSE_ID, response)
            }
        }

        // Register the main toggle packet handler
        ServerPlayNetworking.registerGlobalReceiver(TOGGLE_PACKET_ID) { server, player, _, buf, _ ->
            val enabled = buf.readBoolean()
            server.execute {
                if (enabled) {
                    IMMORTAL_PLAYERS.add(player)
                } else {
                    IMMORTAL_PLAYERS.remove(player)
                    removeImmortalityEffects(player)
                }
            }
        }

        // Clean up disconnected players
        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ ->
            IMMORTAL_PLAYERS.remove(handler.field_14140)
        }

        // Prevent all damage for immortal players
        ServerLivingEntityEvents.ALLOW_DAMAGE.register { entity, _, _ ->
            if (entity is class_3222 && IMMORTAL_PLAYERS.contains(entity)) {
                false
            } else {
                true
            }
        }

        // Apply immortality effects
        ServerTickEvents.END_SERVER_TICK.register { server ->
            IMMORTAL_PLAYERS.forEach { player ->
                if (player.method_5805()) {
                    applyImmortalityEffects(player)
                }
            }
        }
    }

    /**
     * Runs once per tick for each living member. It overwrites health, food (20), saturation (20)
     * and air, then adds the four effects again.
     */
    private fun applyImmortalityEffects(player: class_3222) {
        // Reset health, hunger, fire and air
        player.method_6033(player.method_6063())
        player.method_7344().apply {
            method_7580(MAX_FOOD_LEVEL)
            method_7581(MAX_SATURATION_LEVEL)
        }
        player.method_5646()
        player.method_5855(player.method_5748())

        // Apply various protective effects
        player.method_6092(class_1293(
            class_1294.field_5914,
            EFFECT_DURATION,
            HEALTH_BOOST_AMPLIFIER,
            false,
            false,
            false
        ))

        player.method_6092(class_1293(
            class_1294.field_5922,
            EFFECT_DURATION,
            SATURATION_AMPLIFIER,
            false,
            false,
            false
        ))

        player.method_6092(class_1293(
            class_1294.field_5924,
            EFFECT_DURATION,
            SATURATION_AMPLIFIER,
            false,
            false,
            false
        ))

        player.method_6092(class_1293(
            class_1294.field_5918,
            EFFECT_DURATION,
            0,
            false,
            false,
            false
        ))
    }

    /**
     * Removes exactly the four effect types that applyImmortalityEffects adds; it is only called
     * when a player disables the toggle.
     */
    private fun removeImmortalityEffects(player: class_3222) {
        player.method_6016(class_1294.field_5914)
        player.method_6016(class_1294.field_5922)
        player.method_6016(class_1294.field_5924)
        player.method_6016(class_1294.field_5918)
    }
}
