package com.g.a.layout;

import com.amazon.codec.ChecksumCodec;
import com.amazon.image.decode.TextLayout;
import com.amazon.image.decode.TextRun;
import com.g.settings.PersistentSetting;
import com.fentalix.reader.cache.MobiBook;
import com.g.a.b.b.index.Cursor;
import com.g.a.b.b.index.PatternTableReader;
import com.g.a.b.b.index.Position;
import com.g.a.b.b.index.TableFormatException;
import com.g.a.b.b.index.WordIndex;
import com.calladex.mobi.MobiHeader;
import com.app.core.log.Logger2;
import com.norronex.parser.EbookHtmlParser;
import com.norronex.parser.ParserBase;
import com.norronex.parser.SearchThread;
import com.norronex.parser.TxtEbookParser;
import com.g.a.mobi.PdbStore;
import com.g.a.mobi.RecordSource;
import com.g.a.codec.ArraySorter;

import java.util.Vector;

/**
 * Loads the book list through PdbCache and keeps the subset that hasEncoding reports as
 * dictionaries for word lookups. It also opens books for searching and paging.
 */
public class BookSearcher {
    private PdbStore factory  = null;
    private BookItem[] books    = null;

    private PdbCache bookCache = null;

    public static final int KIND_NONE = 0;
    public static final int KIND_PLAIN = 1;
    public static final int KIND_FULL = 2;
    public static final int KIND_EXTENDED = 3;

    /**
     * @param factory The store holding the books
     */
    public BookSearcher(PdbStore factory) {
        this.factory = factory;

        Logger2.logIf(8, factory == null, "PdbFactory is null");

        // Built before the cache because WordExtractor is an inner class whose methods use this
        // instance's factory and openBook.
        cursor = new WordExtractor();
        
        this.bookCache = new PdbCache(factory);
    }

    /**
     * Calls {@link #loadBooks(Vector) loadBooks} with the list of the factory.
     */
    public BookItem[] loadAllBooks() {
        return loadBooks(this.factory.listEntries());
    }

    /**
     * Loads in memory the books in the given Vector.
     *
     * @param books The list of books.
     */
    public BookItem[] loadBooks(Vector books) {
        // Must run before bookCache.loadBooks so that stored entries are reused instead of
        // rebuilt.
        this.bookCache.loadCache();

        // loadBooks returns null for a null list, which would fail on bookList.length below.
        BookItem[] bookList = this.bookCache.loadBooks(books);

        Vector dicoList = new Vector();
        for (int i = 0; i < bookList.length; i++) {
            if (bookList[i].hasEncoding()) {
                dicoList.addElement(bookList[i]);
            }
        }
        int count = dicoList.size();
        // Replaced on every call; holds only books for which hasEncoding is true, in list order
        // before sorting.
        this.books = new BookItem[count];
        for (int i = 0; i < count; i++) {
            this.books[i] = (BookItem) dicoList.elementAt(i);
        }

        // Sorts only the returned array; the dictionary array keeps list order.
        ArraySorter.sort(bookList);
        this.bookCache.saveCache();

        return bookList;
    }

    /**
     * Loads the full list only once. An empty result is kept, so later calls do not reload.
     */
    private BookItem[] ensureBooks() {
        if (this.books == null) {
            loadAllBooks();
        }
        return this.books;
    }

    /**
     * Opens the given book and starts the search of the expression in it.
     *
     * @param expression String corresponding to the search expression
     * @param flag   search flags, the bits 0x10 and 8 are kept
     * @param offset The position in characters to start the search in the book
     * @param position The limit passed to the search, no limit when negative
     * @param book The book to search in
     * @throws IndexException
     */
    public void search(ReaderCallback searchEvent, String expression, int flag,
            int offset, int position, BookItem book, ChecksumCodec drm,
            TextLayout fontFactory, int width, int height) throws IndexException {
        // Rejects a null or empty expression before any book is opened.
        if (expression == null || expression.length() <= 0) {
            Logger2.log(8,"expression is no valid(null or the length<=0)");
            searchEvent.setBusy(true);
            return;
        }

        // bit 1 is always set, bits 0x10 and 8 come from the given flag
        final int SEARCH_INT__FLAG = 1 | (flag & 0x10) | (flag & 8);

        MobiBook mbook = openBook(searchEvent, book, fontFactory, drm, width, height);
        if (mbook == null) {
            return;
        }

        // Can throw IndexException when no starting item is found.
        int mobiStart = findTextStart(mbook);

        // Clamps the start so the search never begins before the position found by findTextStart.
        if (offset < mobiStart) {
            offset = mobiStart;
        }

        PageController searchThread = new PageController(mbook);

        if (position < 0) {
            position = Integer.MAX_VALUE;
        }

        // Example: flag 0x1F gives 0x19, while flag 0x02 gives 1. The last searched position is
        // story length minus 1.
        searchThread.startSearch(searchEvent, expression, SEARCH_INT__FLAG, true,
                position, offset, mbook.header.getStoryLength() - 1);

    }

