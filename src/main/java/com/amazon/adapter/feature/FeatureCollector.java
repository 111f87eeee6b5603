package com.amazon.adapter.feature;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all feature collectors.
 * 
 */
public abstract class FeatureCollector
{
   /**
    * Add the keys and values of the given map to this collection, each key
    * prefixed with the relation
    * 
    * @param relation
    *           prefix for the keys
    * @param otherSideFeatureMap
    *           features to add
    */
   public void addWithPrefix(NeighborFeatureExtractor.NodeRelation relation,
                             Map<String, String> otherSideFeatureMap)
   {
      // Entries are copied in the iteration order of the given map. Each key is written with put,
      // so a prefixed key that already exists in features is overwritten by the later value.
      for (Map.Entry<String, String> entry : otherSideFeatureMap.entrySet()) {
         // The prefix is the relation's toString result joined directly to the key with no
         // separator. For a relation printing as PARENT_ and a key NODE_NAME this gives
         // PARENT_NODE_NAME.
         String key = relation + entry.getKey();
         features.put(key, entry.getValue());
      }
   }

   /**
    * Take collected data and populate features
    */
   abstract protected void populate();

   /**
    * Get the features map;
    * 
    * @return features
    */
   public Map<String, String> getFeatures()
   {
      // Hands out the live map, not a copy, so changes made by the caller show up in this
      // collector.
      return features;
   }

   /**
    * Map of feature keys and values generating during this collection.
    */
   protected Map<String, String> features = new HashMap<String, String>();
}
