package app.logging;

import config.loader.AppEnvironment;
import config.loader.BrazilConfig;
import config.loader.ConfigValue;
import config.loader.ValueListener;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.config.PropertySetter;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.or.RendererMap;
import org.apache.log4j.spi.Configurator;
import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.OptionHandler;
import org.apache.log4j.spi.RendererSupport;

/**
 * Configures log4j from the application configuration. Messages logged before
 * the configuration is available are buffered and replayed afterwards.
 */
@Deprecated
public final class AppConfigLog4jConfigurator implements Configurator {
	/**
	 * Appenders parsed during the current configuration pass, by name.
	 */
	private Hashtable appenders = new Hashtable(11);

	/**
	 * How categories are instantiated.
	 */
	private LoggerFactory loggerFactory = new DefaultCategoryFactory();

	/**
	 * Key prefix for the properties of the logger factory.
	 */
	private static final String FACTORY_KEY = "log4j.factory";

	/**
	 * Key prefix for specifying all the categories.
	 */
	private static final String CATEGORY_PREFIX = "log4j.category";

	/**
	 * Key prefix for specifying all the loggers.
	 */
	private static final String LOGGER_PREFIX = "log4j.logger";

	/**
	 * The string constant used in this class to specify additivity.
	 */
	private static final String ADDITIVITY_KEY = "log4j.additivity";

	/**
	 * Key prefix for specifying the root category.
	 */
	private static final String ROOT_CATEGORY_KEY = "log4j.rootCategory";

	/**
	 * Key prefix for specifying the root logger.
	 */
	private static final String ROOT_LOGGER_KEY = "log4j.rootLogger";

	/**
	 * The string constant used in this class for specifying appenders.
	 */
	private static final String APPENDER_PREFIX = "log4j.appender";

	/**
	 * The string constant used in this class for specifying renderers.
	 */
	private static final String RENDERER_PREFIX = "log4j.renderer";

	/**
	 * The string constant used to specify threshold.
	 */
	private static final String THRESHOLD_KEY = "log4j.threshold";

	/**
	 * The string constant for specifying category factories.
	 */
	private static final String LOGGER_FACTORY_KEY = "log4j.loggerFactory";

	/**
	 * The string constant for the root logger name.
	 */
	private static final String ROOT_CATEGORY_NAME = "root";

	private static StringWriter bootstrapWriter;
	private static boolean configuredFromAppConfig;
	private BrazilConfig appConfig;

	/**
	 * Instances are only created by configureFromAppConfig and by its change listener; each one
	 * configures the repository once and is then discarded.
	 */
	private AppConfigLog4jConfigurator(BrazilConfig config) {
		this.appConfig = config;
	}

	/**
	 * Order matters here. The threshold is applied first, then the root logger, then the factory,
	 * which must be in place before configureLoggers creates named loggers through it.
	 */
	protected void configure(LoggerRepository hierarchy) {
		String debugAttrib = appConfig.getString("log4j.debug");

		if (debugAttrib != null) {
			LogLog.setInternalDebugging(OptionConverter.toBoolean(debugAttrib, true));
		}

		String thresholdStr = appConfig.getString(THRESHOLD_KEY);
		if (thresholdStr != null) {
			hierarchy.setThreshold(OptionConverter.toLevel(thresholdStr, Level.ALL));
			LogLog.debug("Hierarchy threshold set to [" + hierarchy.getThreshold() + "].");
		}

		configureRootLogger(hierarchy);

		configureLoggerFactory();
		configureLoggers(hierarchy);

		LogLog.debug("Finished configuring.");

		// appenders are only cached for the duration of a single configuration pass
		appenders.clear();
	}

	/**
	 * The configured factory is built with the current one as fallback, so a bad class name leaves
	 * the default factory in place.
	 */
	protected void configureLoggerFactory() {
		String factoryClassName = appConfig.getString(LOGGER_FACTORY_KEY);
		if (factoryClassName != null) {
			LogLog.debug("Setting category factory to [" + factoryClassName + "].");
			loggerFactory = (LoggerFactory) OptionConverter.instantiateByClassName(factoryClassName, LoggerFactory.class, loggerFactory);

			setObjectProperties(loggerFactory, FACTORY_KEY + ".");
		}
	}

