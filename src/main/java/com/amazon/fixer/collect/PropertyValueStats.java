/*
 * Keeps usage statistics for one property value: a running usage count and a histogram from
 * content length to how often that length was recorded. The copy constructor builds a new
 * histogram map, so a copy can record lengths without changing its source, while the key and value
 * objects stay shared. equals compares value, usage count and histogram, but not the property key.
 */
package com.amazon.fixer.collect;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;

import java.util.HashMap;
import java.util.Map;

public class PropertyValueStats {
	/**
	 * This holds which property key this YJPropertyValueStats is holding stats for
	 */
	private final PropertyKey propertyKey;
	
	/**
	 * This holds the property value which this YJPropertyValueStats maintains stats for
	 */
	private final PropertyValue2 value;
	
	/**
	 * This contains number of times a given property key value combination was encountered while generating the stats
	 */
	private int usageCount;
	
	/**
	 * Maps a content length to the number of times recordContentLength received it; starts empty.
	 */
	private final Map<Integer, Integer> valueContentLengthMap;
	
	PropertyValueStats(PropertyKey propertyKey, PropertyValue2 propertyValue) {
		this.propertyKey = propertyKey;
		this.value = propertyValue;
		usageCount = 0;
		valueContentLengthMap = new HashMap<Integer, Integer>();
	}
	
	/**
	 * Shallow clone
	 */
	PropertyValueStats(PropertyValueStats source){
		this.propertyKey = source.propertyKey;
		this.value = source.value;
		this.usageCount = source.usageCount;
		// A fresh map is built here, so lengths recorded on the copy leave the source's histogram
		// unchanged; the key and value objects are shared.
		this.valueContentLengthMap = new HashMap<Integer, Integer>(source.valueContentLengthMap);
	}
	
	/**
	 * Adds to the running total rather than replacing it; PropertyValueStatsMap passes 1 for each
	 * occurrence it sees.
	 */
	public void addUsage(int usageCount) {
		this.usageCount+=usageCount;
	}

	public PropertyValue2 getValue() {
		return value;
	}

	public int getUsageCount() {
		return usageCount;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PropertyValueStats other = (PropertyValueStats) obj;
		if (value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!value.equals(other.value)) {
			return false;
		}
		if (usageCount != other.usageCount) {
			return false;
		}
		if (valueContentLengthMap == null) {
			if (other.valueContentLengthMap != null) {
				return false;
			}
		} else if (!valueContentLengthMap.equals(other.valueContentLengthMap)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return "YJPropertyValueStats [m_yjPropertyKey=" + propertyKey.getName() + ", m_yjProprtyValue="
				+ value.toString() + ", m_usageCount=" + usageCount + ", m_valueContentLengthMap="+ valueContentLengthMap + "]";
	}

	/**
	 * The first sighting of a length stores 1 and each later one adds 1; for example, recording 5
	 * twice leaves {5=2}.
	 */
	public void recordContentLength(int contentText) {
		int oldCount = 1;
		if(valueContentLengthMap.containsKey(contentText)){
			oldCount = valueContentLengthMap.get(contentText) + 1;
		}
		valueContentLengthMap.put(contentText, oldCount);
	}
}
