// Stand-in for Fabric API's living entity events.
package net.fabricmc.fabric.api.entity.event.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.*

object ServerLivingEntityEvents {
    val ALLOW_DAMAGE = Event(AllowDamage::class.java)

    fun interface AllowDamage {
        fun allowDamage(entity: class_1309, source: class_1282, amount: Float): Boolean
    }
}