    /**
     * Opens the book and sets its page size from the font settings.
     * @param searchEvent The event to inform the search state
     * @param book The book to search in
     * @return the opened book, or null if the parameters are not valid
     * @throws IndexException
     */
    private MobiBook openBook(ReaderCallback searchEvent, BookItem book, TextLayout fontFactory,
            ChecksumCodec drm, int width, int height) throws IndexException {
        Logger2.logIf(8, searchEvent == null, "the searchEvent is null");
        Logger2.logIf(8, book == null, "the book is null");
        // Validated before the book is opened. searchEvent must be non-null here, or setBusy
        // throws.
        if (width <= 0 || height <= 0 || fontFactory == null) {
            Logger2.log(8,"fontFactory==null or Invalid width("+width
                         + ") or height(" + height + "):must be > 0");
            searchEvent.setBusy(false);
            return null;
        }

        MobiBook mbook      = null;
        mbook = new MobiBook(book.getFileName(), this.factory, drm);

        BookSettings params = PersistentSetting.getInstance().getParameters();

        // Missing settings fall back to defaults. Title and position are then taken from
        // fontFactory when unset or not positive.
        if (params == null) {
            params = new BookSettings();
        }
        if (params.getTitle() == null) {
            params.setTitle(fontFactory.getSubtitle());
        }
        if (params.getPosition() <= 0) {
            params.setPosition(fontFactory.getSelection());
        }

        TextRun subfont = fontFactory.createRun(params.getTitle(), params.getPosition(), params.isItalic(), false, false);

        // A run end of 0 or less would give no usable page size, so the book is abandoned.
        if (subfont.getEnd() <= 0) {
            Logger2.log(8,"Invalid font size in the settings:" + subfont.getEnd());
            searchEvent.setBusy(false);
            return null;
        }

        mbook.setCharsPerPage(width, height,  subfont.getEnd());

        searchEvent.scrollTo(0, mbook.header.getStoryLength() - 1);

        return mbook;
    }

    // Returns the position of the first item of kind 2, giving up after 100 counted items outside comments
    private int findTextStart(MobiBook book) throws IndexException {
        ParserBase    parser = null;
        if (!EbookHtmlParser.isHtml(book)) {
            parser = new TxtEbookParser(book);
        } else {
            parser = new EbookHtmlParser(book);
        }

        int min = 100;
        int ret = 0;
        boolean found = false;
        boolean comment = false;

        int type = parser.getColumn();
        if (type == 0) {
            type = parser.getLine();
        }
        boolean link = false;

        while (!found && type != 0 && min > 0) {
            switch (type) {
            case 1:
            case 5:
                if (!comment) {
                    min--;
                }
                break;
            case 2:
                boolean[] sep = new boolean[1];
                boolean[] depth = new boolean[1];
                depth[0] = false;

                int t = parser.readToken(sep, depth);

                switch (t) {
                case 64:
                case 67:
                    break;
                case 65:
                    // Token 65 switches comment mode according to sep[0]; tokens inside comment
                    // mode do not use up the budget.
                    comment = sep[0] == false;
                    break;
                case 2:
                    found = true;
                    ret = parser.getPosition();
                    break;
                default:
                    if (!comment) {
                        min--;
                    }
                }
                break;
            default:
            }
            type = parser.getLine();
        }

        if (!found) {
            throw new IndexException(IndexException.badFormatCode);
        }

        return ret;
    }

