/* Stand-in for Minecraft's registry: values in the order registered, each under one id. */
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public final class Registry<T> {

	private final Map<Identifier, T> byId = new LinkedHashMap<>();
	private final Map<T, Identifier> keys = new IdentityHashMap<>();

	public void register(final Identifier id, final T value) {
		byId.put(id, value);
		keys.put(value, id);
	}

	public Stream<T> stream() {
		return byId.values().stream();
	}

	/** The id of a registered value; null for one that was never registered. */
	public Identifier getKey(final T value) {
		// Null here; Minecraft's item and block registries give the air id for an unregistered
		// value.
		return keys.get(value);
	}

	/** The value registered under the id; null for an unknown id. */
	public T getValue(final Identifier id) {
		return byId.get(id);
	}
}