	/**
	 * rootLogger takes precedence over rootCategory. If the value is absent or not a List, the
	 * root is reset to a single stderr console appender, so it is never left without output.
	 */
	protected void configureRootLogger(LoggerRepository hierarchy) {
		String var = ROOT_LOGGER_KEY;
		Logger root = hierarchy.getRootLogger();
		Object value = appConfig.getValue(ROOT_LOGGER_KEY);
		if (value == null) {
			value = appConfig.getValue(ROOT_CATEGORY_KEY);
			var = ROOT_CATEGORY_KEY;
		}
		List values = null;
		boolean foundInValue = false;
		if (value != null) {
			if (value instanceof List) {
				values = (List) value;
				foundInValue = true;
			} else {
				values = null; // not a List type
			}
		}
		synchronized (root) {
			if (values != null) {
				configureLogger(root, var, ROOT_CATEGORY_NAME, values);
			} else {
				root.removeAllAppenders();
				root.addAppender(new ConsoleAppender(new PatternLayout(DEFAULT_PATTERN), "System.err"));
				// foundInValue is true only when the value was a List, so in this branch it is
				// always false and the error message is the one logged.
				if (foundInValue) {
					root.warn("AppConfigLog4jConfigurator: Could not find root logger information. Creatining default one to stderr");
				} else {
					root.error("AppConfigLog4jConfigurator: Failed to configure rootLogger because " + ROOT_LOGGER_KEY
							+ " value should be a list. Creating default one to stderr");
				}
			}
		}
	}

	protected void configureLoggers(LoggerRepository hierarchy) {
		// When the same logger has both a category and a logger entry, the logger entry is the one
		// that wins.
		Map loggers = appConfig.getValuesByPrefix(CATEGORY_PREFIX);
		loggers.putAll(appConfig.getValuesByPrefix(LOGGER_PREFIX));

		Set loggerNames = loggers.keySet();
		Iterator it = loggerNames.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			if (!key.startsWith(CATEGORY_PREFIX) && !key.startsWith(LOGGER_PREFIX)) {
				continue;
			}

			String loggerName = null;
			if (key.startsWith(CATEGORY_PREFIX)) {
				// The +1 drops the dot after the prefix, so "log4j.logger.a.b" yields the logger
				// name "a.b".
				loggerName = key.substring(CATEGORY_PREFIX.length() + 1);
			} else if (key.startsWith(LOGGER_PREFIX)) {
				loggerName = key.substring(LOGGER_PREFIX.length() + 1);
			}
			Object value = appConfig.getValue(key);
			List subValues = null;
			if (value instanceof List) {
				subValues = (List) value;
			} else {
				// A non-list value falls back to INHERIT, which clears the logger's own level and
				// keeps it on its parent's.
				hierarchy.getRootLogger().error("AppConfigLog4jConfigurator: " + key + " value should be a list. Assuming \"(INHERIT)\" value.");
				subValues = new ArrayList(1);
				subValues.add("INHERIT");
			}

			Logger logger = hierarchy.getLogger(loggerName, loggerFactory);
			// Level, appenders and additivity are changed under the logger's lock, so another
			// thread holding that lock does not see the logger half configured.
			synchronized (logger) {
				configureLogger(logger, key, loggerName, subValues);
				configureAdditivity(logger, loggerName);
			}
		}

		Map rendererKeysMap = appConfig.getValuesByPrefix(RENDERER_PREFIX);
		Set keySet = rendererKeysMap.keySet();
		it = keySet.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();

			// For example, "log4j.renderer.x.Foo" maps rendered class "x.Foo" to the class name
			// stored under that key.
			String renderedClassName = key.substring(RENDERER_PREFIX.length() + 1);
			String renderingClassName = appConfig.getString(key);

