/*
 * Parses an OPF package document into a Book. parseFile checks that the path exists, stores it as
 * opfPath, reads the XML and passes it to parseDocument. parseDocument walks the DOM once, sorting
 * package, manifest, metadata, dc-metadata, x-metadata, spine and guide elements into lists, then
 * handles them in a fixed order. The manifest is parsed before the spine because spine entries are
 * matched to manifest items by id. opfPath must be set first because manifest hrefs and guide
 * hrefs are resolved against the OPF file's directory. The private parseDocument overload then
 * runs CoverValidator and turns a null book or a validation failure into an EditingException.
 */
package com.amazon.q.a.e.opf;

import com.amazon.adapter.common.image.ImageUtils;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.converter.epub.book.impl.EpubBook;
import com.amazon.converter.epub.book.manifest.impl.ItemImpl;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.epub.zip.PrefixedName;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.epubediting.core.util.ZipPathResolver;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.context.factory.SourceMap;
import com.amazon.anchor.Anchor;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;
import com.amazon.publishing.epub.book.manifest.impl.ManifestItemImpl;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.publishing.epub.util.TextUtils;
import com.amazon.q.a.e.navigation.NavigationParser;
import com.amazon.q.a.e.toc.TocBuilder;
import com.amazon.q.a.exception.EditingException;
import com.amazon.q.b.attributes.ManifestItemField;
import com.amazon.q.b.model.MetaItem;
import com.amazon.q.b.model.impl.MetaItemImpl;
import com.amazon.q.b.model.NamedMeta;
import com.amazon.q.b.model.ResourceItem;
import com.amazon.q.b.model.SimpleMeta;
import com.amazon.q.b.model.impl.NamedMetaImpl;
import com.amazon.q.b.model.impl.ResourceItemImpl;
import com.amazon.q.b.model.impl.SimpleMetaImpl;
import com.amazon.xml.NodeVisitor2;
import com.amazon.xml.NodeWalker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses an OPF document into a {@link Book}.
 */
public class OpfParser implements NavigationParser {

    /** The parsed OPF book model. */
    public final Book book = new EpubBook();

    /**
     * Set only by parseFile. While it is blank, resolveCoverPath returns null, so manifest items
     * get null absolute paths and EmbeddedCover values in x-metadata are dropped as blank.
     */
    private String opfPath;
    private final String baseUrl;

    /**
     * Used by isNcxItem together with a ".ncx" href suffix check, so an NCX is recognised by
     * either its media type or its file name.
     */
    private static final String NCX_MEDIA_TYPE      = "application/x-dtbncx+xml";
    private static final String NAME_ATTR           = "name";
    private static final String CONTENT_ATTR        = "content";

    /**
     * Creates a parser with an empty base path.
     */
    public OpfParser() {
        this.baseUrl = "";
    }

    /**
     * Parses a Dublin Core metadata node and returns a corresponding {@link MetaItem}.
     *
     * @param node the element to parse
     * @return a new {@link MetaItem}, or {@code null} if the element is not a valid Dublin Core node
     */
    public MetaItem parseDublinCore(Element node) {
        // An element qualifies only when the prefix reported by PrefixedName is "dc", compared
        // case-insensitively. For example, <dc:title id="t1">Moby</dc:title> yields a MetaItem
        // with the name part as its name, "Moby" as its value and "t1" as its scheme.
        PrefixedName prefixName = new PrefixedName(node.getNodeName());
        String value = node.getTextContent();
        String scheme = node.getAttribute("id");
        MetaItem metaItem;

        // A null result tells parseDcMetadata that the element is not Dublin Core, so it goes on
        // to check for a meta element instead.
        if (!prefixName.getPrefix().equalsIgnoreCase("dc")) {
            metaItem = null;
        } else {
            metaItem = new MetaItemImpl();
            metaItem.setName(prefixName.getValue());
            metaItem.setValue(value);
            metaItem.setScheme(scheme);
            metaItem.setAttributes(XmlUtils.getAttributes(node));
        }

        return metaItem;
    }

