package com.amazon.epub.zip;

import org.apache.commons.lang3.StringUtils;

/**
 * Splits a given name into an optional prefix and a value.
 *
 */
public class PrefixedName {
	private String prefix;
	private String value;
	
	public PrefixedName(String name){
		parse(name);
	}
	
	private void parse(String name){
		this.prefix = "";
		this.value = name;
		// A blank or null name is kept unchanged as the value, and the prefix is set to "".
		if(StringUtils.isBlank(name)){
			return;
		}

		// The name is lower-cased and trimmed before splitting. For example, "DC:Title" gives
		// prefix "dc" and value "title".
		String[] arrName = name.toLowerCase().trim().split(":");
		this.prefix = (arrName.length == 2) ? arrName[0] : "";
		// With more than one colon, the prefix stays empty and only the text before the first
		// colon is kept. For example, "a:b:c" gives value "a".
		this.value = (arrName.length == 2) ? arrName[1] : arrName[0];
	}
	
	/**
	 * @return Extracted prefix from the string if found otherwise empty string
	 */
	public String getPrefix(){
		return prefix;
	}
	
	/**
	 * @return Extracted value from the string if found, no matter unprefixed or prefixed
	 */
	public String getValue(){
		return value;
	}
}
