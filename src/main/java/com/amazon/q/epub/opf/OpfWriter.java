/*
 * Builds an OPF package document from a Book and saves it to a file. The constructor creates a
 * package root in the OPF namespace with empty metadata, manifest, spine and guide children.
 * writeContent stores the book once, and write fills each of those containers from the book's
 * resources, items, spine and navigation before serializing with indentation. The build methods
 * look up their container by tag name, so the order of the sections in the output is fixed by
 * createStructure, not by the order the methods run in.
 */
package com.amazon.q.epub.opf;

import com.amazon.q.b.attributes.MetadataFormat;
import com.amazon.q.b.model.MetaItem;
import com.amazon.q.b.model.NamedMeta;
import com.amazon.q.b.model.ResourceItem;
import com.amazon.q.b.model.Role;
import com.amazon.q.b.model.SimpleMeta;
import com.amazon.reader.book.content.index.ContentNode;
import com.amazon.reader.book.navigation.item.api.NavItem;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.manifest.api.Manifest;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.publishing.epub.util.MetadataConverter;
import com.amazon.q.a.epub.writer.ContentWriter;
import com.amazon.epub.zip.XmlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OpfWriter implements ContentWriter
{
    protected static final String PACKAGE = "package";
    protected static final String METADATA = "metadata";
    private static final String X_METADATA = "x-metadata";
    private static final String MANIFEST = "manifest";
    private static final String SPINE = "spine";
    protected static final String GUIDE = "guide";
    private static final String ITEM = "item";
    protected static final String HREF = "href";
    private static final String MEDIA_TYPE = "media-type";
    private static final String PROPERTIES = "properties";
    private static final String ID = "id";
    private static final String ITEMREF = "itemref";
    private static final String IDREF = "idref";
    private static final String TOC = "toc";
    private static final String PAGE_PROGRESSION_DIRECTION = "page-progression-direction";
    protected static final String REFERENCE = "reference";
    protected static final String TYPE = "type";
    protected static final String TITLE = "title";
    private static final String REFINES = "refines";
    private static final String SCHEME = "scheme";
    private static final String PROPERTY = "property";
    private static final String NAME = "name";
    private static final String CONTENT = "content";
    protected static final String DC_PREFIX = "dc:";
    /**
     * Set once by writeContent; every build method reads it, so it must be set before write.
     */
    protected Book opfStore;
    protected final Document document;

    public OpfWriter() throws ParserConfigurationException
    {
        this.document = XmlUtils.newDocument();

        createStructure();
    }

    @Override
    public void writeContent( Book opfStore )
    {
        // A second call throws IllegalArgumentException, so one writer serves exactly one book.
        Validate.isTrue( this.opfStore == null, "OpfStore is already set" );
        this.opfStore = opfStore;
    }

    @Override
    public void write( String fileName) throws TransformerException
    {
        // Each of the four steps writes into its own container, so none depends on another's
        // output.
        buildMetadata();
        buildManifest();
        buildSpine();
        buildGuide();

        Map<String, String> params = new HashMap<>();
        params.put( OutputKeys.INDENT, "yes" );
        XmlUtils.write( this.document, fileName, params );
    }

    protected void buildManifest()
    {
        List<Item> items = this.opfStore.getItems().getAll();
        Element manifestElm = XmlUtils.getElementByTagName( this.document, OpfWriter.MANIFEST );

        for ( Item item : items ) {
            Element itemElm = this.document.createElement( OpfWriter.ITEM );
            itemElm.setAttribute( OpfWriter.ID, item.getId() );
            itemElm.setAttribute( OpfWriter.HREF, item.getHref() );
            itemElm.setAttribute( OpfWriter.MEDIA_TYPE, item.getMediaType() );

            String value = item.getPropertiesString();

            // isNotBlank treats null, empty and whitespace-only text as absent, so such items get
            // no properties attribute at all instead of an empty one.
            if ( StringUtils.isNotBlank( value ) ) {
                itemElm.setAttribute( OpfWriter.PROPERTIES, value );
            }

            manifestElm.appendChild( itemElm );
        }
    }

    /**
     * Writes one itemref per spine entry, keeping the spine's order, with idref taken from the
     * entry id and properties only when they are not blank.
     */
    protected void buildSpine()
    {
        Manifest spine = this.opfStore.getSpine();
        List<ManifestItem> items = spine.getItems();
        Element spineElm = XmlUtils.getElementByTagName( this.document, OpfWriter.SPINE );

        for ( ManifestItem item : items ) {
            Element itemRefElm = this.document.createElement( OpfWriter.ITEMREF );
            itemRefElm.setAttribute( OpfWriter.IDREF, item.getId() );

            String value = item.getPropertyText();

            if ( StringUtils.isNotBlank( value ) ) {
                itemRefElm.setAttribute( OpfWriter.PROPERTIES, value );
            }

            spineElm.appendChild( itemRefElm );
        }

        // The spine's id becomes the toc attribute and its title becomes
        // page-progression-direction; each is written only when not blank.
        if ( StringUtils.isNotBlank( spine.getId() ) ) {
            spineElm.setAttribute( OpfWriter.TOC, spine.getId() );
        }

        if ( StringUtils.isNotBlank( spine.getTitle() ) ) {
            spineElm.setAttribute( OpfWriter.PAGE_PROGRESSION_DIRECTION, spine.getTitle() );
        }
    }

    /**
     * Adds one reference per navigation item, copying its type, URL and label into the type, href
     * and title attributes.
     */
    protected void buildGuide()
    {
        List<NavItem> navItems = this.opfStore.getNavigation().getItems();
        Element guideElm = XmlUtils.getElementByTagName( this.document, OpfWriter.GUIDE );

        for ( NavItem navItem : navItems ) {

            Element referenceElm = this.document.createElement( OpfWriter.REFERENCE );
            referenceElm.setAttribute( OpfWriter.TYPE, navItem.getType() );
            referenceElm.setAttribute( OpfWriter.HREF, navItem.getUrl() );
            referenceElm.setAttribute( OpfWriter.TITLE, navItem.getLabel() );

            guideElm.appendChild( referenceElm );
        }
    }

    /**
     * Turns each resource node into a metadata child according to its format. DC nodes become
     * dc-prefixed elements, HTML nodes become name/content meta elements, DC terms nodes become
     * meta elements with optional refines, scheme, id and property attributes, and X nodes are
     * gathered into one x-metadata element. Nodes with any other format add nothing.
     */
    protected void buildMetadata()
    {
        List<ContentNode> resources = this.opfStore.getResources().listNodes();
        Element metaElm = XmlUtils.getElementByTagName( this.document, OpfWriter.METADATA );
        // The dc prefix is declared here because the DC branch names elements with it; the
        // declaration is set even when there are no resources.
        metaElm.setAttribute( "xmlns:dc", "http://purl.org/dc/elements/1.1/" );

        // A null list leaves metadata empty apart from the namespace declaration.
        if (resources != null) {

            boolean hasXMetaData = false;
            // Created up front but attached only if an X node is found, and then after every other
            // metadata child.
            Element xMetaElm = this.document.createElement( OpfWriter.X_METADATA );
            for ( ContentNode resourceItem : resources ) {

                MetadataFormat format = resourceItem.getSource();

                if ( MetadataFormat.DC_MES_FORMAT.equals( format ) ) {
                    MetaItem meta = MetadataConverter.toMetaItem( resourceItem );
                    Map<String, String> attributeMap = meta.getAttributes();

                    // The element name is the prefix plus the item name, so a name of title gives
                    // dc:title. The value becomes its text and any attributes are copied onto it.
                    Element nMeta = this.document.createElement( OpfWriter.DC_PREFIX + meta.getName() );
                    nMeta.setTextContent( meta.getValue() );

                    if ( attributeMap != null && attributeMap.size() > 0 ) {
                        for ( Map.Entry<String, String> mapItem : attributeMap.entrySet() ) {
                            nMeta.setAttribute( mapItem.getKey(), mapItem.getValue() );
                        }
                    }

                    metaElm.appendChild( nMeta );
                }

                if ( MetadataFormat.HTML_FORMAT.equals( format ) ) {
                    SimpleMeta meta = MetadataConverter.toSimpleMeta( resourceItem );
                    Element nMeta = this.document.createElement( "meta" );

                    nMeta.setAttribute( OpfWriter.NAME, meta.getName() );
                    nMeta.setAttribute( OpfWriter.CONTENT, meta.getValue() );

                    metaElm.appendChild( nMeta );
                }

                if ( MetadataFormat.X_FORMAT.equals( format ) ) {
                    NamedMeta meta = MetadataConverter.toXMetadata( resourceItem );

                    // X nodes use their name without a prefix as the element name, and they go
                    // into x-metadata instead of directly into metadata.
                    Element nMeta = this.document.createElement( meta.getName() );
                    nMeta.setTextContent( meta.getValue() );

                    Map<String, String> attributeMap = meta.getAttributes();
                    if ( attributeMap != null ) {
                        for ( Map.Entry<String, String> mapItem : attributeMap.entrySet() ) {
                            nMeta.setAttribute( mapItem.getKey(), mapItem.getValue() );
                        }
                    }

                    xMetaElm.appendChild( nMeta );
                    hasXMetaData = true;
                }

                if ( MetadataFormat.DC_TERMS_FORMAT.equals( format ) ) {
                    ResourceItem item = MetadataConverter.asDcTermsElement( resourceItem );
                    Element nMeta = this.document.createElement( "meta" );

                    // Each DC terms attribute is optional and added only when its source value is
                    // present. A non-blank id becomes a fragment reference, so id creator1 gives
                    // refines="#creator1".
                    if ( StringUtils.isNotBlank( item.getId() ) ) {
                        nMeta.setAttribute( OpfWriter.REFINES, "#" + item.getId() );
                    }

                    if ( StringUtils.isNotBlank( item.getMediaType() ) ) {
                        nMeta.setAttribute( OpfWriter.SCHEME, item.getMediaType() );
                    }

                    // The item's href is written as the element's id attribute, just as its media
                    // type is written as scheme.
                    if ( StringUtils.isNotBlank( item.getHref() ) ) {
                        nMeta.setAttribute( OpfWriter.ID, item.getHref() );
                    }

                    if ( item.getRole() != null ) {
                        Role property = item.getRole();
                        // The property value joins the role's name and scheme with a colon, so
                        // name a and scheme b give a:b.
                        nMeta.setAttribute( OpfWriter.PROPERTY, property.getName() + ":" + property.getScheme() );
                    }

                    if ( StringUtils.isNotBlank( item.getProperties() ) ) {
                        // The item's properties string becomes the element's text, but only when
                        // it is not blank.
                        nMeta.setTextContent( item.getProperties() );
                    }

                    metaElm.appendChild( nMeta );
                }
            }

            if ( hasXMetaData ) {
                metaElm.appendChild( xMetaElm );
            }
        }
    }

    /**
     * Called from the constructor; the append order here sets the order of the sections in the
     * written file.
     */
    void createStructure()
    {
        Element opfElm = this.document.createElement( OpfWriter.PACKAGE );
        Element metaElm = this.document.createElement( OpfWriter.METADATA );
        Element manifestElm = this.document.createElement( OpfWriter.MANIFEST );
        Element spineElm = this.document.createElement( OpfWriter.SPINE );
        Element guideElm = this.document.createElement( OpfWriter.GUIDE );

        opfElm.appendChild( metaElm );
        opfElm.appendChild( manifestElm );
        opfElm.appendChild( spineElm );
        opfElm.appendChild( guideElm );
        opfElm.setAttribute( "xmlns", "http://www.idpf.org/2007/opf" );

        this.document.appendChild( opfElm );
    }

    /**
     * Returns the document held by the writer, so changes made through it appear in the next
     * write.
     */
    public Document getDocument()
    {
        return this.document;
    }
}
