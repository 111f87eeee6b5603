/*
 * Serves the native content store of a book. Each lookup sends an id, a type string or a reading
 * order handle to a native getter. A non-zero handle is then wrapped in the matching adapter
 * class, and a zero handle yields null. New wrappers are made on every call, so two calls return
 * different Java objects even for the same native entry.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.Attachments;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.DocumentStore;
import com.amazon.kaf.kfx.EmbeddedFontApi;
import com.amazon.kaf.kfx.ItemList;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PathBundleApi;
import com.amazon.kaf.kfx.ReadingOrderApi;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.RubyContentApi;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.kaf.kfx.SlotMap;
import com.amazon.kaf.kfx.StorylineApi;
import com.amazon.kaf.kfx.StyleApi;
import com.amazon.kaf.kfx.StyleEnums.ElementType2;

import java.util.Arrays;
import java.util.List;

/**
 * Native-backed content of a {@link DocumentModel}.
 */
public class BookContent extends JNIHandle implements DocumentStore {
    BookContent(final long nativeHandle, final DocumentModel documentModel) {
        // Only the native handle is passed up to JNIHandle; the document model is not kept.
        super(nativeHandle);
    }

    @Override
    public Attachments getRoot() {
        // Returns the native document data wrapped as DocumentData, or null if native code gives
        // no handle.
        DocumentData result = null;

        final long resultHandle = getNativeDocumentData();
        if (resultHandle != 0) {
            result = new DocumentData(resultHandle);
        }
        return result;
    }

    @Override
    public SectionApi findSection(final ReadingOrderApi readingOrder,
            final long pageNum) {
        Section result = null;
        // The reading order must be the JNI ReadingOrder adapter, or the cast throws
        // ClassCastException. Its handle and the page number pick the section in native code.
        final long resultHandle = getSection(
                ((ReadingOrder) readingOrder).getHandle(), pageNum);

        if (resultHandle != 0) {
            result = new Section(resultHandle);
        }

        return result;
    }

    @Override
    public List<String> listKeys(final ElementType2 type) {
        // type.getValue() passes the element type's string form to native code. The ids come back
        // as a fixed-size list over the native array.
        final String[] keys = getNativeObjectIds(type.getValue());
        return Arrays.asList(keys);
    }

    @Override
    public ItemList getDefaults() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void dispose() {
        deleteNativeObject();
    }

    private native long getNativeDocumentData();

    private native long getSection(long nativeReadingOrderHandle, long pageNum);

    private native String[] getNativeObjectIds(String type);

    private native void deleteNativeObject();

    @Override
    public ResourceApi getEntryById(final long id) {
        Resource result = null;
        final long resultHandle = getNativeResource(id);
        if (resultHandle != 0) {
            result = new Resource(resultHandle);
        }
        return result;
    }

    @Override
    public SectionApi getSectionById(final long id) {
        Section result = null;
        final long resultHandle = getNativeSection(id);
        if (resultHandle != 0) {
            result = new Section(resultHandle);
        }
        return result;
    }

    @Override
    public SlotMap getSymbolTable(final long id) {
        AuxiliaryData result = null;
        final long resultHandle = getNativeAuxData(id);
        if (resultHandle != 0) {
            result = new AuxiliaryData(resultHandle);
        }
        return result;
    }

    @Override
    public StorylineApi getStyle(final long id) {
        Storyline result = null;
        final long resultHandle = getNativeStoryline(id);
        if (resultHandle != 0) {
            result = new Storyline(resultHandle);
        }
        return result;
    }

    @Override
    public RubyContentApi getSheet(final long id) {
        RubyContent result = null;
        final long resultHandle = getNativeRubyContent(id);
        if (resultHandle != 0) {
            result = new RubyContent(resultHandle);
        }
        return result;
    }

    @Override
    public Page getFragment(final long id) {
        Container result = null;
        final long resultHandle = getNativeContainer(id);
        if (resultHandle != 0) {
            result = new Container(resultHandle);
        }
        return result;
    }

    @Override
    public StyleApi getProfile(final long id) {
        Style result = null;
        final long resultHandle = getNativeStyle(id);
        if (resultHandle != 0) {
            result = new Style(resultHandle);
        }
        return result;
    }

    @Override
    public EmbeddedFontApi getAsset(final long id) {
        EmbeddedFont result = null;
        final long resultHandle = getNativeFont(id);
        if (resultHandle != 0) {
            result = new EmbeddedFont(resultHandle);
        }
        return result;
    }

    @Override
    public PathBundleApi getResource(final long id) {
        PathBundle result = null;
        final long resultHandle = getPathBundleNative(id);
        if (resultHandle != 0) {
            result = new PathBundle(resultHandle);
        }
        return result;
    }

    @Override
    public void clear() {
        // Clearing removes the native document region container. No Java-side state is held, so
        // nothing else needs resetting.
        removeNativeDocumentRegionContainer();
    }

    private native long getNativeResource(long id);

    private native long getNativeSection(long id);

    private native long getNativeAuxData(long id);

    private native long getNativeStoryline(long id);

    private native long getNativeRubyContent(long id);

    private native long getNativeContainer(long id);

    private native long getNativeStyle(long id);

    private native long getNativeFont(long id);

    private native long getPathBundleNative(long id);

    private native void removeNativeDocumentRegionContainer();
}
