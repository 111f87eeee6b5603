package com.amazon.adapter.transform2;

import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

import annotation.Accessor;

/**
 * Abstract implementation for the Transform. Provides
 * default implementation for scaleX, scaleY and the rotation.
 */

public abstract class BaseTransform implements Transform {

    /**
     * Subclasses log parse failures through this logger.
     */
    protected final Logger2 log = MessageLoaderFactory.getInstance();
    
    // Indicates whether the transform is invalid
    protected boolean invalid = true;

    /**
     * Parses the transform value
     * @param transformValue The input transform value
     * @throws CheckedLoggingException
     */
    @Override
    abstract public void parse(String transformValue) throws CheckedLoggingException;

    /**
     * Gets the rotation in degrees as calculated from the matrix form.
     * 
     * @return double The rotation in degrees (0 to 360)
     */
    @Override
    public double getRotation()
    { 
        // Defaults describe the identity: zero rotation and unit scale.
        return 0;
    }
    
    /**
     *  Get the scaling factor in the X Direction
     */
    @Override
    public double getScaleX()
    { 
        return 1;
    }
    
    /**
     *  Get the scaling factor in the Y Direction
     */
    @Override
    public double getScaleY()
    { 
        return 1;
    }
    
    @Override
    @Accessor
    public boolean isInvalid()
    {
        return this.invalid;
    }
}
