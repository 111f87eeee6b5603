/*
 * Extends the base writer: build runs the three base steps and then adds an identifier, a
 * modification timestamp and a fallback title. Its accessibility step replaces the base one. It
 * writes ResourceItem entries through addObserver, with a role parsed from each key. Because
 * super.build calls addCustomMetadata through dynamic dispatch, the base version never runs for
 * this class. The title and identifier steps test the same fields the base uses (title,
 * primaryColor) so that they avoid duplicating base entries. The exception is that a prepared book
 * always gets the URL identifier.
 */
package com.amazon.q.opf.writer.extended;

import com.amazon.q.a.publication.AccessibilityMetadata;
import com.amazon.q.a.publication.PublicationMetadata;
import com.amazon.reader.book.content.index.ContentIndex;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.util.TextUtils;
import com.amazon.q.b.model.MetaItem;
import com.amazon.q.b.model.ResourceItem;
import com.amazon.q.b.model.impl.MetaItemImpl;
import com.amazon.q.b.model.impl.ResourceItemImpl;
import com.amazon.q.opf.writer.OpfMetadataWriter;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class EpubMetadataWriter extends OpfMetadataWriter {

    /**
     * Used only when the title is blank, so exactly one of the base title entry and this default
     * is added.
     */
    private static final String DEFAULT_TITLE = "book title";

    public EpubMetadataWriter(Book store, PublicationMetadata bookMetadata) {
        super(store, bookMetadata);
    }

    @Override
    public void build()
    {
        super.build();
        this.addIdentifier();
        this.addModifiedDate();
        this.addDefaultTitle();
    }

    @Override
    protected void addCustomMetadata() {
        AccessibilityMetadata accessibility = this.bookMetadata.getAccessibility();
        if (accessibility == null) {
            return;
        }

        ContentIndex resources = this.store.getResources();

        Iterator entryIterator = accessibility.toMap().entrySet().iterator();

        while(entryIterator.hasNext()) {
            Entry entry = (Entry)entryIterator.next();
            Iterator valueIterator = ((List)entry.getValue()).iterator();

            while(valueIterator.hasNext()) {
                String value = (String)valueIterator.next();
                ResourceItem item = new ResourceItemImpl();
                // The key goes through TextUtils.parseProperty to become the role, and the raw
                // string becomes the properties. As in the base, each list element yields its own
                // item.
                item.setRole(TextUtils.parseProperty((String)entry.getKey()));
                item.setProperties(value);
                resources.addObserver(item);
            }
        }

    }

    void addModifiedDate()
    {
        ContentIndex resources = this.store.getResources();
        ResourceItem modified = new ResourceItemImpl();
        modified.setRole(TextUtils.parseProperty("dcterms:modified"));
        // The pattern prints a literal Z, so setTimeZone to UTC is needed to make the printed time
        // actually UTC; without it, local time would carry the Z. Precision is whole seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        modified.setProperties(format.format(Date.from(Instant.now())));
        resources.addObserver(modified);
    }

    void addDefaultTitle()
    {
        ContentIndex resources = this.store.getResources();
        String title = this.bookMetadata.getTitle();
        // isBlank is the exact negation of the base's isNotBlank test on the same field. For
        // example, a title of "  " is skipped by the base and replaced here by the default.
        if (StringUtils.isBlank(title)) {
            MetaItem titleMeta = new MetaItemImpl();
            titleMeta.setName("title");
            titleMeta.setValue(DEFAULT_TITLE);
            resources.addListener(titleMeta);
        }

    }

    void addIdentifier() {
        ContentIndex resources = this.store.getResources();
        String coverType = this.bookMetadata.getPrimaryColor();
        // Prepared books get the URL identifier with id "uid" regardless of primaryColor.
        // Otherwise, a random UUID identifier with id "pub-id" is added only when primaryColor is
        // blank, because a non-blank primaryColor already produced the base "Identifier" entry.
        // Each build call draws a new UUID.
        if (this.bookMetadata.isPrepared()) {
            MetaItem prepareId = new MetaItemImpl();
            prepareId.setName("identifier");
            HashMap idAttr = new HashMap();
            idAttr.put("id", "uid");
            idAttr.put("scheme", "URL");
            prepareId.setAttributes(idAttr);
            prepareId.setValue("https://www.comics.example/");
            resources.addListener(prepareId);
        }
        else if (StringUtils.isBlank(coverType)) {
                MetaItem defaultId = new MetaItemImpl();
                defaultId.setName("identifier");
                HashMap defaultIdAttr = new HashMap();
                defaultIdAttr.put("id", "pub-id");
                defaultId.setAttributes(defaultIdAttr);
                defaultId.setValue(UUID.randomUUID().toString());
                resources.addListener(defaultId);
            }
    }

}
