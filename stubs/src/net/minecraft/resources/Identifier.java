/* Stand-in for Minecraft's Identifier: a namespaced id such as minecraft:dirt. */
package net.minecraft.resources;

public record Identifier(String namespace, String path) {

	public static Identifier withDefaultNamespace(final String path) {
		// No check of the path's characters here, unlike Minecraft, which throws on an invalid
		// one.
		return new Identifier("minecraft", path);
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
