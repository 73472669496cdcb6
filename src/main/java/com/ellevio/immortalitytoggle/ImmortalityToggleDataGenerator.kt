/*
 * Data generation entrypoint that registers for the data generator but adds no providers, so it
 * generates nothing.
 */
package com.ellevio.immortalitytoggle

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator

@Environment(EnvType.CLIENT)
object ImmortalityToggleDataGenerator : DataGeneratorEntrypoint {
	override fun onInitializeDataGenerator(fabricDataGenerator: FabricDataGenerator) {
		// No data to generate
	}
}