    /**
     * Looks up the word in all dictionaries matching the language.
     *
     * @param expression the word to search
     * @param language the language, 0 for all dictionaries
     * @throws MobiFormatException
     */
    public IndexItem[] lookupWords(String expression, int language) throws MobiFormatException {
        Vector lookups = new Vector();

        // A null expression returns null rather than an empty array.
        if (expression == null) {
            return null;
        }

        ensureBooks();

        // Throws when the load found no dictionaries.
        if (this.books == null || this.books.length <= 0) {
            throw new MobiFormatException("No dictionary available");
        }

        for (int i = 0; i < this.books.length; i++) {
            // Only the low byte of language is compared, with bits 8 to 15 of the encoding.
            // Example: encoding 0x0409 matches language 4 and also 0x104; language 0 matches every
            // dictionary.
            if (((language & 0xff) == ((this.books[i].getEncoding() >>> 8) & 0xff) || language == 0)) {
                searchIndexes(expression, this.books[i], lookups);
            }
        }
        IndexItem[] popup = new IndexItem[lookups.size()];

        for (int i = 0; i < lookups.size(); i++) {
            popup[i] = (IndexItem) lookups.elementAt(i);
        }

        return popup;
    }

    /**
     * Looks up the word in the given dictionary.
     *
     * @param expression the word to search
     * @param language the language, must match the dictionary language
     * @param dictionary the dictionary to search in
     * @throws MobiFormatException
     */
    public IndexItem[] lookup(String expression, int language, BookItem dictionary) throws MobiFormatException {
        if (expression == null || dictionary == null) {
            return null;
        }

        Logger2.logIf(8, !dictionary.hasEncoding(),
                "the lookup(word, lang, dictionary) function is not called with a valid dictionary");

        // Same byte comparison as lookupWords, but language 0 is not a wildcard here and throws
        // unless the dictionary byte is 0.
        if ((language & 0xff) != ((dictionary.getEncoding() >>> 8) & 0xff)) {
            throw new MobiFormatException("lookup(word, lang, dictionary):The given language does not match the dictionary language.");
        }

        Vector lookups = new Vector();
        searchIndexes(expression, dictionary, lookups);

        IndexItem[] popup = new IndexItem[lookups.size()];

        for (int i = 0; i < lookups.size(); i++) {
            popup[i] = (IndexItem) lookups.elementAt(i);
        }

        return popup;
    }

    /*Ne doit pas lancer d'exception*/
    private boolean searchIndexes(String expression, BookItem book, Vector lookups) {
        boolean     found = false;

        WordIndex index = null;
        PatternTableReader positions = null;

        String name = "";

        Vector cursors = new Vector();

        RecordSource rr = null;

        try {
            name = book.getFileName();

            rr = this.factory.openReader(name);

            if (rr == null)
             {
                return false; //No index could be read
            }

            MobiHeader head =
                new MobiHeader(
                        rr.readHeaderRecord(),
                        rr.readRecord(0),
                        false);

            // A negative first index record means the book has no index; the reader is closed
            // before returning.
            if (head.firstIndexRecord < 0) {
                return false; //book not indexed
            }

            index = new WordIndex(rr, head.firstIndexRecord);
            index.openSubIndex(head.secondIndexRecord);
            positions = new PatternTableReader(index);

            index.search(expression, cursors, true);

            if (cursors.size() > 0) {
                found = true;
            }

            // Each cursor gives one IndexItem. The string, the position value and the level are
            // all read at that cursor's position.
            for (int i = 0; i < cursors.size(); i++) {

                Cursor  position = (Cursor) cursors.elementAt(i);

                Position position2 = position.position;
                String textIndex = index.getString(position2);
                Logger2.log(2, "text index: "+textIndex);

                int textPosition = positions.getValue(position2);
                IndexHeader infoIndex = new IndexHeader(name,
                        head.getTitle(),
                        head.firstIndexRecord,
                        head.extendedFlagsHigh,
                        head.extendedFlagsLow,
                        "",
                        "",
                        "",
                        "",
                        "",
                        0);

                lookups.addElement(new IndexItem(
                        textIndex, textPosition, position.level, infoIndex));
            }
        } catch (TableFormatException ex1) {
            //Should not be appear
            Logger2.log(8, "must not be, but continue with other indexes");
            found = false;
        } catch (IndexException ex1) {
            Logger2.log(8, "Book with password or with the wrong PID or PB");
            found = false;
        } finally {
            if (rr != null) rr.close();
        }

        return found;
    }

