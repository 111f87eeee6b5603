/*
 * Wraps the native book object as a DocumentModel and hands out adapters for its parts: object
 * factory, content, reading orders, navigation providers, position info, search manager and IE
 * content. Most accessors read a native handle and return null for 0, otherwise a new wrapper. The
 * object factory is cached after the first nonzero handle, and the property factory is a Java
 * object created once. Saving, archiving, symbol and string id lookups, metadata and content
 * features are each a single native call keyed by strings or ids.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.IEContentApi;
import com.amazon.kaf.kfx.DocumentStore;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.FeatureVersion;
import com.amazon.kaf.kfx.IdTable;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.NavigationProviderApi;
import com.amazon.kaf.kfx.ObjectFactoryApi;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.ReadingOrderApi;
import com.amazon.kaf.kfx.SearchManagerApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.SyncProcessor;
import com.amazon.kaf.kfx.DataBlock;
import com.amazon.kaf.util.PropertyNameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Java-Native jni Adapter for a native digital book.
 *
 */
public class DigitalBook extends JNIHandle implements DocumentModel
{
    /**
     * Cached by getCatalog. It stays null until the native side returns a nonzero handle, so a
     * call that gets 0 is retried on the next call.
     */
    private ObjectFactoryApi objectFactory = null;
    /**
     * Created by getBackup with the no-argument PropertyManager constructor, then reused.
     */
    private PropertyFactory propertyManager = null;

