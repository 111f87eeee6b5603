/*
 * Classifies a book or image container file by its header signatures, then collects metadata about
 * it as strings keyed by MetadataKey. detectContainerType is static and stands alone. It reads the
 * header record, compares two ints at offset 0x3C against the magic pairs, and refines the result
 * from the MOBI header version or from an asset-type EXTH record. populateMetadata works on the
 * instance's containerType and filePath, so the type must be set first, by the constructor or by
 * setContainerType, often with the result of detectContainerType. populateMetadata also replaces
 * the metadata map, which stays null until it runs.
 */
package com.amazon.L.container;

import com.amazon.ebook.mobi.BookException;
import com.amazon.ebook.mobi.ExthHeader;
import com.amazon.ebook.mobi.ExthRecord;
import com.amazon.mobi.error.GenericMetadataException;
import com.amazon.mobi.pdb.StubBookSource;
import com.amazon.L.reader.DomUtils;
import com.amazon.kindle.util.ExternalResourceSerializer;
import com.amazon.L.reader.FileTypeFacade;
import com.amazon.L.reader.KindleBookReader;
import com.amazon.L.reader.RecordReader;
import com.g.a.layout.IndexException;
import com.calladex.mobi.ByteReader;
import com.calladex.mobi.MobiHeader;
import com.g.a.mobi.RecordSource;
import com.norronex.parser.CharProps;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NodeList;

public class BookMetadata
{

    /* Metadata Keys */
    public static enum MetadataKey
    {
        /**
         * Keys of the metadata map; the map is keyed by the constants themselves, and each
         * constant carries a readable label returned by getStringValue.
         */
        RANDOMID ("Random ID"),
        RESOLUTION ("Resolution"),
        COLORFORMAT ("Color Format"),
        BOOKTYPE ("Book Type"),
        DICTIONARYBOOK ("Dictionary Book"),
        KGMAJORVERSION ("Kindlegen Major Version"),
        KGMINORVERSION ("Kindlegen Minor Version"),
        PAGESPREADLEFT ("Page Spread Left"),
        PAGESPREADRIGHT ("Page Spread Right"),
        FACINGPAGELEFT ("Facing Page Left"),
        FACINGPAGERIGHT ("Facing Page Right"),
        BOOKLOCALE ("Book Locale"),
        FIXEDLAYOUT ("Fixed Layout"),
        ORIENTATIONLOCK ("Orientation Lock"),
        REGIONMAGNIFICATION ("Region Magnification"),
        PRIMARYWRITINGMODE ("Primary Writing Mode"),
        TOADENABLED ("Toad Enabled"),
        IMAGEENCODING ("Image Encoding"),
        MAXPOSITION ("Max Position");
        
        private final String m_stringValue;

        private MetadataKey (String stringValue)
        {
            m_stringValue = stringValue;
        }

        public String getStringValue()
        {
            return m_stringValue;
        }
    }
    
    /* Container Types */
    public static enum ContainerType
    {
        /**
         * Each constant holds a name string, a file extension, a MIME type, a resource type and a
         * deliverability label. POSITION_MAP and UNKNOWN carry empty strings for the last three.
         * detectContainerType can return every constant except POSITION_MAP.
         */
        POSITION_MAP ("POSITION_MAP", ".posi", "", "", ""),
        NORMAL_MOBI7 ("NORMAL_MOBI7","_v7.mobi" , "application/x-mobipocket-ebook", "KINDLE_MAIN_BASE", "Dynamic"),
        NORMAL_KF8 ("NORMAL_KF8", ".azw3", "application/x-mobi8-ebook", "KINDLE_MAIN_BASE", "Dynamic"),
        PURGED_KF8 ("PURGED_KF8", "_purged.azw3", "application/x-mobi8-ebook", "KINDLE_MAIN_BASE", "Dynamic"),
        HD_CONTAINER ("HD_CONTAINER", "_splitted0.azw6", "application/x-mobi8-images", "KINDLE_MAIN_IMG", "Static"),
        SD_CONTAINER ("SD_CONTAINER", "_eimages0.azw6", "application/x-mobi8-images", "KINDLE_MAIN_IMG", "Static"),
        JPEGXR_CONTAINER ("JPEGXR_CONTAINER", "_eimages_jxr0.azw6", "application/x-mobi8-images", "KINDLE_MAIN_IMG", "Static"),
        UNKNOWN("UNKNOWN", ".unknown", "", "", "");

        
        private final String m_extension;
        private final String m_stringValue;
        private final String m_mimeType;
        private final String m_resourceType;
        private final String m_deliverability;

