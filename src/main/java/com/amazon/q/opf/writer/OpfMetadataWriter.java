/*
 * Turns a PublicationMetadata into metadata entries on the book's resource index, plus one spine
 * title. build runs three steps in a fixed order: fixed-layout entries, then the named fields,
 * then accessibility entries. Each step reads from the shared bookMetadata and writes into
 * store.getResources(). A field becomes an entry only when it is present, meaning a non-blank
 * string or a non-empty collection, so absent data leaves nothing behind. Three entry kinds are
 * used: SimpleMeta entries go through addSource, MetaItem entries through addListener, and
 * NamedMeta entries through addFilter.
 */
package com.amazon.q.opf.writer;

import com.amazon.q.a.publication.AccessibilityMetadata;
import com.amazon.q.a.publication.LabeledKey;
import com.amazon.q.a.publication.PublicationMetadata;
import com.amazon.reader.book.content.index.ContentIndex;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.q.b.model.MetaItem;
import com.amazon.q.b.model.NamedMeta;
import com.amazon.q.b.model.SimpleMeta;
import com.amazon.q.b.model.impl.MetaItemImpl;
import com.amazon.q.b.model.impl.NamedMetaImpl;
import com.amazon.q.b.model.impl.SimpleMetaImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class OpfMetadataWriter {

    /**
     * Both fields are protected so subclasses read the same store and metadata, and they are
     * assigned only in the constructor.
     */
    protected final Book store;
    protected final PublicationMetadata bookMetadata;

    /**
     * Validate.notNull throws NullPointerException with the given message, so later methods can
     * dereference store and bookMetadata without their own null checks.
     */
    public OpfMetadataWriter(Book store, PublicationMetadata bookMetadata) {
        Validate.notNull(store, "Opf Store cannot be null.");
        Validate.notNull(bookMetadata, "Bookmetadata cannot be null.");
        this.store = store;
        this.bookMetadata = bookMetadata;
    }

    /**
     * addCustomMetadata is protected and can be overridden, so a subclass that overrides it
     * replaces this third step even when this method is reached through super.build().
     */
    public void build()
    {
        this.addLayoutMetadata();
        this.addDublinCoreMetadata();
        this.addCustomMetadata();
    }

    protected void addCustomMetadata() {
        // A null accessibility object means this step adds nothing at all.
        AccessibilityMetadata accessibility = this.bookMetadata.getAccessibility();
        if (accessibility == null) {
            return;
        }

        ContentIndex resources = this.store.getResources();

        // Keys are cast to String and values to List of String, so each list element becomes its
        // own entry under the same key name. For example, a key with values ["a", "b"] adds two
        // entries, an empty list adds none, and a non-String element throws ClassCastException.
        Iterator entryIterator = accessibility.toMap().entrySet().iterator();

        while(entryIterator.hasNext()) {
            Entry entry = (Entry)entryIterator.next();
            Iterator valueIterator = ((List)entry.getValue()).iterator();

            while(valueIterator.hasNext()) {
                String value = (String)valueIterator.next();
                SimpleMeta meta = new SimpleMetaImpl();
                meta.setName((String)entry.getKey());
                meta.setValue(value);
                resources.addSource(meta);
            }
        }

    }

    void addLayoutMetadata()
    {
        // Because of the early return, a book that is not fixed-layout gets none of the entries
        // below, even if dimensions, direction or orientation are set.
        ContentIndex resources = this.store.getResources();
        if (!this.bookMetadata.isFixedLayout()) {
            return;
        }
        // else we are in the fixed-layout case
        SimpleMeta meta = new SimpleMetaImpl();
        meta.setName("fixed-layout");
        meta.setValue("true");
        resources.addSource(meta);
        String dimensions = this.bookMetadata.getDimensions();
        String layoutType = this.bookMetadata.getLayoutType();
        String direction = this.bookMetadata.getDirection();
        String orientationLock = this.bookMetadata.getOrientationLock();
        boolean completed = this.bookMetadata.isCompleted();

        // original-resolution is written only for books not marked prepared. isNotBlank, used
        // throughout, skips null, "" and whitespace-only values such as "  ".
        if (!this.bookMetadata.isPrepared() && StringUtils.isNotBlank(dimensions)) {
            meta = new SimpleMetaImpl();
            meta.setName("original-resolution");
            meta.setValue(dimensions);
            resources.addSource(meta);
        }

        if (StringUtils.isNotBlank(layoutType)) {
            meta = new SimpleMetaImpl();
            meta.setName("book-type");
            meta.setValue(layoutType);
            resources.addSource(meta);
        }

        // Direction is not stored as an entry; it is passed to the spine's setTitle instead.
        if (StringUtils.isNotBlank(direction)) {
            this.store.getSpine().setTitle(direction);
        }

        if (StringUtils.isNotBlank(orientationLock)) {
            meta = new SimpleMetaImpl();
            meta.setName("orientation-lock");
            meta.setValue(orientationLock);
            resources.addSource(meta);
        }

        // A false completed flag adds nothing; true adds a guided-view entry with the value
        // "true".
        if (completed)
        {
            meta = new SimpleMetaImpl();
            meta.setName("amzn:guided-view-native");
            meta.setValue("true");
            resources.addSource(meta);
        }
    }

    /**
     * Each field is written under a fixed entry name taken from the code, which differs from the
     * getter name in several cases. For example, identifier is written as "description", publisher
     * as "date", and creator as "publisher".
     */
    void addDublinCoreMetadata() {
        ContentIndex resources = this.store.getResources();
        String title = this.bookMetadata.getTitle();
        String language = this.bookMetadata.getLanguage();
        String identifier = this.bookMetadata.getIdentifier();
        String publisher = this.bookMetadata.getPublisher();
        String creator = this.bookMetadata.getCreator();
        Set subjects = this.bookMetadata.getSubjects();
        String pageStyle = this.bookMetadata.getPageStyle();
        String renditionClass = this.bookMetadata.getRenditionClass();
        String guide = this.bookMetadata.getGuide();
        String scheme = this.bookMetadata.getScheme();
        String isbn = this.bookMetadata.getIsbn();
        String url = this.bookMetadata.getUrl();
        String heading = this.bookMetadata.getHeading();
        String href = this.bookMetadata.getHref();
        String contentType = this.bookMetadata.getContentType();
        String metaName = this.bookMetadata.getMetaName();
        String property = this.bookMetadata.getProperty();
        String content = this.bookMetadata.getContent();

        String primaryColor = this.bookMetadata.getPrimaryColor();

        List extraValues = this.bookMetadata.getExtraValues();
        List references = this.bookMetadata.getReferences();
        String bodyDirection = this.bookMetadata.getBodyDirection();
        String fontFamily = this.bookMetadata.getFontFamily();
        MetaItem dcMeta;
        if (subjects != null && !subjects.isEmpty()) {
            // The loop's update clause calls addListener after each body has run, so each subject
            // is added as a "creator" item only once its value is set. Elements must be Strings.
            for(Iterator creatorIterator = subjects.iterator(); creatorIterator.hasNext(); resources.addListener(dcMeta)) {
                String creatorName = (String)creatorIterator.next();
                dcMeta = new MetaItemImpl();
                dcMeta.setName("creator");
                dcMeta.setValue(creatorName);
            }
        }

        if (StringUtils.isNotBlank(title)) {
            dcMeta = new MetaItemImpl();
            dcMeta.setName("title");
            dcMeta.setValue(title);
            resources.addListener(dcMeta);
        }

        if (StringUtils.isNotBlank(language)) {
            dcMeta = new MetaItemImpl();
            dcMeta.setName("language");
            dcMeta.setValue(language);
            resources.addListener(dcMeta);
        }

        if (StringUtils.isNotBlank(identifier)) {
            dcMeta = new MetaItemImpl();
            dcMeta.setName("description");
            dcMeta.setValue(identifier);
            resources.addListener(dcMeta);
        }

        if (StringUtils.isNotBlank(publisher)) {
            dcMeta = new MetaItemImpl();
            dcMeta.setName("date");
            dcMeta.setValue(publisher);
            resources.addListener(dcMeta);
        }

        if (StringUtils.isNotBlank(creator)) {
            dcMeta = new MetaItemImpl();
            dcMeta.setName("publisher");
            dcMeta.setValue(creator);
            resources.addListener(dcMeta);
        }

        // namedMeta and dcMeta are reused variables, but a fresh instance is created for every
        // entry before it is added, so no two added entries are the same object.
        NamedMeta namedMeta;
        if (StringUtils.isNotBlank(pageStyle)) {
            namedMeta = new NamedMetaImpl();
            namedMeta.setName("Adult");
            namedMeta.setValue(pageStyle);
            resources.addFilter(namedMeta);
        }

        if (StringUtils.isNotBlank(heading)) {
            namedMeta = new NamedMetaImpl();
            namedMeta.setName("Imprint");
            namedMeta.setValue(heading);
            resources.addFilter(namedMeta);
        }

        if (StringUtils.isNotBlank(url)) {
            namedMeta = new NamedMetaImpl();
            namedMeta.setName("DictionaryVeryShortName");
            namedMeta.setValue(url);
            resources.addFilter(namedMeta);
        }

        if (StringUtils.isNotBlank(href)) {
            namedMeta = new NamedMetaImpl();
            namedMeta.setName("Review");
            namedMeta.setValue(href);
            resources.addFilter(namedMeta);
        }

        if (StringUtils.isNotBlank(scheme)) {
            namedMeta = new NamedMetaImpl();
            namedMeta.setName("DictionaryInLanguage");
            namedMeta.setValue(scheme);
            resources.addFilter(namedMeta);
        }

        if (StringUtils.isNotBlank(isbn)) {
            namedMeta = new NamedMetaImpl();
            namedMeta.setName("DictionaryOutLanguage");
            namedMeta.setValue(isbn);
            resources.addFilter(namedMeta);
        }


        if (StringUtils.isNotBlank(contentType)) {
            dcMeta = new MetaItemImpl();
            dcMeta.setName("Rights");
            dcMeta.setValue(contentType);
            resources.addListener(dcMeta);
        }

        if (StringUtils.isNotBlank(metaName)) {
            dcMeta = new MetaItemImpl();
            dcMeta.setName("Source");
            dcMeta.setValue(metaName);
            resources.addListener(dcMeta);
        }

        if (StringUtils.isNotBlank(renditionClass)) {
            dcMeta = new MetaItemImpl();
            dcMeta.setName("Contributor");
            dcMeta.setValue(renditionClass);
            resources.addListener(dcMeta);
        }

        if (StringUtils.isNotBlank(guide)) {
            // generator, zero-gutter, zero-margin and primary-writing-mode are SimpleMeta entries,
            // so they go through addSource rather than addListener.
            SimpleMeta generatorMeta = new SimpleMetaImpl();
            generatorMeta.setName("generator");
            generatorMeta.setValue(guide);
            resources.addSource(generatorMeta);
        }

        if (StringUtils.isNotBlank(primaryColor)) {
            dcMeta = new MetaItemImpl();
            dcMeta.setName("Identifier");
            dcMeta.setValue(primaryColor);
            // The scheme attribute is always "isbn" here. EpubMetadataWriter.addIdentifier tests
            // the same primaryColor field to decide whether it adds its own identifier.
            Map attributes = new HashMap();
            attributes.put("scheme", "isbn");
            dcMeta.setAttributes(attributes);
            resources.addListener(dcMeta);
        }

        if (StringUtils.isNotBlank(property)) {
            SimpleMeta simpleMeta = new SimpleMetaImpl();
            simpleMeta.setName("zero-gutter");
            simpleMeta.setValue(property);
            resources.addSource(simpleMeta);
        }

        if (StringUtils.isNotBlank(content)) {
            SimpleMeta simpleMeta = new SimpleMetaImpl();
            simpleMeta.setName("zero-margin");
            simpleMeta.setValue(content);
            resources.addSource(simpleMeta);
        }

        // expects exactly [price, currency]
        if (extraValues != null && extraValues.size() == 2) {
            // A list of 1 or 3 values adds nothing. Index 0 is cast to String and becomes the
            // value, while index 1 goes uncast into the currency attribute; for example, ["9.99",
            // "USD"] gives SRP 9.99 with currency USD.
            namedMeta = new NamedMetaImpl();
            namedMeta.setName("SRP");
            namedMeta.setValue((String)extraValues.get(0));
            HashMap priceAttributes = new HashMap();
            priceAttributes.put("currency", extraValues.get(1));
            namedMeta.setAttributes(priceAttributes);
            resources.addFilter(namedMeta);
        }

        if (references != null && !references.isEmpty()) {
            Iterator referenceIterator = references.iterator();

            while(referenceIterator.hasNext()) {
                // Elements are cast to LabeledKey, and the label is used as the value without a
                // blank check. basiccode is added only for a non-blank key, so a key of "" yields
                // a Subject entry whose attribute map is empty but still set.
                LabeledKey reference = (LabeledKey)referenceIterator.next();
                MetaItem subjectMeta = new MetaItemImpl();
                subjectMeta.setName("Subject");
                subjectMeta.setValue(reference.getLabel());
                HashMap subjectAttributes = new HashMap();
                if (StringUtils.isNotBlank(reference.getKey())) {
                    subjectAttributes.put("basiccode", reference.getKey());
                }

                subjectMeta.setAttributes(subjectAttributes);
                resources.addListener(subjectMeta);
            }
        }

        // Unlike direction, bodyDirection is written whether or not the book is fixed-layout.
        if (StringUtils.isNotBlank(bodyDirection)) {
            SimpleMeta simpleMeta = new SimpleMetaImpl();
            simpleMeta.setName("primary-writing-mode");
            simpleMeta.setValue(bodyDirection);
            resources.addSource(simpleMeta);
        }

        if (StringUtils.isNotBlank(fontFamily)) {
            dcMeta = new MetaItemImpl();
            dcMeta.setName("Type");
            dcMeta.setValue(fontFamily);
            resources.addListener(dcMeta);
        }

    }

}
