/*
 * Stand-in for Minecraft's dedicated server: one overworld. Once up it fires Fabric API's
 * SERVER_STARTED, then runs console commands until stop, a halt or the end of its input.
 */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

public class MinecraftServer {

	private final ServerLevel overworld = new ServerLevel();
	private final ServerPlayer player = new ServerPlayer();
	private volatile boolean running = true;

	public ServerLevel overworld() {
		return overworld;
	}

	/**
	 * waitForShutdown is ignored here; in Minecraft, true makes halt also wait for the server
	 * thread to end.
	 */
	public void halt(final boolean waitForShutdown) {
		running = false;
	}

	public void run(final BufferedReader console) throws IOException {
		ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
		String line;
		while (running && (line = console.readLine()) != null) {
			if (!line.isBlank()) execute(line.trim().split("\\s+"));
		}
	}

	private void execute(final String[] args) {
		try {
			switch (args[0]) {
				case "setblock" -> {
					final Block block = BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(args[4]));
					if (block == null) {
						System.out.println("Unknown block: " + args[4]);
						return;
					}
					overworld.setBlockAndUpdate(position(args), block.defaultBlockState());
					System.out.println("Changed the block at " + position(args));
				}
				case "break" -> {
					// What a player's break does: the block turns to air, then its playerDestroy runs.
					final BlockPos pos = position(args);
					final BlockState state = overworld.getBlockState(pos);
					if (state.getBlock() == Blocks.AIR) {
						System.out.println("No block to break at " + pos);
						return;
					}
					overworld.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
					state.getBlock().playerDestroy(overworld, player, pos, state, null, ItemStack.EMPTY);
				}
				// Only block_drops is accepted here, while Minecraft's gamerule command takes
				// every rule and can also query a value.
				case "gamerule" -> {
					if (!args[1].equals(GameRules.BLOCK_DROPS.id()) || !args[2].matches("true|false")) {
						System.out.println("Usage: gamerule " + GameRules.BLOCK_DROPS.id() + " <true|false>");
						return;
					}
					overworld.getGameRules().set(GameRules.BLOCK_DROPS, Boolean.valueOf(args[2]), this);
					System.out.println("Game rule " + args[1] + " is now " + args[2]);
				}
				case "stop" -> halt(false);
				default -> System.out.println("Unknown command: " + args[0] + " (setblock, break, gamerule, stop)");
			}
		} catch (final NumberFormatException | ArrayIndexOutOfBoundsException e) {
			System.out.println("Incomplete or invalid command: " + String.join(" ", args));
		}
	}

	private static BlockPos position(final String[] args) {
		return new BlockPos(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
	}
}
