/*
 * Bundles the per-document objects used during rendering: the document model, its model and value
 * factories, a container remapper built for it, the style cache manager from the activity context,
 * and a feature registry. The constructor also scans the document metadata once to set the
 * dictionary flag. Every other value is fixed at construction, although the registry field is not
 * final.
 */
package com.amazon.yj.render.context;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.optimiser.ContainerRemapper;

import lombok.NonNull;

import java.util.Iterator;
import java.util.Map;

public class RenderContext
{
    private final DocumentModel yjDoc;
    private boolean dictionary = false;
    private final BookFactory styles;
    private final ValueFactory metadata;
    private final StyleCacheManager converter;
    private final ContainerRemapper accessor;
    private FeatureRegistry container;

    public RenderContext(@NonNull DocumentModel yjDoc, FeatureRegistry container2, ActivityContext context)
    {
        if(null == yjDoc)
            throw new IllegalArgumentException("yjdoc is marked non-null but is null");

        this.yjDoc = yjDoc;
        this.styles = this.yjDoc.getModelFactory();
        this.metadata = this.yjDoc.getValueFactory();
        this.accessor = new ContainerRemapper(this.yjDoc);
        // Only yjDoc is checked; a null context throws NullPointerException here.
        this.converter = context.getStyleCacheManager();
        this.container = container2;
        // The loop stops at the first IS_DICTIONARY entry whose value is true; with no such entry,
        // the flag keeps its default of false.
        final Iterator<Map.Entry<PropertyKey, PropertyValue2>> yjDocMetadataIterator = yjDoc.getMetadata().getEntryIterator();
        while (yjDocMetadataIterator.hasNext())
        {
            Map.Entry<PropertyKey, PropertyValue2> yjDocMetadataEntry = yjDocMetadataIterator.next();
            if (yjDocMetadataEntry.getKey() == PropertyKey.IS_DICTIONARY && yjDocMetadataEntry.getValue().getBoolean())
            {
                this.dictionary = true;
                break;
            }
        }
    }

    public DocumentModel getYjDoc()
    {
        return this.yjDoc;
    }

    public boolean isDictionary()
    {
        return this.dictionary;
    }

    public BookFactory getStyles()
    {
        return this.styles;
    }

    public ValueFactory getMetadata()
    {
        return this.metadata;
    }

    /**
     * Returns the StyleCacheManager taken from the activity context.
     */
    public StyleCacheManager getContainer()
    {
        return this.converter;
    }

    /**
     * Returns the FeatureRegistry passed to the constructor, which may be null.
     */
    public FeatureRegistry getConverter()
    {
        return this.container;
    }

    public ContainerRemapper getAccessor()
    {
        return this.accessor;
    }
}
