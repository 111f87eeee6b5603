/*
 * Counts, for each property key, how often each value occurs, grouping values by their
 * PropertyValueFormatter text, with the text "null" used for a missing value. Two tables are kept:
 * recursiveStats receives every addValue and addNullValue call, and directStats receives only
 * calls flagged as direct usage. The copy constructor deep-copies both tables down to each
 * PropertyValueStats, so a map derived from another section can keep counting without touching the
 * source. Each query picks one table by its isDirectUsage flag: containsValue tests for a single
 * recorded value, and getMinValue and getMaxValue read measure values.
 */
package com.amazon.fixer.collect;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.reader.values.PropertyValueFormatter;

import annotations.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;

public class PropertyValueStatsMap
{

	/**
	 * Same shape as recursiveStats but filled only by calls with isDirectUsage true, so each of
	 * its counts is at most the matching recursive count.
	 */
	private final Map<PropertyKey, Map<String, PropertyValueStats>> directStats;

	/**
	 * This maps holds the counts recursively. i.e. if a key is present in a child but not in a parent section, it still appears here
	 */
	private final Map<PropertyKey, Map<String, PropertyValueStats>> recursiveStats;
	
	public PropertyValueStatsMap()
	{
		directStats = new HashMap<PropertyKey, Map<String, PropertyValueStats>>();
		recursiveStats = new HashMap<PropertyKey, Map<String, PropertyValueStats>>();
	}
	
	
	/**
	 * Outer maps, inner maps and stats objects are all new, so counts added to this copy never
	 * reach currentSectionValue; only PropertyKey and PropertyValue2 objects are shared with it.
	 */
	public PropertyValueStatsMap(@NonNull
	PropertyValueStatsMap currentSectionValue)
	{
		if (currentSectionValue == null) {
			throw new NullPointerException("currentSectionValue is marked non-null but is null");
		}
		directStats = new HashMap<PropertyKey, Map<String, PropertyValueStats>>();
		for(Map.Entry<PropertyKey, Map<String, PropertyValueStats>> entry: currentSectionValue.directStats.entrySet()){
			PropertyKey propertyKey = entry.getKey();
			Map<String, PropertyValueStats> currentStatsMap = entry.getValue();
			directStats.put(propertyKey, copyStats(currentStatsMap));
		}
		
		recursiveStats = new HashMap<PropertyKey, Map<String, PropertyValueStats>>();
		for(Map.Entry<PropertyKey, Map<String, PropertyValueStats>> entry: currentSectionValue.recursiveStats.entrySet()){
			PropertyKey propertyKey = entry.getKey();
			Map<String, PropertyValueStats> currentStatsMap = entry.getValue();
			recursiveStats.put(propertyKey, copyStats(currentStatsMap));
		}
	}

	/**
	 * Copies a property's value stats, each one as well, so the copy counts apart from its source.
	 */
	private static Map<String, PropertyValueStats> copyStats(Map<String, PropertyValueStats> stats)
	{
		Map<String, PropertyValueStats> statsMap = new HashMap<String, PropertyValueStats>();
		for(Map.Entry<String, PropertyValueStats> statsEntry: stats.entrySet()){
			statsMap.put(statsEntry.getKey(), new PropertyValueStats(statsEntry.getValue()));
		}
		return statsMap;
	}
	
	
	public void addValue(@NonNull
	PropertyKey key,@NonNull
	PropertyValue2 value, boolean isDirectUsage)
	{
		if (key == null) {
			throw new NullPointerException("key is marked non-null but is null");
		}
		if (value == null) {
			throw new NullPointerException("value is marked non-null but is null");
		}
		// The recursive table is always updated and the direct one only on request; for example,
		// addValue(k, v, false) raises v's count in recursiveStats alone.
		addToMap(key, value, this.recursiveStats);
		if(isDirectUsage){
			addToMap(key, value, this.directStats);
		}
	}
	
	
	public void addNullValue(@NonNull
	PropertyKey key, boolean isDirectUsage)
	{
		if (key == null) {
			throw new NullPointerException("key is marked non-null but is null");
		}
		// A missing value is counted under the text "null", and its stats object holds a null
		// value.
		addToMap(key, null, this.recursiveStats);
		if(isDirectUsage){
			addToMap(key, null, this.directStats);
		}
	}

	private void addToMap(@NonNull
	PropertyKey key,
			PropertyValue2 value,@NonNull
			Map<PropertyKey, Map<String, PropertyValueStats>> mapWhereToAdd)
	{
		if (key == null) {
			throw new NullPointerException("key is marked non-null but is null");
		}
		if (mapWhereToAdd == null) {
			throw new NullPointerException("mapWhereToAdd is marked non-null but is null");
		}
		// Creates the inner map on the first value for a key; the put at the end of this method
		// registers it.
		Map<String, PropertyValueStats> valueMap = mapWhereToAdd.get(key);
		if(valueMap == null){
			valueMap = new HashMap<String, PropertyValueStats>();
		}

		// Values are grouped by formatted text, so two PropertyValue2 objects that format alike
		// share one entry, which keeps the first object seen.
		String rawPropertyValue = "null";
		if(value != null){
			rawPropertyValue = PropertyValueFormatter.format(value);
		}
		
		PropertyValueStats propertyValueStats = valueMap.get(rawPropertyValue);
		if(propertyValueStats == null){
			// A new stats object starts at 0, so the addUsage below leaves a first occurrence at a
			// count of 1.
			propertyValueStats = new PropertyValueStats(key, value);
		}
		propertyValueStats.addUsage(1);
		// Both puts are needed when the stats object or the inner map was just created; for
		// existing ones they store the same objects again.
		valueMap.put(rawPropertyValue, propertyValueStats);
		mapWhereToAdd.put(key, valueMap);
	}

	
	
