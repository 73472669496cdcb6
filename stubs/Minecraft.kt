// Stand-in for Minecraft (the host program): the classes and members the mod calls, by their intermediary names.
package net.minecraft

import java.io.*
import net.minecraft.server.MinecraftServer

data class class_2960(val namespace: String, val path: String)

class class_2540 {
    private val bytes = ByteArrayOutputStream()
    private val output = DataOutputStream(bytes)
    /**
     * Reads see only the bytes written before the first read, unlike Minecraft's class, which
     * keeps separate reader and writer indices.
     */
    private val input by lazy { DataInputStream(bytes.toByteArray().inputStream()) }

    fun method_52964(value: Boolean) = apply { output.writeBoolean(value) }
    fun method_10814(value: String) = apply { output.writeUTF(value) }
    fun readBoolean() = input.readBoolean()
    fun method_19772(): String = input.readUTF()
}

open class class_1309 {
    var health = 20f
    var fire = 0
    var air = 300
    val effects = linkedMapOf<class_1291, class_1293>()

    fun method_6033(value: Float) { health = value.coerceIn(0f, method_6063()) }
    /**
     * Fixed at 20, whereas Minecraft reads it from the max-health attribute, so health_boost never
     * raises it here.
     */
    fun method_6063() = 20f
    fun method_5805() = health > 0
    fun method_5646() { fire = 0 }
    fun method_5855(value: Int) { air = value }
    fun method_5748() = 300
    /**
     * Replaces any effect of that type, whereas Minecraft merges the new effect with an existing
     * one.
     */
    fun method_6092(effect: class_1293) { effects[effect.type] = effect }
    fun method_6016(type: class_1291) { effects.remove(type) }
}

open class class_1657 : class_1309() {
    val hunger = class_1702()
    val shown = mutableListOf<String>()

    fun method_7344() = hunger
    fun method_7353(message: class_2561, overlay: Boolean) { shown += (if (overlay) "action bar: " else "chat: ") + message }
    fun method_5783(sound: class_3414, volume: Float, pitch: Float) { shown += "sound: $sound" }
}

class class_3222 : class_1657() {
    var connection: class_3244? = null
}

class class_746 : class_1657()

class class_1702 {
    var food = 20
    var saturation = 5f

    fun method_7580(value: Int) { food = value }
    fun method_7581(value: Float) { saturation = value }
}

class class_1291(private val id: String) {
    override fun toString() = id
}

object class_1294 {
    val field_5914 = class_1291("health_boost")
    val field_5922 = class_1291("saturation")
    val field_5924 = class_1291("regeneration")
    val field_5918 = class_1291("fire_resistance")
}

class class_1293(val type: class_1291, val duration: Int, val amplifier: Int, val ambient: Boolean, val visible: Boolean, val showIcon: Boolean) {
    override fun toString() = "$type $amplifier ${duration}t"
}

class class_1282

class class_3244(val server: MinecraftServer, val field_14140: class_3222, val client: class_310)

class class_634(val remote: class_3244)

class class_327

class class_310 {
    var field_1724: class_746? = null
    val field_1772 = class_327()
    var connection: class_634? = null

    companion object {
        private val instance = class_310()
        fun method_1551() = instance
    }
}

class class_332 {
    val drawn = mutableListOf<String>()

    fun method_51439(renderer: class_327, text: class_2561, x: Int, y: Int, color: Int, shadow: Boolean) {
        drawn += "$text at $x,$y"
    }
}

open class class_2561(val text: String) {
    var style = class_2583(null)

    override fun toString() = text + (style.color?.let { " (#%06X)".format(it) } ?: "")

    companion object {
        fun method_43470(text: String) = class_5250(text)
    }
}

class class_5250(text: String) : class_2561(text) {
    fun method_27692(formatting: class_124) = apply { style = class_2583(formatting.color) }
    fun method_27694(styler: (class_2583) -> class_2583) = apply { style = styler(style) }
}

class class_2583(val color: Int?) {
    fun method_36139(color: Int) = class_2583(color)
}

enum class class_124(val color: Int) { field_1061(0xFF5555) }

class class_3414(private val id: String) {
    override fun toString() = id
}

object class_3417 {
    val field_14709 = class_3414("entity.player.levelup")
    val field_15115 = class_3414("entity.player.hurt")
}

class class_304(val name: String, val type: class_3675.class_307, val code: Int, val category: String) {
    var timesPressed = 0

    fun method_1436() = (timesPressed > 0).also { if (it) timesPressed-- }
}

class class_3675 {
    enum class class_307 { field_1668 }
}
