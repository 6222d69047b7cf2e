/* Stand-in for Fabric API's server lifecycle events: SERVER_STARTED, fired once the server is up. */
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {

	private ServerLifecycleEvents() {
	}

	public static final Event<ServerStarted> SERVER_STARTED = new Event<>(listeners -> server -> {
		for (final ServerStarted listener : listeners) listener.onServerStarted(server);
	});

	@FunctionalInterface
	public interface ServerStarted {
		void onServerStarted(MinecraftServer server);
	}
}
