/*
 * Applies book-wide settings and metrics to a conversion context. create returns ComicLayout when
 * the reader settings mark a custom layout and ReflowLayout otherwise. apply then runs a fixed
 * sequence of steps: version metrics, feature validation, the subclass hook applySpecific,
 * orientation, audit metadata, orientation spacing, and finally the subclass hook applyFeatures.
 * Every step reads and writes the same ConversionContext and records into one metrics recorder
 * taken at construction. applyFontOverride is public and is not part of apply, so callers must
 * invoke it separately.
 */
package com.amazon.adapter.common.layout;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.conversion2.ReaderSettings;
import com.amazon.adapter.common.model.BookType;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.book.model.MetadataStore;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.h.constants.OrientationLock;
import com.amazon.h.constants.ViewType;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.constants.enums.WritingMode;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Applies the book level layout settings; {@link #create} picks the subclass
 * for the book.
 *
 */
public abstract class BookLayout {
    /**
     * Fetched from the adapter holder once in the constructor, so every step of apply and every
     * subclass records into this same recorder.
     */
    protected final MetricsRecorder metrics;
    /**
     * The book being converted. Every step reads its reader settings and content flags and writes
     * into its document handle and metadata store.
     */
    protected ConversionContext book;

    public BookLayout(final ConversionContext book) {
        this.book = book;
        this.metrics = AdapterHolder.getAdapter().getMetrics();
    }

    /**
     * Creates a layout based on the input.
     *
     * @param book
     *            the resolved book.
     * @return the book layout that can handle the content.
     */
    public static BookLayout create(final ConversionContext book) {
        BookLayout layout;
        // Only the custom layout flag decides the subclass; book type and panels play no part
        // here.
        if (book.getReaderSettings().isCustomLayout()) {
            layout = new ComicLayout(book);
        } else {
            layout = new ReflowLayout(book);
        }
        return layout;
    }

    public void apply() throws CheckedLoggingException {
        // The order matters. applyVersion can switch the layout policy to guided view, and
        // validateFeatures and ComicLayout's guided view step both read that policy afterwards.
        applyVersion();
        validateFeatures();
        applySpecific();
        applyOrientation();
        applyMetadata();
        applyOrientationSpacing();
        applyFeatures();
    }

    private void applyVersion() {
        // Comic books that have panels and are not enhanced are forced to guided view before any
        // later step checks the layout policy.
        if (book.getReaderSettings().getBookType() == BookType.COMIC && book.getContentFlags().hasPanels()
                && !book.getReaderSettings().isEnhanced()) {
            book.getContentFlags().setLayoutPolicy(ViewType.GUIDED_VIEW);
        }
        final String epubVer = book.getContentFlags().getEpubVersion();
        // The major version is the part before the first dot when that part is numeric. For
        // example, "3.0" gives "3", "x.1" stays "Unset", ".5" stays "Unset" because the dot is at
        // index 0, and a value with no dot such as "2" is used whole, even if it is not numeric.
        String majorVer = "Unset";
        if (epubVer != null) {
            final int dotPosition = epubVer.indexOf('.');
            if (dotPosition > 0) {
                final String potentialMajorVer = epubVer.substring(0, dotPosition);
                if (StringUtils.isNumeric(potentialMajorVer)) {
                    majorVer = potentialMajorVer;
                }
            } else if (dotPosition < 0) {
                majorVer = epubVer;
            }
        }
        metrics.setValue(MetricName.EPUB_MAJOR_VERSION.getValue() + "." + majorVer, 1);
        // String concatenation turns a null version into the text "null", so the full-version key
        // still gets a value when no version is set.
        metrics.setValue(MetricName.EPUB_VERSION.getValue() + "." + epubVer, 1);

    }

    protected void applyMetadata() {
        String fileCreator = book.getAppConfig().getFileCreator();
        // When the app config leaves the creator or its version unset, fixed defaults are written,
        // so both audit entries are always present.
        if (fileCreator == null) {
                fileCreator = "YJConversionTools";
        }
        ConversionUtils.setStringProperty(book, MetadataType.AUDIT, "file_creator", fileCreator);
        String creatorVersion = book.getAppConfig().getCreatorVersion();
        if (creatorVersion == null) {
                creatorVersion = "2.15.0";
        }
        ConversionUtils.setStringProperty(book, MetadataType.AUDIT, "creator_version", creatorVersion);

    }

    /**
     * Apply any settings specific to this layout
     */
    protected abstract void applySpecific();

    /**
     * Apply any features of this type of layout
     */
    protected abstract void applyFeatures();

    private void applyOrientationSpacing() {
        // The spacing percent base is set to width for horizontal top-to-bottom books and for
        // every custom layout book; other books get no entry.
        if (book.getReaderSettings().getLayoutDirection()==WritingMode.LAYOUT_HORIZANTAL_TB ||
        		book.getReaderSettings().isCustomLayout()) {
        final PropertyValue2 orientationSpacingValue = book.getValueFactory()
        .createStringValue("width");
        book.getDocumentHandle().getProperties().setProperty(PropertyKey.SPACING_PERCENT_BASE, orientationSpacingValue);
        }
    }

    private void validateFeatures() throws CheckedLoggingException {
        final boolean hasPanels = book.getContentFlags().hasPanels();
        // A book counts as double page or facing page with panels here. The three checks below
        // only log message codes; none of them changes the book.
        final boolean isDPS = book.getContentFlags().isDpsWithPanels() || book.getContentFlags().isFpWithPanels();
        if (isDPS && hasPanels && !ViewType.GUIDED_VIEW.equals(book.getContentFlags().getLayoutPolicy())) {
                LogUtil.log(MessageCode.YJ_ADAPTER_MANGA_PANELS_NOT_SUPPORTED, new String[0]);
        }
        final ReaderSettings readerSettings = this.book.getReaderSettings();
        if (readerSettings.getPageRange() != null && readerSettings.isLegacy()
                && ViewType.GUIDED_VIEW.equals(this.book.getContentFlags().getLayoutPolicy())) {
            LogUtil.log(MessageCode.YJ_ADAPTER_ORIGINAL_RESOLUTION_METADATA_IN_OPF, new String[0]);
        }
        final boolean isExtra = this.book.getContentFlags().hasExtraHierarchy();
        if (hasPanels && isExtra) {
            LogUtil.log(MessageCode.YJ_ADAPTER_EXTRA_HEIRARCHY_IN_YJ, new String[0]);
        }
    }

    /**
     * Applies the orientation lock to the document level.
     */
    private void applyOrientation() {
        final OrientationLock orient = this.book.getReaderSettings().getOrientation();
        final boolean isCustomLayout = this.book.getReaderSettings().isCustomLayout();
        final boolean legacy = this.book.getReaderSettings().isLegacy();
        // For enums, compareTo returning 0 means the same constant. With no lock, custom layout
        // books record 0 in the lock metrics, and the method returns without writing any property.
        if (orient.compareTo(OrientationLock.ORIENTATION_NONE) == 0) {
            if (isCustomLayout) {
                metrics.setValue(MetricName.FL_ORIENTATION_LOCKED, 0);
                if (legacy) {
                    metrics.setValue(MetricName.CMX_ORIENTATION_LOCKED, 0);
                }
            }
            return;
        }

        if (isCustomLayout) {
            metrics.setValue(MetricName.FL_ORIENTATION_LOCKED, 1);
            if (legacy) {
                metrics.setValue(MetricName.CMX_ORIENTATION_LOCKED, 1);
            }
        }

        // One value object is written both as the document orientation lock and as the ebook
        // metadata entry.
        final PropertyValue2 propValue = book.getValueFactory().createStringValue(orient.getValue());
        book.getDocumentHandle().getProperties().setProperty(PropertyKey.ORIENTATION_LOCK, propValue);
        book.getDocumentHandle().getMetadataStore().addProperty(MetadataType.EBOOK, PropertyKey.BOOK_ORIENTATION_LOCK,
                propValue);
    }

    /**
     * Sets the font override metadata when the document font family matches an
     * embedded font.
     */
    public void applyFontOverride() {
        final MetadataStore metadataStore = book.getDocumentHandle().getMetadataStore();
        // Without a document font family, no override entry is written at all. This differs from
        // writing false.
        if (!book.getDocumentHandle().getProperties().hasProperty(PropertyKey.FONT_FAMILY)) {
            return;
        }
        final List<FontDescriptor> fontDescriptors = book.getDocumentHandle().getFontResources();
        final PropertyValue2 familyValue = book.getDocumentHandle().getProperties()
            .getProperty(PropertyKey.FONT_FAMILY);
        boolean embeddedFontEquals = false;
        // The match ignores case and stops at the first embedded family that equals the document
        // family. An empty font list leaves the flag false.
        for (final FontDescriptor descriptor : fontDescriptors) {
            embeddedFontEquals = descriptor.getFamily().equalsIgnoreCase(familyValue.getString());
            if (embeddedFontEquals) {
                break;
            }
        }
        final PropertyValue2 booleanValue = book.getValueFactory().createBooleanValue(embeddedFontEquals);
        metadataStore.addProperty(MetadataType.TITLE, PropertyKey.OVERRIDE_KINDLE_FONT, booleanValue);
    }
}
