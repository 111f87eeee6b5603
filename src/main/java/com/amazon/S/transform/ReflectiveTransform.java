/*
 * Runs a native transform by loading the class named by the transform's library and instantiating
 * it through its no-arg constructor. It then delegates to that instance's transform method,
 * passing the engine's value factory. A null result or any failure is reported as a
 * TransformException that carries the transform, library name, direction and source.
 */
package com.amazon.S.transform;

import com.amazon.ion.IonValue;
import com.amazon.schema.NativeTransform;
import com.amazon.schema.SchemaType;
import com.amazon.schema.Transform.Direction;

import java.util.Map;

class ReflectiveTransform
{
    /**
     * Engine whose valueFactory field is handed to each native implementation.
     */
    private final TransformEngine evaluator;

    public TypedValue transform(NativeTransform       transform,
                                IonValue              source,
                                SchemaType            srcType,
                                SchemaType            tgtType,
                                Direction             direction,
                                Map<String,IonValue>  variables)
    {
        // Declared outside the try so the failure handler can report the library name; it stays
        // null if getLibrary itself throws.
        String libName = null;

        try
        {
            libName = transform.getLibrary();
            Class<?> aClass = Class.forName(libName);
            // A new instance is created on every call; a class that does not implement Transform
            // fails this cast and is wrapped below as a native failure.
            Transform impl = (Transform) aClass.newInstance();
            TypedValue result = impl.transform(transform,
                                               source,
                                               srcType,
                                               tgtType,
                                               direction,
                                               variables,
                                               evaluator.valueFactory);
            if (result != null)
            {
                return result;
            }

            throw new TransformException("Native transform returned null",
                                         transform,
                                         libName,
                                         direction,
                                         "src",
                                         source,
                                         srcType);
        }
        catch (TransformException e)
        {
            // Rethrown unchanged so that a TransformException from the implementation or from the
            // null-result check is not wrapped a second time.
            throw e;
        }
        catch (Exception e)
        {
            throw new TransformException("Native transform failed",
                                         transform,
                                         libName,
                                         direction,
                                         "src",
                                         source,
                                         srcType,
                                         e);
        }
    }

    /**
     * Constructor.
     *
     * @param evaluator  supplies the value factory passed to native transforms.
     */
    public ReflectiveTransform(TransformEngine evaluator) {
        this.evaluator = evaluator;
    }
}