        /**
         * The parameter order differs from the field order above: the name string comes first and
         * the extension second, so any new constant must follow this parameter list.
         */
        private ContainerType (String stringValue, String extension, String mimeType, String resourceType,  String deliverability)
        {
            m_extension = extension;
            m_stringValue = stringValue;
            m_mimeType = mimeType;
            m_resourceType = resourceType;
            m_deliverability = deliverability;
        }
        public String getExtension()
        {
            return m_extension;
        }

        public String getStringValue()
        {
            return m_stringValue;
        }
        
        public String getMimeType()
        {
            return m_mimeType;
        }
        
        public String getResourceType()
        {
            return m_resourceType;
        }
        
        public String getDeliverability()
        {
            return m_deliverability;
        }
    }
    
    /* Member Data */
    private ContainerType containerType;
    private String  filePath;
    boolean verbose;
    /**
     * Null until populateMetadata runs. getMetadata hands out this map itself, so a caller that
     * changes it changes this instance's state, and setMetadata stores the caller's map by
     * reference.
     */
    Map<MetadataKey,String> metadata;

    /* Tags for xpaths */
    public static final String SPINE_PROPERTIES_XPATH = "//spine//itemref/@properties";
    /**
     * Spine itemref property values looked for in the nodes selected by SPINE_PROPERTIES_XPATH;
     * the presence of each becomes a true/false string under the matching page key.
     */
    public static final String FACING_PAGE_LEFT       = "facing-page-left";
    public static final String PAGE_SPREAD_LEFT       = "page-spread-left";
    public static final String FACING_PAGE_RIGHT      = "facing-page-right";
    public static final String PAGE_SPREAD_RIGHT      = "page-spread-right";
    /**
     * Compared with the decoded data of EXTH asset-type records: PURGED_KF8_MARKER in the book
     * branch, the other three markers in the image container branch.
     */
    public static final String PURGED_KF8_MARKER      = "PURGED_KF8";
    public static final String BW_CONTAINER_MARKER    = "BW_CONTAINER";
    public static final String BW_JXR_CONTAINER_MARKER= "BW_JXR_CONTAINER";
    public static final String HD_CONTAINER_MARKER    = "HD_CONTAINER";
    /* Tags used in the field types */
    public static final int MOBI_MAGIC = 0x4D4F4249;
    /**
     * Matched in pairs against the two ints read at offset 0x3C of the header record: BOOK_MAGIC
     * then MOBI_MAGIC, or TEXT_MAGIC then READ_MAGIC, for books, and RBIN_MAGIC then CONT_MAGIC
     * for image containers; the order within a pair matters.
     */
    public static final int READ_MAGIC = 0x52454164;
    public static final int CONT_MAGIC = 0x434F4E54;
    public static final int TEXT_MAGIC = 0x54455874;
    public static final int BOOK_MAGIC = 0x424F4F4B;
    public static final int RBIN_MAGIC = 0x5242494E;

    public BookMetadata(ContainerType containerType, String filePath, boolean verbose)
    {
        this.containerType = containerType;
        this.filePath = filePath;
        this.verbose = verbose;
        metadata = null;
    }

    /**
     * verbose defaults to true here and in the no-argument constructor.
     */
    public BookMetadata(ContainerType containerType, String filePath)
    {
        this(containerType,filePath,true);
    }

    /**
     * Leaves type and path null, so populateMetadata on such an instance yields an empty map,
     * because no type branch matches a null containerType.
     */
    public BookMetadata()
    {
        this(null,null,true);
    } 

    public ContainerType getContainerType()
    {
        return containerType;
    }
    
    public String getFilePath()
    {
        return filePath;
    }
    
    public boolean isVerbose()
    {
        return verbose;
    }

    public Map<MetadataKey,String> getMetadata()
    {
        return metadata;
    }
    
    public void setContainerType(ContainerType containerType)
    {
        this.containerType = containerType;
    }
    
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
    
    public void setMetadata(Map<MetadataKey,String> metadata)
    {
        this.metadata = metadata;
    }