    /**
     * Resolves an href against the directory that holds the OPF file. For example, opfPath
     * /b/OEBPS/content.opf and href text/ch1.xhtml give /b/OEBPS/text/ch1.xhtml. If no file exists
     * there, ZipPathResolver is tried. When that returns null, the unchecked absolute path is
     * used, so the result is non-null whenever opfPath is set.
     */
    private String resolveCoverPath(String absolutePath) {
        String path;

        if (StringUtils.isBlank(this.opfPath)) {
            return null;
        }

        File opfFile = new File(this.opfPath);
        path = null;

        File file = new File(opfFile.getParent(), absolutePath);
        if (!file.exists()) {
            path = ZipPathResolver.resolve(file.getAbsolutePath());
            if (null == path) {
                path = file.getAbsolutePath();
            }
        } else {
            path = file.getAbsolutePath();
        }

        return (path);
    }

    private String resolveValue(String name, String value) {
        String returnValue = value;

        // Only an EmbeddedCover entry is treated as a path: it is trimmed and resolved against the
        // OPF directory. Every other value is returned as written.
        if (name.equalsIgnoreCase("EmbeddedCover")) {
            returnValue = resolveCoverPath(value.trim());
        }
        return (returnValue);
    }

    /**
     * Each child element of an x-metadata block becomes a NamedMeta registered through addFilter.
     * Elements whose value is blank after resolution are skipped, and this includes an
     * EmbeddedCover that could not be resolved.
     */
    private void parseXMetadata(NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element node = (Element) child;
                PrefixedName prefixName = new PrefixedName(node.getNodeName());
                String name = prefixName.getValue();
                String value = resolveValue(name, node.getTextContent());
                if (StringUtils.isBlank(value)) {
                    continue;
                }
                NamedMeta namedMeta = new NamedMetaImpl();
                namedMeta.setName(name);
                namedMeta.setValue(value);
                namedMeta.setAttributes(XmlUtils.getAttributes(node));
                book.getResources().addFilter(namedMeta);
            }
        }
    }

    /**
     * Routes each child element of a metadata block. dc-prefixed elements go to addListener, a
     * nested dc-metadata element is handed to parseDcMetadata, and meta elements are split by
     * whether they carry both name and content. Any other element is ignored.
     */
    private boolean parseMetadata(NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element node = (Element) child;
                PrefixedName prefixName = new PrefixedName(node.getNodeName());
                String refine = node.getAttribute("id");
                String value = node.getTextContent();

                if (prefixName.getPrefix().equalsIgnoreCase("dc")) {
                    // Dublin Core
                    if (parseDublinCore(node) != null) {
                        // parseDublinCore runs a second time here, so the object registered is a
                        // fresh one, not the one tested for null.
                        book.getResources().addListener(parseDublinCore(node));
                    }
                } else if (prefixName.getValue().equalsIgnoreCase("dc-metadata")) {
                    // Dublin Core meta data
                    parseDcMetadata(nodes.item(i).getChildNodes());
                } else if (prefixName.getValue().equalsIgnoreCase("meta")) {
                    String name = node.getAttribute(NAME_ATTR);
                    String content = node.getAttribute(CONTENT_ATTR);

                    // When name or content is empty, the element is treated as a property-style
                    // meta. The mapping is: id to href, property to role, scheme to media type,
                    // text content to properties. A refines value such as "#creator01" loses its
                    // first character and becomes the id "creator01".
                    if (name.isEmpty() || content.isEmpty()) {
                        // property/scheme/refines meta
                        String property = node.getAttribute("property");
                        String scheme = node.getAttribute("scheme");
                        String refines = node.getAttribute("refines");
                        ResourceItem item = new ResourceItemImpl();

                        item.setHref(refine);
                        item.setRole(TextUtils.parseProperty(property));
                        item.setMediaType(scheme);
                        item.setProperties(value);
                        item.setAttributes(XmlUtils.getAttributes(node));
                        if (!refines.isEmpty()) {
                            item.setId(refines.substring(1));
                        }
                        book.getResources().addObserver(item);
                    } else {
                        // name/content meta
                        SimpleMeta simpleMeta = new SimpleMetaImpl();
                        simpleMeta.setName(name);
                        simpleMeta.setValue(content);
                        simpleMeta.setAttributes(XmlUtils.getAttributes(node));
                        // A legacy name/content pair such as name="cover" content="img1" is stored
                        // through addSource.
                        book.getResources().addSource(simpleMeta);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Handles the children of a dc-metadata element. Dublin Core items go to addListener. A meta
     * element is kept only when both name and content are non-blank, which is stricter than
     * parseMetadata's isEmpty test: content="  " passes there but is dropped here. Any other
     * element is ignored.
     */
    private void parseDcMetadata(NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);

            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element node = (Element) child;
                MetaItem item = parseDublinCore(node);

                if (item == null) {
                    PrefixedName prefixName = new PrefixedName(node.getNodeName());

                    if ("meta".equalsIgnoreCase(prefixName.getValue())) {
                        String name = node.getAttribute(NAME_ATTR);
                        String content = node.getAttribute(CONTENT_ATTR);

                        if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(content)) {
                            SimpleMeta simpleMeta = new SimpleMetaImpl();
                            simpleMeta.setName(name);
                            simpleMeta.setValue(content);
                            simpleMeta.setAttributes(XmlUtils.getAttributes(node));
                            book.getResources().addSource(simpleMeta);
                        }
                    }
                } else {
                    // is a DC item
                    book.getResources().addListener(item);
                }
            }
        }
    }

    /**
     * Finds the name under which an attribute is written on the element, matching case-insensitively.
     * @param node xml element
     * @param originalName attribute name being looked out ex:href, media-type
     * @return String returns the attribute name
     */
    public String getAttributeName(Element node, String originalName) {

        //The exact name is present
        if(!node.getAttribute(originalName).isEmpty()){
            // An exact-case match is used as is. An attribute that is present but empty also falls
            // through to the case-insensitive scan below.
            return originalName;
        }

        //Checks for the attribute ignoring the case
        NamedNodeMap attributes = node.getAttributes();
        // Scans every attribute for a case-insensitive match, so HREF="a.xhtml" makes the method
        // return "HREF". If nothing matches, the original name comes back, and getAttribute then
        // yields "".
        for(int i =0;i< attributes.getLength();i++){
            Node tempNode = node.getAttributes().item(i);
            if(tempNode!=null && tempNode.getNodeName().equalsIgnoreCase(originalName)){
                return tempNode.getNodeName();
            }
        }
        return originalName;
    }

    /**
     * Every element child becomes a manifest Item, whatever its tag name. The absolute path comes
     * from resolveCoverPath, the id is trimmed, and the href is kept exactly as written. Attribute
     * names are matched case-insensitively through getAttributeName. The method always returns
     * true.
     */
    private boolean parseManifest(NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element node = (Element) child;
                Item item = new ItemImpl();

                String href = node.getAttribute(getAttributeName(node,"href"));
                String path = resolveCoverPath(href);

                item.setMediaType(node.getAttribute(getAttributeName(node,"media-type")));
                item.setAbsolutePath(path);
                item.setId(node.getAttribute(getAttributeName(node,"id")).trim());
                item.setHref(href);
                item.addProperties(node.getAttribute("properties"));

                book.getItems().add(item);
            }
        }

        return true;
    }

    /**
     * A spine entry is treated as an NCX reference, and skipped by parseSpine, when its idref is
     * blank, when no manifest item has that id, or when the matching item is an NCX. So dangling
     * idrefs never create spine items. This lookup depends on the manifest having been parsed
     * already.
     */
    private boolean isNcxReference(Node child) {
        Element node = (Element) child;
        boolean isNcxItem = false;
        String id = node.getAttribute(getAttributeName(node,"idref"));
        if (id == null
                || id.trim().isEmpty()) {
            isNcxItem = true;
        } else {
            id = id.trim();
            List<Item> items = book.getItems().find(ManifestItemField.ID, id);
            if (items == null
                    || items.size() == 0) {
                isNcxItem = true;
            } else {
                isNcxItem = isNcxItem(items.get(0));
            }
        }

        return isNcxItem;
    }

    /**
     * Returns true when the media type matches the NCX type case-insensitively, or when the
     * trimmed, lower-cased href ends in ".ncx". For example, an item with href "TOC.NCX " and an
     * empty media type counts as an NCX.
     */
    boolean isNcxItem(Item item) {
        if (item == null) {
            return false;
        } else {
            if (NCX_MEDIA_TYPE.equalsIgnoreCase(item.getMediaType())
                    || item.getHref().trim().toLowerCase().endsWith(".ncx")) {
                return true;
            }

            return false;
        }
    }

    /**
     * Starts from a copy of all manifest items and removes each one the spine references. The
     * leftovers are then considered for appending. The linear attribute becomes the enabled flag
     * through parseYesNo, and layout is stored as the fallback.
     */
    private boolean parseSpine(List<Node> itterators) {
        //keep track of manifest items not referenced by the spine
        List<Item> allItems = book.getItems().getAll();
        List<Item> untouchedItems = new ArrayList<Item>();
        untouchedItems.addAll(allItems);
        //parse the spine as normal
        for (Node spineNode : itterators) {
            NodeList nodes = spineNode.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node child = nodes.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE
                        && !isNcxReference(child)) {
                    Element node = (Element) child;
                    ManifestItem item = new ManifestItemImpl(book);

                    item.setId(node.getAttribute(getAttributeName(node,"idref")).trim());
                    item.addProperties(node.getAttribute("properties"));
                    item.setEnabled(TextUtils.parseYesNo(node.getAttribute("linear")));
                    item.setFallback(node.getAttribute("layout"));

                    Item resource = item.getReference();
                    // The resource is removed before the document-type check. So an item
                    // referenced by the spine but not added to it is still excluded from the
                    // unreferenced-item pass below.
                    untouchedItems.remove(resource);

                    //only include document type items in spine
                    String mt = resource.getMediaType();
                    if (isDocumentType(resource.getMediaType())) {
                        book.getSpine().addItem(item);
                    }
                }
            }
            book.getSpine().setTitle(((Element)nodes).getAttribute("page-progression-direction"));

            Element spineElement = (Element) nodes;

            Item tocResource;
            // The spine's toc attribute is matched against manifest ids. Only exactly one match
            // records that item's id on the spine, and a missing attribute gives "" and normally
            // no match.
            List<Item> items = book.getItems().find(ManifestItemField.ID, spineElement.getAttribute("toc"));
            if (items.size() == 1) {
                tocResource = items.get(0);
                book.getSpine().setId(tocResource.getId());
            }

            Item pageMap;
            // The page-map attribute is handled the same way as toc, but the matching item's id is
            // stored as the spine's href.
            List<Item> items2 = book.getItems().find(ManifestItemField.ID, spineElement.getAttribute("page-map"));
            if (items2.size() == 1) {
                pageMap = items2.get(0);
                book.getSpine().setHref(pageMap.getId());
            }

        }

        // Second pass over manifest items no spine entry referenced. Those with an HTML-like media
        // type are appended to the end of the spine in manifest order, but items whose properties
        // include "nav" are skipped. For example, with a manifest of ch1, ch2 and nav and a spine
        // that references only ch1, ch2 is appended and nav is not. A single warning is logged if
        // anything was added.
        boolean modified = false;
        // Add html type manifest items that the spine does not reference, except nav items
        for (Item resource : untouchedItems) {
            String mt = resource.getMediaType();

            List<String> props = resource.getProperties();
            boolean isNavType =
                (props != null && props.size() > 0 && props.contains("nav"));

            //dont add nav type items to spine
            if(isNavType) { 
                continue;
            }
            if (mt != null && isHtmlType(mt)) {
                ManifestItem item = new ManifestItemImpl(book);
                item.setId(resource.getId());
                item.setReference(resource);
                book.getSpine().addItem(item);
                modified = true;
            }
        }
        if (modified) {
            MessageLoaderFactory.getInstance().warn(
                    MessageCode.YJEPUBEDITINGSDK_OPF_UNREFERED_MANIFEST_ENTRIES_ADDED);
        }
        return true;
    }

    private static boolean isDocumentType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        String mimeTypeNormalized = mimeType.trim().toLowerCase(Locale.ENGLISH);
        if (mimeTypeNormalized.isEmpty()) {
            return true;
        }
        if ((mimeTypeNormalized.startsWith("text/") && !mimeTypeNormalized.equals("text/asp"))
                || mimeTypeNormalized.equals("application/xhtml+xml")
                || mimeTypeNormalized.equals("application/x-dtbook+xml")
                ) {
            return true;
        }
        
        if (ImageUtils.isImageMimeType(mimeTypeNormalized)) {
            return true;
        }
        return false;
    }
    /**
     * Narrower than isDocumentType: only four exact types match, case-insensitively after
     * trimming. So an unreferenced text/css or image item is never appended, even though a
     * referenced one would be kept.
     */
    private static boolean isHtmlType(String mimeType) {
        if (StringUtils.isBlank(mimeType)) {
            return false;
        }
        String normalizedMimeType = mimeType.trim();
        if (!normalizedMimeType.equalsIgnoreCase("text/x-oeb1-document")
                && !normalizedMimeType.equalsIgnoreCase("text/html")
                && !normalizedMimeType.equalsIgnoreCase("application/xhtml+xml")
                && !normalizedMimeType.equalsIgnoreCase("application/x-dtbook+xml")) {

            return false;
        }
        return true;
    }

    /**
     * Parses the given {@link Document} and populates the book model with metadata, manifest items, and spine.
     *
     * @param document the DOM document to parse
     * @return the populated {@link Book}, or {@code null} if the document is null or cannot be parsed
     */
    @Override
    public Book parseDocument(Document document) {
        // Any exception escaping a step makes the whole parse return null. Version, manifest and
        // guide parsing have their own catches, so a failure there only skips that element. A
        // failure in metadata or spine parsing aborts the parse.
        try {
            if (null == document) {
                return null;
            }

            NodeWalker walker = new NodeWalker(document);
            List<Node> versionNodes = new LinkedList<Node>();
            List<Node> spineNodes = new LinkedList<Node>();
            List<Node> manifestNodes = new LinkedList<Node>();
            List<Node> metadataNodes = new LinkedList<Node>();
            List<Node> dcMetadataNodes = new LinkedList<Node>();
            List<Node> guideNodes = new LinkedList<Node>();
            List<Node> xMetaNodes = new LinkedList<Node>();

            // Elements are classified by the name part PrefixedName reports, compared
            // case-insensitively. Several elements of one kind are collected in document order and
            // processed in turn.
            walker.addVisitor(new NodeVisitor2() {
                @Override
                public void visit(Node node) {
                    PrefixedName prefixName = new PrefixedName(node.getNodeName());
                    if (prefixName.getValue().equalsIgnoreCase("spine")) {
                        spineNodes.add(node);
                    } else if (prefixName.getValue().equalsIgnoreCase("package")) {
                        versionNodes.add(node);
                    } else if (prefixName.getValue().equalsIgnoreCase("manifest")) {
                        manifestNodes.add(node);
                    } else if (prefixName.getValue().equalsIgnoreCase("metadata")) {
                        metadataNodes.add(node);
                    } else if (prefixName.getValue().equalsIgnoreCase("dc-metadata")) {
                        dcMetadataNodes.add(node);
                    } else if (prefixName.getValue().equalsIgnoreCase("guide")) {
                        guideNodes.add(node);
                    } else if (prefixName.getValue().equalsIgnoreCase("x-metadata")) {
                        xMetaNodes.add(node);
                    }
                }
            });

            // A failed walk yields null, which the private overload reports as a read failure.
            if (!walker.walk()) {
                return null;
            }

            for (Node node : versionNodes) {
                try {
                    parseVersion(node);
                } catch (Exception e) {
                    // ignored
                }
            }

            // Manifest items are added before metadata and spine parsing, because the spine, toc
            // and page-map lookups all search book.getItems by id.
            for (Node node : manifestNodes) {
                try {
                    parseManifest(node.getChildNodes());
                } catch (Exception e) {
                    // ignored
                }
            }

            for (Node node : metadataNodes) {
                parseMetadata(node.getChildNodes());
            }
            for (Node node : dcMetadataNodes) {
                parseDcMetadata(node.getChildNodes());
            }

            for (Node nodes : xMetaNodes) {
                parseXMetadata(nodes.getChildNodes());
            }

            parseSpine(spineNodes);


            // TocBuilder resolves guide hrefs against the directory of opfPath and prefers the
            // book's navigation document over these guide nodes.
            try {
                // Failures while building the guide navigation are swallowed.
                parseNavigation(guideNodes);
            } catch (Exception e) {
                // ignored
            }

        } catch (Exception ex) {
            return null;
        }

        return book;
    }

    /**
     * Stores the package version attribute raw, without checking it. A missing attribute stores
     * "".
     */
    private void parseVersion(Node node) {

        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }

        Element version = (Element) node;
        String raw = version.getAttribute("version");
        book.getAuxData().setValue(raw);
    }

    private void parseNavigation(List<Node> nodes) {
        TocBuilder navDocument = new TocBuilder(book, opfPath);
        navDocument.load(nodes);
    }

    /**
     * Parses the OPF file at {@code path} and returns the resulting {@link Book}.
     *
     * @param path the file system path of the OPF file to parse
     * @return the parsed {@link Book}
     * @throws EditingException if the path is blank, the file is missing, or the OPF file cannot be read or cleaned
     */
    @Override
    public Book parseFile(String path) throws EditingException {
        // On this early failure the message carries the previously set opfPath, which is null on a
        // parser that has not parsed a file before.
        if (StringUtils.isBlank(path)) {
            throw new EditingException(MessageCode.YJEPUBEDITINGSDK_MISSING_OPF, opfPath);
        }

        File file = new File(path);
        if (!file.exists()) {
            Anchor sourceReference = SourceMap.getInstance().createSource(file);
            throw new EditingException(MessageCode.YJEPUBEDITINGSDK_MISSING_OPF, sourceReference.resolve(), opfPath);
        }

        // Must happen before parsing, since resolveCoverPath and TocBuilder both derive paths from
        // opfPath.
        this.opfPath = path;

        Document document = XmlUtils.readDocument(opfPath, false, true, false);
        return parseDocument(document, path);
    }

    /**
     * Returns the base path, which is always empty.
     *
     * @return the base path string
     */
    public String getBasePath() {
        return baseUrl;
    }

    /**
     * Wraps the public parseDocument: a null book becomes OPF_FILE_READ_FAILURE, then
     * CoverValidator runs on the parsed book. Any exception from validation is rethrown as an
     * EditingException carrying the original message. The local variable shadows the field but
     * holds the same object, since parseDocument returns this.book on success.
     */
    private Book parseDocument(Document document, String path) throws EditingException {
        Book book = parseDocument(document);
        Anchor reference = SourceMap.getInstance().createSource(new File(path));
        if (book == null) {
            throw new EditingException(MessageCode.YJEPUBEDITINGSDK_OPF_FILE_READ_FAILURE, reference.resolve(), this.opfPath);
        }

        try {
            new CoverValidator(book).validate();
        } catch (Exception e) {
            MessageCode msgCode = MessageCode.YJEPUBEDITINGSDK_OPF_FILE_CLEAN_FAILURE;
            // Only a message containing this exact phrase selects the multiple-covers code. Every
            // other validation failure, including one with a null message, is reported as a clean
            // failure.
            if (e.getMessage() != null && e.getMessage().contains("Atmost 1 cover should be present")) {
                msgCode = MessageCode.YJEPUBEDITINGSDK_OPF_MULTIPLE_COVERS;
            }
            throw new EditingException(msgCode, reference.resolve() , e.getMessage());
        }
        return book;
    }

}
