/*
 * Client side of the toggle. A registered key flips a local immortal flag and sends the new state
 * to the server, but only once the server has answered the validation question with the expected
 * string. On each join the client clears both flags and sends the question, and the response
 * receiver then sets isModEnabled; a disconnect clears both flags again. While both flags are
 * true, a HUD callback draws a coloured label near the top-left corner. The shared identifiers and
 * the question and answer strings must match the server class, or validation never succeeds.
 */
package com.ellevio.immortalitytoggle

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_3675

@Environment(EnvType.CLIENT)
class ImmortalityToggleClient : ClientModInitializer {
    /**
     * Local record of the state this client last requested; the server never confirms it back.
     */
    private var isImmortal = false
    /**
     * True only after a reply matching EXPECTED_ANSWER has arrived on the current connection. It
     * gates both toggling and the HUD label.
     */
    private var isModEnabled = false
    companion object {
        private const val KEY_NAME = "Toggle Immortality"
        private const val KEY_CATEGORY = "Immortality Toggle"
        private const val DEFAULT_KEY = 297

        private const val HEART_SYMBOL = "♥ ɪᴍᴍᴏʀᴛᴀʟ"
        private const val HEART_COLOR = 0xFFDF00

        private const val HUD_ICON_X = 4
        private const val HUD_ICON_Y = 4
        private const val TEXT_COLOR = 0xFFFFFF

        // Messages
        private const val MESSAGE_PREFIX = "Immortality: "
        private const val MESSAGE_ON = "ON"
        private const val MESSAGE_OFF = "OFF"
        private const val ERROR_MESSAGE = "You cannot become immortal at this time due to a server validation failure. This may be caused by the mod not being installed on the server."

        // Sound settings
        private const val SOUND_VOLUME = 1.0f
        private const val SOUND_PITCH = 1.0f

        // Validation settings
        private const val VALIDATION_QUESTION = "immortality_server_check"
        /**
         * The server's reply is compared with == against this string, so any difference makes
         * validation fail.
         */
        private const val EXPECTED_ANSWER = "immortality_enabled_v1"

        /**
         * Assigned in onInitializeClient before the tick callback that reads it is registered.
         */
        private lateinit var toggleKey: class_304

        val VALIDATION_PACKET_ID: class_2960 = class_2960("immortalitytoggle", "validation")
        val VALIDATION_RESPONSE_ID = class_2960("immortalitytoggle", "validation_response")
    }

    override fun onInitializeClient() {
        // Register key binding
        toggleKey = KeyBindingHelper.registerKeyBinding(class_304(
            KEY_NAME,
            class_3675.class_307.field_1668,
            DEFAULT_KEY,
            KEY_CATEGORY
        ))

        // The key is checked once at the end of each client tick. While the client is unvalidated,
        // each press only repeats the error in chat.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            if (toggleKey.method_1436()) {
                if (isModEnabled) {
                    toggleImmortalityState(client)
                } else {
                    // Send error message to player
                    client.field_1724?.method_7353(
                        class_2561.method_43470(ERROR_MESSAGE).method_27692(class_124.field_1061),
                        false
                    )
                }
            }
        }

        // Register HUD overlay
        HudRenderCallback.EVENT.register { context, _ ->
            if (isImmortal && isModEnabled) {
                renderImmortalityIndicator(context)
            }
        }

        // Handle server validation response
        ClientPlayNetworking.registerGlobalReceiver(VALIDATION_RESPONSE_ID) { _, _, buf, _ ->
            val serverAnswer = buf.method_19772()
            // Only an exact match enables the mod; "invalid" or any other string leaves it false
            // and shows the error.
            isModEnabled = (serverAnswer == EXPECTED_ANSWER)

            if (!isModEnabled) {
                // Notify player of validation failure
                class_310.method_1551().field_1724?.method_7353(
                    class_2561.method_43470(ERROR_MESSAGE).method_27692(class_124.field_1061),
                    false
                )
            }
        }

        // Reset states on disconnect
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            isModEnabled = false
            isImmortal = false
        }

        // Check validation on join
        ClientPlayConnectionEvents.JOIN.register { _, _, _ ->
            isModEnabled = false
            isImmortal = false  // Also reset immortal state
            // Both flags are reset before the question is sent, so nothing can be toggled until
            // this connection's reply arrives.
            val buf = PacketByteBufs.create()
            buf.method_10814(VALIDATION_QUESTION)
            ClientPlayNetworking.send(VALIDATION_PACKET_ID, buf)
        }
    }

    /**
     * Flips isImmortal first. Then, if a local player exists, it plays one of two sounds picked by
     * the new state, sends that state to the server and shows ON or OFF. Example: from false, one
     * press makes the flag true and sends true, and the server adds the player to its set.
     */
    private fun toggleImmortalityState(client: class_310) {
        isImmortal = !isImmortal

        client.field_1724?.let { player ->
            // Play feedback sound
            player.method_5783(
                if (isImmortal) class_3417.field_14709
                else class_3417.field_15115,
                SOUND_VOLUME,
                SOUND_PITCH
            )

            // Send packet
            val buf = PacketByteBufs.create()
            // This boolean is read by readBoolean in the server's toggle receiver.
            buf.method_52964(isImmortal)
            ClientPlayNetworking.send(ImmortalityToggle.TOGGLE_PACKET_ID, buf)

            // Display message
            player.method_7353(
                class_2561.method_43470(MESSAGE_PREFIX + if (isImmortal) MESSAGE_ON else MESSAGE_OFF),
                true
            )
        }
    }

    /**
     * The text is styled with HEART_COLOR and drawn at (4, 4), with TEXT_COLOR also passed to the
     * draw call.
     */
    private fun renderImmortalityIndicator(context: class_332) {
        val client = class_310.method_1551()
        val immortalityText = class_2561.method_43470(HEART_SYMBOL)
            .method_27694 { style -> style.method_36139(HEART_COLOR) }

        context.method_51439(
            client.field_1772,
            immortalityText,
            HUD_ICON_X,
            HUD_ICON_Y,
            TEXT_COLOR,
            true
        )
    }
}
