package com.amazon.semantic.model;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;

/**
 * Wrapper class to help in creating object of {@link SemanticInfoBase} specific to YJ.
 */
public class YjSemanticInfo extends SemanticInfoBase {

	/**
	 * Key and value must both be set, or toYjKey returns null for this info.
	 */
	private PropertyKey yjPropertyKey;
	private PropertyValue2 yjPropertyValue;

	/**
	 * @param direction
	 */
	public YjSemanticInfo(  Direction direction ) {
		super( direction );
	}

	/**
	 * override parent method
	 */
	@Override
	public void setSemanticType( SemanticType semanticType ) {
		super.setSemanticType( semanticType );
	}

	/**
	 * setter method.
	 * 
	 * @param yjPropertyValue
	 */
	public void setYjPropertyValue( PropertyValue2 yjPropertyValue ) {
		this.yjPropertyValue = yjPropertyValue;
	}

	/**
	 * setter method.
	 * 
	 * @param yjPropertyKey
	 */
	public void setYjPropertyKey( PropertyKey yjPropertyKey ) {
		this.yjPropertyKey = yjPropertyKey;
	}

	@Override
	public String toString() {
		return "YJSemanticInfo{" + "yjPropertyKey=" + yjPropertyKey + ", yjPropertyValue=" + yjPropertyValue + '}';
	}

	/**
	 * return {@link PropertyKey}
	 * 
	 * @return
	 */
	public PropertyKey getYjPropertyKey() {
		return yjPropertyKey;
	}

	/**
	 * return {@link PropertyValue2}
	 * 
	 * @return
	 */
	public PropertyValue2 getYjPropertyValue() {
		return yjPropertyValue;
	}

}
