/* Stand-in for Minecraft's GameRules of a level: each rule's value, its default until set. */
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public final class GameRules {

	public static final GameRule<Boolean> BLOCK_DROPS = new GameRule<>("block_drops", true);

	private final Map<GameRule<?>, Object> values = new HashMap<>();

	@SuppressWarnings("unchecked")
	public <T> T get(final GameRule<T> rule) {
		return (T) values.getOrDefault(rule, rule.defaultValue());
	}

	/**
	 * The server argument goes unused in this stub, unlike Minecraft's.
	 */
	public <T> void set(final GameRule<T> rule, final T value, final MinecraftServer server) {
		values.put(rule, value);
	}
}
