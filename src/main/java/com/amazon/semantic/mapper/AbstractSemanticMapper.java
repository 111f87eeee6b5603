package com.amazon.semantic.mapper;

import com.amazon.ab.semantic.BookFormat;

/**
 * This is the root class of the mapper.
 * 
 * <p> It is responsible for providing the sourcetype of the object. This determines
 * the target format.
 * 
 * @param <A> the representation class 1
 * @param <B> the representation class 2
 */
public abstract class AbstractSemanticMapper< A, B > implements SemanticMapper< A, B > {

	/**
	 * Chosen once at construction. Subclasses build keys only when it is EPUB.
	 */
	private BookFormat sourceType;
	
	public AbstractSemanticMapper(BookFormat sourceType){
		this.sourceType = sourceType;
	}
	
	/**
	 * @return the source type
	 */
	public BookFormat getSourceType(){
		return sourceType;
	}

}
