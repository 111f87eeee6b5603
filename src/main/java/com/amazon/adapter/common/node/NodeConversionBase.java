/*
 * A marker interface that adds nothing to Visitor, so implementations are just visitors under this
 * type.
 */
package com.amazon.adapter.common.node;

import com.amazon.document.model.visitor.Visitor;

public interface NodeConversionBase extends Visitor {

}