			if (hierarchy instanceof RendererSupport) {
				RendererMap.addRenderer((RendererSupport) hierarchy, renderedClassName, renderingClassName);
			}
		}
	}

	protected void configureAdditivity(Logger logger, String loggerName) {
		String value = appConfig.getString(ADDITIVITY_KEY + "." + loggerName);
		LogLog.debug("Handling " + ADDITIVITY_KEY + "." + loggerName + "=[" + value + "]");
		// touch additivity only if necessary
		if ((value != null) && (!value.equals(""))) {
			boolean additivity = OptionConverter.toBoolean(value, true);
			LogLog.debug("Setting additivity for \"" + loggerName + "\" to " + additivity);
			logger.setAdditivity(additivity);
		}
	}

	/**
	 * This method must work for the root category as well.
	 */
	protected void configureLogger(Logger l, String key, String loggerName, List values) {

		// Remember, key starts with the string:
		// 1. CATEGORY_PREFIX
		// 2. LOGGER_PREFIX
		// 3. ROOT_LOGGER_KEY
		// 4. ROOT_CATEGORY_KEY

		LogLog.debug("Parsing for [" + loggerName + "] with value=" + values + ".");

		if ((values == null) || (values.size() == 0)) {
			LogLog.warn("Category " + loggerName + " cannot be parsed as list of config values is not found, is not a list, or is empty");
			return;
		}

		// the first value is the level, the rest are appender names
		Iterator iterator = values.iterator();
		// String.valueOf turns a null first element into "null", which is treated like
		// "inherited".
		String levelStr = String.valueOf(iterator.next());
		LogLog.debug("Level token is [" + levelStr + "].");

		// If the level value is inherited, set category level value to
		// null. We also check that the user has not specified inherited for the
		// root category
		// Also remember that at the moment we support null/NULL too
		if ("inherited".equalsIgnoreCase(levelStr) || "null".equalsIgnoreCase(levelStr)) {
			if (loggerName.equals(ROOT_CATEGORY_NAME)) {
				LogLog.warn("The root logger cannot be set to null.");
			} else {
				l.setLevel(null);
			}
		} else {
			// An unrecognised level string falls back to DEBUG.
			l.setLevel(OptionConverter.toLevel(levelStr, Level.DEBUG));
		}
		LogLog.debug("Category " + loggerName + " set to " + l.getLevel());

		// Existing appenders are removed on every pass, so a reconfiguration replaces them rather
		// than adding duplicates.
		l.removeAllAppenders();

		if (!iterator.hasNext()) {
			if (loggerName.equals(ROOT_CATEGORY_NAME)) {
				// the root logger must contain at least one appender
				l.addAppender(new ConsoleAppender(new PatternLayout(DEFAULT_PATTERN), "System.err"));
				l.warn("AppConfigLog4jConfigurator: Root logger has empty list of appenders. Creatining default one to stderr");
			} else {
				LogLog.debug("Category " + loggerName + " has empty list of appenders");
			}
		}
		// appender names may include undesired spaces
		while (iterator.hasNext()) {
			String appenderName = String.valueOf(iterator.next());
			appenderName = appenderName.trim();
			// String.trim never returns null, so in practice only "," entries are skipped here.
			if ((appenderName == null) || appenderName.equals(",")) {
				continue;
			}
			LogLog.debug("Parsing appender named \"" + appenderName + "\".");
			Appender appender = parseAppender(appenderName);
			if (appender != null) {
				l.addAppender(appender);
			}
		}

	}

	protected Appender parseAppender(String appenderName) {
		// Within one pass, an appender named by several loggers is built once and the same
		// instance is shared.
		Appender appender = getRegisteredAppender(appenderName);
		if (appender != null) {
			LogLog.debug("Appender \"" + appenderName + "\" was already parsed.");
			return appender;
		}
		// Appender was not previously initialized.
		String prefix = APPENDER_PREFIX + "." + appenderName;
		String layoutPrefix = prefix + ".layout";

		// A missing class name or a failed instantiation yields null, and the logger then simply
		// goes without this appender.
		appender = (Appender) instantiateConfigured(prefix, Appender.class, null);
		if (appender == null) {
			LogLog.error("Could not instantiate appender named \"" + appenderName + "\".");
			return null;
		}
		appender.setName(appenderName);

		if (appender instanceof OptionHandler) {
			if (appender.requiresLayout()) {
				Layout layout = (Layout) instantiateConfigured(layoutPrefix, Layout.class, null);
				if (layout != null) {
					appender.setLayout(layout);
					LogLog.debug("Parsing layout options for \"" + appenderName + "\".");
					setObjectProperties(layout, layoutPrefix + ".");
					LogLog.debug("End of parsing for \"" + appenderName + "\".");
				}
			}
			// Properties are applied only to appenders that implement OptionHandler;
			// setObjectProperties ends with activate().
			setObjectProperties(appender, prefix);
			LogLog.debug("Parsed \"" + appenderName + "\" options.");
		}
		registerAppender(appender);
		return appender;
	}

	/**
	 * Register the appender in the appenders map.
	 * 
	 */
	protected void registerAppender(Appender appender) {
		appenders.put(appender.getName(), appender);
	}

	/**
	 * Retrieve an appender by name from the appenders map.
	 * 
	 */
	protected Appender getRegisteredAppender(String name) {
		return (Appender) appenders.get(name);
	}

	/**
	 * Instantiate an object whose class name is configured under the given key.
	 * Check that the class is a subclass of <code>superClass</code>. If the key
	 * has no value, that test fails or the object could not be instantiated,
	 * then <code>defaultValue</code> is returned.
	 * 
	 * @param key
	 *            The configuration key holding the fully qualified class name of
	 *            the object to instantiate.
	 * @param superClass
	 *            The class to which the new object should belong.
	 * @param defaultValue
	 *            The object to return in case of non-fulfillment
	 * 
	 */
	protected Object instantiateConfigured(String key, Class superClass, Object defaultValue) {
		String className = appConfig.getString(key);
		if (className == null) {
			LogLog.error("Could not find value for key " + key);
			return defaultValue;
		} else {
			return OptionConverter.instantiateByClassName(className.trim(), superClass, defaultValue);
		}
	}

	/**
	 * Once the bootstrap buffer grows past this many characters, BootstrapBuffer dumps it to
	 * stderr.
	 */
	private static final int MAX_BUFFER_SIZE = 100000; // 100K
	/**
	 * The replay in configureFromAppConfig parses lines in this format: the level, then a space,
	 * then "(context:logger)", then a space, then the message. Changing the pattern breaks the
	 * replay.
	 */
	private static final String DEFAULT_PATTERN = "%-5p %d{ABSOLUTE} (%x:%c) %m%n";

	/**
	 * Must be called exactly once, and before configureFromAppConfig. Until then, messages go into
	 * an in-memory buffer on the root logger.
	 */
	public static synchronized void configureForBootstrap() {
		String msg;
		if (getBootstrapWriter() != null) {
			msg = "configureForBootstrap was already called";
			throw new IllegalStateException(msg);
		} else if (configuredFromAppConfig) {
			msg = "configureFromAppconfig was already called";
			throw new IllegalStateException(msg);
		}
		setBootstrapWriter(new BootstrapBuffer());

		Category rootLogger = Category.getRoot();
		rootLogger.addAppender(new WriterAppender(new PatternLayout(DEFAULT_PATTERN), bootstrapWriter));

		/*
		 * If configureFromAppConfig is never called (e.g. the application exits
		 * first), the messages written to the bootstrap writer are printed to
		 * System.err on shutdown.
		 */
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				// Once configureFromAppConfig has run, the writer is null and the hook does
				// nothing.
				final StringWriter currentBootstrapWriter = getBootstrapWriter();
				if (currentBootstrapWriter != null) {
					String bootstrapBufferContents = currentBootstrapWriter.toString();
					if (!bootstrapBufferContents.isEmpty()) {
						System.err.println(bootstrapBufferContents);
					}
					setBootstrapWriter(null);
				}
			}
		});
	}

	/**
	 * Throws if configureForBootstrap was not called first. The listener registered at the end
	 * repeats the configuration whenever the "log4j" settings change.
	 */
	public static synchronized void configureFromAppConfig(final BrazilConfig config) {
		StringWriter currentBootstrapWriter = getBootstrapWriter();
		if (currentBootstrapWriter == null) {
			String msg = "AppConfigLog4jConfigurator.configureForBootstrap wasn't called before AppConfig initialization";
			throw new IllegalStateException(msg);
		}
		LoggerRepository h = LogManager.getLoggerRepository();
		new AppConfigLog4jConfigurator(config).configure(h);

		// feed whatever was logged to the temporary log4j logger (before
		// AppConfig initialization)
		// to the newly configured repository.
		String bootstrapBufferContents = currentBootstrapWriter.toString();
		try {
			// Lines are split on the line separator, so a message that spans several lines is
			// replayed as separate fragments. Any fragment without the expected markers is
			// reported and skipped.
			final StringTokenizer tokens = new StringTokenizer(bootstrapBufferContents, Layout.LINE_SEP);
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				int index = token.indexOf(" ");
				if (index == -1) {
					System.err.println("Malformed line: '" + token + "'; missing initial space"); // should
																									// never
																									// happen,
																									// unless
																									// the
																									// log
																									// pattern
																									// defined
																									// above
																									// is
																									// changed
					continue;
				}
				String level = token.substring(0, index);
				index = token.indexOf("(");
				if (index == -1) {
					System.err.println("Malformed line: '" + token + "'; missing '('"); // should
																						// never
																						// happen
					continue;
				}
				int secondIndex = token.indexOf(":", index);
				if (secondIndex == -1) {
					System.err.println("Malformed line: '" + token + "'; missing ':'"); // should
																						// never
																						// happen
					continue;
				}
				int thirdIndex = token.indexOf(")");
				if (thirdIndex == -1) {
					System.err.println("Malformed line: '" + token + "'; missing ')'"); // should
																						// never
																						// happen
					continue;
				}
				// Taking the first ')' means a logger name or context containing ')' is split in
				// the wrong place.
				String loggerName = token.substring(secondIndex + 1, thirdIndex);
				// The +2 skips the ')' and the space that follows it in DEFAULT_PATTERN.
				String description = token.substring(thirdIndex + 2);
				h.getLogger(loggerName).log(Level.toLevel(level), description);
			}
			/*
			 * Optionally redirect System.out and System.err to log4j loggers.
			 */
			Boolean redirectOut = config.getBoolean("log4j.redirectStdoutToLogDestination");

			if (redirectOut != null && redirectOut) {
				PrintStream ps = new PrintStream(new LogOutputStream(Logger.getLogger("STDOUT"), Priority.INFO), true);
				System.setOut(ps);
			}

			Boolean redirectErr = config.getBoolean("log4j.redirectStderrToLogDestination");

			if (redirectErr != null && redirectErr) {
				PrintStream ps = new PrintStream(new LogOutputStream(Logger.getLogger("STDERR"), Priority.ERROR), true);
				System.setErr(ps);
			}

		} catch (Throwable t) {
			// If replay or redirection fails, the raw buffered text is printed so the early
			// messages are not lost.
			System.err.println(bootstrapBufferContents);
			t.printStackTrace();
		} finally {
			// This runs even on failure, so the shutdown hook will not print the buffer a second
			// time and configureForBootstrap cannot be called again.
			setBootstrapWriter(null);
			configuredFromAppConfig = true;
		}
		config.addListener("log4j", new ValueListener() {
			@Override
			public void onValueChanged(ConfigValue ce) {
				LoggerRepository h = LogManager.getLoggerRepository();
				new AppConfigLog4jConfigurator(config).configure(h);
			}
		});
	}

	public static synchronized void configureFromDefaultConfig() {
		configureFromAppConfig(AppEnvironment.getInstance());
	}

	/**
	 * Allows the bootstrap and configuration sequence to be run again, for example between tests.
	 */
	public static synchronized void reset() {
		LogManager.resetConfiguration();
		bootstrapWriter = null;
		configuredFromAppConfig = false;
	}

	protected static synchronized StringWriter getBootstrapWriter() {
		return bootstrapWriter;
	}

	protected static synchronized void setBootstrapWriter(StringWriter sw) {
		bootstrapWriter = sw;
	}

	static {
		// Don't let log4j run its default configuration
		System.setProperty("log4j.defaultInitOverride", "true");
	}

	private class DefaultCategoryFactory implements LoggerFactory {
		@Override
		public Logger makeNewLoggerInstance(String name) {
			return new Logger(name) {
			};
		}
	}

	private static class BootstrapBuffer extends StringWriter {
		int size;

		@Override
		public void write(char[] buf, int off, int len) {
			// The size counts characters written since the last dump, not the buffer's current
			// length.
			size += len;
			super.write(buf, off, len);
			dumpIfFull();
		}

		@Override
		public void write(int c) {
			size++;
			super.write(c);
			dumpIfFull();
		}

		@Override
		public void write(String str) {
			size += str.length();
			super.write(str);
			dumpIfFull();
		}

		private void dumpIfFull() {
			if (size > MAX_BUFFER_SIZE) {
				StringBuffer buffer = getBuffer();

				System.err.println(
						"AppConfigLog4jConfigurator: bootstap buffer is full. Dumping it to stderr. Did you call configureForBootstrap without calling configureFromAppConfig later?");
				System.err.println(buffer);

				// Drop the dumped text and reset the size counter
				buffer.delete(0, buffer.length() - 1);
				size = 0;
			}
		}
	}

	/**
	 * Set the properties of an object from the configuration values under the
	 * given prefix.
	 */
	public void setObjectProperties(Object object, String prefix) {
		PrefixPropertySetter setter = new PrefixPropertySetter(object);
		setter.configureWithPrefix(prefix);
	}

	@Override
	public void doConfigure(URL configURL, LoggerRepository hier) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void doConfigure(InputStream stream, LoggerRepository repository) {
		throw new UnsupportedOperationException();
	}

	private class PrefixPropertySetter extends PropertySetter {

		public PrefixPropertySetter(Object obj) {
			super(obj);
		}

		public void configureWithPrefix(String prefix) {
			// An empty prefix would match every configuration key.
			if (prefix.length() == 0) {
				throw new IllegalArgumentException("empty prefix");
			}

			String actualPrefix = prefix;
			if (prefix.endsWith(".")) {
				actualPrefix = prefix.substring(0, prefix.length() - 1);
			}

			// Only keys scoped under the prefix are fetched. With "log4j.appender.A", for example,
			// "log4j.appender.A.File" sets the property File.
			Map matches = appConfig.getScopedValues(actualPrefix + ".*");
			setMatchingProperties(matches, actualPrefix + ".");
		}

		protected void setMatchingProperties(Map matches, String prefix) {
			int prefixLen = prefix.length();
			Set keySet = matches.keySet();
			Iterator it = keySet.iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				if (key.startsWith(prefix)) {
					// Is there more than one dot after the prefix?
					if (key.indexOf('.', prefixLen + 1) > 0) {
						// Yes, nested properties are not set here.
						continue;
					}

					String value = (String) matches.get(key);
					String removedPrefixKey = key.substring(prefixLen);

					// the layout of an appender is configured separately
					if ("layout".equals(removedPrefixKey) && obj instanceof Appender) {
						continue;
					}

					setProperty(removedPrefixKey, value);

				}
			}

			activate();
		}
	}

}
