/*
 * Builds ActivityContext instances, mainly for tests, making sure the application environment is
 * set up first.
 */
package com.amazon.adapter.activity;

import config.loader.AppEnvironment;
import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.activity.task.ActivityContext;

/**
 * Factory for creating default test objects.
 */
public final class ActivityFactory {

  private ActivityFactory() {
  }

  public static ActivityContext createDefault() {
    return create("TestApp", "TestApp");
  }

  public static ActivityContext create(String appName, String appVersion) {
    // Initializes AppEnvironment only when it is not yet initialized, so the first caller's name
    // and version stick for all later calls.
    ensureInitialized(appName, appVersion);
    // Every context built through this path uses the EDITING_CYBORG_V1 config.
    ConversionConfig conversionConfig = new ConversionConfig(ConversionConfig.ConfigType.EDITING_CYBORG_V1);
    return new ActivityContext(conversionConfig);
  }

  /**
   * Build ActivityContext with the provided config
   *
   * @param conversionConfig Config used for building ActivityContext
   * @return ActivityContext
   */
  public static ActivityContext createFromConfig(final ConversionConfig conversionConfig) {
    // Skips the AppEnvironment check that create performs.
    return new ActivityContext(conversionConfig);
  }

  private static void ensureInitialized(String appName, String appVersion) {
    if (!AppEnvironment.isInitialized()) {
      AppEnvironment.initialize(appName, appVersion, new String[]{});
    }
  }
}
