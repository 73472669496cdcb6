/*
 * Drives the mod through Host's text commands and checks the printed lines. Host.load runs once
 * for the class, so all tests share its listeners and the single client, and most begin with join
 * to get a fresh player.
 */
package com.ellevio.immortalitytoggle

import example.Host
import kotlin.test.*
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs
import net.minecraft.class_1309

class ImmortalityToggleTest {
    companion object {
        init { Host.load(true) }
    }

    /**
     * Trimming drops the blank lines at the ends left by commands that print nothing.
     */
    private fun run(vararg lines: String) = lines.joinToString("\n") { Host.run(it) }.trim()
    /**
     * Sends "?" on the validation channel; afterwards the toggle is refused and the HUD stays
     * empty.
     */
    private fun askWrongQuestion() = ClientPlayNetworking.send(ImmortalityToggleClient.VALIDATION_PACKET_ID, PacketByteBufs.create().method_10814("?"))

    @Test fun handshake() {
        assertContains(run("join", "key 297"), "Immortality: ON")
        run("join")
        askWrongQuestion()
        val out = run("key 297", "hurt 5")
        // n occurrences split into n+1 pieces, so 2 here means two refusals.
        assertEquals(2, out.split("chat: You cannot become immortal").size - 1)
        assertContains(out, "server. (#FF5555)\ndamage allowed")
    }

    @Test fun toggle() {
        assertEquals("sound: entity.player.levelup\naction bar: Immortality: ON", run("join", "key 297"))
        assertEquals("", run("key 298"))
        assertContains(run("tick", "key 297"), "sound: entity.player.hurt\naction bar: Immortality: OFF")
        assertContains(run("hurt 5"), "damage allowed, health 15.0/20.0, food 20, saturation 20.0, fire 0, air 300/300, alive, effects []")
    }

    @Test fun damage() {
        assertContains(run("join", "key 297", "hurt 5"), "damage refused, health 20.0")
        // Damage to a bare class_1309, not the joined player, is allowed.
        assertTrue(Host.hurt(class_1309(), 5f))
    }

    @Test fun tick() {
        run("join", "key 297", "food 3", "fire 80", "air 10")
        Host.player().health = 5f
        // One tick while immortal restores health 5, food 3, fire 80 and air 10; the effects print
        // in insertion order.
        assertEquals("health 20.0/20.0, food 20, saturation 20.0, fire 0, air 300/300, alive, effects " +
            "[health_boost 4 30t, saturation 1 30t, regeneration 1 30t, fire_resistance 0 30t]", run("tick"))
        Host.player().health = 0f
        // At health 0 the tick no longer restores health.
        assertContains(run("tick"), "health 0.0/20.0")
        // A fresh player starts with immortality off, so food 3 stays and saturation keeps
        // class_1702's default 5.0.
        assertContains(run("join", "food 3", "tick"), "food 3, saturation 5.0")
    }

    @Test fun hud() {
        assertEquals("hud: nothing", run("join", "hud"))
        assertEquals("hud: ♥ ɪᴍᴍᴏʀᴛᴀʟ (#FFDF00) at 4,4", run("key 297", "hud").lines().last())
        askWrongQuestion()
        assertEquals("hud: nothing", run("hud").lines().last())
    }

    @Test fun leave() {
        run("join", "key 297")
        val player = Host.player()
        assertEquals("hud: nothing", run("leave", "hud"))
        player.health = 5f
        assertContains(run("join", "tick", "hurt 1", "key 297"), "damage allowed, health 19.0/20.0, food 20, saturation 5.0, fire 0, " +
            "air 300/300, alive, effects []\nsound: entity.player.levelup")
        // The player from before leave is untouched by the new session.
        assertEquals(5f, player.health)
    }

    @Test fun loading() {
        assertIs<ImmortalityToggle>(Host.entrypoints("main").single())
        assertIs<ImmortalityToggleClient>(Host.entrypoints("client").single())
        // assertSame shows that the kotlin adapter returns the object itself.
        assertSame(ImmortalityToggleDataGenerator, Host.entrypoints("fabric-datagen").single())
        example.main(arrayOf("datagen"))
    }
}
