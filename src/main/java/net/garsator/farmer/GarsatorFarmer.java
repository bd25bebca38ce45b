/*
 * Holds at most one running farmer in a static field, next to a static command map and encryption
 * word that every instance shares. startAllBeans closes any running farmer, scans the net.garsator
 * packages for annotated beans and starts each one, restoring its state and registering its
 * commands. stopAllBeans saves every state before closing, because close clears the instance that
 * saving reaches through getInstance.
 */
package net.garsator.farmer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;
import net.garsator.farmer.plugin.PluginFramework;
import net.garsator.farmer.storage.FarmerStorageProvider;
import net.garsator.manage.annotation.GarsatorFarmerBean;
import net.garsator.manage.annotation.GarsatorRpcMethod;
import net.garsator.manage.exception.GarsatorManageException;
import net.garsator.rpc.RpcMethod;

/**
 * Creates the @GarsatorFarmerBean classes, restores and saves their state through the storage
 * provider and registers their @GarsatorRpcMethod methods by command name. Start and stop can be
 * repeated in one JVM.
 */
public class GarsatorFarmer {

	private static GarsatorFarmer instance = null;

	private static final Logger logger = Logger.getLogger(GarsatorFarmer.class.getName());

	/**
	 * Static, so commands are reachable without an instance; when two beans share a command name,
	 * the method registered last is kept.
	 */
	private static final Map<String, RpcMethod> rpcCommands = new HashMap<>();

	/**
	 * Read on every load and save, so it must be set before startAllBeans for states to be
	 * restored with the same word they were saved with.
	 */
	private static String storageEncryptionWord = null;

	public static GarsatorFarmer getInstance() {
		return instance;
	}

	public static Map<String, RpcMethod> getRpcCommands() {
		return rpcCommands;
	}

	public static void setStorageEncryptionWord(final String storageEncryptionWord) {
		GarsatorFarmer.storageEncryptionWord = storageEncryptionWord;
	}

	public static synchronized void startAllBeans(final FarmerStorageProvider storageProvider) {
		try {
			if (instance != null) {
				// a new start within the same JVM: the boot parameters may already name another
				// configuration, so the running beans are closed without saving their state there
				instance.close();
			}
			instance = new GarsatorFarmer(storageProvider);
			// Limited to net.garsator and its subpackages; classes start in scan order, which
			// decides which duplicate command or controller wins.
			try (ScanResult scan = new ClassGraph().enableAnnotationInfo().acceptPackages("net.garsator").scan()) {
				for (final Class<?> beanClass : scan.getClassesWithAnnotation(GarsatorFarmerBean.class).loadClasses()) {
					instance.startBean(beanClass);
				}
			}
		} catch (final Exception e) {
			// Any failure, including one bean's constructor, ends the start as a
			// GarsatorManageException; the beans started so far stay in the new instance.
			throw new GarsatorManageException(e);
		}
	}

	/**
	 * Saves each bean's state, closes the beans and stops the plugin framework.
	 */
	public static synchronized void stopAllBeans() throws Exception {
		if (instance == null) {
			return;
		}
		for (final GarsatorFarmerBeanModel bean : instance.managedBeans.values()) {
			// Only beans extending AbstractGarsatorFarmerBeanModel have a storage to save.
			if (bean instanceof AbstractGarsatorFarmerBeanModel) {
				((AbstractGarsatorFarmerBeanModel) bean).saveStateToBase64Format();
			}
		}
		instance.close();
	}

	private final Map<String, GarsatorFarmerBeanModel> managedBeans = new HashMap<>();

	private final PluginFramework pluginFramework = new PluginFramework();

	private final FarmerStorageProvider storageProvider;

	/**
	 * Null until a bean implementing TerminalClientController starts; when several do, the last
	 * one started is kept.
	 */
	private TerminalClientController terminalClientController = null;

	private GarsatorFarmer(final FarmerStorageProvider storageProvider) {
		this.storageProvider = storageProvider;
	}

	/**
	 * A bean whose close throws ends the loop, so later beans, the plugin framework and the
	 * command map are left as they are.
	 */
	private void close() throws Exception {
		for (final GarsatorFarmerBeanModel bean : managedBeans.values()) {
			bean.close();
		}
		pluginFramework.stop();
		// Cleared so that a later start registers only the commands of its own beans.
		rpcCommands.clear();
		instance = null;
	}

	public Map<String, GarsatorFarmerBeanModel> getManagedBeans() {
		return managedBeans;
	}

	public PluginFramework getPluginFramework() {
		return pluginFramework;
	}

	public TerminalClientController getTerminalClientController() {
		return terminalClientController;
	}

	void saveBeanState(final String beanName, final String state) throws IOException {
		storageProvider.saveDataForComponent(beanName, state, storageEncryptionWord);
	}

	/**
	 * A state that is missing or cannot be read, with another key for example, leaves the bean
	 * with an empty storage.
	 */
	private void startBean(final Class<?> beanClass) throws ReflectiveOperationException {
		// Needs a no-argument constructor; the class name keys both the stored state and
		// managedBeans.
		final GarsatorFarmerBeanModel bean = (GarsatorFarmerBeanModel) beanClass.getDeclaredConstructor().newInstance();
		final String beanName = beanClass.getName();
		if (bean instanceof AbstractGarsatorFarmerBeanModel) {
			try {
				((AbstractGarsatorFarmerBeanModel) bean)
						.loadStateFromBase64Format(storageProvider.loadDataForComponent(beanName, storageEncryptionWord));
			} catch (final Exception e) {
				logger.info("bean " + beanName + " starts with an empty state");
			}
		}
		if (bean instanceof TerminalClientController) {
			terminalClientController = (TerminalClientController) bean;
		}
		managedBeans.put(beanName, bean);
		// getMethods covers public methods, inherited ones too, so an annotated method that is not
		// public is never registered.
		for (final Method method : beanClass.getMethods()) {
			if (method.isAnnotationPresent(GarsatorRpcMethod.class)) {
				rpcCommands.put(method.getAnnotation(GarsatorRpcMethod.class).name(), new RpcMethod(bean, method));
			}
		}
	}
}
