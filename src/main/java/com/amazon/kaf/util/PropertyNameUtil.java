/*
 * Keeps static lookup tables between property names, their integer indexes and a type string, and
 * builds PropertyName objects from them. The name-to-index map comes from a native call. The class
 * initializer inverts it into an index-to-name map and then reads the type strings from a bundled
 * properties resource. Later calls reuse these maps, and several methods first fetch the
 * name-to-index map again if it is still null. Only a type string equal to "symbol", ignoring
 * case, is reported as an element type; every other value is unset.
 */
package com.amazon.kaf.util;

import com.amazon.kaf.jni.adapters.PropertyName;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.StyleEnums;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PropertyNameUtil {
	
	private static Map<String,Integer> nameToIndex;
	private static Map<Integer,String> indexToName;
	private static Map<String,String> nameToType;
	
	private static final String SYMBOL_TYPE="symbol";

	static{
		
		buildMaps();
		
	}
	
	/**
	 * Builds a PropertyName for every known name. Failures are gathered so that one exception
	 * lists every name that could not be built, and no partial list is returned.
	 */
	public static List<KafRegistry> getAllPropertyNames(){
		if(nameToIndex==null)
			nameToIndex = getPropertyNameIndexMap();
		
		boolean missing=false;
		StringBuilder sb=new StringBuilder();
		List<KafRegistry> list = new ArrayList<KafRegistry>();
		for (Map.Entry<String, Integer> entry : nameToIndex.entrySet()) {
			try {
				list.add(new PropertyName(entry.getKey()));
				
			} catch (Exception e) {
				missing= true;
				sb.append("No Entry found in PropertyName for: "+entry.getKey());
			}
		}
		if(missing){
			throw new RuntimeException("PropertyName entries missing :"+sb.toString());
		}
		
		return list;
	}
	
	public static PropertyName getPropertyName(int index){
		if(indexToName==null){
			buildMaps();
		} 
		// An index that is not in the map gives a null name, which is passed straight to the
		// PropertyName constructor.
		String propName = indexToName.get(index);
		PropertyName pName = new PropertyName(propName);
		return pName ;
	}

	/**
	 * The property name whose index is given; the same as getPropertyName.
	 */
	public static PropertyName toElementName(int index){
		return getPropertyName(index);
	}

	public static StyleEnums.ValueType getPropertyType(KafRegistry  propertyName) {
		String val = nameToType.get(propertyName.getName());
		if(val!=null && val.equalsIgnoreCase(SYMBOL_TYPE)){
			return StyleEnums.ValueType.kElemType;
		}
		return StyleEnums.ValueType.kUnset;
	}
	
	public static List<KafRegistry> toPropertyNames(long[] handles) {
		List<KafRegistry> list = new ArrayList<KafRegistry>();
		for(long l: handles){
			list.add(new PropertyName(l));
		}
		return list;
	}
	
	public static int getPropertyIndex(KafRegistry name) {
		if(nameToIndex==null)
			nameToIndex = getPropertyNameIndexMap();
		
		// Only names that are keys of the native map have an index; any other name throws.
		Integer val = nameToIndex.get(name.getName());
		if(val==null){
		throw new RuntimeException("Invalid property name . Property name should be part of sdl and ElementNames.data");
		}
		return val.intValue();
	}
	
	private static native Map<String,Integer> getPropertyNameIndexMap();
	
	private static void buildMaps(){
		if(nameToIndex==null)
			nameToIndex = getPropertyNameIndexMap();
		
		// Rebuilt on each call; if two names share an index, the one iterated last wins.
		indexToName = new HashMap<Integer,String>();
		for (Map.Entry<String, Integer> entry : nameToIndex.entrySet()) {
			indexToName.put(entry.getValue(), entry.getKey());
		}
		loadPropertyTypes();
	}
	
	private static void loadPropertyTypes(){
		InputStream input = null;

		try {

			nameToType = new HashMap<String,String>();

			// IO failures while loading are printed rather than rethrown, leaving nameToType empty
			// because the copy loop has not run.
			input = PropertyNameUtil.class.getResourceAsStream("/com/amazon/kaf/util/propertykeys.properties");
			Properties prop = new Properties();
	
			// load a properties file
			prop.load(input);


			Enumeration<?> keys = prop.keys();
		    while (keys.hasMoreElements()) {
		      String key = (String)keys.nextElement();
		      String value = prop.getProperty(key);
		      nameToType.put(key,value);
		    }    

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally{
			try {
				if(input!=null)
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	  }
}