    /**
     * Never throws: any exception while opening or parsing becomes UNKNOWN, and the reader is
     * closed in finally whenever it was opened.
     */
    public static ContainerType detectContainerType(String filePath)
    {
        /* Detect the type of container */

        StubBookSource bs = new StubBookSource();
        RecordSource rs = null;
        try
        {
            rs = bs.openReader(filePath);
            
            /* Read the header record.  */
            byte[] headerData = rs.readHeaderRecord();
            ByteReader headerReader = new ByteReader(headerData, true);

            /* check for the signature @ 0x3c from the header */
            int identifyTag = 0;
            // Moves to offset 0x3C of the header record and reads the two consecutive ints that
            // form the signature pair; if a read throws, the catch below returns UNKNOWN.
            headerReader.skip(0x3C);
            int tag = headerReader.readInt();
            int tag2 = headerReader.readInt();
            
            if ( (tag == BOOK_MAGIC && tag2 == MOBI_MAGIC) ||
                    (tag == TEXT_MAGIC && tag2 == READ_MAGIC))
            {
                /* Container type is either PURGED_KF8, NORMAL_KF8, NORMAL_MOBI7 or unknown */
                /* Load the source(book) */
                MobiHeader mobiHeader = new MobiHeader(rs.readHeaderRecord(), rs.readRecord(0) , false);
                
                // A header whose reserved3 field contains every bit of either FileTypeFacade mask
                // is rejected as UNKNOWN before the version is examined.
                if (((mobiHeader.reserved3 & FileTypeFacade.maxRecordSize) == FileTypeFacade.maxRecordSize) ||
                         ((mobiHeader.reserved3 & FileTypeFacade.bufferSize) == FileTypeFacade.bufferSize))
                {
                    return ContainerType.UNKNOWN;
                }

                // fileVersion decides the book kind: a value strictly between 0 and
                // FileTypeFacade.blockSize gives NORMAL_MOBI7, exactly blockSize goes on to the
                // purge check, and zero, negative or larger values give UNKNOWN.
                if ((mobiHeader.fileVersion > 0) && (mobiHeader.fileVersion < FileTypeFacade.blockSize))
                {
                    return ContainerType.NORMAL_MOBI7;
                }
                else if (mobiHeader.fileVersion == FileTypeFacade.blockSize)
                {
                    ExthHeader exth = new ExthHeader();
                    exth.load(rs.readHeaderRecord(), rs.readRecord(0));
                    boolean purged = false;

                    // The first asset-type record whose decoded data equals PURGED_KF8_MARKER ends
                    // the scan. Other record types and other asset strings are skipped, so a book
                    // without such a record is NORMAL_KF8.
                    for (final ExthRecord rec : exth.getRecords())
                    {
                        byte[] bookType = rec.getData();
                        if (RecordReader.HxDataKey.HXDATA_AssetType.getKey() == rec.getType())
                        {
                            // Decoded with the header's textEncoding, so the comparison is between
                            // strings rather than raw bytes and needs an exact, case-sensitive
                            // match.
                            String sageString = CharProps.decodeBytes(bookType, 0, bookType.length, mobiHeader.textEncoding);
                            if(sageString.equals(PURGED_KF8_MARKER))
                            {
                                purged = true;
                                break;
                            }
                        }
                    }

                    if (purged)
                    {
                        return ContainerType.PURGED_KF8;
                    }
                    else
                    {
                        return ContainerType.NORMAL_KF8;
                    }
                }
                else 
                {
                    return ContainerType.UNKNOWN;
                }
            }
            else if (tag == RBIN_MAGIC && tag2 == CONT_MAGIC)
            {
                /* Container type is either BW, BW JPEG XR or HD or unknown*/
                KindleBookReader kbr = new KindleBookReader();
                // The image container is loaded again by path through KindleBookReader, separately
                // from the RecordSource opened above, to get its EXTH records and encoding.
                kbr.loadFromFile(filePath);

                // The first asset-type record equal to one of the three markers decides the type.
                // An asset-type record with any other value does not stop the scan, and no match
                // at all falls through to UNKNOWN.
                for (final ExthRecord rec : kbr.getRecords()) 
                {
                    byte[] assetType = rec.getData();
                    if (RecordReader.HxDataKey.HXDATA_AssetType.getKey() == rec.getType())    
                    {
                        String containerTag = CharProps.decodeBytes(assetType, 0, assetType.length, kbr.getEncoding());
                        if (containerTag.equals(BW_CONTAINER_MARKER))
                        {
                            return ContainerType.SD_CONTAINER;
                        }
                        else if (containerTag.equals(HD_CONTAINER_MARKER))
                        {
                            return ContainerType.HD_CONTAINER;
                        }
                        else if (containerTag.equals(BW_JXR_CONTAINER_MARKER))
                        {
                            return ContainerType.JPEGXR_CONTAINER;
                        }
                    }
                }
                
                return ContainerType.UNKNOWN;
            }
        }
        catch (Exception e)
        {
            // Any failure, such as an unreadable file or a parse error, is reported as UNKNOWN
            // rather than thrown; the finally block still closes the reader before this return
            // completes.
            return ContainerType.UNKNOWN;
        }
        finally
        {
            if (null != rs)
            {
                rs.close();
            }
        }
        // Reached only when the signature ints match none of the three pairs.
        return ContainerType.UNKNOWN;
    }

