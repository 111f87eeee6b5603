package com.amazon.validation4;

import com.amazon.ion.IonException;
import com.amazon.ion.IonWriter;
import java.io.IOException;

/**
 * A node of an expression that can be written as Ion or appended as text.
 */
abstract class ExpressionNode {

    /**
     * Writing can fail in the writer, in evaluation or in serialization, so all of these are
     * declared.
     */
    abstract void writeTo(ExpressionContext ctx, IonWriter writer) throws IOException, IonException, EvaluationException, SerializationException;

    abstract void appendTo(ExpressionContext ctx, Appendable sb) throws IOException, EvaluationException;
}
