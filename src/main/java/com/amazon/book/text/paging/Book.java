/*
 * Opens one book from an archive, checks its header record against the caller's PID data, and
 * serves the book's text one decoded record at a time. loadPage turns a text position into a
 * record number through a PageIndex chosen by the decoder (fixed-size records or a variable-length
 * table). It then decompresses and decodes that record, reattaches trailing bytes, and keeps the
 * two most recent pages in a small cache. Flow offsets read once at construction let extractText
 * stitch a flow's text out of consecutive pages. computePageLength must run before getPageCount or
 * pageStartOffset give layout-based answers.
 */
package com.amazon.book.text.paging;

import com.amazon.archive.DecoderFactory;
import com.amazon.archive.meta.ArchiveAccessor;
import com.amazon.archive.meta.PdbReader;
import com.amazon.archive.text.CharsetCodec;
import com.amazon.ebook.mobi.MobiDrmBook;
import com.amazon.kindlegen.decoder.TextDecoder;
import com.amazon.reader.compression.Decompressor;
import com.amazon.logging2.Log2;
import com.amazon.mobi.util.MobiException;
import com.amazon.mobi.util.PidUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Book {
    public final MobiDrmBook header;
    private final String bookId;
    private final PdbReader file;
    /**
     * Record number last resolved by loadPage; starts at 1 because record 0 is the header.
     */
    private int currentRecord;
    private final int maxTextRecord;
    private final int maxTextFlows;
    /**
     * One Object[]{start, end} of Integer per flow, filled by loadFlowRecords; stays empty when
     * the header reports a single flow.
     */
    private List flowRecords = new ArrayList();
    /**
     * Characters per display page; -1 until computePageLength runs, which getPageCount treats as a
     * single page.
     */
    private int pageLength = -1;
    /**
     * Two-slot cache: cachedPage is the most recently used page and nextCachedPage the one before
     * it; loadPage swaps or shifts them.
     */
    private Page cachedPage = null;
    private Page nextCachedPage = null;
    private TextDecoder decoder;
    private PageIndex pageIndex;

    /**
     * Any failure closes the archive record before propagating: a MobiException passes through
     * unchanged (EXPIRED when header validation fails), and any other exception becomes CORRUPTED,
     * so callers only ever see MobiException.
     */
    public Book(String _id, ArchiveAccessor accessor, PidUtil pidUtil) throws MobiException {
        try {
            bookId = _id;
            file = accessor.getRecord(bookId);

            byte[] header_raw = file.getRecord(0);
            header = new MobiDrmBook(file.getHeaderBytes(), header_raw, false);            

            if (!header.validate(header_raw, pidUtil, bookId)) {
                accessor.containsKey(accessor.getString(bookId));
                accessor.containsKey(bookId);
                throw new MobiException(MobiException.EXPIRED);
            }

            // Text records are numbered from 1 up to wNumRecs, after the header record.
            currentRecord = 1;
            maxTextRecord = header.wNumRecs;
            Log2.log(2,"nbMaxTextRecord :" + maxTextRecord);
            maxTextFlows = header.flowCount;
            Log2.log(2,"maxTextFlows :" + maxTextFlows);
            loadFlowRecords();
            decoder = DecoderFactory.createDecoder(file, header);
            // A fixed-width decoder means every text record covers wRecSize positions, so plain
            // arithmetic maps positions; otherwise record lengths come from the variable table
            // records.
            if (decoder.isFixedWidth()) {
                pageIndex = new FixedPageIndex(header.wRecSize);
            }
            else {
                pageIndex = new VariablePageIndex(file, header);
            }
        } catch (MobiException mobiException) {
            close();
            throw mobiException;
        } catch (Exception ex) {
            close();
            ex.printStackTrace();
            throw new MobiException(MobiException.CORRUPTED);
        }
    }
    
    public String getBookId() {
        return bookId;
    }
    
    public PdbReader getFile() {
        return file;
    }

    public boolean hasTextFlows() {
        // Decided by indexIdx being positive, not by flowCount or the flow table.
        if (header.indexIdx <= 0) {
            return false;
        }
        return true;
    }
    
    public boolean hasExtraFlag() {
        // Tests bit 0x4 of the trailing-entry flags.
        return 0 != (header.trailingByteTypes & 0x4);
    }

    /**
     * Returns the page holding text position id with its position set to id, or null when the
     * record number falls outside 1..maxTextRecord or decompression fails. A hit in either cache
     * slot avoids decoding; a freshly built page goes to the front slot, the old front page moves
     * to the second slot and the old second page is dropped.
     */
    public Page loadPage(int id) {
        // Hit test: start <= id < start + byteLength, with id still inside the story length;
        // byteLength is the header's wRecSize for every page built here, not the decoded size.
        if (cachedPage != null && cachedPage.start <= id && id < header.dwStoryLen && cachedPage.start + cachedPage.byteLength > id) {
            Log2.log(2, "this buffer is cached --> first cached buffer used");
            cachedPage.seekTo(id - cachedPage.start);
            Log2.log(2,
            "Buffer informations:text nb characters="
            + cachedPage.charCount
            + " ,begin pos="
            + cachedPage.start
            + ", current Pos="
            + cachedPage.position
            + " ,binary uncompressed length="
            + cachedPage.byteLength);
            return cachedPage;
        }
        if (nextCachedPage != null && nextCachedPage.start <= id && id < header.dwStoryLen && nextCachedPage.start + nextCachedPage.byteLength > id) {
            Log2.log(2, "this buffer is cached --> second cached buffer used");
            nextCachedPage.seekTo(id - nextCachedPage.start);
            // Swap so the page just used sits in the front slot; the other page stays cached
            // behind it.
            Page pom = cachedPage;
            cachedPage = nextCachedPage;
            nextCachedPage = pom;
            Log2.log(2,
            "Buffer informations:text nb characters="
            + cachedPage.charCount
            + " ,begin pos="
            + cachedPage.start
            + ", current Pos="
            + cachedPage.position
            + " ,binary uncompressed length="
            + cachedPage.byteLength);
            return cachedPage;
        }

        byte[] compressed = null;
        Page loadedText = new Page();

        currentRecord = pageIndex.pageOf(id);
        Log2.log(2, "record " + currentRecord + " is requested");
        
        // pageOf can give -1 (unreadable variable tables) or a number past the last text record;
        // both end here with null.
        if (currentRecord <= 0 || currentRecord > maxTextRecord) {
            return null;
        }

        compressed = file.getRecord(currentRecord);
        byte[] compressedClone;        
        Log2.log(2, "record got from the file, size of this buffer is " + compressed.length);

        byte[] decompressed = null, trailingBytes = null;
        // The decompressor receives a copy, never the array returned by getRecord.
        compressedClone = new byte[compressed.length];
        System.arraycopy(compressed, 0, compressedClone, 0, compressed.length);
        
        int dwUnCompressedLen = header.wRecSize;

        // Configured from the header: whether the low version byte is 72, whether the encoding is
        // 65001 (the UTF-8 code page), the trailing-entry flags, wSpare2 and the book key.
        Decompressor decompressor = new Decompressor(((header.wVersion & 0xFF) == 72), header.encoding == 65001, header.trailingByteTypes,
                header.wSpare2, header.getKey());

        try {
            decompressed = decompressor.decompress(compressedClone);
        }
        catch (Exception ex) {
            Log2.logException(16, "File corrupt", ex);
            return null;
        }

        // For UTF-8 the low nibble of the last byte counts trailing bytes, and those plus the
        // count byte itself are excluded before decoding; a record ending ...E2 82 02 loses 3
        // bytes here.
        int finalLength = decompressed.length - trailingByteCount(decompressed, decompressed.length, header.encoding);
        byte[] rawDecompressed = decompressed;
        decompressed = decoder.decode(decompressed, finalLength);
        int realLength = decompressed.length;

        // Version 1 UTF-8 records just drop their last byte. Otherwise the raw last byte's low
        // nibble counts trailing bytes; the array grows by that many and, for UTF-8,
        // copyTrailingBytes appends them after the decoded text. With the ...E2 82 02 ending, E2
        // 82 are appended and realLength grows by 2.
        if ((header.wVersion & 0xFF) == 1) {
            if (header.encoding == 65001)
                realLength--;
        }
        else {
            int lastElement = rawDecompressed[rawDecompressed.length - 1] & 0xF;
            if (lastElement > 0) {
                trailingBytes = new byte[decompressed.length + lastElement];
                System.arraycopy(decompressed, 0, trailingBytes, 0, decompressed.length);
                decompressed = trailingBytes;
            }
            realLength += copyTrailingBytes(decompressed, realLength, rawDecompressed, header.encoding);
        }

        int end = realLength;
        int pos = 0;
        
        if (decompressed == null) {
            Log2.log(16 ,"decompressed is null");
            loadedText.text = "An error occur, sorry".toCharArray();
        }
        else {
            // Leading continuation bytes continue a character begun before this record, so
            // decoding starts at the first lead or single-byte character.
            if (header.encoding == 65001 && decompressed != null)
                pos = CharOffsetIndex.skipContinuation(decompressed);
                
            String strTmp = CharsetCodec.decode(decompressed, pos, end-pos, header.encoding);
            loadedText.text = strTmp.toCharArray();

            if (loadedText.text == null) {
                loadedText.text = "An error occur, sorry".toCharArray();
                
            }
        }
        
        // start is the text position of the record's first byte, so id - start is the offset
        // within this page.
        loadedText.start = pageIndex.offsetOf(currentRecord);
        
        // UTF-8 pages get a byte-to-character index so seekTo can turn the byte offset id - start
        // into a char index; the index checkpoints up to that offset to speed the first lookup.
        if (header.encoding==65001)
            loadedText.offsets = new CharOffsetIndex(decompressed, end, id - loadedText.start);
        loadedText.seekTo(id - loadedText.start);
        loadedText.charCount = loadedText.text.length;
        // Nominal record size from the header; the cache hit tests above rely on it.
        loadedText.byteLength = dwUnCompressedLen;

        Log2.log(2,
        "Buffer created:text nb characters="
        + loadedText.charCount
        + " ,begin pos="
        + loadedText.start
        + ", current Pos="
        + loadedText.position
        + " ,binary uncompressed length="
        + loadedText.byteLength);
        
        if (loadedText.text != null) {
            this.nextCachedPage = cachedPage;
            this.cachedPage = loadedText;
            return loadedText;
        }
        else {
            Log2.log(16,"current Buffer has no text");
            return null;
        }
    }

    /**
     * Maps a 1-based embedded resource index to record embedBase + index - 1, returning null
     * unless that number is above 0 and below the record count; embedBase 100 and index 3 read
     * record 102.
     */
    public byte[] readRecord(int index) {
        byte[] ret = null;

        int i = header.embedBase + index - 1;
        if (i < file.getRecordCount() && i > 0)
            ret = file.getRecord(i);
        return ret;
    }

    private void loadFlowRecords() {
        // A single flow has no flow table, so flowRecords stays empty.
        if (header.flowCount == 1) {
            return;
        }
        // Flow table record: after its two header ints, big-endian start/end int pairs run to the
        // end of the record.
        int index = header.ffv4Field11;

        byte[] mBytes = file.getRecord(index);
        ByteArrayInputStream bais = new ByteArrayInputStream(mBytes);
        DataInputStream dis = new DataInputStream(bais);

        // eat the first 8 bytes(FLOW & firstFlowOffset)
        try {
            int FLOW = dis.readInt();
            int firstFlowOffset = dis.readInt();           
            // The skip counts from the 8 bytes already read.
            dis.skip(firstFlowOffset - 8);            
            int start = 0, end = 0;
            while (dis.available() != 0) {
                start = dis.readInt();
                end = dis.readInt();               
                flowRecords.add(new Object[] { Integer.valueOf(start),
                        Integer.valueOf(end) });
            }
        } 
        catch (IOException ex) {
            // Pairs read before the error are kept; a tail shorter than a full pair ends in an
            // EOFException here and is dropped.
            System.out.println("Exception"+ex+"occured while reading flowRecord");
        }
    }
    
    public List getFlowRecords() {
        return flowRecords;
    }

    /**
     * Concatenates flow flowNumber's text from its start offset to its end offset inclusive,
     * loading each page that overlaps the range and trimming the first and last. Version 72 books
     * find pages through pageIndex; others divide by wRecSize, where page numbers count from 0 and
     * page starts are multiples of the record size.
     */
    public String extractText(int flowNumber) {
        String text = new String();
        
        Object[] mStartEndOffsets = (Object[]) flowRecords.get(flowNumber);
        int flowStartOffset = Integer.parseInt(mStartEndOffsets[0].toString());
        int flowEndOffset = Integer.parseInt(mStartEndOffsets[1].toString());

        Page t = null;       
        
        int from_page = 0, diff = 0;

        if ((header.wVersion & 0xFF) == 72) {
            from_page = pageIndex.pageOf(flowStartOffset);
            diff = pageIndex.offsetOf(from_page);
        } else {
            short mPageSize = header.wRecSize;
            from_page = flowStartOffset / mPageSize;
            diff = from_page * mPageSize;
        }

        while (diff <= flowEndOffset) {
            t = loadPage(diff);
            String textFromCurrentPageString = String.valueOf(t.text);
            int currentPageStringLength = textFromCurrentPageString.length();
            // Trim the head when this page begins before the flow.
            if (diff < flowStartOffset && (diff + textFromCurrentPageString.length()) > flowStartOffset) {
                textFromCurrentPageString = textFromCurrentPageString.substring(flowStartOffset - diff);
            }
             from_page++;
             int diff2 = 0;
            if ((header.wVersion & 0xFF) == 72) {
                diff2 = pageIndex.offsetOf(from_page);
            }
            else {
                diff2 = from_page * header.wRecSize;
            }
            
            // Last page reached: keep text up to flowEndOffset; if the head was already cut, the
            // string starts at flowStartOffset, hence the other length. With wRecSize 4096 and a
            // flow 5000..5100, the page at 4096 is cut at 904, then to 101 characters.
            if (diff2 > flowEndOffset && (diff + currentPageStringLength) > flowEndOffset) {
                if (flowStartOffset <= diff) {
                    textFromCurrentPageString = textFromCurrentPageString.substring(0,flowEndOffset - diff + 1);
                }
                else {
                    textFromCurrentPageString = textFromCurrentPageString.substring(0,flowEndOffset-flowStartOffset + 1);
                }
            }
            
            text = text.concat(textFromCurrentPageString);
             diff = diff2;
        }  
        return text;
    }

    /**
     * pageLength = (startRecord * recordLength * 14 / maxRecordLength squared) >> 3 in int
     * arithmetic; 2, 4096 and 64 give 8192, then 114688 / 4096 = 28, and 28 >> 3 = 3.
     */
    public void computePageLength(int startRecord, int recordLength, int maxRecordLength) {
        int pageSize = startRecord * recordLength;
        pageLength = ((pageSize * 7) << 1) / (maxRecordLength * maxRecordLength) >> 3;
    }

    /**
     * Sum of (page * pageLength / recAvg squared) << 2 and (pageLength / recAvg) << 6, with
     * integer division; recAvg 0 throws ArithmeticException. Page 10, pageLength 400 and recAvg 20
     * give 40 + 1280 = 1320.
     */
    public static int estimatePageOffset(int page, int pageLength, int recAvg) {
        return (((page * pageLength) / (recAvg * recAvg)) << 2) + ((pageLength / recAvg) << 6);
    }

    /**
     * Before computePageLength, or for a negative count, the answer is 1. Otherwise one page is
     * always added, so with pageLength 300, 899 characters give 3 pages and 900 give 4.
     */
    public int getPageCount(int nbChars) {
        if (pageLength <= 0)
            return 1;
        if (nbChars < 0)
            return 1;
        return nbChars / pageLength + 1;
    }

    /**
     * Pages are 1-based: page 3 with pageLength 300 starts at 600, and numbers below 1 log an
     * error and map to 0; results depend on computePageLength having set pageLength.
     */
    public int pageStartOffset(int pageNumber) {
        if (pageNumber < 1) {
            Log2.log(16, "error : pageNumber < 1");
            return 0;
        }
        return (pageNumber - 1) * pageLength;
    }

    /**
     * Also runs when the constructor fails, when file may still be unset; both cache slots are
     * emptied.
     */
    public void close() {
        Log2.log(2, "Close Book");
        if (file != null)
            file.close();
        cachedPage = nextCachedPage = null;
    }    

    /**
     * Decoded text of one record: start is the record's first text position, byteLength its
     * nominal size, charCount the length of text, and position the char index set by seekTo.
     */
    public static class Page {
        public char text[];
        public int start, position, charCount, byteLength;
        public CharOffsetIndex offsets;
        
        /**
         * Turns a byte offset within the record into a char index, through offsets for UTF-8 pages
         * and one byte per char otherwise.
         */
        public void seekTo(int pageChars) {
            if (offsets != null)
                position = offsets.positionFor(pageChars);
            else
                position = pageChars;
        }
    }

    /**
     * Copies the trailing bytes stored just before src's final count byte into dst at dstPos and
     * returns their number; other encodings copy nothing and return 0. dst must have room, which
     * loadPage provides by growing it first.
     */
    private static int copyTrailingBytes(byte dst[], int dstPos, byte src[], int encoding) {
        int trailingBytes_nb = 0;
        if (encoding == 65001) { // utf8
            int nb_trailing = src[src.length - 1];
            trailingBytes_nb = nb_trailing & 0xF;
            System.arraycopy(src, src.length - trailingBytes_nb - 1, dst, dstPos, trailingBytes_nb);
        }
        return trailingBytes_nb;
    }

    /**
     * Bytes to strip from the end of a UTF-8 record: the trailing bytes plus the count byte; 0 for
     * other encodings. len must be at least 1.
     */
    private static int trailingByteCount(byte data[], int len, int encoding) {
        if (encoding == 65001) { // utf8
            int nb_trailing = data[len - 1] & 0xF;
            return nb_trailing + 1;
        }
        return 0;
    }

}
