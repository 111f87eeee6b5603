/*
 * Builds a layered key/value configuration and answers typed lookups from it. load first runs
 * loadConfiguration, which parses the BRAZIL_CONFIG property and the command line into a temporary
 * store. From these it learns the root, domain, realm, app, appgroup, site and user, and whether
 * files come from a directory tree, a JAR, or classpath resources indexed into scopedFiles. It
 * then rebuilds the store stage by stage: global, site, appgroup, app, machine, user, override,
 * environment and command line. Each stage number is the precedence level that insertValueAtLevel
 * compares, and every stored key carries a domain.realm prefix that appliesTo and isScopeMatch
 * judge. Macro variables such as $DOMAIN and $MACHINE go into the shared MacroExpander for value
 * expansion.
 */
package config.loader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.stream.Stream;

import config.store.ConfigStore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BrazilConfig {
   private static final Logger logger = LogManager.getLogger(BrazilConfig.class);
   private static final String SOURCE_PROGRAMMATIC = "programmatic insertion";
   private static final String SOURCE_COMMAND_LINE = "command line";
   private static final String SOURCE_ENV = "BRAZIL_CONFIG";
   private static final String JAR_FILE_KEY = "JARConfigFile";
   private static final String CLASSPATH_KEY = "classpathConfig";
   private static final String CONFIG_DIR_NAME = "brazil-config";
   private static final String CONFIG_EXTENSION = ".cfg";
   /**
    * Private copy of the constructor's arguments, or null. They are parsed once by
    * loadConfiguration and again at stage 9 of the full load, because the store is rebuilt in
    * between.
    */
   private final String[] commandLineArgs;
   /**
    * Macro table shared with every ValueStore created here. defineVariable and putVariable
    * register entries as loadConfiguration learns each value, and domain and realm strings read
    * from raw files are expanded through it.
    */
   private final MacroExpander variables;
   /**
    * Label recorded as the source of values inserted through the put methods and loadFile. The
    * load methods set it before each stage and leave it at "programmatic insertion" once loading
    * ends.
    */
   private String currentSource;
   /**
    * Precedence level for new values: 1 global, 2 site, 3 appgroup, 4 app, 5 machine, 6 user, 7
    * override, 8 BRAZIL_CONFIG property, 9 command line, 10 put calls after load; loadReader uses
    * 0. A value replaces one from a lower level, or one from the same level when the scopes match.
    */
   private int currentStage;
   /**
    * Override file names or paths taken from the "override" key; once loadConfiguration has run
    * this is never null. Names without '/' are resolved under the override directory.
    */
   private Vector<String> overrides;
   /**
    * Holds the --root value, which gains "/brazil-config" in directory mode. In JAR mode it falls
    * back to the JAR path, and in classpath mode it may stay null.
    */
   private String configRoot;
   private String appName;
   private String appGroup;
   private ConfigStore machineSupplier;
   private String domain;
   private String user;
   private String site;
   private String realm;
   /**
    * Realm object built lazily by getRealm from the realm name.
    */
   private Realm cachedRealm = null;
   private String timestamp = null;
   private String date = null;
   /**
    * Set, like usingClasspath, by loadConfiguration; when either is true, load reads from
    * scopedFiles instead of the file system.
    */
   protected boolean usingJar = false;
   private boolean usingClasspath;
   /**
    * Config file bytes from a JAR or classpath resources, keyed first by scope name (global, app,
    * appgroup, site, machine, user, override) and then by entry path.
    */
   private final Map<String, Map<String, byte[]>> scopedFiles = new HashMap();
   /**
    * Root of the key tree. It gets a fresh root at the start of each load phase and is null
    * between loadConfiguration and the file or memory load, so lookups need load to have run.
    */
   ConfigNode store;

   public String getAppName() {
      return this.appName;
   }

   public String getAppGroup() {
      return this.appGroup;
   }

   /**
    * Evaluates the supplier built in loadConfiguration, which yields the "machine" value or else
    * the local host name; it therefore requires load to have run.
    */
   public String getMachine() {
      return this.machineSupplier.getValue();
   }

   public String getDomain() {
      return this.domain;
   }

   public String getUser() {
      return this.user;
   }

   /**
    * Resolves the realm name through getRealmByName on first use and returns that cached object
    * afterwards.
    */
   public Realm getRealm() {
      if (this.cachedRealm == null) {
         this.cachedRealm = this.getRealmByName(this.realm);
      }

      return this.cachedRealm;
   }

   public String[] getCommandLineArgs() {
      return this.commandLineArgs;
   }

   /**
    * Rejects a null name. When realm validation is enabled, the name must also appear in the
    * FLRealmSet.ValidRealms vector; otherwise Realm.ofName builds the object directly.
    */
   public Realm getRealmByName(String name) {
      if (name == null) {
         throw new ConfigException("Null realm name specified");
      } else {
         if (this.isRealmValidationEnabled()) {
            Vector validRealms = (Vector)this.getValue("FLRealmSet.ValidRealms");
            if (validRealms == null || !validRealms.contains(name)) {
               throw new ConfigException("Invalid realm " + name + " requested");
            }
         }

         return Realm.ofName(name);
      }
   }

   /**
    * Counts "master" as production as well as "prod", matching appliesTo, which lets prod-scoped
    * entries apply when the domain is master.
    */
   public boolean isProduction() {
      return this.domain.equals("prod") || this.domain.equals("master");
   }

   private boolean isMaster() {
      return this.domain.equals("master");
   }

   /**
    * Returns null both when the key is missing and when its value is not a String, such as a Map
    * or Vector; getMap and getVector follow the same rule for their types.
    */
   public String getString(String key) {
      Object value = this.getValue(key);
      return value != null && value instanceof String ? (String)value : null;
   }

   public Map getMap(String key) {
      Object value = this.getValue(key);
      return value != null && value instanceof Map ? (Map)value : null;
   }

   public Vector getVector(String key) {
      Object value = this.getValue(key);
      return value != null && value instanceof Vector ? (Vector)value : null;
   }

   /**
    * The put methods store numbers as text, so converting the stored value is left to
    * TypeConverters.
    */
   public Integer getInteger(String key) {
      return TypeConverters.asInteger(this.getValue(key));
   }

   /**
    * Bounds are inclusive and checked before the lookup, so min greater than max throws even for a
    * missing key. A missing key gives null and a value outside the range throws: with range
    * [1,10], a stored 12 throws while 10 is returned. getLongInRange and getDoubleInRange work the
    * same way.
    */
   public Integer getIntegerInRange(String key, int min, int max) {
      if (min > max) {
         throw new ConfigException("Invalid range specified; min greater than max");
      } else {
         Integer integer = this.getInteger(key);
         if (integer != null) {
            if (integer >= min && integer <= max) {
               return integer;
            } else {
               throw new ConfigException("Integer value(" + integer + ") for key '" + key + "' is out of range [" + min + "," + max + "]");
            }
         } else {
            return null;
         }
      }
   }

   public Long getLong(String key) {
      return TypeConverters.asLong(this.getValue(key));
   }

   public Long getLongInRange(String key, long min, long max) {
      if (min > max) {
         throw new ConfigException("Invalid range specified; min greater than max");
      } else {
         Long longValue = this.getLong(key);
         if (longValue != null) {
            if (longValue >= min && longValue <= max) {
               return longValue;
            } else {
               throw new ConfigException("Long value(" + longValue + ") for key '" + key + "' is out of range [" + min + "," + max + "]");
            }
         } else {
            return null;
         }
      }
   }

   public Double getDouble(String key) {
      return TypeConverters.asDouble(this.getValue(key));
   }

   public Double getDoubleInRange(String key, double min, double max) {
      if (min > max) {
         throw new ConfigException("Invalid range specified; min greater than max");
      } else {
         Double doubleValue = this.getDouble(key);
         if (doubleValue != null) {
            if (doubleValue >= min && doubleValue <= max) {
               return doubleValue;
            } else {
               throw new ConfigException("Double value(" + doubleValue + ") for key '" + key + "' is out of range [" + min + "," + max + "]");
            }
         } else {
            return null;
         }
      }
   }

   public Boolean getBoolean(String key) {
      return TypeConverters.asBoolean(this.getValue(key));
   }

   /**
    * Looks up the node for the bare key, without its domain and realm, passing false where
    * getEntry passes true. It returns the data of the node's current ValueStore, or null when
    * there is no node or no value.
    */
   public Object getValue(String key) {
      ConfigNode entry = this.store.child(key, false);
      ValueStore style = null;
      if (entry != null) {
         style = entry.getValue();
      }

      return style != null ? style.getData() : null;
   }

   /**
    * Maps the key part of each stored domain.realm.key string to its data, for every node that
    * store.find returns for the pattern. Nodes without a value are skipped, and an equal key part
    * overwrites an earlier one.
    */
   public Map getScopedValues(String scope) {
      List entries = this.store.find(scope);
      Map values = new HashMap();
      Iterator it = entries.iterator();

      while(it.hasNext()) {
         ConfigNode entry = (ConfigNode)it.next();
         ValueStore s = entry.getValue();
         if (s != null) {
            String[] keys = splitKey(s.getKey());
            values.put(keys[2], s.getData());
         }
      }

      return values;
   }

   /**
    * Uses collectEntries, so the exact key and whatever lies under prefix.* are both included. The
    * result is keyed by the key part of each value's full key, with an equal key part overwriting
    * an earlier one.
    */
   public Map getValuesByPrefix(String prefix) {
      List entries = this.collectEntries(prefix);
      Map values = new HashMap();
      Iterator it = entries.iterator();

      while(it.hasNext()) {
         ValueStore s = (ValueStore)it.next();
         String[] keys = splitKey(s.getKey());
         values.put(keys[2], s.getData());
      }

      return values;
   }

   /**
    * Passes true, the same flag insertValueAtLevel uses before writing, so listener registration
    * and later writes address the same node.
    */
   ConfigNode getEntry(String key) {
      return this.store.child(key, true);
   }

   /**
    * Programmatic writes use the current source and stage and the resolved domain and realm. After
    * load they sit at stage 10 and outrank every file and argument value.
    */
   public void putString(String key, String value) {
      this.insertValue(key, value, this.currentSource, this.domain, this.realm);
   }

   public void putMap(String key, Map value) {
      this.insertValue(key, value, this.currentSource, this.domain, this.realm);
   }

   public void putVector(String key, Vector value) {
      this.insertValue(key, value, this.currentSource, this.domain, this.realm);
   }

   /**
    * Numbers and booleans are stored in string form; the typed getters convert them back when
    * read.
    */
   public void putInt(String key, int value) {
      this.insertValue(key, Integer.toString(value), this.currentSource, this.domain, this.realm);
   }

   public void putLong(String key, long value) {
      this.insertValue(key, Long.toString(value), this.currentSource, this.domain, this.realm);
   }

   public void putDouble(String key, double value) {
      this.insertValue(key, Double.toString(value), this.currentSource, this.domain, this.realm);
   }

   public void putBoolean(String key, boolean value) {
      this.insertValue(key, Boolean.toString(value), this.currentSource, this.domain, this.realm);
   }

   private void putObject(String key, Object value) {
      this.insertValue(key, value, this.currentSource, this.domain, this.realm);
   }

   /**
    * Inserts at the current stage; loadFile relies on this while the stage counter advances.
    */
   private void insertValue(String key, Object value, String source, String domain, String realm) {
      this.insertValueAtLevel(key, value, source, domain, realm, this.currentStage);
   }

   /**
    * A key ending in '+' appends when the existing value's level is not higher, and a key with no
    * value yet simply takes the new one. Otherwise the new value replaces the old when its level
    * is higher, or when the levels are equal and isScopeMatch approves the new scope against the
    * old. A level-0 value meeting a higher-level value whose full key ends in '+' is prepended;
    * any other lower value is dropped.
    */
   private void insertValueAtLevel(String key, Object value, String source, String domain, String realm, int level) {
      if (value == null) {
         throw new ConfigException("Can't insert null value (key=" + key + ")");
      } else {
         // Built before the '+' is stripped, so the full key of an appended value keeps the
         // trailing '+', which is what the prepend branch below tests.
         String fqKey = domain + "." + realm + "." + key;
         // A trailing '+' on the key appends to the existing value instead of replacing it.
         boolean append = false;
         if (key.endsWith("+")) {
            key = key.substring(0, key.length() - 1);
            append = true;
         }

         // The node is keyed by the bare key, so entries from every domain and realm compete for
         // the same slot.
         ConfigNode entry = this.store.child(key, true);
         ValueStore oldStyle = entry.getValue();
         if (append && oldStyle != null && oldStyle.level <= level) {
            entry.put(value, fqKey, source);
         } else if (oldStyle == null) {
            ValueStore newStyle = new ValueStore(value, fqKey, source, level, this.variables);
            entry.setValue(newStyle);
         } else {
            String oldKey = oldStyle.getKey();
            String[] oldSegments = splitKey(oldKey);
            // Example: existing "prod.*.x" and new "prod.r1.x" at the same level give
            // isScopeMatch("prod","r1","prod","*") true, so the realm-specific value wins. In the
            // reverse order isScopeMatch("prod","*","prod","r1") is false and the specific value
            // stays.
            if (oldStyle.level < level || oldStyle.level == level && this.isScopeMatch(domain, realm, oldSegments[0], oldSegments[1])) {
               ValueStore newStyle = new ValueStore(value, fqKey, source, level, this.variables);
               entry.setValue(newStyle);
            } else if (level == 0 && oldStyle.level > level && oldKey.endsWith("+")) {
               entry.prepend(value, fqKey, source);
            }
         }

      }
   }

   /**
    * Synchronized on this instance, like removeListener; the getters and put methods are not.
    */
   public synchronized void addListener(String key, ValueListener listener) {
      ConfigNode entry = this.getEntry(key);
      entry.addListener(listener);
   }

   public synchronized void removeListener(String key, ValueListener listener) {
      ConfigNode entry = this.getEntry(key);
      entry.removeListener(listener);
   }

   /**
    * Decides whether a key scoped by keydomain and keyrealm should replace one scoped by
    * currentdomain and currentrealm. In the same domain it is true for the same realm or any
    * specific realm, and false when the key's realm is "*". Otherwise a "*" key domain never wins,
    * any key domain beats a "*" current domain, and master beats prod. For example,
    * ("prod","*","prod","r1") is false and ("prod","r1","*","*") is true.
    */
   protected boolean isScopeMatch(String keydomain, String keyrealm, String currentdomain, String currentrealm) {
      if (keydomain.equals(currentdomain)) {
         return keyrealm.equals(currentrealm) ? true : !keyrealm.equals("*");
      } else if (keydomain.equals("*")) {
         return false;
      } else if (currentdomain.equals("*")) {
         return true;
      } else {
         return keydomain.equals("master") && currentdomain.equals("prod");
      }
   }

   /**
    * An entry applies when its domain is "*", the current domain, or "prod" while the current
    * domain is master, and its realm is "*" or the current realm. With domain master and realm r1,
    * "prod.r1.x" applies but "prod.r2.x" and "test.*.x" do not.
    */
   protected boolean appliesTo(String domain, String realm) {
      boolean domainMatches = domain.equals("*") || domain.equals(this.domain) || domain.equals("prod") && this.isMaster();
      boolean realmMatches = realm.equals("*") || realm.equals(this.realm);
      return realmMatches && domainMatches;
   }

   /**
    * Domain and realm start as "*", which loadConfiguration treats as not yet chosen. $TIME and
    * $DATE are fixed once here, at construction time.
    */
   public BrazilConfig(String appName, String appGroup, String[] commandLineArgs) {
      this.variables = new MacroExpander();
      this.appName = appName;
      this.appGroup = appGroup;
      this.defineTimeVariables();
      if (commandLineArgs != null) {
         this.commandLineArgs = commandLineArgs.clone();
      } else {
         this.commandLineArgs = null;
      }

      this.domain = "*";
      this.realm = "*";
   }

   /**
    * loadConfiguration must come first, because it sets the mode flags, domain, realm, names and
    * scopedFiles that the second phase reads. The staged load then builds the store that all the
    * getters use.
    */
   public void load() {
      this.loadConfiguration();
      if (!this.usingJar && !this.usingClasspath) {
         this.loadFromFiles();
      } else {
         this.loadFromMemory();
      }

   }

   /**
    * Builds zero-padded "year-MM-dd" and "year-MM-dd HH:mm:ss" strings from the Calendar fields
    * YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND. MONTH is zero-based, hence the
    * increment: month index 2 becomes "03", and an hour of 9 becomes "09".
    */
   private void defineTimeVariables() {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date());
      this.date = "" + calendar.get(1) + "-";
      int month = calendar.get(2);
      int day = calendar.get(5);
      ++month;
      if (month < 10) {
         this.date = this.date + "0";
      }

      this.date = this.date + month + "-";
      if (day < 10) {
         this.date = this.date + "0";
      }

      this.date = this.date + day;
      this.timestamp = this.date + " ";
      int hour = calendar.get(11);
      int minute = calendar.get(12);
      int second = calendar.get(13);
      if (hour < 10) {
         this.timestamp = this.timestamp + "0";
      }

      this.timestamp = this.timestamp + hour + ":";
      if (minute < 10) {
         this.timestamp = this.timestamp + "0";
      }

      this.timestamp = this.timestamp + minute + ":";
      if (second < 10) {
         this.timestamp = this.timestamp + "0";
      }

      this.timestamp = this.timestamp + second;
      this.defineVariable("$TIME", this.timestamp);
      this.defineVariable("$DATE", this.date);
   }

   /**
    * Raises only when realm validation is enabled. The message strips the "brazil-config" suffix
    * so it shows the root as given, followed by a separator.
    */
   private void verifyConfigRoot() {
      File mainDir = new File(this.configRoot + "/global/");
      if (!mainDir.exists() && this.isRealmValidationEnabled()) {
         throw new ConfigException("Couldn't find global directory under config root; double check your config root: " + this.configRoot.substring(0, this.configRoot.length() - "brazil-config".length()));
      }
   }

   /**
    * Global files are required and are loaded in sorted path order, so the later name wins between
    * equal keys of the same scope. Site, appgroup, app, machine and user files are optional, and a
    * stage whose name is unknown is skipped. Named override files are required.
    */
   private void loadFromFiles() {
      this.store = new ConfigNode(null);
      this.currentStage = 1;
      File mainDir = new File(this.configRoot + "/global/");
      FilenameFilter configFilter = new ConfigFileFilter();
      File[] configFiles = mainDir.listFiles(configFilter);
      // listFiles returns null when the directory is missing or unreadable, which here just means
      // there are no global files.
      if (configFiles == null) {
         configFiles = new File[0];
      }

      Arrays.sort(configFiles);

      for(int i = 0; i < configFiles.length; ++i) {
         String configFileName = configFiles[i].getAbsolutePath();
         this.currentSource = configFileName;
         this.loadFile(configFileName, true);
      }

      // The realm check comes after the global stage because the list of valid realms is itself
      // read from global files.
      if (this.isRealmValidationEnabled()) {
         Vector realmVector = this.getVector("FLRealmSet.ValidRealms");
         if (!realmVector.contains(this.realm)) {
            throw new ConfigException("Invalid realm " + this.realm + " specified");
         }
      }

      this.currentStage = 2;
      if (this.site != null) {
         String siteFileName = this.configRoot + "/site/" + this.site + ".cfg";
         this.currentSource = siteFileName;
         this.loadFile(siteFileName, false);
      }

      this.currentStage = 3;
      if (this.appGroup != null) {
         String appgroupFileName = this.configRoot + "/appgroup/" + this.appGroup + ".cfg";
         this.currentSource = appgroupFileName;
         this.loadFile(appgroupFileName, false);
      }

      this.currentStage = 4;
      if (this.appName != null) {
         String appFileName = this.configRoot + "/app/" + this.appName + ".cfg";
         this.currentSource = appFileName;
         this.loadFile(appFileName, false);
      }

      this.currentStage = 5;
      // Attempted only when the machine directory has some entry; the file for this host may still
      // be absent, and is then skipped.
      if (this.hasMachineOverrides()) {
         String machineFileName = this.configRoot + "/machine/" + this.getMachine() + ".cfg";
         this.currentSource = machineFileName;
         this.loadFile(machineFileName, false);
      }

      this.currentStage = 6;
      // Has no null guard: the user name comes from the "user" key or falls back to the user.name
      // system property.
      String userFileName = this.configRoot + "/user/" + this.user + ".cfg";
      this.currentSource = userFileName;
      this.loadFile(userFileName, false);
      this.currentStage = 7;
      if (this.overrides != null) {
         Iterator overrideIterator = this.overrides.iterator();

         while(overrideIterator.hasNext()) {
            String overrideFileName = (String)overrideIterator.next();
            // A bare name resolves under the override directory; anything containing '/' is used
            // as given.
            if (!overrideFileName.contains("/")) {
               overrideFileName = this.configRoot + "/override/" + overrideFileName;
            }

            this.currentSource = overrideFileName;
            this.loadFile(overrideFileName, true);
         }
      }

      // Environment and command-line values are parsed again at stages 8 and 9 so they outrank
      // every file, since the store from loadConfiguration was discarded.
      this.currentStage = 8;
      this.currentSource = "BRAZIL_CONFIG";
      this.loadEnvironmentArgs();
      this.currentStage = 9;
      this.currentSource = "command line";
      if (this.commandLineArgs != null) {
         this.parseArgs(this.commandLineArgs);
      }

      // From here on, put calls record stage 10 and the programmatic source.
      this.currentStage = 10;
      this.currentSource = "programmatic insertion";
   }

   /**
    * Reads every JAR entry into memory and indexes it by scope. The stream is closed on both
    * paths, with any close failure attached to the original error. An IOException from closing is
    * only logged, open failures come from openJarStream as ConfigException, and a RuntimeException
    * from reading an entry propagates.
    */
   private void loadJar(String path) {
      try {
         JarInputStream jarStream = this.openJarStream(path);

         try {
            this.indexEntriesByScope(new JarEntryIterator(jarStream));
         } catch (Throwable failure) {
            try {
               jarStream.close();
            } catch (Throwable closeFailure) {
               failure.addSuppressed(closeFailure);
            }

            throw failure;
         }

         jarStream.close();
      } catch (IOException e) {
         logger.error(e);
      }

   }

   /**
    * Reads every META-INF/services/brazil-config resource on the class loader line by line as a
    * list of config resource names. ConfigResourceIterator, given these names and the loader,
    * supplies the entries that indexEntriesByScope sorts by scope. Any IOException is rethrown
    * unchecked.
    */
   private void loadClasspath() {
      final List<String> configFiles = new ArrayList();
      ClassLoader classLoader = this.getClass().getClassLoader();

      try {
         Enumeration resources = classLoader.getResources("META-INF/services/brazil-config");

         while(resources.hasMoreElements()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(((URL)resources.nextElement()).openStream()));

            try {
               reader.lines().forEach(configFiles::add);
            } catch (Throwable failure) {
               try {
                  reader.close();
               } catch (Throwable closeFailure) {
                  failure.addSuppressed(closeFailure);
               }

               throw failure;
            }

            reader.close();
         }

         // The Iterable is a lambda, so each iterator() call starts a new ConfigResourceIterator
         // over the same names.
         Iterable<KeyValue> configEntries = () -> new ConfigResourceIterator(this, configFiles, classLoader);
         this.indexEntriesByScope(configEntries);
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Resets all seven scope maps, then keeps only entries whose path passes isConfigFile. getScope
    * chooses the map and the full path is the key, so a later entry with the same path wins;
    * "brazil-config/app/orders.cfg" lands in the app map.
    */
   private void indexEntriesByScope(Iterable<KeyValue> entries) {
      this.scopedFiles.put("global", new HashMap());
      this.scopedFiles.put("app", new HashMap());
      this.scopedFiles.put("appgroup", new HashMap());
      this.scopedFiles.put("site", new HashMap());
      this.scopedFiles.put("machine", new HashMap());
      this.scopedFiles.put("user", new HashMap());
      this.scopedFiles.put("override", new HashMap());

      Iterator entryIterator = entries.iterator();

      while(entryIterator.hasNext()) {
         KeyValue entry = (KeyValue)entryIterator.next();
         String path = entry.key;
         byte[] data = (byte[])entry.value;
         String scope = getScope(path);
         if (isConfigFile(path) && scope != null) {
            switch(scope) {
            case "global":
            case "app":
            case "appgroup":
            case "site":
            case "machine":
            case "user":
            case "override":
               ((Map)this.scopedFiles.get(scope)).put(path, data);
            }
         }
      }

   }

   /**
    * Mirrors loadFromFiles over scopedFiles. Global entries are required and are parsed in the
    * map's iteration order. Per-scope files are found by base name only, so "/app/orders.cfg"
    * matches any app-map entry ending in "/orders.cfg"; missing scoped files are skipped.
    */
   private void loadFromMemory() {
      Map<String, byte[]> mainFiles = (Map)this.scopedFiles.get("global");
      Map<String, byte[]> perApp = (Map)this.scopedFiles.get("app");
      Map<String, byte[]> perAppGroup = (Map)this.scopedFiles.get("appgroup");
      Map<String, byte[]> perSite = (Map)this.scopedFiles.get("site");
      Map<String, byte[]> perMachine = (Map)this.scopedFiles.get("machine");
      Map<String, byte[]> perUser = (Map)this.scopedFiles.get("user");
      Map<String, byte[]> overrideFiles = (Map)this.scopedFiles.get("override");
      this.store = new ConfigNode(null);
      this.currentStage = 1;
      Iterator fileIterator = mainFiles.keySet().iterator();

      while(fileIterator.hasNext()) {
         String configFileName = (String)fileIterator.next();
         String fileName = configFileName;
         // Entry paths without a leading separator get one, so the source label reads like an
         // absolute path; the name serves only as a label.
         if (!configFileName.substring(0, 1).equals(File.separator)) {
            fileName = File.separator + fileName;
         }

         this.currentSource = fileName;
         InputStream in = new ByteArrayInputStream(mainFiles.get(configFileName));
         this.parseStream(new InputStreamReader(in), true, fileName, this.currentStage);
      }

      if (this.isRealmValidationEnabled()) {
         Vector realmVector = this.getVector("FLRealmSet.ValidRealms");
         if (!realmVector.contains(this.realm)) {
            throw new ConfigException("Invalid realm " + this.realm + " specified");
         }
      }

      this.currentStage = 2;
      if (this.site != null) {
         String siteFileName = "/site/" + this.site + ".cfg";
         this.currentSource = siteFileName;
         this.loadFromMap(siteFileName, perSite);
      }

      this.currentStage = 3;
      if (this.appGroup != null) {
         String appgroupFileName = "/appgroup/" + this.appGroup + ".cfg";
         this.currentSource = appgroupFileName;
         this.loadFromMap(appgroupFileName, perAppGroup);
      }

      this.currentStage = 4;
      if (this.appName != null) {
         String appFileName = "/app/" + this.appName + ".cfg";
         this.currentSource = appFileName;
         this.loadFromMap(appFileName, perApp);
      }

      this.currentStage = 5;
      if (this.hasMachineOverrides()) {
         String machineFileName = this.configRoot + "/machine/" + this.getMachine() + ".cfg";
         this.currentSource = machineFileName;
         this.loadFromMap(machineFileName, perMachine);
      }

      this.currentStage = 6;
      String userFileName = "/user/" + this.user + ".cfg";
      this.currentSource = userFileName;
      this.loadFromMap(userFileName, perUser);
      this.currentStage = 7;
      if (this.overrides != null) {
         Iterator overrideIterator = this.overrides.iterator();

         while(overrideIterator.hasNext()) {
            String overrideName = (String)overrideIterator.next();
            if (!overrideName.contains("/")) {
               overrideName = "/override/" + overrideName;
            }

            // Overrides are first looked up by base name among the override entries. Otherwise
            // openReader tries the class loader, a URL and then a file, and a null reader makes
            // parseStream throw because overrides are required.
            String key = findMatchingKey(overrideFiles.keySet(), getBaseName(overrideName));
            InputStream stream = null;
            Reader reader;
            if (key == null) {
               reader = this.openReader(overrideName);
            } else {
               stream = new ByteArrayInputStream(overrideFiles.get(key));
               reader = new InputStreamReader(stream);
            }

            this.parseStream(reader, true, overrideName, this.currentStage);
         }
      }

      this.currentStage = 8;
      this.currentSource = "BRAZIL_CONFIG";
      this.loadEnvironmentArgs();
      this.currentStage = 9;
      this.currentSource = "command line";
      if (this.commandLineArgs != null) {
         this.parseArgs(this.commandLineArgs);
      }

      this.currentStage = 10;
      this.currentSource = "programmatic insertion";
   }

   /**
    * Returns the first path segment after an optional leading '/' and an optional "brazil-config/"
    * prefix, or null when no '/' follows it. For "/brazil-config/app/orders.cfg" the start moves
    * from 1 to 15 and the next '/' is at 18, giving "app"; "global.cfg" gives null.
    */
   protected static String getScope(String path) {
      String trimmedPath = path.trim();
      int scopeStart = 0;
      if (trimmedPath.charAt(0) == '/') {
         ++scopeStart;
      }

      if (trimmedPath.startsWith("brazil-config/", scopeStart)) {
         scopeStart += "brazil-config/".length();
      }

      int scopeEnd = trimmedPath.indexOf(47, scopeStart);
      if (scopeEnd == -1) {
         return null;
      } else {
         return trimmedPath.substring(scopeStart, scopeEnd);
      }
   }

   /**
    * Returns the text after the last '/', or the whole path when there is none; a trailing '/'
    * yields an empty name.
    */
   protected static String getBaseName(String path) {
      String name = path;
      int lastSegment = path.lastIndexOf(47);
      if (lastSegment != -1) {
         name = path.substring(lastSegment + 1);
      }

      return name;
   }

   /**
    * Accepts only names that end in ".cfg", do not start with '#' or '.', sit under one of the
    * seven known scopes, and differ from their scope name. "app/orders.cfg" passes, while
    * "app/.orders.cfg" and "misc/orders.cfg" do not.
    */
   protected static boolean isConfigFile(String path) {
      String baseName = getBaseName(path);
      String scope = getScope(path);
      if (baseName != null && scope != null && !baseName.equals(scope)) {
         return baseName.startsWith("#") ? false : (baseName.startsWith(".") ? false : (!baseName.endsWith(".cfg") ? false : scope.equals("global") || scope.equals("app") || scope.equals("appgroup") || scope.equals("site") || scope.equals("machine") || scope.equals("user") || scope.equals("override")));
      } else {
         return false;
      }
   }

   /**
    * Scans linearly for the first key whose base name equals name, returning null if none does;
    * among duplicates the winner depends on the set's iteration order.
    */
   private static String findMatchingKey(Set<String> keys, String name) {
      Iterator keyIterator = keys.iterator();

      String key;
      do {
         if (!keyIterator.hasNext()) {
            return null;
         }

         key = (String)keyIterator.next();
      } while(!name.equals(getBaseName(key)));

      return key;
   }

   /**
    * Tries the system class loader resource, then the name as a URL, then a plain file. A resource
    * or URL that cannot be read is logged and falls through to the file attempt, and the result is
    * null when that fails too.
    */
   private Reader openReader(String name) {
      URL url = ClassLoader.getSystemClassLoader().getResource(name);
      InputStream is = null;
      if (url == null) {
         try {
            is = new URL(name).openStream();
            if (is != null) {
               return new InputStreamReader(is);
            }
         } catch (MalformedURLException e) {
            // Not a URL; fall back to a plain file path below.
         } catch (IOException e) {
            logger.warn(e);
         }
      } else {
         try {
            is = url.openStream();
            return new InputStreamReader(is);
         } catch (IOException e) {
            logger.warn(e);
         }
      }

      try {
         return new FileReader(name);
      } catch (Exception e) {
         logger.error("Unable to open stream to path:" + name);
         return null;
      }
   }

   /**
    * Resolves the name as a system class loader resource, then as a URL, then as a file path. A
    * resource that opens is returned directly, while one that fails to open is retried below
    * through its URL. Only the "jar" and "file" protocols are accepted; any other, and every
    * IOException, becomes a ConfigException.
    */
   private JarInputStream openJarStream(String name) {
      URL url = ClassLoader.getSystemClassLoader().getResource(name);
      InputStream is = null;
      if (url != null) {
         try {
            is = url.openStream();
            return new JarInputStream(is);
         } catch (IOException e) {
            logger.error(e);
         }
      } else {
         try {
            url = new URL(name);
         } catch (MalformedURLException e) {
            // Not a URL; opened as a plain file path below.
         }
      }

      JarInputStream jis = null;

      try {
         if (url != null) {
            if (url.getProtocol().equalsIgnoreCase("jar")) {
               // Strip the leading "jar:" and the trailing "!/" to get the JAR's own URL.
               String innerUrl = name.substring(4);
               // For "jar:file:/x/c.jar!/" this leaves "file:/x/c.jar"; the arithmetic expects the
               // name to end in "!/".
               innerUrl = innerUrl.substring(0, innerUrl.length() - 2);
               jis = new JarInputStream(new URL(innerUrl).openConnection().getInputStream());
            } else {
               if (!url.getProtocol().equalsIgnoreCase("file")) {
                  throw new MalformedURLException("Unknown protocol for url:" + url.getProtocol());
               }

               jis = new JarInputStream(url.openConnection().getInputStream());
            }
         } else {
            jis = new JarInputStream(new FileInputStream(name));
         }

         return jis;
      } catch (IOException e) {
         throw new ConfigException("Could not locate/load JAR file in path: " + name, e);
      }
   }

   /**
    * Copies the stream in 1024-byte chunks until read returns no more data, and on IOException
    * logs and returns null instead of throwing. It leaves the stream open, so JarEntryIterator can
    * keep reading later entries.
    */
   static byte[] readAllBytes(InputStream is) {
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();

         int read;
         byte[] data;
         for(data = new byte[1024]; (read = is.read(data)) > 0; buffer.write(data, 0, read)) {
         }

         return buffer.toByteArray();
      } catch (IOException e) {
         logger.error(e);
         return null;
      }
   }

   /**
    * Parses the first map entry whose base name matches that of fileName and then stops; with no
    * match nothing is loaded. It uses the current stage, so the caller must set currentStage
    * beforehand.
    */
   private void loadFromMap(String fileName, Map<String, byte[]> map) {
      String baseName = getBaseName(fileName);
      Iterator keyIterator = map.keySet().iterator();

      while(keyIterator.hasNext()) {
         String entry = (String)keyIterator.next();
         if (baseName.equals(getBaseName(entry))) {
            InputStream is = new ByteArrayInputStream(map.get(entry));
            this.parseStream(new InputStreamReader(is), false, fileName, this.currentStage);
            break;
         }
      }

   }

   /**
    * Loads at level 0, the lowest level. These values never replace values from a staged load;
    * they only fill keys that have none, or are prepended to appended values.
    */
   void loadReader(Reader reader, String description) {
      this.parseStream(reader, true, description, 0);
   }

   void loadString(String data, String description) {
      StringReader reader = new StringReader(data);
      this.loadReader(reader, description);
   }

   /**
    * Applies entries in two passes. Plain keys are inserted as read, while keys ending in '+' are
    * held back, one per key; a later one replaces an earlier one only when isScopeMatch approves,
    * and all are applied after the pass. So with *.*.list+ holding b before *.*.list holding a, a
    * is set first and b is then appended. Entries for other domains or realms are skipped.
    */
   private void parseStream(Reader in, boolean required, String streamName, int stage) {
      // A null reader is an error only for required input; optional input is then skipped.
      if (in == null) {
         if (required) {
            throw new ConfigException("Null input stream passed in");
         }
      } else {
         try {
            logger.info("Reading config entries from stream");
            List entries = ConfigFileParser.read(in, streamName);
            Map<String, BrazilConfig.ScopedEntry> appendedValues = new HashMap();
            Iterator entryIterator = entries.iterator();

            while(true) {
               while(entryIterator.hasNext()) {
                  KeyValue e = (KeyValue)entryIterator.next();
                  String[] segments = splitKey(e.key);
                  String inDomain = segments[0];
                  String inRealm = segments[1];
                  String inKey = segments[2];
                  if (this.appliesTo(inDomain, inRealm)) {
                     if (inKey.endsWith("+")) {
                        BrazilConfig.ScopedEntry oldEntry = appendedValues.get(inKey);
                        if (oldEntry == null || this.isScopeMatch(inDomain, inRealm, oldEntry.domain, oldEntry.realm)) {
                           appendedValues.put(inKey, new BrazilConfig.ScopedEntry(inDomain, inRealm, e.value));
                        }
                     } else {
                        appendedValues.remove(inKey);
                        this.insertValueAtLevel(inKey, e.value, streamName, inDomain, inRealm, stage);
                     }
                  }
               }

               entryIterator = appendedValues.entrySet().iterator();

               while(entryIterator.hasNext()) {
                  Map.Entry<String, BrazilConfig.ScopedEntry> entry = (Map.Entry)entryIterator.next();
                  BrazilConfig.ScopedEntry appendedValue = entry.getValue();
                  this.insertValueAtLevel(entry.getKey(), appendedValue.value, streamName, appendedValue.domain, appendedValue.realm, stage);
               }
               break;
            }
         } catch (Exception failure) {
            // The exception is walked to its innermost cause, whose message is added to the
            // ConfigException text.
            Throwable rootCause;
            for(rootCause = failure; rootCause.getCause() != null; rootCause = rootCause.getCause()) {
            }

            throw new ConfigException("Failure encountered while parsing config file (" + streamName + ")" + rootCause.getMessage(), failure);
         }
      }
   }

   /**
    * First phase of load. It builds a temporary store from the BRAZIL_CONFIG property and the
    * command line, picks directory, JAR or classpath mode, and registers the macro variables. It
    * then reads the override, user and machine files directly as raw maps to resolve domain,
    * realm, app, appgroup and site before any scoped file is applied, and finally drops the
    * temporary store.
    */
   private void loadConfiguration() {
      this.store = new ConfigNode(null);
      this.currentStage = 8;
      this.loadEnvironmentArgs();
      this.currentStage = 9;
      if (this.commandLineArgs != null) {
         this.parseArgs(this.commandLineArgs);
      }

      Vector overrideVector = null;
      this.configRoot = this.getString("root");
      String jarFile = this.getString("JARConfigFile");
      Boolean useClasspath = this.getBoolean("classpathConfig");
      // JARConfigFile and classpathConfig exclude each other. Classpath mode needs no root, and
      // JAR mode uses the JAR path as root when none is given.
      if (jarFile != null && Boolean.TRUE.equals(useClasspath)) {
         throw new ConfigException(String.format("Cannot specify both --%s and --%s", "JARConfigFile", "classpathConfig"));
      }

      if (Boolean.TRUE.equals(useClasspath)) {
         this.usingClasspath = true;
         logger.info("Reading config from classpath");
         this.loadClasspath();
      } else if (jarFile != null) {
         this.usingJar = true;
         logger.info("Reading JAR:" + jarFile);
         this.loadJar(jarFile);
         if (this.configRoot == null) {
            this.configRoot = jarFile;
         }
      }

      if (this.configRoot == null && !this.usingClasspath) {
         throw new ConfigException("No --root, --JARConfigFile, or --classpathConfig specified in command line or system property.");
      } else {
         this.defineVariable("$TEMP", "/var/tmp");
         this.site = this.getString("site");
         String machineOverride = this.getString("machine");
         // The host name lookup sits inside the lambda, so it runs only when the supplier is
         // asked, and a "machine" value takes its place.
         this.machineSupplier = new ConfigStore(() -> {
            return machineOverride == null ? InetAddress.getLocalHost().getHostName() : machineOverride;
         });
         // $MACHINE is given the supplier itself rather than a fixed string.
         this.putVariable("$MACHINE", this.machineSupplier);
         this.user = this.getString("user");
         if (this.user == null) {
            this.user = System.getProperty("user.name");
         }

         this.defineVariable("$USER", this.user);
         if (this.configRoot != null) {
            this.defineVariable("$ROOT", this.configRoot);
         }

         // In directory mode the root gains the "brazil-config" subdirectory before any path is
         // built from it.
         if (!this.usingJar && !this.usingClasspath) {
            this.configRoot = this.configRoot + "/" + "brazil-config";
            logger.info("Using config root at " + this.configRoot);
            this.verifyConfigRoot();
         }

         // Raw key-to-value maps by index: 0 holds all override files merged, 1 the user file and
         // 2 the machine file. Keys keep their domain.realm prefix.
         Map[] allRootValues = new Map[3];
         Object overrideObject = this.getValue("override");
         if (overrideObject != null) {
            if (overrideObject instanceof Vector) {
               overrideVector = (Vector)overrideObject;
            } else {
               if (!(overrideObject instanceof String)) {
                  throw new ConfigException("Unsupported type for override entry: " + overrideObject.getClass().getName());
               }

               overrideVector = new Vector();
               overrideVector.add((String)overrideObject);
            }
         } else {
            overrideVector = new Vector();
         }

         this.overrides = overrideVector;
         // Override files are read here only in directory mode. Each must exist, and a later file
         // overwrites an earlier one's keys in the merged map.
         if (!this.usingJar && !this.usingClasspath) {
            allRootValues[0] = new HashMap();
            Iterator overrideIterator = overrideVector.iterator();

            while(overrideIterator.hasNext()) {
               String v = (String)overrideIterator.next();
               String overrideFileName = v;
               if (!v.contains("/")) {
                  overrideFileName = this.configRoot + "/" + "override" + "/" + overrideFileName;
               }

               logger.info("Using override file from " + overrideFileName);

               try {
                  List entries = ConfigFileParser.readFile(overrideFileName);
                  Iterator entryIterator = entries.iterator();

                  while(entryIterator.hasNext()) {
                     KeyValue e = (KeyValue)entryIterator.next();
                     allRootValues[0].put(e.key, e.value);
                  }
               } catch (FileNotFoundException e) {
                  throw new ConfigException("Override file specified but not found: " + overrideFileName, e);
               } catch (IOException e) {
                  throw new ConfigException("IOException encountered parsing override file: " + overrideFileName, e);
               }
            }
         } else {
            allRootValues[0] = new HashMap();
         }

         String userFileName = this.configRoot + "/" + "user" + "/" + this.user + ".cfg";
         // The user and machine files are optional; a missing file gives an empty map.
         if ((new File(userFileName)).exists()) {
            try {
               allRootValues[1] = ConfigFileParser.readFileMap(userFileName);
            } catch (FileNotFoundException e) {
               allRootValues[1] = new HashMap();
            } catch (IOException e) {
               logger.error(e);
               throw new ConfigException("IOException encountered parsing user file: " + userFileName);
            }
         } else {
            allRootValues[1] = new HashMap();
         }

         // The host's file name is added only when the machine directory has entries.
         String machineFileName = this.configRoot + "/" + "machine" + "/";
         if (this.hasMachineOverrides()) {
            machineFileName = machineFileName + this.getMachine() + ".cfg";
         }

         if ((new File(machineFileName)).exists()) {
            try {
               allRootValues[2] = ConfigFileParser.readFileMap(machineFileName);
            } catch (FileNotFoundException e) {
               allRootValues[2] = new HashMap();
            } catch (IOException e) {
               logger.error(e);
               throw new ConfigException("IOException encountered parsing machine file: " + machineFileName);
            }
         } else {
            allRootValues[2] = new HashMap();
         }

         // Values from the property or command line win over file values; domain and realm stay
         // "*" until some source names them.
         String domainOverride = this.getString("domain");
         String realmOverride = this.getString("realm");
         String appgroupOverride = this.getString("appgroup");
         String appOverride = this.getString("app");
         if (domainOverride != null) {
            this.domain = domainOverride;
         }

         if (realmOverride != null) {
            this.realm = realmOverride;
         }

         // Only the override and user scopes may supply the domain and realm.
         String mapValue;
         for(int i = 0; i < 2; ++i) {
            if (this.domain.equals("*")) {
               // Only the unscoped *.*.domain and *.*.realm keys count. The override map, index 0,
               // is tried before the user map, so it wins, and the value goes through macro
               // expansion.
               mapValue = (String)allRootValues[i].get("*.*.domain");
               if (mapValue != null) {
                  this.domain = this.variables.expandString(mapValue);
               }
            }

            if (this.realm.equals("*")) {
               mapValue = (String)allRootValues[i].get("*.*.realm");
               if (mapValue != null) {
                  this.realm = this.variables.expandString(mapValue);
               }
            }
         }

         // Both must be resolved by now; "*" means no source named them.
         if (this.domain.equals("*")) {
            throw new ConfigException("No domain specified in commandline/system property/override/user scopes.");
         } else if (this.realm.equals("*")) {
            throw new ConfigException("No realm specified in commandline/system property/override/user scopes.");
         } else {
            logger.info("Found domain = " + this.domain);
            logger.info("Found realm = " + this.realm);
            this.defineVariable("$DOMAIN", this.domain);
            this.defineVariable("$REALM", this.realm);
            // Scope prefixes run from most to least specific. Each name is taken only while still
            // null, so for each map in index order the first hit in this order wins. For domain
            // prod and realm r1 the order is "prod.r1.", "prod.*.", "*.r1.", "*.*.".
            String[] scopes = new String[]{this.domain + "." + this.realm + ".", this.domain + ".*.", "*." + this.realm + ".", "*.*."};

            for(int i = 0; i < allRootValues.length; ++i) {
               for (String scope : scopes) {
                  // App and appgroup come only from the override and user maps (i < 2); site may
                  // also come from the machine map.
                  if (appgroupOverride == null && i < 2) {
                     appgroupOverride = (String)allRootValues[i].get(scope + "appgroup");
                  }

                  if (this.site == null) {
                     this.site = (String)allRootValues[i].get(scope + "site");
                  }

                  if (appOverride == null && i < 2) {
                     appOverride = (String)allRootValues[i].get(scope + "app");
                  }
               }
            }

            // A found app name replaces the one given to the constructor, with a log line.
            if (appOverride != null) {
               if (this.appName != null) {
                  logger.info("Overriding hardcoded appname " + this.appName + " with " + appOverride);
               }

               this.appName = appOverride;
            }

            if (this.appName != null) {
               this.defineVariable("$APP", this.appName);
               logger.info("Determined appname = " + this.appName);
            } else {
               logger.info("No appname found");
            }

            if (appgroupOverride != null) {
               if (this.appGroup != null) {
                  logger.info("Overriding hardcoded appgroup " + this.appGroup + " with " + appgroupOverride);
               }

               this.appGroup = appgroupOverride;
            }

            if (this.appGroup != null) {
               this.defineVariable("$APPGROUP", this.appGroup);
               logger.info("Determined appgroup = " + this.appGroup);
            } else {
               logger.info("No appgroup found");
            }

            if (this.site != null) {
               this.defineVariable("$SITE", this.site);
               logger.info("Found site = " + this.site);
            }

            // The temporary store is discarded; load builds the real one next.
            this.store = null;
         }
      }
   }

   /**
    * Writes a header of resolved identity values, then the store's own dump; getRealm and
    * getMachine here need load to have completed.
    */
   String describe() {
      StringBuffer buf = new StringBuffer(1024);
      buf.append("Domain = ").append(this.getDomain()).append("\n");
      buf.append("Realm = ").append(this.getRealm() != null ? this.getRealm().getName() : null).append("\n");
      buf.append("Application Group = ").append(this.getAppGroup()).append("\n");
      buf.append("Application Name = ").append(this.getAppName()).append("\n");
      buf.append("Machine = ").append(this.getMachine()).append("\n");
      buf.append("User = ").append(this.getUser()).append("\n\n");
      this.store.appendTo(buf);
      return buf.toString();
   }

   /**
    * A null key falls back to the full description. Otherwise it appends the exact value and those
    * under key.*, in collectEntries order.
    */
   String describeKey(String fullKey) {
      if (fullKey == null) {
         return this.describe();
      } else {
         StringBuffer buf = new StringBuffer();
         List v = this.collectEntries(fullKey);
         Iterator it = v.iterator();

         while(it.hasNext()) {
            ValueStore desc = (ValueStore)it.next();
            desc.appendTo(buf);
         }

         return buf.toString();
      }
   }

   /**
    * Accepts "-k", "--k", "-k=v" and "--k=v". Without '=', the next argument becomes the value,
    * unless it is absent, empty or starts with '-'; then the value is "true" and the next argument
    * is not consumed. Arguments not starting with '-', and a lone "-", are ignored, while "-=...",
    * "--=..." and "--" are reported and skipped. "--root=/cfg" gives root=/cfg, and "--debug --x"
    * gives debug=true.
    */
   private void parseArgs(String[] args) {
      for(int i = 0; i < args.length; ++i) {
         if (args[i].length() > 1 && args[i].charAt(0) == '-') {
            int start = 1;
            if (args[i].charAt(1) == '-' && args[i].length() > 2) {
               start = 2;
            }

            String key = null;
            String value = null;
            int offset = args[i].indexOf(61);
            if (!args[i].startsWith("-=") && !args[i].startsWith("--=") && !args[i].equals("--")) {
               if (offset != -1) {
                  key = args[i].substring(start, offset);
                  // "--key=" has nothing after '=' and is reported and skipped rather than stored
                  // as empty.
                  if (args[i].length() < offset + 2) {
                     System.err.println("Ignoring malformed arg vector entry: " + args[i]);
                     continue;
                  }

                  value = args[i].substring(offset + 1);
               } else {
                  key = args[i].substring(start);
                  if (i + 1 < args.length && !args[i + 1].equals("")) {
                     if (args[i + 1].length() > 0 && args[i + 1].charAt(0) == '-') {
                        value = "true";
                     } else {
                        value = args[i + 1];
                        ++i;
                     }
                  } else {
                     value = "true";
                  }
               }

               // Values starting with '{' or '(' are parsed by ConfigFileParser.parseValue into
               // structured data; anything else is stored as a string.
               if (value.charAt(0) != '{' && value.charAt(0) != '(') {
                  this.putString(key, value);
               } else {
                  try {
                     Object obj = ConfigFileParser.parseValue(value);
                     this.putObject(key, obj);
                  } catch (IOException e) {
                     throw new ConfigException(e.getMessage(), e);
                  } catch (ConfigException e) {
                     throw new ConfigException("Failure parsing arg value (" + value + ")", e);
                  }
               }
            } else {
               System.err.println("Ignoring malformed arg vector entry: " + args[i]);
            }
         }
      }

   }

   /**
    * Reads the env.BRAZIL_CONFIG system property, not the process environment. It splits the
    * property on whitespace and parses the tokens like command-line arguments; with no quoting, a
    * value cannot contain spaces.
    */
   private void loadEnvironmentArgs() {
      String env = System.getProperty("env.BRAZIL_CONFIG");
      if (env != null) {
         StringTokenizer tok = new StringTokenizer(env, " \t\n\r");
         int nArgs = tok.countTokens();
         String[] args = new String[nArgs];

         for(int i = 0; i < nArgs; ++i) {
            args[i] = tok.nextToken();
         }

         this.parseArgs(args);
      }

   }

   /**
    * True only when configRoot/machine is an existing directory with at least one entry. An error
    * while listing it is logged and treated as false, and the stream is closed on every path.
    */
   boolean hasMachineOverrides() {
      Path machinePath = Paths.get(this.configRoot + File.separator + "machine");
      if (Files.exists(machinePath) && Files.isDirectory(machinePath)) {
         try {
            Stream list = Files.list(machinePath);

            boolean hasEntries;
            try {
               hasEntries = list.iterator().hasNext();
            } catch (Throwable failure) {
               if (list != null) {
                  try {
                     list.close();
                  } catch (Throwable closeFailure) {
                     failure.addSuppressed(closeFailure);
                  }
               }

               throw failure;
            }

            if (list != null) {
               list.close();
            }

            return hasEntries;
         } catch (IOException e) {
            logger.warn("Unable to determine presence of machine overrides.");
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Handles '+' keys in the same two passes as parseStream, but reads a file, inserts at
    * currentStage through insertValue, and checks existence itself: a missing optional file is
    * skipped and a missing required one throws.
    */
   private void loadFile(String fileName, boolean required) {
      if (!(new File(fileName)).exists()) {
         if (required) {
            throw new ConfigException("Required config file \"" + fileName + "\" not found");
         }
      } else {
         try {
            logger.info("Parsing config file: " + fileName);
            List entries = ConfigFileParser.readFile(fileName);
            Map<String, BrazilConfig.ScopedEntry> appendedValues = new HashMap();
            Iterator entryIterator = entries.iterator();

            while(true) {
               while(entryIterator.hasNext()) {
                  KeyValue e = (KeyValue)entryIterator.next();
                  String[] segments = splitKey(e.key);
                  String inDomain = segments[0];
                  String inRealm = segments[1];
                  String inKey = segments[2];
                  if (this.appliesTo(inDomain, inRealm)) {
                     if (inKey.endsWith("+")) {
                        BrazilConfig.ScopedEntry oldEntry = appendedValues.get(inKey);
                        if (oldEntry == null || this.isScopeMatch(inDomain, inRealm, oldEntry.domain, oldEntry.realm)) {
                           appendedValues.put(inKey, new BrazilConfig.ScopedEntry(inDomain, inRealm, e.value));
                        }
                     } else {
                        appendedValues.remove(inKey);
                        this.insertValue(inKey, e.value, fileName, inDomain, inRealm);
                     }
                  }
               }

               entryIterator = appendedValues.entrySet().iterator();

               while(entryIterator.hasNext()) {
                  Map.Entry<String, BrazilConfig.ScopedEntry> entry = (Map.Entry)entryIterator.next();
                  BrazilConfig.ScopedEntry appendedValue = entry.getValue();
                  this.insertValue(entry.getKey(), appendedValue.value, fileName, appendedValue.domain, appendedValue.realm);
               }
               break;
            }
         } catch (Exception failure) {
            throw new ConfigException("Failure encountered while parsing config file (" + fileName + ")", failure);
         }
      }

   }

   /**
    * Wraps a fixed string in a ConfigStore supplier, so constants and the lazy $MACHINE supplier
    * are registered the same way.
    */
   private void defineVariable(String key, String value) {
      this.putVariable(key, new ConfigStore(() -> {
         return value;
      }));
   }

   private void putVariable(String key, ConfigStore resolver) {
      this.variables.register(key, resolver);
   }

   /**
    * Splits "domain.realm.key" at its first two dots; the key part may hold more dots.
    * "prod.r1.db.host" gives d1 = 4 and d2 = 7, hence ["prod","r1","db.host"]. Domain, realm and
    * key must all be non-empty and the key may not contain "..", so "a.b" and "a..b.c" both throw.
    */
   static String[] splitKey(String fullKey) {
      int d1 = fullKey.indexOf(46);
      if (d1 > 0 && d1 + 3 + 1 <= fullKey.length()) {
         int d2 = fullKey.indexOf(46, d1 + 1);
         if (d2 >= d1 + 2 && d2 + 1 + 1 <= fullKey.length()) {
            if (fullKey.contains("..")) {
               throw new ConfigException("Malformed config key (" + fullKey + ")");
            } else {
               return new String[]{fullKey.substring(0, d1), fullKey.substring(d1 + 1, d2), fullKey.substring(d2 + 1)};
            }
         } else {
            throw new ConfigException("Malformed config key (" + fullKey + ")");
         }
      } else {
         throw new ConfigException("Malformed config key (" + fullKey + ")");
      }
   }

   /**
    * Puts the exact node's value first, then the values gathered from nodes matching partialKey.*;
    * a prefix ending in '.' is rejected.
    */
   private List<ValueStore> collectEntries(String partialKey) {
      if (partialKey.endsWith(".")) {
         throw new ConfigException("Invalid prefix: " + partialKey);
      } else {
         LinkedList matches = new LinkedList();
         ConfigNode exact = this.store.child(partialKey, false);
         if (exact != null && exact.getValue() != null) {
            matches.add(exact.getValue());
         }

         List vaguer = this.store.find(partialKey + ".*");
         Iterator it = vaguer.iterator();

         while(it.hasNext()) {
            ConfigNode node = (ConfigNode)it.next();
            node.collect(matches);
         }

         return matches;
      }
   }

   private boolean isRealmValidationEnabled() {
      return false;
   }

   /**
    * Static pass-through to readAllBytes.
    */
   static byte[] access$3800(InputStream stream) {
      return readAllBytes(stream);
   }

   /**
    * Applies the same name checks as isConfigFile to a directory listing, without the scope test.
    */
   private static class ConfigFileFilter implements FilenameFilter {
      ConfigFileFilter() {
      }

      @Override
      public boolean accept(File dir, String name) {
         return name.endsWith(".cfg") && !name.startsWith(".") && !name.startsWith("#");
      }
   }

   /**
    * Reads one entry ahead: the constructor already reads the first entry, and each next returns
    * the buffered entry and reads the following one. iterator() returns this same object, so it
    * can be walked only once; read errors surface as RuntimeException.
    */
   private static final class JarEntryIterator implements Iterable<KeyValue>, java.util.Iterator {
      private final JarInputStream jarStream;
      private KeyValue pending;

      JarEntryIterator(JarInputStream jarStream) {
         this.jarStream = jarStream;
         this.pending = this.readEntry();
      }

      @Override
      public Iterator<KeyValue> iterator() {
         return this;
      }

      @Override
      public boolean hasNext() {
         return this.pending != null;
      }

      public KeyValue nextEntry() {
         KeyValue result = this.pending;
         this.pending = this.readEntry();
         return result;
      }

      private KeyValue readEntry() {
         try {
            JarEntry jarEntry;
            if ((jarEntry = this.jarStream.getNextJarEntry()) == null) {
               return null;
            } else {
               String entryName = jarEntry.getName();
               // The entry's bytes are read in full before closeEntry, leaving the stream
               // positioned for getNextJarEntry.
               byte[] data = BrazilConfig.readAllBytes(this.jarStream);
               this.jarStream.closeEntry();
               return new KeyValue(entryName, data);
            }
         } catch (IOException e) {
            throw new RuntimeException(e);
         }
      }

      @Override
      public Object next() {
         return this.nextEntry();
      }
   }

   /**
    * Holds a pending '+' entry's domain, realm and value between the two passes of loadFile and
    * parseStream, so a later append can be compared against it with isScopeMatch.
    */
   private static class ScopedEntry {
      public String domain;
      public String realm;
      public Object value;

      public ScopedEntry(String domain, String realm, Object value) {
         this.domain = domain;
         this.realm = realm;
         this.value = value;
      }
   }
}