    public void populateMetadata() throws IndexException
    {
        // A fresh map on each call discards any earlier result; POSITION_MAP, UNKNOWN or a null
        // type leave it empty.
        metadata = new HashMap<MetadataKey,String>();
        if ( ContainerType.NORMAL_MOBI7 == containerType ||
            ContainerType.NORMAL_KF8 == containerType ||
            ContainerType.PURGED_KF8 == containerType )
        {
            String kfBookType = null;
            long maxPosition = 0;
            RecordSource rs = null;
            StubBookSource bs = new StubBookSource();

            /* Load the source(book) */
            try
            {
                // Opening errors are mapped to IndexException codes, IllegalArgumentException to
                // corruptedCode and NullPointerException to unknownCode; other exceptions
                // propagate unchanged.
                rs = bs.openReader(filePath);
            }
            catch (IllegalArgumentException e)
            {
                throw new IndexException(IndexException.corruptedCode);
            }
            catch (NullPointerException e)
            {
                throw new IndexException(IndexException.unknownCode);
            }
                                                                              
            try
            {
                byte[] recordData = rs.readRecord(0);
                final MobiHeader mobiHeader;
                mobiHeader = new MobiHeader(rs.readHeaderRecord(), recordData, false);

                if (mobiHeader == null)
                {
                     throw new IndexException(IndexException.badFormatCode);
                }

                // storyLength is stored as a decimal string, and uniqueId as lowercase hex with no
                // prefix or padding: 255 becomes "ff", and a negative id such as -1 becomes
                // "ffffffff".
                maxPosition = mobiHeader.storyLength;
                metadata.put(MetadataKey.MAXPOSITION, Long.toString(maxPosition));
                metadata.put(MetadataKey.RANDOMID, Integer.toHexString(mobiHeader.uniqueId));
                metadata.put(MetadataKey.BOOKLOCALE,  FileTypeFacade.getFileName(filePath));

                // Only MOBI7 books get DICTIONARYBOOK, "true" when firstIndexRecord is above zero
                // and "false" otherwise; KF8 books have no such key.
                if (ContainerType.NORMAL_MOBI7 == containerType)
                {
                    /* Check if the book is a dictionary */
                    Boolean bDictionary = (mobiHeader.firstIndexRecord > 0);
                    metadata.put(MetadataKey.DICTIONARYBOOK, bDictionary.toString());
                }

                ExthHeader exthHeader = new ExthHeader();
                try
                {
                   // Record 0 is read again for the EXTH parse. A BookException becomes an
                   // IndexException with a message, and the outer finally still closes the reader.
                   exthHeader.load(rs.readHeaderRecord(), rs.readRecord(0));
                }
                catch (BookException e)
                {
                   throw new IndexException("Unable to read Extra Header Data from the book");
                }
                
                /* Search for the exth (extra header data) headers in the book. */
                for (final ExthRecord rec : exthHeader.getRecords())
                {
                    byte[] bookType = rec.getData();
                    // Every record's data is read as an int, but that value is used only for the
                    // two version keys, stored as decimal strings; the other keys store the data
                    // decoded as text in textEncoding.
                    int secondArg = FileTypeFacade.readInt(bookType);

                    // The checks are separate ifs, not else-ifs, and a repeated record type
                    // overwrites the earlier value, so the last matching record in the EXTH list
                    // wins.
                    if (RecordReader.HxDataKey.HXDATA_BookType.getKey() == rec.getType())
                    {
                        metadata.put(MetadataKey.BOOKTYPE, CharProps.decodeBytes(bookType, 0, bookType.length, mobiHeader.textEncoding));
                    }

                    if (RecordReader.HxDataKey.HXDATA_CreatorMajorVersion.getKey() == rec.getType())
                    {
                        metadata.put(MetadataKey.KGMAJORVERSION, new Integer(secondArg).toString());
                    }

                    if (RecordReader.HxDataKey.HXDATA_CreatorMinorVersion.getKey() == rec.getType())
                    {
                        metadata.put(MetadataKey.KGMINORVERSION, new Integer(secondArg).toString());
                    }

                    if (RecordReader.HxDataKey.HXDATA_OrientationLock.getKey() == rec.getType())
                    {
                        metadata.put(MetadataKey.ORIENTATIONLOCK,  CharProps.decodeBytes(bookType, 0, bookType.length, mobiHeader.textEncoding));
                    }

                    if (RecordReader.HxDataKey.HXDATA_FixedLayout.getKey() == rec.getType())
                    {
                        metadata.put(MetadataKey.FIXEDLAYOUT,  CharProps.decodeBytes(bookType, 0, bookType.length, mobiHeader.textEncoding));
                    }

                    if (RecordReader.HxDataKey.HXDATA_RegionMagnification.getKey() == rec.getType())
                    {
                        metadata.put(MetadataKey.REGIONMAGNIFICATION,  CharProps.decodeBytes(bookType, 0, bookType.length, mobiHeader.textEncoding));
                    }

                    if (RecordReader.HxDataKey.HXDATA_App_PrimaryWritingMode.getKey() == rec.getType())
                    {
                        metadata.put(MetadataKey.PRIMARYWRITINGMODE,  CharProps.decodeBytes(bookType, 0, bookType.length, mobiHeader.textEncoding));
                    }
                }
            }
            finally
            {
                // Closes the reader on both success and failure. An exception from the header step
                // skips the spine step below, so page keys are added only after the header data
                // was read.
                rs.close();
            }

            /* Load the opf file and check for page view marker */
            ExternalResourceSerializer ers = new ExternalResourceSerializer();
            try
            {
                // Loads the book through ExternalResourceSerializer and selects every properties
                // attribute on spine itemref elements; each flag is true when any selected node
                // contains the matching value.
                ers.load(filePath);
                NodeList spinePropertyNode = ers.selectNodes(SPINE_PROPERTIES_XPATH);

                Boolean facingPageLeftNode = DomUtils.containsValue(spinePropertyNode,FACING_PAGE_LEFT);
                Boolean facingPageRightNode = DomUtils.containsValue(spinePropertyNode,FACING_PAGE_RIGHT);
                Boolean pageSpreadLeftNode = DomUtils.containsValue(spinePropertyNode,PAGE_SPREAD_LEFT);
                Boolean pageSpreadRightNode = DomUtils.containsValue(spinePropertyNode,PAGE_SPREAD_RIGHT);
                
                // All four keys are written only after all four checks have run, so a
                // GenericMetadataException leaves none of them rather than four false values.
                metadata.put(MetadataKey.FACINGPAGELEFT, facingPageLeftNode.toString());
                
                metadata.put(MetadataKey.FACINGPAGERIGHT, facingPageRightNode.toString());
                
                metadata.put(MetadataKey.PAGESPREADLEFT, pageSpreadLeftNode.toString());
                
                metadata.put(MetadataKey.PAGESPREADRIGHT, pageSpreadRightNode.toString());
            }
            catch(GenericMetadataException e)
            {
                //do nothing
            }
        }

        // Image containers are not opened: their color and resolution values are fixed per type,
        // and JPEGXR_CONTAINER adds an image encoding entry.
        if ( ContainerType.SD_CONTAINER == containerType  )
        {
            metadata.put(MetadataKey.COLORFORMAT, "BW");
            metadata.put(MetadataKey.RESOLUTION, "SD");
        }

        if (ContainerType.HD_CONTAINER == containerType)
        {
            metadata.put(MetadataKey.COLORFORMAT, "Color");
            metadata.put(MetadataKey.RESOLUTION, "HD");
        }

        if (ContainerType.JPEGXR_CONTAINER == containerType)
        {
            metadata.put(MetadataKey.COLORFORMAT, "BW");
            metadata.put(MetadataKey.RESOLUTION, "SD");
            metadata.put(MetadataKey.IMAGEENCODING, "JPEGXR");
        }
    }
}