    /**
     * Public constructor, unlike the other adapters here, so code outside this package can wrap a
     * native book handle.
     */
    public DigitalBook(long handle)
    {
        super(handle);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getFragments()
     */
    @Override
    public SyncProcessor getFragments() throws KafException
    {
        // A new SyncActionProcessor bound to this book is created on every call; nothing is
        // cached.
        return new SyncActionProcessor(this);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getCatalog()
     */
    @Override
    public ObjectFactoryApi getCatalog() throws KafException
    {
        // Checked without locking; the first nonzero handle becomes the factory that later calls
        // return.
        if (objectFactory == null)
        {
            long objectFactoryHandle = nativeGetObjectFactory();

            if (objectFactoryHandle != 0)
            {
                objectFactory = new ObjectFactory(objectFactoryHandle, this);
            }
        }

        return objectFactory;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getBackup()
     */
    public PropertyFactory getBackup()
    {
        if (propertyManager == null)
        {
            propertyManager = new PropertyManager();
        }

        return propertyManager;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getSymbolTable()
     */
    @Override
    public DocumentStore getSymbolTable() throws KafException
    {
        DocumentStore bookContent = null;

        long bookContentHandle  = getNativeBookContentHandle();

        if (bookContentHandle != 0)
        {
            // BookContent receives this book as its owner, as ReadingOrder and ObjectFactory do.
            bookContent = new BookContent(bookContentHandle, this);
        }

        return bookContent;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#setKeys(java.util.List)
     */
    public void setKeys(List<String> list)
    {
        // The list goes to deleteNativeOrphans as is; nothing is checked or converted in Java.
        deleteNativeOrphans(list);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getCurrentNode()
     */
    @Override
    public ReadingOrderApi getCurrentNode() throws KafException
    {
    	ReadingOrder readingOrder = null;

        // 0 means the native book has no default reading order, and null is returned.
        long readingOrderHandle = getNativeDefaultReadingOrder();

        if (readingOrderHandle != 0)
        {
            readingOrder = new ReadingOrder(readingOrderHandle, this);
        }

        return readingOrder;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getNodeById(long)
     */
    public ReadingOrderApi getNodeById(long id) throws KafException
    {
    	ReadingOrder readingOrder = null;

        // 0 means there is no reading order with this id.
        long readingOrderHandle = getNativeReadingOrder(id);

        if (readingOrderHandle != 0)
        {
            readingOrder = new ReadingOrder(readingOrderHandle, this);
        }

        return readingOrder;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getAllNodes()
     */
    public List<ReadingOrderApi> getAllNodes() throws KafException
    {
        List<ReadingOrderApi> nodes = new ArrayList<ReadingOrderApi>();

        for (long lhandle : getNativeReadingOrders())
        {
            // Zero handles are skipped; for example, a native array of 5, 0, 9 yields two nodes,
            // so the list can be shorter than the array.
            if (lhandle != 0)
            {
                nodes.add(new ReadingOrder(lhandle, this));
            }
        }

        return nodes;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#removeNode(long)
     */
    public void removeNode(long id) throws KafException
    {
        removeNativeReadingOrder(id);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getNodeSet()
     */
    public NavigationProviderApi getNodeSet() throws KafException
    {
        // 0 yields null; getSnapshot and getView below follow the same pattern with their own
        // native lookups.
        long nativeNavigationProvider = getNativeNavigationProvider();
        if (nativeNavigationProvider != 0)
        {
            return new NavigationProvider(nativeNavigationProvider);
        }

        return null;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getSnapshot(long)
     */
    @Override
    public NavigationProviderApi getSnapshot(long readingOrderId) throws KafException
    {
        long nativeNavigationProvider = getNativeNavigationProviderForReadingOrder(readingOrderId);

        if (nativeNavigationProvider != 0)
        {
            return new NavigationProvider(nativeNavigationProvider);
        }

        return null;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#clearNode(long)
     */
    @Override
    public void clearNode(long readingOrderId) throws KafException
    {
        removeNativeNavigationContainersForReadingOrder(readingOrderId);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getView(long)
     */
    @Override
    public NavigationProviderApi getView(long readingOrderId) throws KafException
    {
        // The readingOrderId argument is passed to getNativeNavigationProviderForSection, whose
        // parameter is declared as a section index.
        long nativeNavigationProvider = getNativeNavigationProviderForSection(readingOrderId);

        if (nativeNavigationProvider != 0)
        {
            return new NavigationProvider(nativeNavigationProvider);
        }

        return null;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getIndex()
     */
    @Override
    public IdTable getIndex() throws KafException
    {
        IdTable bookPositionInfoHandle = null;

        long positionInfoHandle = getBookPositionInfoHandle();

        if (positionInfoHandle != 0)
        {
            bookPositionInfoHandle = new BookPositionInfo(positionInfoHandle);
        }

        return bookPositionInfoHandle;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getCount()
     */
    public int getCount()
    {
        return nativeGetNumReadingOrders();
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#setFlag(boolean)
     */
    public void setFlag(boolean persist) throws KafException
    {
        // metadata is fixed to true, so setFlag(x) is the same as setFlags(x, true) and ends in
        // nativeSave(x, true).
        setFlags(persist, true);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#setFlags(boolean, boolean)
     */
    public void setFlags(boolean book, boolean metadata) throws KafException
    {
        nativeSave(book, metadata);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#setMode(boolean, com.amazon.kaf.kfx.StyleEnums.IonFormat)
     */
    public void setMode(boolean book, StyleEnums.IonFormat ionFormat) throws KafException
    {
        // Sends the enum's ordinal: the first IonFormat constant is 0 and the second is 1, so
        // reordering the enum changes the number the native side receives.
        nativeSave(book, ionFormat.ordinal());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#setNamedFlag(java.lang.String, boolean)
     */
    public void setNamedFlag(String alternateId, boolean persist) throws KafException
    {
        // assets is fixed to true; setNamedFlags passes both booleans through unchanged.
        nativeArchive(alternateId, persist, true);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#setNamedFlags(java.lang.String, boolean, boolean)
     */
    public void setNamedFlags(String alternateId, boolean references, boolean assets) throws KafException
    {
        nativeArchive(alternateId, references, assets);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getDefaultKey()
     */
    public String getDefaultKey() throws KafException
    {
        return nativeGetID();
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getChildOf(java.lang.String, com.amazon.kaf.kfx.KafRegistry)
     */
    public PropertyValueApi getChildOf(String id, KafRegistry kafRegistry) throws KafException
    {
    	PropertyValue child = null;

        // Metadata is addressed by id together with the registry's name, not its numeric id.
        long childHandle = getNativeMetadataHandle(id, kafRegistry.getName());

        if (childHandle != 0)
        {
        	child = new PropertyValue(childHandle);
        }

        return child;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#setChild(java.lang.String, com.amazon.kaf.kfx.KafRegistry, com.amazon.kaf.kfx.PropertyValueApi)
     */
    public void setChild(String id, KafRegistry kafRegistry, PropertyValueApi metadata) throws KafException
    {
        // The metadata must be a PropertyValue adapter for the cast to succeed.
        setNativeMetadata(id, kafRegistry.getName(), ((PropertyValue) metadata).getHandle());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#removeChild(java.lang.String, com.amazon.kaf.kfx.KafRegistry)
     */
    public void removeChild(String id, KafRegistry kafRegistry) throws KafException
    {
        removeNativeMetadata(id, kafRegistry.getName());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getIdOf(java.lang.String)
     */
    public long getIdOf(String symbolName) throws KafException
    {
        // null and empty names are rejected with KafException before any native call; getIdByKey
        // applies the same rule to string names.
        if (symbolName == null || symbolName.isEmpty())
        {
            throw new KafException("Symbol name can't be empty");
        }
        return nativeGetSymbolID(symbolName);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getNameOf(long)
     */
    public String getNameOf(long symbolId) throws KafException
    {
        // Unlike getIdOf, there is no argument check; the id goes straight to native.
        return nativeGetSymbolName(symbolId);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getKeyOf(long)
     */
    public String getKeyOf(long id) throws KafException
    {
        return nativeGetStringName(id);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getIdByKey(java.lang.String)
     */
    public long getIdByKey(String name) throws KafException
    {
        if (name == null || name.isEmpty())
        {
            throw new KafException("string name can't be empty");
        }

        return nativeGetStringID(name);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#load(com.amazon.kaf.kfx.DataBlock)
     */
    public void load(DataBlock storage) throws KafException
    {
        if (storage == null)
        {
            throw new KafException("Invalid storage (null)");
        }

        // Any JNIHandle subclass is accepted here, while loadWith requires a DBStorage.
        nativeCloneAndReplaceStorage(((JNIHandle) storage).getHandle());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#setRange(java.lang.String, java.lang.String, long, long)
     */
    public void setRange(String ns, String key, long specification, long feature)
    {
        // specification and feature reach native as the major and minor version of the feature
        // under namespace ns and name key.
        addNativeContentFeature(ns, key, specification, feature);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#setPair(java.lang.String, java.lang.String)
     */
    public void setPair(String ns, String key)
    {
        // Removes the feature that setRange added for the same ns and key.
        removeNativeContentFeature(ns, key);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getValues(java.lang.String)
     */
    public List<String> getValues(String key)
    {
        // Arrays.asList gives a fixed-size list backed by the native array: set works, but add and
        // remove throw UnsupportedOperationException. listChildKeys and getAllKeys behave the same
        // way.
        return Arrays.asList(getNativeContentFeatureNames(key));
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#findPair(java.lang.String, java.lang.String)
     */
    public FeatureVersion findPair(String key, String name)
    {
        // Expects at least two entries: index 0 and index 1 become FeatureVersion's two arguments.
        // A shorter array throws ArrayIndexOutOfBoundsException.
        long[] values = getNativeFeatureVersionInfo(key, name);
        return new FeatureVersion(values[0], values[1]);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getDetails(long)
     */
    public StyleEnums.ElementType2 getDetails(long id)
    {
        // 0 is treated as no element type and returns null; any other value is mapped through
        // PropertyNameUtil as in Container.getElementType.
        long elementType = getNativeElementType(id);

        if (elementType == 0)
        {
            return null;
        }
        else
            return StyleEnums.ElementType2.getValueOf(PropertyNameUtil.getPropertyName((int) elementType).getName());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#listChildKeys(java.lang.String)
     */
    public List<String> listChildKeys(String id)
    {
        return Arrays.asList(getNativeMetadataKeys(id));
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getAllKeys()
     */
    public List<String> getAllKeys()
    {
        return Arrays.asList(getNativeContentFeatureNamespaces());
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#dispose()
     */
    @Override
    public void dispose()
    {
        // Deletes the native book; cached adapters such as objectFactory are not cleared.
        deleteNativeObject();
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getOptions()
     */
    @Override
    public IEContentApi getOptions()
    {
    	IEContentApi content = null;

        // 0 yields null; otherwise a new IEContent wraps the handle.
        long contentHandle = getIEContentNative();

        if (contentHandle != 0)
        {
        	content = new IEContent(contentHandle);
        }

        return content;
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#loadWith(com.amazon.kaf.kfx.DataBlock, boolean, boolean)
     */
    public void loadWith(DataBlock contentHolder, boolean useTopLevel, boolean useNamedEntity)
    {
        // The holder must be a DBStorage. useTopLevel and useNamedEntity go to native unchanged.
        exportNativeToStorage(((DBStorage) contentHolder).getHandle(), useTopLevel, useNamedEntity);
    }

    /* (non-Javadoc)
     * @see com.amazon.kaf.kfx.DocumentModel#getHistory()
     */
    @Override
    public SearchManagerApi getHistory() throws KafException
    {
        SearchManagerApi searchManager = null;
        // 0 yields null; otherwise a new SearchManager is created on each call.
        long searchManagerHandle = getSearchManagerNative();

        if (searchManagerHandle != 0)
        {
            searchManager = new SearchManager(searchManagerHandle);
        }

        return searchManager;
    }

    /**
     * nativeSave is overloaded: the (boolean, boolean) form serves setFlags, and the (boolean,
     * int) form serves setMode with the ordinal.
     */
    private native void deleteNativeObject();
    private native void deleteNativeOrphans(List<String> keys);
    private native long nativeGetObjectFactory();
    private native int nativeGetNumReadingOrders();
    private native void nativeSave(boolean book, boolean metadata);
    private native void nativeSave(boolean book, int format);
    private native void nativeArchive(String key, boolean references, boolean assets);
    private native String nativeGetID();
    private native long nativeGetSymbolID(String symbolName);
    private native String nativeGetSymbolName(long symbolId);
    private native String nativeGetStringName(long id);
    private native long nativeGetStringID(String name);
    private native void nativeCloneAndReplaceStorage(long storageHandle);
    private native long getNativeBookContentHandle();
    private native long getNativeReadingOrder(long id);
    private native long getNativeDefaultReadingOrder();
    private native long[] getNativeReadingOrders();
    private native void removeNativeReadingOrder(long id);
    private native long getNativeNavigationProvider();
    private native long getNativeNavigationProviderForReadingOrder(long readingOrderId);
    private native void removeNativeNavigationContainersForReadingOrder(long readingOrderId);
    private native long getNativeNavigationProviderForSection(long sectionIndex);
    private native void setNativeMetadata(String id, String section, long metadata);
    private native long getNativeMetadataHandle(String id, String section);
    private native long getBookPositionInfoHandle();
    private native void removeNativeMetadata(String id, String section);
    private native void addNativeContentFeature(String containerId, String name,long versionMajor,long versionMinor);
    private native void removeNativeContentFeature(String containerId, String name);
    private native String[] getNativeContentFeatureNames(String containerId);
    private native long[] getNativeFeatureVersionInfo(String containerId, String name);
    private native long getNativeElementType(long propertyNameId);
    private native String[] getNativeMetadataKeys(String id);
    private native String[] getNativeContentFeatureNamespaces();
    private native long getIEContentNative();
    private native void exportNativeToStorage(long storageContainerHandle, boolean useTopLevel, boolean namedEntity);
    private native long getSearchManagerNative();

}
