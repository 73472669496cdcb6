// Stand-in for Minecraft's server: the host runs it on its one thread, so a task runs there at once.
package net.minecraft.server

class MinecraftServer {
    fun execute(task: Runnable) = task.run()
}
