/*
 * Routes logging setup to one of two configurators, chosen once at class load. If a log4j 2.x
 * configurator class is found by name, it is called through reflection. Otherwise the log4j 1.x
 * AppConfigLog4jConfigurator is used, provided log4j 1.x classes are present; if neither is found,
 * the setup methods throw IllegalStateException.
 */
package app.log.layout;

import java.lang.reflect.InvocationTargetException;

import config.loader.AppEnvironment;
import config.loader.BrazilConfig;
import app.logging.AppConfigLog4jConfigurator;

@Deprecated
public final class LoggingBootstrap {

  /**
   * Null when the class is not on the classpath. This is resolved once, during static
   * initialization.
   */
  private static final Class<?> configuratorClass = findConfiguratorClass();

  /**
   * Log4j 1.x counts as present when its Category class can be loaded.
   */
  private static final boolean log4j1Present = hasLog4j1();

  private static boolean configured;

  private static Class<?> findConfiguratorClass() {
    try {
      return Class
          .forName("amazon.platform.logging.log4j2.AppConfigLog4jConfigurator");
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  private static boolean hasLog4j1() {
    try {
      Class.forName("org.apache.log4j.Category");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  @Deprecated
  public static void configureBootstrap() {
    if (configuratorClass == null) {
      if (log4j1Present) {
        AppConfigLog4jConfigurator.configureForBootstrap();
      } else {
        throw new IllegalStateException(
            "The log4j 2.x configurator was not found and log4j 1.x classes not found.");
      }
    } else {
      try {
        // The Class object is passed as the receiver, which reflection ignores when the target
        // method is static.
        configuratorClass.getMethod("configureForBootstrap")
            .invoke(configuratorClass);
      } catch (InvocationTargetException e) {
        // The unwrapping lets callers see the configurator's own RuntimeException. Checked causes
        // are wrapped in RuntimeException.
        if (e.getCause() instanceof RuntimeException) {
          throw (RuntimeException) e.getCause();
        } else {
          throw new RuntimeException(e.getCause());
        }
      } catch (NoSuchMethodException | IllegalAccessException e) {
        throw new RuntimeException(e);
      }

    }
  }

  /**
   * Same dispatch as configureBootstrap, with the config passed as the single argument.
   */
  public static void configure(BrazilConfig config) {
    if (configuratorClass == null) {
      if (log4j1Present) {
        AppConfigLog4jConfigurator.configureFromAppConfig(config);
      } else {
        throw new IllegalStateException(
            "The log4j 2.x configurator was not found and log4j 1.x classes not found.");
      }
    } else {
      try {
        configuratorClass.getMethod("configureFromAppConfig", BrazilConfig.class)
            .invoke(configuratorClass, config);
      } catch (NoSuchMethodException | IllegalAccessException e) {
        throw new RuntimeException(e);
      } catch (InvocationTargetException e) {
        if (e.getCause() instanceof RuntimeException) {
          throw (RuntimeException) e.getCause();
        } else {
          throw new RuntimeException(e.getCause());
        }
      }

    }
  }

  /**
   * Configures from the AppEnvironment singleton.
   */
  public static void configureFromEnvironment() {
    configure(AppEnvironment.getInstance());
  }

  /**
   * Reset works only on the log4j 1.x path; when the 2.x configurator was found, it throws.
   */
  public static synchronized void resetConfiguration() {
    if (configuratorClass == null) {
      AppConfigLog4jConfigurator.reset();
    } else {
      throw new UnsupportedOperationException(
          "resetConfiguration is not supported with log4j 2.x.");
    }
  }
}
