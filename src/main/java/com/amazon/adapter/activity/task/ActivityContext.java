/*
 * Bundles the per-conversion state that activities share through one object: the config, an
 * interval tracker for timings, a style cache manager, a score table and a strategy registry built
 * on demand. PreprocessorActivity records intervals into the tracker, and
 * PreprocessorResultActivity later reads them.
 */
package com.amazon.adapter.activity.task;

import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.timing.IntervalTracker;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.aa.table.StrategyRegistry;
import com.amazon.kfx.features.Pair;

import java.util.HashMap;
import java.util.Map;

public class ActivityContext {

  private final IntervalTracker intervalTracker;
  private final ConversionConfig appConfig;
  private final StyleCacheManager styleCacheManager;
  /**
   * The getter returns this same mutable map, so every caller shares and modifies one instance.
   */
  private final Map<Integer, Pair<Container2, Integer>> scoreTable;
  private StrategyRegistry strategyRegistry = null;

  public ConversionConfig getAppConfig() {
    return appConfig;
  }

  public ActivityContext(final ConversionConfig appConfig) {
    this.intervalTracker = new IntervalTracker();
    this.appConfig = appConfig;
    this.styleCacheManager = new StyleCacheManager();
    this.scoreTable = new HashMap<>();
  }

  public IntervalTracker getIntervalTracker() {
    return intervalTracker;
  }

  public StyleCacheManager getStyleCacheManager() {
    return styleCacheManager;
  }

  public Map<Integer, Pair<Container2, Integer>> getScoreTable() {
    return scoreTable;
  }

  public StrategyRegistry getStrategyRegistry() {
    // Created on the first request and reused on every later one.
    if (strategyRegistry == null) {
      return this.strategyRegistry = new StrategyRegistry();
    }
    return strategyRegistry;
  }
}
