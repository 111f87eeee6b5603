package com.amazon.adapter.transform2;

import org.apache.commons.lang3.StringUtils;

/**
 * TransformFactory - Factory to create a transform depending on the current
 * value of the transform-property
 *
 */
public class TransformFactory
{
    public BaseTransform create(String transformProperty)
    {
        // Anything that is not a complete matrix3d(...) value, including blank input and "none",
        // gets a MatrixTransform. Its parse then decides validity.
        if (StringUtils.isBlank(transformProperty) || !transformProperty.startsWith("matrix3d(") || !transformProperty.endsWith(")"))
        {
            return new MatrixTransform();
        }
        
        return new Matrix3dTransform();
    }
}
