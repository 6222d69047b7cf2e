/*
 * Stand-in for the part of Fabric Loader that loads the game and its mods. Installed as the JVM's
 * system class loader (-Djava.system.class.loader), it defines the game, mod and library classes
 * itself and passes each one through the real Mixin transformer. On the first class that it
 * defines, it reads every fabric.mod.json on the class path, bootstraps Mixin with each mod's
 * Mixin config and keeps the mods' main entrypoints for the launcher.
 */
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class ModClassLoader extends ClassLoader {

	/* Loaded by the parent: the JDK, Mixin with its ASM, and this package, which refers to no game class. */
	private static final String[] PARENT_FIRST = {"org.spongepowered.", "org.objectweb.asm.", "net.fabricmc.loader.launch."};
	private static final List<String> ENTRYPOINTS = new ArrayList<>();

	private final Set<String> bootPackages = ModuleLayer.boot().modules().stream()
			.flatMap(module -> module.getPackages().stream()).collect(Collectors.toSet());
	private IMixinTransformer transformer;

	public ModClassLoader(final ClassLoader parent) {
		super(parent);
	}

	/** The class names of every mod's main entrypoints, read from the fabric.mod.json files. */
	public static List<String> entrypoints() {
		return ENTRYPOINTS;
	}

	boolean isLoaded(final String name) {
		return findLoadedClass(name) != null;
	}

	@Override
	protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded == null) {
				loaded = parentFirst(name) ? getParent().loadClass(name) : define(name);
			}
			if (resolve) resolveClass(loaded);
			return loaded;
		}
	}

	private boolean parentFirst(final String name) {
		final int dot = name.lastIndexOf('.');
		if (dot < 0 || bootPackages.contains(name.substring(0, dot))) return true;
		for (final String prefix : PARENT_FIRST) if (name.startsWith(prefix)) return true;
		return false;
	}

	private Class<?> define(final String name) throws ClassNotFoundException {
		final byte[] bytes;
		try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
			if (in == null) throw new ClassNotFoundException(name);
			bytes = in.readAllBytes();
		} catch (final IOException e) {
			throw new ClassNotFoundException(name, e);
		}
		if (transformer == null) bootstrap();
		final byte[] woven = transformer.transformClassBytes(name, name, bytes);
		return defineClass(name, woven, 0, woven.length);
	}

	private void bootstrap() {
		MixinBootstrap.init();
		try {
			for (final URL url : Collections.list(getResources("fabric.mod.json"))) {
				try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					final JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
					mod.getAsJsonObject("entrypoints").getAsJsonArray("main").forEach(e -> ENTRYPOINTS.add(e.getAsString()));
					mod.getAsJsonArray("mixins").forEach(e -> Mixins.addConfiguration(e.getAsString()));
				}
			}
			// Without the DEFAULT phase every class loads unwoven; the method is package-private.
			final Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
			gotoPhase.setAccessible(true);
			gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		} catch (final IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("could not load the mods", e);
		}
		transformer = ((LaunchMixinService) MixinService.getService()).transformer();
	}
}
