/*
 * Thin wrapper that opens a Book from a path, an archive accessor and a PidUtil, then exposes
 * pages, page count and raw records through the Book's header fields.
 */
package com.amazon.ebook.mobi;

import com.amazon.archive.meta.ArchiveAccessor;
import com.amazon.mobi.util.MobiException;
import com.amazon.mobi.util.PidUtil;
import com.amazon.book.text.paging.Book;

public class BookReader
{
    Book bookFile;
    
    public Book getBookFile()
    {
        return bookFile;
    }

    public BookReader(final String filePath, final ArchiveAccessor archiveAccessor, final PidUtil pidUtil) throws MobiException
    {
        bookFile = new Book(filePath, archiveAccessor, pidUtil);
    }

    public char[] getPage(final int page)
    {
        // The page index is scaled by header.wRecSize into an offset, e.g. page 3 with wRecSize
        // 4096 gives 12288.
        final int offset = page * bookFile.header.wRecSize;
        return bookFile.loadPage(offset).text;
    }

    public int getPageCount()
    {
        return bookFile.header.wNumRecs;
    }

    public byte[] getRecord(final int recordIndex)
    {
        return bookFile.readRecord(recordIndex);
    }
}
