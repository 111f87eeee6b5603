package com.amazon.B.c.c.serialization;

import com.amazon.adapter.epub2.TimingTracker;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.StyleApi;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;

/**
 * Converts a StyleDescriptor to a KFX.Style object
 */
public class StyleSerializer
{
    private static final Logger2 log = MessageLoaderFactory.getInstance();

    private final SerializationContext context;

    public StyleSerializer(final SerializationContext context)
    {
        this.context = context;
    }

    /**
     * @param viewSource - Model object that has style information
     * @return a KFX.Style object that has all the converted properties from the
     *         viewSource, or null if viewSource is null
     * @throws CheckedLoggingException
     */
    public StyleApi serialize(final ViewSource viewSource) throws CheckedLoggingException
    {
        // Styles are cached per view source in the context's ruby map, so a repeated view source
        // returns the same StyleApi instance instead of building a new one; a null view source
        // yields null and touches nothing.
        final TimingTracker tracker = TimingTracker.getInstance();
        StyleApi style = null;
        if (viewSource == null)
        {
            return style;
        }
        try
        {
            style = context.getRubyMap().get(viewSource);
            if (style != null)
            {
                return style;
            }
            // Only style creation and property copying are timed; both intervals add to the same
            // "totalTime" counter, while property serialization between them is left out of the
            // measurement.
            long elapsedTime = System.nanoTime();
            style = context.getObjectFactory().getStyle();
            // we usually expect style to be created.
            if (style == null)
            {
                throw new CheckedLoggingException(
                        MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_STYLE_SDK_FAILURE, viewSource.getName(), viewSource.getType()
                                .toString());
            }
            elapsedTime = System.nanoTime() - elapsedTime;
            tracker.accumulate(elapsedTime, this.getClass(), "totalTime");
            // Convert all the style descriptors in viewSource to associated
            // KfxProperty value in StyleApi
            final PropertyMap props = viewSource.getDescriptor();
            PropertySerializer propertySerializer = new PropertySerializer(context);
            final PropertyListApi propertyList = propertySerializer.serializeProperties(props);
            elapsedTime = System.nanoTime();
            for (KafRegistry key : propertyList.getKeys()) {
                style.setProperty(key, propertyList.getValue(key));
            }
            // The style is finished only once all its properties are set.
            style.register();
            elapsedTime = System.nanoTime() - elapsedTime;
            tracker.accumulate(elapsedTime, this.getClass(), "totalTime");
            // The style is cached only after every property is copied, so a failure part way
            // leaves no partly filled style in the map.
            context.getRubyMap().put(viewSource, style);
        }
        catch (CheckedLoggingException ce)
        {
            // Rethrown as is so its message code survives; any other exception is wrapped under
            // the generic style failure code.
            throw ce;
        }
        catch (Exception e)
        {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_STYLE_FAILURE, e);
        }

        return style;
    }
}
