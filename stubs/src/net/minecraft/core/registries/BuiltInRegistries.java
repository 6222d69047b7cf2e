/*
 * Stand-in for Minecraft's built-in registries: the items and blocks of the game, each block with
 * its vanilla drops, read from items.json and blocks.json (Minecraft 26.1) of the npm package
 * minecraft-data, which the build copies onto the class path.
 */
package net.minecraft.core.registries;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {

	private BuiltInRegistries() {
	}

	/**
	 * Open to register calls at any time here, which the test's extra ids rely on; Minecraft
	 * freezes its built-in registries after bootstrap and then throws on new entries.
	 */
	public static final Registry<Item> ITEM = new Registry<>();
	public static final Registry<Block> BLOCK = new Registry<>();

	static {
		final Map<Integer, Item> byNumber = new HashMap<>();
		for (final JsonElement element : read("items.json")) {
			final JsonObject entry = element.getAsJsonObject();
			final Item item = new Item();
			byNumber.put(entry.get("id").getAsInt(), item);
			ITEM.register(Identifier.withDefaultNamespace(entry.get("name").getAsString()), item);
		}
		for (final JsonElement element : read("blocks.json")) {
			final JsonObject entry = element.getAsJsonObject();
			final List<Item> drops = new ArrayList<>();
			entry.getAsJsonArray("drops").forEach(drop -> drops.add(byNumber.get(drop.getAsInt())));
			BLOCK.register(Identifier.withDefaultNamespace(entry.get("name").getAsString()), new Block(drops));
		}
	}

	private static JsonArray read(final String file) {
		final InputStream data = BuiltInRegistries.class.getResourceAsStream("/minecraft-data/" + file);
		if (data == null) {
			throw new IllegalStateException("minecraft-data/" + file + " is not on the class path: run npm ci in stubs/, then build");
		}
		try (Reader in = new InputStreamReader(data, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonArray();
		} catch (final IOException e) {
			throw new IllegalStateException("could not read minecraft-data/" + file, e);
		}
	}
}
