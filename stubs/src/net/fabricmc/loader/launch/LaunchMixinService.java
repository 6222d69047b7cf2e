/*
 * Stand-in for the Mixin service of Fabric Loader: it hosts the real Mixin library, giving it class
 * bytes from the class path, classes from the mod class loader and the transformer that this loader
 * runs, and sends Mixin's log to slf4j.
 */
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformer;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class LaunchMixinService extends MixinServiceAbstract
		implements IClassProvider, IClassBytecodeProvider, IClassTracker, ITransformerProvider {

	private IMixinTransformer transformer;

	synchronized IMixinTransformer transformer() {
		if (transformer == null) transformer = getInternal(IMixinTransformerFactory.class).createTransformer();
		return transformer;
	}

	private static ModClassLoader modClassLoader() {
		return (ModClassLoader) ClassLoader.getSystemClassLoader();
	}

	@Override
	public String getName() {
		return "Fabric stand-in";
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public IClassProvider getClassProvider() {
		return this;
	}

	@Override
	public IClassBytecodeProvider getBytecodeProvider() {
		return this;
	}

	@Override
	public ITransformerProvider getTransformerProvider() {
		return this;
	}

	@Override
	public IClassTracker getClassTracker() {
		return this;
	}

	@Override
	public IMixinAuditTrail getAuditTrail() {
		return null;
	}

	@Override
	public Collection<String> getPlatformAgents() {
		return List.of();
	}

	@Override
	public IContainerHandle getPrimaryContainer() {
		return new ContainerHandleVirtual(getName());
	}

	@Override
	public InputStream getResourceAsStream(final String name) {
		return getClass().getClassLoader().getResourceAsStream(name);
	}

	@Override
	protected ILogger createLogger(final String name) {
		final Logger logger = LoggerFactory.getLogger(name);
		return new LoggerAdapterAbstract(name) {
			@Override
			public String getType() {
				return "slf4j";
			}

			@Override
			public void catching(final Level level, final Throwable t) {
				log(level, "Catching", t);
			}

			@Override
			public void log(final Level level, final String message, final Object... params) {
				final FormattedMessage formatted = new FormattedMessage(message, params);
				log(level, formatted.getMessage(), formatted.getThrowable());
			}

			@Override
			public void log(final Level level, final String message, final Throwable t) {
				logger.atLevel(org.slf4j.event.Level.valueOf(level == Level.FATAL ? "ERROR" : level.name()))
						.setCause(t).log(message);
			}

			@Override
			public <T extends Throwable> T throwing(final T t) {
				log(Level.WARN, "Throwing", t);
				return t;
			}
		};
	}

	/* IClassProvider: classes come from the mod class loader, so they are woven. */

	@Override
	@Deprecated
	public URL[] getClassPath() {
		return new URL[0];
	}

	@Override
	public Class<?> findClass(final String name) throws ClassNotFoundException {
		return findClass(name, true);
	}

	@Override
	public Class<?> findClass(final String name, final boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, modClassLoader());
	}

	@Override
	public Class<?> findAgentClass(final String name, final boolean initialize) throws ClassNotFoundException {
		return findClass(name, initialize);
	}

	/* IClassBytecodeProvider: the unwoven bytes from the class path, JDK classes included. */

	@Override
	public ClassNode getClassNode(final String name) throws ClassNotFoundException, IOException {
		return getClassNode(name, true);
	}

	@Override
	public ClassNode getClassNode(final String name, final boolean runTransformers) throws ClassNotFoundException, IOException {
		return getClassNode(name, runTransformers, 0);
	}

	@Override
	public ClassNode getClassNode(final String name, final boolean runTransformers, final int readerFlags)
			throws ClassNotFoundException, IOException {
		try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
			if (in == null) throw new ClassNotFoundException(name);
			final ClassNode node = new ClassNode();
			new ClassReader(in).accept(node, readerFlags);
			return node;
		}
	}

	/* IClassTracker */

	@Override
	public void registerInvalidClass(final String name) {
	}

	@Override
	public boolean isClassLoaded(final String name) {
		return modClassLoader().isLoaded(name);
	}

	@Override
	public String getClassRestrictions(final String name) {
		return "";
	}

	/* ITransformerProvider: the Mixin transformer is the only one. */

	@Override
	public Collection<ITransformer> getTransformers() {
		return List.of();
	}

	@Override
	public Collection<ITransformer> getDelegatedTransformers() {
		return List.of();
	}

	@Override
	public void addTransformerExclusion(final String name) {
	}
}
