/*
 * Holds the state that every serializer shares during one conversion. This covers the native
 * library handles, the opened document store with its object and property factories, the output
 * directory paths, and lookup maps that let serializers reuse objects they already created and
 * pass results between passes (ruby page ids, storylines, styles, fonts, container offset ranges).
 * The constructor does all setup in a fixed order and throws a checked logging exception when a
 * required handle comes back null. The maps are returned directly, so callers read and change them
 * in place. SDK setup time and property-key lookup time are added to TimingTracker under
 * "totalTime".
 */
package com.amazon.B.c.c.serialization;

import annotations.Accessor;

import com.amazon.adapter.epub2.TimingTracker;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.jni.adapters.NativeLibrary;
import com.amazon.kaf.kfx.ContentContainer;
import com.amazon.kaf.kfx.DataBlock;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.DocumentSession;
import com.amazon.kaf.kfx.InteractiveElementApi;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.ObjectFactoryApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.RubyContentApi;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.PageTemplateApi;
import com.amazon.kaf.kfx.StorageFactoryApi;
import com.amazon.kaf.kfx.StyleApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.StorylineApi;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.span.Span;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.reflow.layout.drawing.path.PathRegistry;
import com.amazon.kfx.serdes.style.StylePropertyLoader;
import com.amazon.kfx.serdes.Handler;
import com.amazon.kfx.serdes.PriorityHandlerMap;
import com.amazon.yj.layout.range.OffsetRange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class SerializationContext {
  private final NativeLibrary       sdk;
  private final DocumentModel      book;
  private final ObjectFactoryApi       objectFactory;
  private final PropertyFactory     valueFactory;
  private final String              bookFile;
  private final String              bookDir;
  private Map<Container2, Page>         nodeMap = null;
  /**
   * Filled by RubySerializer.buildRubyEntries with a (page id, layout next id) pair per span, and
   * read back by writeRubyInfo.
   */
  private Map<Span, Pair<Integer,Long>> offsetMap = null;
  private Map<ViewSource, StyleApi>  rubyMap = null;
  private Map<Resource, ResourceApi>     styleMap = null;
  private Map<String, ContentContainer> resourceMap = null;
  private HashMap<String, String>     stringMap;
  private String parentDir = null;
  private String miscDir = null;
  private StyleSerializer serializerState = null;
  /**
   * Registry keys for Type and Style, looked up once in the constructor.
   */
  private Map<KfxProperty, KafRegistry> defaultProperties = null;
  /**
   * Keyed by a container's store name in batch mode, or by its position as text otherwise; see
   * putContainerEntries.
   */
  private final Map<String, List<OffsetRange>> containerEntries;
  private Map<Resource, InteractiveElementApi> fontMap;
  /**
   * Maps each created style to the two resources it was built from; findStyle searches it by
   * value.
   */
  private final Map<ResourceApi, Pair<Resource, Resource>> stylePairs;
  /**
   * Lets StorylineSerializer return the same storyline when a content node is reached more than
   * once.
   */
  private final Map<ContentNode, StorylineApi> storylineMap;
  private final Map<SectionItem, PageTemplateApi> fileMap;
  private PathRegistry settings;
  /**
   * The current ruby page layout. RubySerializer creates it on demand, and StorylineSerializer
   * resets it to null for each new storyline.
   */
  private RubyContentApi pageLayout;
  private boolean   batchMode  = false;
  private final PriorityHandlerMap stateStore;
  private final List<ImageContainer> storylines;

  /**
   * path is the input book file, and ext names a subdirectory of that file's parent, which becomes
   * bookDir. For example, path in/book.epub with ext out gives bookDir in/out and bookFile
   * in/out/book.epub. The one-argument constructor passes an empty ext, which makes bookDir the
   * parent directory itself.
   */
  public SerializationContext(String path, String ext) throws CheckedLoggingException {
    super();

    try {

      TimingTracker timingTracker = TimingTracker.getInstance();
      long start = System.nanoTime();

      //load the native library and initialize the registry
      this.sdk = NativeLibrary.getInstance();
      if (this.sdk == null) {
        throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_INSTANCE_CREATION_FAILURE);
      }

      DocumentSession bookFactory = this.sdk.getBookFactory();
      if (bookFactory == null) {
        throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_BOOKFACTORY_FAILURE);
      }

      StorageFactoryApi storeFactory = this.sdk.getStorageFactory();
      if (storeFactory == null) {
        throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_STORAGEFACTORY_FAILURE);
      }

      parentDir = new File(path).getParent();
      Path path_ = Paths.get(path);
      String bookName = path_.getFileName().toString();

      this.bookDir = Paths.get(parentDir, ext).toString();
      Path path2 = Paths.get(this.bookDir).toAbsolutePath();
      // createDirectory creates only the last level, so the parent directory must already exist.
      // An IOException here is reported as an instance-creation failure.
      if (!(Files.exists(path2))) {
        Files.createDirectory(path2);
      }

      // The document store is a SQLite-backed data block named "book" inside bookDir. Property
      // definitions are reset on the book factory before the document is opened on that store.
      DataBlock dbStore = storeFactory.createDataBlock(this.bookDir, "book", StyleEnums.StorageBackend.SQLITE);
      StylePropertyLoader.resetProperties(PropertyKey.getNamespacedPropertyKeys(), bookFactory);
      this.book = bookFactory.openDocument(dbStore);
      this.bookFile = Paths.get(this.bookDir, bookName).toString();

      // open the catalog for this doc store
      this.objectFactory = this.book.getCatalog();
      if (objectFactory == null) {
        throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_OBJECTFACTORY_FAILURE);
      }

      // open the property manager for this store
      this.valueFactory = this.book.getBackup();
      if (valueFactory == null) {
        throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_PROPMANAGER_FAILURE);
      }

      this.miscDir = Paths.get(this.bookDir, "misc").toString();

      // Only the SDK setup above is timed; the map allocation below is not counted.
      long end = System.nanoTime();
      timingTracker.accumulate(end-start, this.getClass(), "totalTime");

      nodeMap = new HashMap<Container2, Page>();
      offsetMap = new HashMap<Span, Pair<Integer, Long>>();
      rubyMap = new HashMap<ViewSource, StyleApi>();
      styleMap = new HashMap<Resource, ResourceApi>();
      this.resourceMap = new HashMap<String, ContentContainer>();
      // StyleSerializer receives this context while construction is still running, so fields
      // assigned after this line are unset if it reads them during its own construction.
      this.serializerState = new StyleSerializer(this);
      defaultProperties = new HashMap<KfxProperty, KafRegistry>();
      // getProperty goes through valueFactory, so these calls must stay after valueFactory is
      // assigned.
      defaultProperties.put(KfxProperty.Type, getProperty(KfxProperty.Type));
      defaultProperties.put(KfxProperty.Style, getProperty(KfxProperty.Style));
      containerEntries = new HashMap<String, List<OffsetRange>>();
      this.fontMap = new HashMap<Resource, InteractiveElementApi>();
      this.stylePairs = new HashMap<ResourceApi, Pair<Resource, Resource>>();
      this.storylineMap = new HashMap<ContentNode, StorylineApi>();
      this.fileMap = new HashMap<SectionItem, PageTemplateApi>();
      stateStore = new PriorityHandlerMap();
      storylines = new ArrayList<ImageContainer>();
      stringMap = new HashMap<String, String>();

    } catch (KafException ke) {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_INSTANCE_CREATION_FAILURE, ke);
    } catch (IOException e) {
      e.printStackTrace();
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_INSTANCE_CREATION_FAILURE, e);
    }
  }

  public SerializationContext(String bookFile) throws CheckedLoggingException {
    this(bookFile, "");
  }

  public String getParentDir() {
    return this.parentDir;
  }

  public String getMiscDir() {
    return this.miscDir;
  }

  public NativeLibrary getSdk() {
    return this.sdk;
  }

  public DocumentModel getBookStore() {
    return this.book;
  }

  public ObjectFactoryApi getObjectFactory() {
    return this.objectFactory;
  }

  public PropertyFactory getValueFactory() {
    return this.valueFactory;
  }

  public Map<Container2, Page> getNodeMap() {
    return nodeMap;
  }

  /**
   * @return the stringMap
   */
  public HashMap<String, String> getStringMap() {
    return stringMap;
  }

  public Map<Span, Pair<Integer, Long>> getOffsetMap() {
    return offsetMap;
  }

  public Map<ViewSource, StyleApi> getRubyMap() {
    return rubyMap;
  }

  public Map<Resource, ResourceApi> getStyleMap() {
    return styleMap;
  }

  public void setBatchMode(boolean batchMode) {
    this.batchMode = batchMode;
  }

  public boolean isBatchMode() {
    return batchMode;
  }

  public Map<String, ContentContainer> getResourceMap() {
    return resourceMap;
  }

  public StyleSerializer getSerializerState() {
    return serializerState;
  }

  public Map<String, List<OffsetRange>> getContainerEntries() {
    return containerEntries;
  }

  /**
   * Each lookup is timed and added to the same "totalTime" counter used by construction.
   * getDefaultProperty skips this call for Type and Style.
   */
  public KafRegistry getProperty(KfxProperty propName) {
    long start = System.nanoTime();
    KafRegistry ret = this.valueFactory.getKey(propName);
    long end = System.nanoTime();
    TimingTracker.getInstance().accumulate(end-start, this.getClass(), "totalTime");
    return ret;
  }

  public KafRegistry getPropertyByName(String name) {
    long start = System.nanoTime();
    KafRegistry ret = this.valueFactory.getKeyByName(name);
    long end = System.nanoTime();
    TimingTracker.getInstance().accumulate(end-start, this.getClass(), "totalTime");
    return ret;
  }

  /**
   * Returns null for any property other than Type and Style, because only those two are cached.
   */
  public KafRegistry getDefaultProperty(KfxProperty prop) {
    // this gets some of the commonly used 'internal' properties, so we can just
    // cache them off
    return defaultProperties.get(prop);
  }

  /**
   * Empty lists are ignored. In batch mode, the key is the name the book store gives the
   * container's position, and the state store flag is set. Otherwise the key is the position
   * written as decimal text, so position 42 gives "42". A later call with the same key replaces
   * the stored list. Each range then registers, at its end offset, a handler that carries the key
   * and the range start.
   */
  public void putContainerEntries(Page container, List<OffsetRange> entries) throws CheckedLoggingException {
    if (entries.size() == 0) {
      return;
    }

    String keyName = null;
    try {
      if (this.batchMode) {
        keyName = this.book.getNameOf(container.getPosition());
        this.stateStore.setFlag(true);
      }
      else {
        keyName = Long.valueOf(container.getPosition()).toString();
      }
    } catch (KafException ke) {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_CONTAINER_FAILURE, ke);
    }
    containerEntries.put(keyName, entries);

    for (OffsetRange entry : entries) {
      this.stateStore.register(entry.getEnd(), new Handler(keyName, entry.getStart()));
    }
  }

  public Map<Resource, InteractiveElementApi> getFontMap() {
    return fontMap;
  }

  public void putString(String key, String value) {
    stringMap.put(key, value);
  }

  /**
   * Searches linearly and compares by reference (==), not equals, so a match needs the exact
   * resource objects given to addStylePair, in the same order. Returns null when nothing matches.
   * If several entries match, which one is returned depends on HashMap iteration order.
   */
  public ResourceApi findStyle(Resource s1, Resource s2) {
    for (Map.Entry<ResourceApi, Pair<Resource, Resource>> entry : stylePairs.entrySet()) {
      if (entry.getValue().getLeft() == s1 && entry.getValue().getRight() == s2) {
        return entry.getKey();
      }
    }

    return null;
  }

  /**
   * Keyed by the created style, so adding the same style again replaces its resource pair.
   */
  public void addStylePair(ResourceApi style, Resource s1, Resource s2) {
    stylePairs.put(style, new MutablePair<Resource, Resource>(s1, s2));
  }

  public Map<ContentNode, StorylineApi> getStorylineMap() {
    return storylineMap;
  }

  public Map<SectionItem, PageTemplateApi> getFileMap() {
    return fileMap;
  }

  public PathRegistry getSettings() {
    return settings;
  }

  public void setSettings(PathRegistry settings) {
    this.settings = settings;
  }

  public PriorityHandlerMap getStateStoreRef() {
    return this.stateStore;
  }

  public String getBookFile() {
    return this.bookFile;
  }

  public String getBookDir() {
    return this.bookDir;
  }

  public List<ImageContainer> getStorylines() {
    return this.storylines;
  }

  @Accessor
  public RubyContentApi getPageLayout() {
    return this.pageLayout;
  }

  @Accessor
  public void setPageLayout(RubyContentApi pageLayout) {
    this.pageLayout = pageLayout;
  }
}
