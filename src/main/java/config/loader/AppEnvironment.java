package config.loader;

import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Process-wide facade over {@link BrazilConfig}.
 *
 * <p>Holds the startup identity (application name/dir, config file, override
 * file, standalone flag, environment name, stage, and suffix) as mutable
 * static state until the first configuration access triggers the one-time
 * load via {@link #getInstance()}. The other methods delegate to the
 * resolved instance.
 *
 * <p>Lazy initialization requires at least one registered value (see
 * {@link #hasAnySource()}) and the full minimum set (name, env, stage, and
 * either a config file, an override file, or the standalone marker).
 *
 * @see BrazilConfig
 */
public class AppEnvironment {

    /**
     * Shared logger for startup validation.
     */
    static Logger logger = LogManager.getLogger(AppEnvironment.class);
    private static volatile String appName;
    private static volatile String appDir;
    private static volatile String configFile;
    private static volatile String overrideFile;
    private static volatile Boolean standalone;
    private static volatile String envName;
    private static volatile String stage;
    private static volatile String suffix;

    /**
     * Returns {@code true} when any startup value has been registered. Used to
     * distinguish "explicitly pre-configured for lazy initialization" from "no
     * configuration at all".
     *
     * @return {@code true} when any startup value has been registered
     */
    private static boolean hasAnySource() {
        return (appName != null || appDir != null || configFile != null
                || overrideFile != null || standalone != null || envName != null
                || stage != null || suffix != null);
    }

    // ============================================================
    // Identity accessors
    // ============================================================

    /**
     * Returns the application name.
     *
     * @return the application name
     */
    public static String getAppName() {
        return getInstance().getAppName();
    }

    /**
     * Returns the application group name.
     *
     * @return the application group name
     */
    public static String getAppDir() {
        return getInstance().getAppGroup();
    }

    /**
     * Returns the configuration file name.
     *
     * @return the configuration file name
     */
    public static String getConfigFile() {
        return getInstance().getMachine();
    }

    /**
     * Returns the override file name.
     *
     * @return the override file name
     */
    public static String getOverrideFile() {
        return getInstance().getDomain();
    }

    /**
     * Returns the environment name.
     *
     * @return the environment name
     */
    public static String getEnvName() {
        return getInstance().getUser();
    }

    /**
     * Returns the root realm of the configuration.
     *
     * @return the root configuration node
     */
    public static Realm getRoot() {
        return getInstance().getRealm();
    }

    // ============================================================
    // Setup methods (used by AppConfigFacade)
    // ============================================================
    static void setAppName(String n) {
        appName = n;
    }

    static void setAppDir(String d) {
        appDir = d;
    }

    static void setConfigFile(String f) {
        configFile = f;
    }

    static void setOverrideFile(String f) {
        overrideFile = f;
    }

    static void setStandalone(boolean s) {
        standalone = s;
    }

    static void setEnvName(String e) {
        envName = e;
    }

    static void setStage(String s) {
        stage = s;
    }

    static void setSuffix(String s) {
        suffix = s;
    }

    /**
     * Returns the command-line arguments of the active instance.
     *
     * @return the command-line arguments of the active instance
     */
    public static String[] getArgs() {
        return getInstance().getCommandLineArgs();
    }

    // ============================================================
    // Read API (delegate to BrazilConfig instance)
    // ============================================================

    /**
     * Returns a realm by name.
     *
     * @param name
     *            the realm name
     * @return the realm
     */
    public static Realm getNode(final String name) {
        return getInstance().getRealmByName(name);
    }

    /**
     * Returns whether the instance is in production mode.
     *
     * @return whether production mode is on
     */
    public static boolean hasConfig() {
        return getInstance().isProduction();
    }

    /**
     * Returns the textual rendering of all configuration values.
     *
     * @return the textual rendering of all configuration values
     */
    public static String getStage() {
        return getInstance().describe();
    }

    /**
     * Returns the textual rendering of the subtree rooted at {@code name}.
     *
     * @param name
     *            the subtree root
     * @return the textual rendering of the subtree rooted at {@code name}
     */
    public static String getText(String name) {
        return getInstance().describeKey(name);
    }

    /**
     * Returns a string value.
     *
     * @param name
     *            the key to read
     * @return the string value, or null when absent
     */
    public static String getString(String name) {
        return getInstance().getString(name);
    }

    /**
     * Returns a string value, falling back to the provided default when absent.
     *
     * @param name
     *            the key to read
     * @param defaultValue
     *            the value to return when the key is absent
     * @return the string value, or {@code defaultValue} when absent
     */
    public static String getStringOr(String name, String defaultValue) {
        String value = getInstance().getString(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Returns a map value.
     *
     * @param name
     *            the key to read
     * @return the map value
     */
    public static Map getMap(String name) {
        return getInstance().getMap(name);
    }

    /**
     * Returns a vector value.
     *
     * @param name
     *            the key to read
     * @return the vector value
     */
    public static Vector getVector(String name) {
        return getInstance().getVector(name);
    }

    /**
     * Returns a raw configuration value.
     *
     * @param name
     *            the key to read
     * @return the value
     */
    public static Object getObject(String name) {
        return getInstance().getValue(name);
    }

    /**
     * Returns the scoped values under {@code name}.
     *
     * @param name
     *            the section key
     * @return the scoped values
     */
    public static Map getSection(String name) {
        return getInstance().getScopedValues(name);
    }

    /**
     * Returns the values whose keys start with {@code name}.
     *
     * @param name
     *            the section key
     * @return the matching values
     */
    public static Map getSubSection(String name) {
        return getInstance().getValuesByPrefix(name);
    }

    /**
     * Returns an integer value.
     *
     * @param name
     *            the key to read
     * @return the integer value, or null when absent
     */
    public static Integer getInteger(String name) {
        return getInstance().getInteger(name);
    }

    /**
     * Returns an integer value bounded by the given range.
     *
     * @param name
     *            the key to read
     * @param min
     *            the lower bound
     * @param max
     *            the upper bound
     * @return the integer value
     */
    public static Integer getIntegerOr(String name, int min, int max) {
        return getInstance().getIntegerInRange(name, min, max);
    }

    /**
     * Returns an {@code int} value, falling back to the provided default when
     * absent.
     *
     * @param name
     *            the key to read
     * @param defaultValue
     *            the value to return when the key is absent
     * @return the int value, or {@code defaultValue} when absent
     */
    public static int getIntOr(String name, int defaultValue) {
        Integer value = getInstance().getInteger(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Returns a long value.
     *
     * @param name
     *            the key to read
     * @return the long value, or null when absent
     */
    public static Long getLong(String name) {
        return getInstance().getLong(name);
    }

    /**
     * Returns a long value bounded by the given range.
     *
     * @param name
     *            the key to read
     * @param min
     *            the lower bound
     * @param max
     *            the upper bound
     * @return the long value
     */
    public static Long getLongOr(String name, long min, long max) {
        return getInstance().getLongInRange(name, min, max);
    }

    /**
     * Returns a {@code long} value, falling back to the provided default
     * when absent.
     *
     * @param name
     *            the key to read
     * @param defaultValue
     *            the value to return when the key is absent
     * @return the long value, or {@code defaultValue} when absent
     */
    public static long getLongOr(String name, long defaultValue) {
        Long value = getInstance().getLong(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Returns a double value.
     *
     * @param name
     *            the key to read
     * @return the double value, or null when absent
     */
    public static Double getDouble(String name) {
        return getInstance().getDouble(name);
    }

    /**
     * Returns a double value bounded by the given range.
     *
     * @param name
     *            the key to read
     * @param min
     *            the lower bound
     * @param max
     *            the upper bound
     * @return the double value
     */
    public static Double getDoubleOr(String name, double min, double max) {
        return getInstance().getDoubleInRange(name, min, max);
    }

    /**
     * Returns a {@code double} value, falling back to the provided default
     * when absent.
     *
     * @param name
     *            the key to read
     * @param defaultValue
     *            the value to return when the key is absent
     * @return the double value, or {@code defaultValue} when absent
     */
    public static double getDoubleOr(String name, double defaultValue) {
        Double value = getInstance().getDouble(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Returns a boolean value.
     *
     * @param name
     *            the key to read
     * @return the boolean value, or null when absent
     */
    public static Boolean getBoolean(String name) {
        return getInstance().getBoolean(name);
    }

    /**
     * Returns a {@code boolean} value, falling back to the provided default
     * when absent.
     *
     * @param name
     *            the key to read
     * @param defaultValue
     *            the value to return when the key is absent
     * @return the boolean value, or {@code defaultValue} when absent
     */
    public static boolean getBooleanOr(String name, boolean defaultValue) {
        Boolean value = getInstance().getBoolean(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Returns a {@link Date} value parsed by the provided format.
     *
     * @param name
     *            the key to read
     * @param format
     *            the date format
     * @param defaultValue
     *            the value to return when the key is absent
     * @return the parsed date, or {@code defaultValue} when absent
     * @throws ConfigException
     *             when the value cannot be parsed by {@code format}
     */
    public static Date getDate(String name, DateFormat format, Date defaultValue) {
        String value = getInstance().getString(name);
        if (value != null) {
            try {
                return format.parse(value);
            } catch (Exception ex) {
                throw new ConfigException(ex.getMessage(), ex);
            }
        }
        return defaultValue;
    }

    /**
     * Returns a {@link Date} value parsed by the provided format.
     *
     * @param name
     *            the key to read
     * @param format
     *            the date format
     * @return the parsed date, or null when absent
     * @throws ConfigException
     *             when the value cannot be parsed by {@code format}
     */
    public static Date getDate(String name, DateFormat format) {
        return getDate(name, format, null);
    }

    /**
     * Returns a {@link Date} value parsed by a {@link SimpleDateFormat}
     * built from a pattern.
     *
     * @param name
     *            the key to read
     * @param formatPattern
     *            the date pattern
     * @param defaultValue
     *            the value to return when the key is absent
     * @return the parsed date, or {@code defaultValue} when absent
     * @throws ConfigException
     *             when the value cannot be parsed by the pattern
     */
    public static Date getDateWithPattern(String name, String formatPattern,
            Date defaultValue) {
        String value = getInstance().getString(name);
        if (value != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(formatPattern);
                return format.parse(value);
            } catch (Exception ex) {
                throw new ConfigException(ex.getMessage(), ex);
            }
        }
        return defaultValue;
    }

    /**
     * Returns a {@link Date} value parsed by a {@link SimpleDateFormat}
     * built from a pattern.
     *
     * @param name
     *            the key to read
     * @param formatPattern
     *            the date pattern
     * @return the parsed date, or null when absent
     * @throws ConfigException
     *             when the value cannot be parsed by the pattern
     */
    public static Date getDateWithPattern(String name, String formatPattern) {
        return getDateWithPattern(name, formatPattern, (Date) null);
    }

    /**
     * Stores a string value.
     *
     * @param name
     *            the key to write
     * @param value
     *            the value to store
     */
    public static void setString(String name, String value) {
        getInstance().putString(name, value);
    }

    /**
     * Stores a map value.
     *
     * @param name
     *            the key to write
     * @param value
     *            the value to store
     */
    public static void setMap(String name, Map value) {
        getInstance().putMap(name, value);
    }

    /**
     * Stores a vector value.
     *
     * @param name
     *            the key to write
     * @param value
     *            the value to store
     */
    public static void setVector(String name, Vector value) {
        getInstance().putVector(name, value);
    }

    /**
     * Stores an integer value.
     *
     * @param name
     *            the key to write
     * @param value
     *            the value to store
     */
    public static void setInt(String name, int value) {
        getInstance().putInt(name, value);
    }

    /**
     * Stores a long value.
     *
     * @param name
     *            the key to write
     * @param value
     *            the value to store
     */
    public static void setLong(String name, long value) {
        getInstance().putLong(name, value);
    }

    /**
     * Stores a double value.
     *
     * @param name
     *            the key to write
     * @param value
     *            the value to store
     */
    public static void setDouble(String name, double value) {
        getInstance().putDouble(name, value);
    }

    /**
     * Stores a boolean value.
     *
     * @param name
     *            the key to write
     * @param value
     *            the value to store
     */
    public static void setBoolean(String name, boolean value) {
        getInstance().putBoolean(name, value);
    }

    /**
     * Loads a string value into the active instance.
     *
     * @param name
     *            the key to write
     * @param value
     *            the value to load
     */
    public static void setStringValue(String name, String value) {
        getInstance().loadString(name, value);
    }

    /**
     * Loads configuration entries from a reader.
     *
     * @param reader
     *            the reader to load from
     * @param source
     *            a label for the source
     */
    public static void load(Reader reader, String source) {
        getInstance().loadReader(reader, source);
    }

    // ============================================================
    // Initialization
    // ============================================================
    static volatile BrazilConfig instance = null;

    /**
     * Installs {@code newInstance} as the active configuration instance.
     *
     * @param newInstance
     *            the instance to install
     */
    static void setInstance(BrazilConfig newInstance) {
        instance = newInstance;
    }

    /**
     * Resolves the active {@link BrazilConfig} instance, creating it through
     * the one-time startup path when necessary.
     *
     * @return the active instance
     */
    public static BrazilConfig getInstance() {
        BrazilConfig inst = instance;
        if (inst != null) {
            return inst;
        }
        return createInstance();
    }

    /**
     * Builds and caches the active {@link BrazilConfig} instance after
     * validating the fully-set startup values.
     *
     * @return the active instance
     */
    private static synchronized BrazilConfig createInstance() {
        // A concurrent thread may have beaten us to the punch.
        if (instance != null) {
            return instance;
        }
        if (!hasAnySource()) {
            String message = "";
            logger.error(message);
            throw new ConfigException(message);
        }
        if (appName == null || envName == null || stage == null) {
            String message = "";
            logger.error(message);
            throw new ConfigException(message);
        }
        if (configFile == null && overrideFile == null
                && !Boolean.TRUE.equals(standalone)) {
            String message = "";
            logger.error(message);
            throw new ConfigException(message);
        }
        String configFileName;
        if (overrideFile != null) {
            configFileName = "" + overrideFile;
        } else if (Boolean.TRUE.equals(standalone)) {
            configFileName = "";
        } else {
            configFileName = "" + configFile;
        }
        String suffixPart = "";
        if (suffix != null) {
            suffixPart = "" + suffix + ")";
        }
        initialize(appName, appDir, new String[] {});
        return instance;
    }

    // ============================================================
    // Direct instance management
    // ============================================================

    /**
     * Whether the instance exists or any startup value has been registered.
     *
     * @return {@code true} when initialized or pre-configured
     */
    public static boolean isInitialized() {
        return instance != null || hasAnySource();
    }

    /**
     * Initializes the singleton instance directly.
     *
     * @param appNameVal
     *            the application name
     * @param appDirVal
     *            the application directory
     * @param args
     *            the command-line arguments
     */
    public static synchronized void initialize(String appNameVal,
            String appDirVal, String[] args) {
        if (instance == null) {
            BrazilConfig c = new BrazilConfig(appNameVal, appDirVal, args);
            c.load();
            instance = c;
        } else {
            throw new ConfigException("AppConfigTree is already initialized");
        }
    }

    /**
     * Resets the singleton instance and all startup values so that
     * {@link #createInstance()} can run again.
     */
    public static synchronized void reset() {
        instance = null;
        appName = null;
        appDir = null;
        configFile = null;
        overrideFile = null;
        standalone = null;
        envName = null;
        stage = null;
        suffix = null;
    }

    /**
     * Registers a value listener on a configuration key.
     *
     * @param key
     *            the key to watch
     * @param listener
     *            the listener to notify on changes
     */
    public static void addListener(String key, ValueListener listener) {
        getInstance().addListener(key, listener);
    }

    /**
     * Removes a value listener from a configuration key.
     *
     * @param key
     *            the key to stop watching
     * @param listener
     *            the listener to remove
     */
    public static void removeListener(String key, ValueListener listener) {
        getInstance().removeListener(key, listener);
    }
}
