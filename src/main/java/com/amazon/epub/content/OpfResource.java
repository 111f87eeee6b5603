/*
 * Builds the package document's model in memory and writes it through OpfWriter. Callers register
 * each file with addManifestItem, which issues a numeric id and, depending on the resource's type,
 * also adds a spine entry, records the NCX id on the spine or marks the nav item. addCoverImage
 * and the two property setters then adjust entries already in the model. All ids come from one
 * counter per instance, and every href is relative to this OPF file's own folder.
 */
package com.amazon.epub.content;

import static com.amazon.conversion.errors.MessageCode.YJEPUBEDITINGSDK_OPF_FILE_WRITE_FAILURE;
import static com.amazon.conversion.errors.MessageCode.YJEPUBEDITINGSDK_WRITING_OPF_FILE;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

import com.amazon.q.a.exception.ProcessingException;
import com.amazon.epub.layout.FileLayout;
import com.amazon.q.a.epub.writer.ContentWriter;
import com.amazon.q.epub.opf.OpfWriter;
import com.amazon.q.a.model.ContentType;
import com.amazon.q.b.attributes.ManifestItemField;
import com.amazon.q.b.attributes.SpineItemField;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.converter.epub.book.impl.EpubBook;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.converter.epub.book.manifest.impl.ItemImpl;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;
import com.amazon.publishing.epub.book.manifest.impl.ManifestItemImpl;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * Class representing an OPF file in the YJEPUB folder structure. Files of this object type should
 * contain a {@link Book} to build the body of the file
 */
public class OpfResource extends FileResource {

  private static final String EXTENSION_OPF = "opf";

  protected static Logger2 log = MessageLoaderFactory.getInstance();

  protected final Book packageModel = new EpubBook();

  /**
   * Starts at -1 because incrementId adds one before returning, so the first id handed out is 0,
   * then 1, 2 and so on.
   */
  private Integer idCounter = -1;

  public static final String MATHML_PROPERTY = "mathml";

  private static final String NAV_PROPERTY = "nav";

  private static final String COVER_IMAGE_PROPERTY = "cover-image";

  public OpfResource(String name, String mediaType, String baseDir) {
    super(name, mediaType, baseDir);
  }

  public Book getPackageModel() {
    return packageModel;
  }

  @Override
  public ContentType getResourceType() {
    return ContentType.OPF;
  }

  @Override
  public void write() throws ProcessingException {

    // the model should be filled with the generate elements, so we can generate the package
    // document here.

    log.logMessage(YJEPUBEDITINGSDK_WRITING_OPF_FILE, getAbsolutePath());

    try {
      ContentWriter writer = new OpfWriter();
      // The whole model is handed over at write time, so all manifest and spine changes have to be
      // made before write is called.
      writer.writeContent(this.packageModel);
      writer.write(getAbsolutePath());
    } catch (ParserConfigurationException | TransformerException e) {
      throw new ProcessingException(YJEPUBEDITINGSDK_OPF_FILE_WRITE_FAILURE, e, getAbsolutePath());
    }
  }

  @Override
  protected String getFilePrefix() {
    return FileLayout.OPF.getFilePrefix();
  }

  @Override
  protected String getFolderName() {
    return FileLayout.OPF.getFolderName();
  }

  @Override
  public String getExtension() {
    return EXTENSION_OPF;
  }

  public String addManifestItem(FileResource resource) {

    String itemId = nextId();

    // add manifest item
    Item manifest = new ItemImpl();
    manifest.setId(itemId);
    manifest.setMediaType(resource.getMediaType());
    // The href is relative to the OPF folder, e.g. ../text/p-1.xhtml when the OPF sits one folder
    // deep.
    manifest.setHref(getRelativePathTo(resource));

    this.packageModel.getItems().add(manifest);

    // Only enabled HTML pages enter the spine, reusing the manifest id as the reference; a
    // disabled page is listed in the manifest but left out of the reading order.
    if (ContentType.HTML.equals(resource.getResourceType()) && resource.isEnabled()) {
      // add spine item
      ManifestItem spineItem = new ManifestItemImpl(this.packageModel);
      spineItem.setId(itemId);

      this.packageModel.getSpine().addItem(spineItem);
    }

    // check resource type for toc
    if (ContentType.NCX.equals(resource.getResourceType())) {
      // The NCX item's id becomes the spine's toc reference; a later NCX registration overwrites
      // it.
      this.packageModel.getSpine().setId(itemId);
    }

    // if nav file
    if (ContentType.NAVIGATION.equals(resource.getResourceType())) {
      manifest.addProperty(NAV_PROPERTY);
    }

    return itemId;
  }

  public String addCoverImage(FileResource resource) {

    Validate.notNull(resource, "Resource cannot be null");
    Validate.isTrue(
        ContentType.IMAGE.equals(resource.getResourceType()),
        "Resource should be of type image.");

    String path = getRelativePathTo(resource);

    String resourceId = StringUtils.EMPTY;

    // look for existing manifest for attachment
    List<Item> manifests = this.packageModel.getItems().find(ManifestItemField.HREF, path);

    // Exactly one existing item with the same href is reused and marked cover-image; in any other
    // case a fresh item is added that already carries the property, so a cover not yet registered
    // gets its own id.
    if (manifests.size() == 1) {
      resourceId = manifests.get(0).getId();
      setManifestProperty(resourceId, COVER_IMAGE_PROPERTY);
    } else {
      resourceId = nextId();

      // add manifest item
      Item manifest = new ItemImpl();
      manifest.setId(resourceId);
      manifest.setMediaType(resource.getMediaType());
      manifest.setHref(path);
      manifest.addProperty(COVER_IMAGE_PROPERTY);
      this.packageModel.getItems().add(manifest);
    }

    return resourceId;
  }

  public void setSpineProperty(String idref, String property) {

    Validate.notBlank(idref, "Spine Id ref cannot be null");
    Validate.notBlank(property, "Property cannot be blank");

    List<ManifestItem> spineItems =
        this.packageModel.getSpine().find(SpineItemField.IDREF, idref);

    // Validate.isTrue throws IllegalArgumentException when no spine item, or more than one,
    // matches the idref.
    Validate.isTrue(spineItems.size() == 1, "Only 1 spine item should match.");

    spineItems.get(0).addProperty(property);
  }

  public void setManifestProperty(String id, String property) {

    Validate.notBlank(id, "Manifest Id cannot be blank");
    Validate.notBlank(property, "Property cannot be blank");

    List<Item> manifestItems =
        this.packageModel.getItems().find(ManifestItemField.ID, id);

    Validate.isTrue(manifestItems.size() == 1, "Only 1 manifest item should match.");

    Item item = manifestItems.get(0);

    List<String> properties = item.getProperties();
    // A property that is already present is left alone, so repeat calls such as addCoverImage on
    // the same image add it only once.
    if (properties != null && properties.contains(property)) {
      return;
    }

    item.addProperty(property);
  }

  protected String nextId() {
    return incrementId().toString();
  }

  protected Integer incrementId() {
    Integer nextId = this.idCounter;
    // Increment, then return: with the counter at 4, the call stores and returns 5.
    this.idCounter = this.idCounter + 1;
    return this.idCounter;
  }
}
