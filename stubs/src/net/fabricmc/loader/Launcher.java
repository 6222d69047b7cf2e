/*
 * Stand-in for Fabric Loader's start of a dedicated server. Run with the mod class loader as the
 * system class loader, which has woven the mods' Mixins: it calls each mod's main entrypoint, then
 * starts the server with its console on standard input.
 */
package net.fabricmc.loader;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.launch.ModClassLoader;
import net.minecraft.server.MinecraftServer;

public final class Launcher {

	private Launcher() {
	}

	public static void main(final String[] args) throws Exception {
		for (final String entrypoint : ModClassLoader.entrypoints()) {
			((ModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitialize();
		}
		new MinecraftServer().run(new BufferedReader(new InputStreamReader(System.in)));
	}
}