    /**
     * Passes the related file of the given book and then the book itself to the factory.
     * @param book The book
     * @return the result of the factory for the book file
     */
    public boolean removeBook(BookItem book) {
        String fileName = book.getFileName();

        // The result for the related file is ignored; only the result for the book file itself is
        // returned.
        this.factory.exists(this.factory.getType(fileName));

        return this.factory.exists(fileName);
    }

    /**
     * Extracts pages and words from one open book.
     */
    public class WordExtractor {
        private MobiBook currentBook = null;

        private WordExtractor() {
        }

        /**
         * Same opening and start clamping as search, but starts paging from pageOffset instead of
         * a text search.
         */
        public MobiBook searchFrom(int pageOffset, ReaderCallback searchEvent, int offset, int max,
                BookItem book, ChecksumCodec drm, TextLayout fontFactory, int width, int height ) throws IndexException {
            MobiBook mbook = openBook(searchEvent, book, fontFactory, drm, width, height);
            if (mbook == null) {
                return null;
            }

            int mobiStart = findTextStart(mbook);

            if (offset < mobiStart) {
                offset = mobiStart;
            }

            PageController searchThread = new PageController(mbook);

            if (max < 0) {
                max = Integer.MAX_VALUE;
            }

            searchThread.startPaging(searchEvent, pageOffset, true, max, offset,
                    mbook.header.getStoryLength() - 1);

            return mbook;
        }

        /**
         * Extracts the text starting at the given position.
         *
         * @return the text, or an empty string if the position is not valid
         * @throws IndexException
         */
        public String getWord(int lineLength, ChecksumCodec drm, BookItem book, int position, int limit) throws IndexException {
            if (position < 0) {
                Logger2.log(8,"getWord called with a negative beginPosition :"+position);
                // Return an empty string
                return "";
            }
            // Keeps one book open and reopens it only when the file name changes. The previous
            // book is closed first.
            if (currentBook == null || !book.getFileName().equals(currentBook.getFileName())) {
                closeBook();
                this.currentBook = new MobiBook(book.getFileName(), BookSearcher.this.factory, drm);
            }
            // A position equal to the story length is still accepted; only larger ones return "".
            if (position > this.currentBook.header.getStoryLength()) {
                Logger2.log(8,"getWord called with a beginPosition bigger than the size of the book :"+position+">"+this.currentBook.header.getStoryLength());
                // Return an empty string
                return "";
            }

            SearchThread txtb = new SearchThread(this.currentBook, null);
            return txtb.extractText(lineLength, position, Integer.MAX_VALUE, limit);
        }

        public String getWords(int lineLength, ChecksumCodec drm, BookItem book, int offset, int max) throws IndexException {
            // An equal offset and max passes this check.
            if (offset < 0 || max < offset) {
                Logger2.log(8, "getWords called with wrong beginPosition ("+offset+") or endPosition ("+max+")");
                // Return an empty string
                return "";
            }
            if (currentBook == null || !book.getFileName().equals(currentBook.getFileName())) {
                closeBook();
                this.currentBook = new MobiBook(book.getFileName(), BookSearcher.this.factory, drm);
            }
            if (max > this.currentBook.header.getStoryLength()) {
                Logger2.log(8,"getWord called with a endPosition bigger than the size of the book :"+max+">"+this.currentBook.header.getStoryLength());
                // Return an empty string
                return "";
            }

            SearchThread txtb = new SearchThread(this.currentBook, null);
            return txtb.extractText(lineLength, offset, max, Integer.MAX_VALUE);
        }

        public void closeBook() {
            if (this.currentBook != null) {
                this.currentBook.close();
            }
            this.currentBook = null;
        }

    }
    /**
     * Created in the constructor; tied to this searcher's factory.
     */
    public final WordExtractor cursor;
 
}