	public boolean containsValue(@NonNull
	PropertyKey key,@NonNull
	PropertyValue2 value, boolean isDirectUsage)
	{
		if (key == null) {
			throw new NullPointerException("key is marked non-null but is null");
		}
		if (value == null) {
			throw new NullPointerException("value is marked non-null but is null");
		}
		if(isDirectUsage){
			return containsValueIn(key, value, directStats);
		} else{
			return containsValueIn(key, value, recursiveStats);
		}
	}

	/**
	 * Returns true only if the key's recorded values consist of this one value: its exact
	 * formatted text must be present, and every other recorded text must equal it ignoring case.
	 * For example, recorded {"1em"} with query "1em" gives true, while {"1em","2em"} gives false.
	 */
	private boolean containsValueIn(PropertyKey key,PropertyValue2 value, Map<PropertyKey, Map<String, PropertyValueStats>> mapToCheck)
	{
		String rawPropertyValue = PropertyValueFormatter.format(value);
		Map<String, PropertyValueStats> valueMap = mapToCheck.get(key);
		if(valueMap == null){
			return false;
		}
		if(!valueMap.containsKey(rawPropertyValue)){
			return false;
		}

		// Any distinct recorded value that differs from the query makes the answer false.
		for(String presentValue: valueMap.keySet()){
			if(!rawPropertyValue.equalsIgnoreCase(presentValue)){
				return false;
			}
		}
		return true;
	}
	
	public double getMinValue(@NonNull
	PropertyKey key, boolean isDirectUsage)
	{
		if (key == null) {
			throw new NullPointerException("key is marked non-null but is null");
		}
		if(isDirectUsage){
			return findMinValue(key, this.directStats);
		} else{
			return findMinValue(key, this.recursiveStats);
		}
	}

	public double getMaxValue(@NonNull
	PropertyKey key, boolean isDirectUsage)
	{
		if (key == null) {
			throw new NullPointerException("key is marked non-null but is null");
		}
		if(isDirectUsage){
			return findMaxValue(key, this.directStats);
		} else{
			return findMaxValue(key, this.recursiveStats);
		}
	}
	
	/**
	 * Returns 0.0 when the key has no entry; otherwise returns the smallest measure value among
	 * the distinct recorded values, ignoring usage counts. Every stored value must be of measure
	 * type, or Validate.isTrue throws IllegalArgumentException. For example, values 2.0 and 0.5
	 * give 0.5.
	 */
	private double findMinValue(@NonNull
	PropertyKey key,@NonNull
	Map<PropertyKey, Map<String, PropertyValueStats>> mapToCheck)
	{
		if (key == null) {
			throw new NullPointerException("key is marked non-null but is null");
		}
		if (mapToCheck == null) {
			throw new NullPointerException("mapToCheck is marked non-null but is null");
		}
		Double minValue = null;
		Map<String, PropertyValueStats> valueMap = mapToCheck.get(key);
		if(valueMap == null){
			return 0.0;
		}
		for(PropertyValueStats propertyValueStats: valueMap.values()){
			PropertyValue2 propertyValue = propertyValueStats.getValue();
			Validate.isTrue(propertyValue.getType() == ValueType.VALUE_TYPE_MEASURE, "To get min value key should be of measure type but it is:" + propertyValue.getType());
			double lengthValue = propertyValue.getMeasure().getValue();
			if(minValue == null || lengthValue < minValue){
				minValue = lengthValue;
			}
		}
		// minValue is still null only when the inner map is empty, which also yields 0.0.
		return minValue == null ? 0.0 : minValue;
	}
	
	/**
	 * Mirrors findMinValue but keeps the largest measure value, with the same 0.0 result for an
	 * absent key and the same type check; for example, 2.0 and 0.5 give 2.0.
	 */
	private double findMaxValue(@NonNull
	PropertyKey key,@NonNull
	Map<PropertyKey, Map<String, PropertyValueStats>> mapToCheck)
	{
		if (key == null) {
			throw new NullPointerException("key is marked non-null but is null");
		}
		if (mapToCheck == null) {
			throw new NullPointerException("mapToCheck is marked non-null but is null");
		}
		Double maxValue = null;
		Map<String, PropertyValueStats> valueMap = mapToCheck.get(key);
		if(valueMap == null){
			return 0.0;
		}
		for(PropertyValueStats propertyValueStats: valueMap.values()){
			PropertyValue2 propertyValue = propertyValueStats.getValue();
			Validate.isTrue(propertyValue.getType() == ValueType.VALUE_TYPE_MEASURE, "To get min value key should be of measure type but it is:" + propertyValue.getType());
			double lengthValue = propertyValue.getMeasure().getValue();
			if(maxValue == null || lengthValue > maxValue){
				maxValue = lengthValue;
			}
		}
		return maxValue == null ? 0.0 : maxValue;
	}
	
}
