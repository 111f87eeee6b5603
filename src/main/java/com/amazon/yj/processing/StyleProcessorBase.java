/*
 * Abstract visitor base that adds the post-traversal process step.
 */
package com.amazon.yj.processing;

import com.amazon.document.model.visitor.DefaultVisitor;

public abstract class StyleProcessorBase extends DefaultVisitor implements PostProcessable {

}
