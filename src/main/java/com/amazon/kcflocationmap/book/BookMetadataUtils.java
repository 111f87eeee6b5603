package com.amazon.kcflocationmap.book;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.Attachments;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.DocumentStore;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.NavigationContainerApi;
import com.amazon.kaf.kfx.NavigationUnitApi;
import com.amazon.kaf.kfx.NavigationProviderApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageTemplateApi;
import com.amazon.kaf.kfx.PositionApi;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.ReadingOrderApi;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.kaf.kfx.SlotMap;
import com.amazon.kaf.kfx.StyleEnums;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * This class provides utility methods for DocumentModel.
 */
public class BookMetadataUtils
{
    private static final String DUAL_COVERS_REMOVED_KEY = "num-dual-covers-removed";
    private static final String MAX_POSITION_KEY = "maxPosition";
    private static final String METADATA_KEY = "metadata";
    public static final int PRIVATE_USE_START = 0xE000;
    public static final int PRIVATE_USE_END = 0xF8FF;

    /**
     * Returns the cover page template if it exists, otherwise returns null
     *
     * @return - the section which is a cover page, null if not such section exists
     */
    public static SectionApi findCoverPageTemplate(final DocumentModel book) throws KafException
    {
        Validate.notNull(book, "Book cannot be null.");

        // find the cover page landmark in the landmarks navigation
        final NavigationContainerApi landmarksNav = getNavigation(book, StyleEnums.NavigationType.Landmarks);
        if (landmarksNav == null)
        {
            return null;
        }

        final List<NavigationUnitApi> entries = landmarksNav.getEntries();
        if (entries != null && entries.size() > 0)
        {
            // lookup the cover page landmark in entries
            Long coverPositionId = null;

            final PropertyFactory pf = book.getBackup();

            // Only the first entry whose landmark type resolves to CoverPage is used; entries
            // without a landmark type are skipped.
            for (final NavigationUnitApi entry : entries)
            {
                final PropertyValueApi landmarkTypeValue = entry.getProperty(pf.getSymbol(KfxProperty.LandmarkType));
                if (null == landmarkTypeValue)
                {
                    continue; // No landmark for this entry
                }

                final String name = book.getNameOf(landmarkTypeValue.getSymbolId());
                if (StyleEnums.StructuralRole.CoverPage == StyleEnums.StructuralRole.getValueOf(name))
                {
                    // found a cover page landmark
                    final PositionApi pos = entry.getPosition();
                    Validate.notNull(pos, "KAFPosition cannot be null");
                    coverPositionId = pos.getPositionId();
                    break;
                }
            }

            if (coverPositionId != null)
            {
                // make sure it's a single page template at the beginning of reading order
                final SectionApi section = getFirstPageTemplate(book);
                // getFirstPageTemplate returns null when the first reading order has no sections,
                // so this call throws in that case.
                final List<?> pageTemplates = section.getPageTemplates();

                Validate.isTrue(pageTemplates.size() > 0, "There should be atleast a single page template");
                final PageTemplateApi pageTemplate = (PageTemplateApi) pageTemplates.get(0);
                final Page pageContainer = pageTemplate.getContainer();
                Validate.notNull(pageContainer, "No container set in page template");

                // The cover counts only when the first page template of the first section starts
                // exactly at the landmark's position; a cover landmark anywhere else yields null.
                if (pageContainer.getPosition() == coverPositionId.intValue())
                {
                    return section;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns a navigation container
     *
     * @return the navigation container if it exists on the book, NULL if no such navigation exists
     */
    public static NavigationContainerApi getNavigation(final DocumentModel book, final StyleEnums.NavigationType navType)
    {
        Validate.notNull(book, "Book cannot be null.");
        Validate.notNull(navType, "NavigationType cannot be null.");

        NavigationProviderApi nodeSet = null;
		// Any failure reading the node set is treated as "no navigation" and returns null instead
		// of propagating.
		try
		{
			nodeSet = book.getNodeSet();
		}
		catch (final Exception e)
		{
			return null;
		}

		if (nodeSet.hasNavigation(navType))
		{
			return nodeSet.getNavigation(navType);
		}
		else
		{
			// no navigation container of given type present
			return null;
		}
    }

    /**
     * Returns the first section of the first reading order, or null if that
     * reading order has no sections. Throws if the book has no reading order.
     */
    static SectionApi getFirstPageTemplate(final DocumentModel book) throws KafException
    {
        Validate.notNull(book, "Book cannot be null.");
        final List<ReadingOrderApi> readingOrders = book.getAllNodes();

        Validate.isTrue(readingOrders.size() > 0, "There should be atleast 1 reading order.");

        // take the first reading order
        final List<String> sectionNames = readingOrders.get(0).getSectionNames();

        if (sectionNames.size() > 0)
        {
            final long sectionNameSymbol = book.getIdOf(sectionNames.get(0));
            return book.getSymbolTable().getSectionById(sectionNameSymbol);
        }

        return null;
    }

    public static int getNumDualCoversRemoved(final DocumentModel book) throws KafException
    {
        Validate.notNull(book, "Book cannot be null");

        final DocumentStore store = book.getSymbolTable();
        final Attachments rootMap = store.getRoot();
        final Long conversionSymbolId = rootMap.getSymbolOf(StyleEnums.NamespaceKind.Conversion);
        final SlotMap conversionMap = store.getSymbolTable(conversionSymbolId);

        // -1 means the conversion namespace is missing; it is also returned when the key itself
        // has no value, so callers cannot tell the two apart.
        if (null == conversionMap)
        {
        	return -1;
        }

        final Long key = book.getBackup().getSymbol(DUAL_COVERS_REMOVED_KEY);
        final PropertyValueApi value = conversionMap.getSlot(key);

        // The stored long is narrowed to int, so values outside the int range wrap.
        return null != value ? Long.valueOf(value.getLongValue()).intValue() : -1;
    }

    public static JSONObject readMetadataFile(final File file, final String fileEncodingUtf8) throws IOException, ParseException
    {
        final String fileContent = FileUtils.readFileToString(file,fileEncodingUtf8);
        return (JSONObject)JSONValue.parseWithException(fileContent);
    }

    /**
     * Checks the Basic Multilingual Plane private use block, U+E000 to U+F8FF inclusive;
     * supplementary private use planes are not included.
     */
    public static boolean isInPrivateUseArea(final int ch)
    {
        return isInRange(ch, PRIVATE_USE_START, PRIVATE_USE_END);
    }

    private static boolean isInRange(final int ch, final int low, final int high)
    {
        return ch >= low && ch <= high;
    }

    /**
     * Reads and parses maxPositionId
     * @return returns array representing [maxPositionId, virtual_max_position]
     * @throws IOException
     * @throws ParseException
     */
    public static Integer[] readMaxPosition(final String metaDataLocation) throws IOException, ParseException
    {
        final File metaDataFile = new File(metaDataLocation);
        // The file is read with the platform default charset, unlike readMetadataFile, which takes
        // an explicit encoding.
        final JSONObject all = (JSONObject) JSONValue.parseWithException(FileUtils.readFileToString(metaDataFile));
        final JSONObject metadata = (JSONObject) all.get(METADATA_KEY);
        final JSONArray maxPos = (JSONArray) metadata.get(MAX_POSITION_KEY);

        // JSON numbers parse as Long, so each element must be an integer; a missing key or fewer
        // than two elements throws.
        final long maxPositionId_long = (long) maxPos.get(0);
        final long virtual_position_long = (long) maxPos.get(1);

        // Both values are narrowed to int; for example [1200, 1350] gives {1200, 1350}, while
        // values above Integer.MAX_VALUE wrap.
        return new Integer[] {(int) maxPositionId_long, (int) virtual_position_long};

    }
}
