package com.amazon.semantic.mapper;

import com.amazon.semantic.context.SemanticContext;

/**
 * Interface used to convert one model to another.
 * 
 * 
 * @param <A> the class 1 of the model
 * @param <B> the class 2 of the model
 */
public interface SemanticMapper< A,B > {

	public B forward (A a, SemanticContext context);
	public A backward( B b, SemanticContext context);
}
