/*
 * Parses and rebuilds a block of typed metadata records stored after a MobiHeader inside a byte
 * array. parseContext locates the block from the header size and the title, voucher and ffv4Field9
 * regions and validates its 12-byte preamble. loadRecords then walks each record with skipEntry
 * and readRecord into the records array, which is the state every instance method shares.
 * setMetadata and addRecords replace that array with merged copies, and rewriteMetadata serialises
 * it with buildBytes and writes it back in place, shifting later bytes with insertSpace when it
 * grows. Static helpers turn records into a typed ExtendedHeader and to and from a stream form.
 */
package com.amazon.ebook.mobi;

import static java.lang.System.arraycopy;

import com.amazon.mobi.util.MobiException;
import com.amazon.logging2.Log2;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ExthHeader
{
    /**
     * Builds the MobiHeader from both arrays and parses the records out of metaData; any
     * MobiException is replaced by a BookException with a fixed message, so its detail is not
     * carried over.
     */
    public void load(final byte[] data, final byte[] metaData) throws BookException
    {
        final MobiHeader mobiHeader;
        try
        {
            mobiHeader = new MobiHeader(data, metaData, true);
        }
        catch (final MobiException e)
        {
            throw new BookException("Invalid book exception.");
        }
        loadRecords(mobiHeader, metaData);
    }

    public void loadRecords(final MobiHeader header, final byte[] metaData) throws BookException
    {
        // parseContext throws for headers below version 4 or a malformed block, and leaves
        // recordCount at 0 when the header's 0x40 flag is clear, which yields an empty records
        // array below.
        final ParseContext ctx = parseContext(header, metaData);

        // Kept for validateGuid, which compares against it.
        guid = header.getUniqueIdentifier();

        if (ctx.recordCount > 0)
        {
            records = new ExthRecord[ctx.recordCount];
            for (int i = 0; i < ctx.recordCount; i++)
            {
                // exthSpan.offset starts at the block's preamble, so the first call steps over the
                // 12-byte preamble and each later call steps over the previous record by its own
                // length; e.g. a preamble at 248 puts record 0 at 260, and a 20-byte record 0 puts
                // record 1 at 280.
                ctx.exthSpan.offset = skipEntry(metaData, ctx.exthSpan.offset);
                // Checked before readRecord so a corrupt length cannot send it past the end of
                // metaData; one bad record aborts the whole load.
                if (!isRecordInBounds(metaData, ctx.exthSpan.offset))
                {
                    Log2.log(16, "Invalid file format for metadata");
                    throw new BookException("Invalid file format");
                }
                records[i] = readRecord(metaData, ctx.exthSpan.offset, ctx.encoding);
            }
        }
        else
        {
            records = new ExthRecord[0];
        }
    }

    /**
     * Rewrites data in place: the MobiHeader is parsed from data alone, the current records are
     * serialised, the flag and shifted offsets are written back, and the old block is overwritten.
     * records must already be set by loadRecords, setMetadata or addRecords.
     */
    public void rewriteMetadata(final byte[] data) throws BookException
    {
        MobiHeader mobiHeader;
        try
        {
            mobiHeader = new MobiHeader(null, data, true);
        }
        catch (final MobiException e)
        {
            throw new BookException("Invalid Book Header");
        }
        final ParseContext ctx = parseContext(mobiHeader, data);
        byte[] newExth = buildBytes(ctx.encoding);
        // buildBytes returns null when there are no records; treating that as zero bytes lets the
        // same path clear the flag and blank the old block.
        if (newExth == null)
        {
            newExth = new byte[0];
        }

        // The 0x40 bit of extraFlags is what parseContext checks before reading any records, so it
        // has to match whether a block is written.
        if (newExth.length > 0)
        {
            ctx.mobi.extraFlags = (ctx.mobi.extraFlags | 0x40);
        }
        else
        {
            ctx.mobi.extraFlags = (ctx.mobi.extraFlags & (~0x40));
        }
        
        // data cannot grow, so any growth must fit in the bytes after the end of recordsSpan; e.g.
        // an old block of 100, a new one of 120 and recordsSpan ending at 350 need data.length of
        // at least 370.
        if (newExth.length > ctx.exthSpan.length &&
            ctx.recordsSpan.offset + ctx.recordsSpan.length + (newExth.length - ctx.exthSpan.length) > 
                data.length)
        {
            throw new BookException("master record too small for new metadata");
        }

        if (newExth.length > ctx.exthSpan.length)
        {
            // insertSpace opens the gap at the old block's end and moves the title, voucher and
            // ffv4Field9 offsets in mobi by the same amount.
            final int padding = newExth.length - ctx.exthSpan.length;
            final Span emptySpan = new Span(ctx.exthSpan.offset + ctx.exthSpan.length, padding);
            insertSpace(data, emptySpan, ctx.mobi);
        }
        // Written after insertSpace so the header carries the updated flag and moved offsets.
        ctx.mobi.writeHeader(data, 0);
        // exthSpan.length is still the old size: zeroing it first means a shorter new block leaves
        // zeros rather than stale bytes behind it, and the inserted gap was already zeroed by
        // insertSpace.
        for (int i = 0; i < ctx.exthSpan.length; ++i)
        {
            data[ctx.exthSpan.offset + i] = 0;
        }
        arraycopy(newExth, 0, data, ctx.exthSpan.offset, newExth.length);
    }

    public ExthRecord[] getRecords()
    {
        return records;
    }

    /**
     * Returns the ExtendedHeader built by parseMetadata, typed as its BaseRecord supertype.
     */
    public BaseRecord getMetadata()
    {
        return parseMetadata(records);
    }

    /**
     * Maps known record types onto ExtendedHeader fields in one pass, where a repeated type is won
     * by its last record; TYPE_100 records are instead counted, then all kept in order by a second
     * pass into an array of exactly that size. A null array gives an ExtendedHeader with no fields
     * set here.
     */
    public static ExtendedHeader parseMetadata(final ExthRecord[] records)
    {
        final ExtendedHeader hdr = new ExtendedHeader();
        int nCover = 0;

        for (int i = 0; records != null && i < records.length; ++i)
        {           
            final ExthRecord rec = records[i];

            switch (rec.getType())
            {
                case ExthRecord.TYPE_1:
                {
                    hdr.type1Text = rec.getText();
                    break;
                }

                case ExthRecord.TYPE_2:
                {
                    hdr.type2Text = rec.getText();
                    break;
                }

                case ExthRecord.TYPE_3:
                {
                    hdr.type3Text = rec.getText();
                    break;
                }

                case ExthRecord.TYPE_100:
                {
                    ++nCover;
                    break;
                }

                case ExthRecord.TYPE_101:
                {
                    hdr.type101Text = rec.getText();
                    break;
                }

                case ExthRecord.TYPE_102:
                {
                    hdr.type102Text = rec.getText();
                    break;
                }

                case ExthRecord.TYPE_104:
                {
                    hdr.type104Text = rec.getText();
                    break;
                }

                case ExthRecord.TYPE_105:
                {
                    hdr.type105Text = rec.getText();
                    break;
                }

                case ExthRecord.TYPE_106:
                {
                    hdr.type106Text = rec.getText();
                    break;
                }

                case ExthRecord.TYPE_110:
                {
                    hdr.type110Text = rec.getText();
                    break;
                }

                case ExthRecord.TYPE_113:
                {
                    hdr.type113Text = rec.getText();
                    break;
                }

                case ExthRecord.TYPE_114:
                {
                    // Numeric types take the leading four bytes of the record's raw data through
                    // ByteBuffer2.readIntAt, so they rely on data being present.
                    hdr.type114Value = ByteBuffer2.readIntAt(rec.getData(), 0, true);
                    break;
                }

                case ExthRecord.TYPE_115:
                {
                    hdr.type115Value = ByteBuffer2.readIntAt(rec.getData(), 0, true);
                    break;
                }
                
                case ExthRecord.TYPE_116:
                {
                    hdr.type116Value = ByteBuffer2.readIntAt(rec.getData(), 0, true);
                    break;
                }

                case ExthRecord.TYPE_201:
                {
                    hdr.type201Value = ByteBuffer2.readIntAt(rec.getData(), 0, true);
                    break;
                }

                case ExthRecord.TYPE_202:
                {
                    hdr.type202Value = ByteBuffer2.readIntAt(rec.getData(), 0, true);
                    break;
                }
                
                case ExthRecord.TYPE_203:
                {
                    hdr.type203Value = ByteBuffer2.readIntAt(rec.getData(), 0, true);
                    break;
                }
                
                case ExthRecord.TYPE_503:
                {
                    hdr.type503Text = rec.getText();
                    break;
                }

                default:
                {
                    break;
                }
            }
        }

        // The second pass fills exactly nCover slots, so its type test must stay the same as the
        // counting case above.
        if (nCover > 0)
        {
            int offset = 0;
            hdr.type100Texts = new String[nCover];

            for (int i = 0; i < records.length; ++i)
            {
                if (records[i].getType() == ExthRecord.TYPE_100)
                {
                    hdr.type100Texts[offset++] = records[i].getText();
                }
            }
        }

        return hdr;
    }

    /**
     * Stream form is the record count, then per record its type, a binary flag, and either a
     * length-prefixed byte array or writeUTF text, the order readRecords reads back. A null array
     * writes nothing, not even a count. writeUTF throws for text whose modified UTF-8 form exceeds
     * 65535 bytes.
     */
    public static void writeRecords(final DataOutputStream out, final ExthRecord[] records) throws IOException
    {
        if (records != null)
        {
            out.writeInt(records.length);
            for (int i = 0; i < records.length; ++i)
            {
                out.writeInt(records[i].getType());
                out.writeBoolean(records[i].isBinary());

                if (records[i].isBinary())
                {
                    out.writeInt(records[i].getData().length);
                    out.write(records[i].getData());
                }
                else
                {
                    out.writeUTF(records[i].getText());
                }
            }
        }
    }

    /**
     * Mirror of writeRecords; a null stream returns null. Binary records keep their bytes and text
     * records their string, with data left unset until buildBytes encodes it.
     */
    public static ExthRecord[] readRecords(final DataInputStream in) throws IOException
    {
        ExthRecord[] records = null;
        if (in != null)
        {
            final int len = in.readInt();
            int type;

            records = new ExthRecord[len];
            for (int i = 0; i < len; ++i)
            {
                type = in.readInt();
                if (in.readBoolean())
                {
                    byte[] data;
                    int dataLen = 0;

                    dataLen = in.readInt();
                    data = new byte[dataLen];
                    in.readFully(data);

                    records[i] = new ExthRecord(data, type);
                }
                else
                {
                    String text = null;
                    text = in.readUTF();
                    records[i] = new ExthRecord(text, type);
                }
            }
        }
        return records;
    }

    /**
     * Merges hdr into the current records: existing ones are copied with duplicates kept, then
     * each non-null text field and each non-negative 114 or 115 value removes every record of its
     * type and is appended at the end, so replaced types move to the back.
     */
    public void setMetadata(final BaseRecord hdr)
    {
        final Vector records = new Vector();
        if (this.records != null)
        {
            for (int i = 0; i < this.records.length; ++i)
            {
                addRecord(records, this.records[i], false);
            }
        }
        if (hdr.type1Text != null)
        {
            addRecord(records, new ExthRecord(hdr.type1Text, ExthRecord.TYPE_1), true);
        }
        if (hdr.type2Text != null)
        {
            addRecord(records, new ExthRecord(hdr.type2Text, ExthRecord.TYPE_2), true);
        }
        if (hdr.type3Text != null)
        {
            addRecord(records, new ExthRecord(hdr.type3Text, ExthRecord.TYPE_3), true);
        }

        if (hdr.type100Texts != null)
        {
            for (int i = 0; i < hdr.type100Texts.length; ++i)
            {
                // Only the first cover passes overwrite, so old TYPE_100 records are dropped once
                // and every new entry is kept; e.g. old [a, b] with new [x, y] ends as [x, y].
                addRecord(records, new ExthRecord(hdr.type100Texts[i], ExthRecord.TYPE_100), i == 0);
            }
        }
        if (hdr.type101Text != null)
        {
            addRecord(records, new ExthRecord(hdr.type101Text, ExthRecord.TYPE_101), true);
        }
        if (hdr.type102Text != null)
        {
            addRecord(records, new ExthRecord(hdr.type102Text, ExthRecord.TYPE_102), true);
        }
        if (hdr.type104Text != null)
        {
            addRecord(records, new ExthRecord(hdr.type104Text, ExthRecord.TYPE_104), true);
        }
        if (hdr.type105Text != null)
        {
            addRecord(records, new ExthRecord(hdr.type105Text, ExthRecord.TYPE_105), true);
        }
        if (hdr.type110Text != null)
        {
            addRecord(records, new ExthRecord(hdr.type110Text, ExthRecord.TYPE_110), true);
        }
        if (hdr.type106Text != null)
        {
            addRecord(records, new ExthRecord(hdr.type106Text, ExthRecord.TYPE_106), true);
        }
        if (hdr.type113Text != null)
        {
            addRecord(records, new ExthRecord(hdr.type113Text, ExthRecord.TYPE_113), true);
        }
        if (hdr.type503Text != null)
        {
            addRecord(records, new ExthRecord(hdr.type503Text, ExthRecord.TYPE_503), true);
        }

        // A negative value means the field is absent; otherwise it is stored as four big-endian
        // bytes via writeInt.
        if (hdr.type114Value >= 0)
        {
            byte[] dataBuf;

            dataBuf = new byte[4];
            writeInt(hdr.type114Value, dataBuf, 0);
            addRecord(records, new ExthRecord(dataBuf, ExthRecord.TYPE_114), true);
        }

        if (hdr.type115Value >= 0)
        {
            byte[] dataBuf;

            dataBuf = new byte[4];
            writeInt(hdr.type115Value, dataBuf, 0);
            addRecord(records, new ExthRecord(dataBuf, ExthRecord.TYPE_115), true);
        }

        this.records = new ExthRecord[records.size()];
        records.copyInto(this.records);
    }

    /**
     * Serialises records as a 12-byte preamble (magic, total length, count) followed by each
     * record's type, length and payload, padded to a multiple of four. Text records get their data
     * field encoded here as a side effect: WINDOWS-1252 when encoding is 1252, else UTF-8, with
     * ISO-8859-1 if the runtime lacks WINDOWS-1252.
     */
    private byte[] buildBytes(final int encoding)
    {
        if (getRecords().length == 0)
        {
            return null;
        }

        int totalLength = 0;
        final ExthHeaderInfo header = new ExthHeaderInfo();

        totalLength += HEADER_SIZE;

        for (int i = 0; i < getRecords().length; ++i)
        {
            final ExthRecord r = getRecords()[i];
            if (!r.isBinary())
            {
                try
                {
                    r.data = r.getText().getBytes(encoding == 1252 ? "WINDOWS-1252" : "UTF-8");
                }
                catch (final UnsupportedEncodingException uex)
                {
                    try
                    {
                        r.data = r.getText().getBytes(encoding == 1252 ? "ISO-8859-1" : "UTF-8");
                    }
                    catch (final UnsupportedEncodingException eux)
                    {
                    }
                }
            }
            totalLength += RECORD_HEADER_SIZE;
            totalLength += r.getData().length;
        }

        // pad to a multiple of 4 bytes
        while ((totalLength & 3) != 0)
        {
            ++totalLength;
        }

        final byte[] headerBytes = new byte[totalLength];

        int offset = 0;

        header.magic = MAGIC;
        // headerLength holds the padded size, e.g. payloads of 5 and 9 bytes give 12 + 13 + 17 =
        // 42, padded to 44; the two extra bytes stay zero from allocation.
        header.headerLength = totalLength;
        header.count = getRecords().length;

        offset += writeInt(header.magic, headerBytes, offset);
        offset += writeInt(header.headerLength, headerBytes, offset);
        offset += writeInt(header.count, headerBytes, offset);

        final RecordHeader recordHeader = new RecordHeader();

        for (int i = 0; i < getRecords().length; ++i)
        {
            final ExthRecord r = getRecords()[i];
            recordHeader.type = r.getType();
            // The stored length includes the 8-byte record header, which is what skipEntry and
            // readRecord expect when reading back.
            recordHeader.length = r.getData().length + RECORD_HEADER_SIZE;
            offset += writeInt(recordHeader.type, headerBytes, offset);
            offset += writeInt(recordHeader.length, headerBytes, offset);
            arraycopy(r.getData(), 0, headerBytes, offset, r.getData().length);
            offset += r.getData().length;
        }
        return headerBytes;
    }

    /**
     * Rebuilds records with newRecords appended; overwrite applies only to the new records, each
     * of which then removes every earlier record of its type, including ones added earlier in the
     * same call.
     */
    public void addRecords(final ExthRecord[] newRecords, final boolean overwrite)
    {
        final Vector records = new Vector();
        if (this.records != null)
        {
            for (int i = 0; i < this.records.length; ++i)
            {
                addRecord(records, this.records[i], false);
            }
        }

        for (int i = 0; i < newRecords.length; ++i)
        {
            addRecord(records, newRecords[i], overwrite);
        }

        this.records = new ExthRecord[records.size()];
        records.copyInto(this.records);
    }

    /**
     * Compares against the guid captured by loadRecords, so a null stored guid never matches; on a
     * match the records array is rebuilt through addRecords with no new records.
     */
    public boolean validateGuid(final String guid, final int transId)
    {
        if (guid.equals(this.guid))
        {
            final byte[] transIdBytes = new byte[4];
            writeInt(transId, transIdBytes, 0);
            addRecords(new ExthRecord[] { }, true);
            return true;
        }
        else
        {
            Log2.log(16, "Wrong GUID");
            return false;
        }
    }

    /**
     * With overwrite, removes every element of r's type before appending; the index only advances
     * when nothing was removed, because removeElementAt shifts the rest left.
     */
    private static void addRecord(final Vector records, final ExthRecord r, final boolean overwrite)
    {
        if (overwrite)
        {
            for (int i = 0; i < records.size();)
            {
                if (((ExthRecord) records.elementAt(i)).getType() == r.getType())
                {
                    records.removeElementAt(i);
                }
                else
                {
                    ++i;
                }
            }
        }
        records.addElement(r);
    }

    /**
     * The block starts 16 bytes past the header size and ends where the union of the title,
     * voucher and ffv4Field9 regions begins, or at the end of data if all are empty; e.g. hsize
     * 232 and a title at 600 give offset 248 and length 352.
     */
    private static ParseContext parseContext(final MobiHeader mobi, final byte[] data) throws BookException
    {
        final ParseContext ctx = new ParseContext();
        ctx.mobi = mobi;

        if (ctx.mobi.version < 4)
        {
            throw new BookException("File format too old. Must be FFV 4 at least.");
        }

        ctx.exthSpan = new Span(ctx.mobi.hsize + 16, 0);
        ctx.encoding = ctx.mobi.encoding;
        ctx.recordsSpan = new Span(ctx.mobi.titleOffset, ctx.mobi.titleLength);
        ctx.recordsSpan.merge(new Span(ctx.mobi.voucherOffset, ctx.mobi.voucherLen));
        ctx.recordsSpan.merge(new Span(ctx.mobi.ffv4Field9, ctx.mobi.ffv4Field10));
        if (ctx.recordsSpan.length == 0)
        {
            ctx.exthSpan.length = data.length - ctx.exthSpan.offset;
        }
        else
        {
            ctx.exthSpan.length = ctx.recordsSpan.offset - ctx.exthSpan.offset;
        }

        // Without the 0x40 flag the span is still returned for rewriteMetadata to write into, but
        // hasExth stays false and recordCount stays 0.
        if ((ctx.mobi.extraFlags & 0x40) == 0)
        {
            return ctx;
        }

        ctx.hasExth = true;
        final ExthHeaderInfo info = new ExthHeaderInfo();

        // The preamble's three ints must lie inside data before readInt touches them.
        if (ctx.exthSpan.offset < 0 || ctx.exthSpan.offset > data.length - HEADER_SIZE)
        {
            Log2.log(16, "Invalid file format for metadata");
            throw new BookException("Invalid file format");
        }

        info.magic = readInt(data, ctx.exthSpan.offset);
        info.headerLength = readInt(data, ctx.exthSpan.offset + 4);
        info.count = readInt(data, ctx.exthSpan.offset + 8);

        if (info.magic != MAGIC)
        {
            Log2.log(16, "Invalid file format for metadata");
            throw new BookException("Invalid file format");
        }
        // Bounds count by how many 8-byte record headers could fit after the preamble, e.g. 1000
        // bytes with the block at 248 allow at most (1000 - 248 - 12) / 8 = 92, which also bounds
        // the array loadRecords allocates.
        if (info.count < 0 || info.count > (data.length - ctx.exthSpan.offset - HEADER_SIZE) / RECORD_HEADER_SIZE)
        {
            Log2.log(16, "Invalid file format for metadata");
            throw new BookException("Invalid file format");
        }
        ctx.recordCount = info.count;
        return ctx;
    }

    /**
     * Current record list shared by the instance methods; loadRecords, setMetadata and addRecords
     * each replace it with a new array.
     */
    private ExthRecord[] records;
    private String guid;
    /**
     * Preamble size: magic, total length and record count, four bytes each.
     */
    private static final int HEADER_SIZE = 12;
    /**
     * Per-record header of type and length, four bytes each; a record's length field includes
     * these 8 bytes.
     */
    private static final int RECORD_HEADER_SIZE = 8;
    private static final int MAGIC = 0x45585448;

    /**
     * Moves every byte from span.offset onward right by span.length, copying from the back so
     * nothing is overwritten before it is read; the last span.length bytes of data fall off the
     * end, which is why rewriteMetadata checks the growth fits. Offsets of -1 mean absent and are
     * left alone, others at or past the gap move with it.
     */
    private void insertSpace(final byte[] data, final Span span, final MobiHeader mobi)
    {
        // shift everything from span.offset right by span.length bytes
        for (int i = data.length - span.offset - span.length - 1; i >= 0; --i)
        {
            data[span.offset + span.length + i] = data[span.offset + i];
        }

        for (int i = 0; i < span.length; ++i)
        {
            data[span.offset + i] = 0;
        }

        if (mobi.titleOffset != -1 && mobi.titleOffset >= span.offset)
        {
            mobi.titleOffset += span.length;
        }

        if (mobi.voucherOffset != -1 && mobi.voucherOffset >= span.offset)
        {
            mobi.voucherOffset += span.length;
        }

        if (mobi.ffv4Field9 != -1 && mobi.ffv4Field9 >= span.offset)
        {
            mobi.ffv4Field9 += span.length;
        }

        if (mobi.ffv4Field11 == -1 && mobi.flowCount == 0x01000000)
        {
            mobi.flowCount = 1;
        }
    }

    // Moves past the EXTH header if the offset points at it, otherwise past the record at the offset.
    private static int skipEntry(final byte[] data, int offset)
    {
        final RecordHeader header = new RecordHeader();
        if (readInt(data, offset) == MAGIC)
        {
            offset += ExthHeader.HEADER_SIZE;
        }
        else
        {
            header.type = readInt(data, offset);
            header.length = readInt(data, offset + 4);
            // The length field counts its own 8-byte header, so adding it lands on the next
            // record.
            offset += header.length;
        }
        return offset;
    }

    private static boolean isRecordInBounds(final byte[] data, final int offset)
    {
        // Requires the whole 8-byte record header inside data and a length that covers at least
        // that header without running past the end; e.g. with 1000 bytes, offset 990 and length 20
        // fails because only 10 bytes remain.
        if (offset < 0 || offset > data.length - RECORD_HEADER_SIZE)
        {
            return false;
        }
        final int length = readInt(data, offset + 4);
        return length >= RECORD_HEADER_SIZE && length <= data.length - offset;
    }

    private static ExthRecord readRecord(final byte[] data, int offset, final int encoding)
    {
        final RecordHeader header = new RecordHeader();

        header.type = readInt(data, offset);
        offset += 4;
        header.length = readInt(data, offset);
        offset += 4;
        // Payload size excludes the 8-byte header; isRecordInBounds has already ensured it is not
        // negative and fits in data.
        header.length -= ExthHeader.RECORD_HEADER_SIZE;
        final ExthRecord record = new ExthRecord(new byte[header.length], header.type);
        arraycopy(data, offset, record.getData(), 0, record.getData().length);

        // The listed types and the 500 to 599 range are decoded to text with the same charset
        // choice as buildBytes while keeping their raw bytes in data; every other type stays
        // binary.
        switch (record.getType())
        {
            case ExthRecord.TYPE_1:
            case ExthRecord.TYPE_2:
            case ExthRecord.TYPE_3:
            case ExthRecord.TYPE_99:
            case ExthRecord.TYPE_100:
            case ExthRecord.TYPE_101:
            case ExthRecord.TYPE_102:
            case ExthRecord.TYPE_103:
            case ExthRecord.TYPE_104:
            case ExthRecord.TYPE_105:
            case ExthRecord.TYPE_106:
            case ExthRecord.TYPE_107:
            case ExthRecord.TYPE_108:
            case ExthRecord.TYPE_109:
            case ExthRecord.TYPE_110:
            case ExthRecord.TYPE_111:
            case ExthRecord.TYPE_112:
            case ExthRecord.TYPE_113:
            case ExthRecord.TYPE_200:
            case ExthRecord.TYPE_208:
            {
                record.binary = false;
                try
                {
                    record.text = new String(record.getData(), encoding == 1252 ? "WINDOWS-1252" : "UTF-8");
                }
                catch (final UnsupportedEncodingException uex)
                {
                    try
                    {
                        record.text = new String(record.getData(), encoding == 1252 ? "ISO-8859-1" : "UTF-8");
                    }
                    catch (final UnsupportedEncodingException eux)
                    {
                    }
                }
                break;
            }

            default:
            {
                if ((record.getType() >= ExthRecord.TYPE_500 && record.getType() <= ExthRecord.TYPE_599))
                {
                    record.binary = false;
                    try
                    {
                        record.text = new String(record.getData(), encoding == 1252 ? "WINDOWS-1252" : "UTF-8");
                    }
                    catch (final UnsupportedEncodingException uex)
                    {
                        try
                        {
                            record.text = new String(record.getData(), encoding == 1252 ? "ISO-8859-1" : "UTF-8");
                        }
                        catch (final UnsupportedEncodingException eux)
                        {
                        }
                    }
                    break;
                }
            }
        }

        return record;
    }

    /**
     * Big-endian: bytes 01 02 03 04 read as 0x01020304; the caller must ensure offset + 3 lies
     * inside data.
     */
    private static int readInt(final byte[] data, final int offset)
    {
        int i = 0;
        i = (i << 8) + (data[offset] & 0xff);
        i = (i << 8) + (data[offset + 1] & 0xff);
        i = (i << 8) + (data[offset + 2] & 0xff);
        i = (i << 8) + (data[offset + 3] & 0xff);
        return i;
    }

    /**
     * Big-endian inverse of readInt; returns 4 so callers can advance their offset by the result.
     */
    private static int writeInt(final int i, final byte[] data, final int offset)
    {
        data[offset] = (byte) (i >> 24 & 0xff);
        data[offset + 1] = (byte) (i >> 16 & 0xff);
        data[offset + 2] = (byte) (i >> 8 & 0xff);
        data[offset + 3] = (byte) (i & 0xff);
        return 4;
    }

    private static class ExthHeaderInfo
    {
        public int magic;
        public int headerLength;
        public int count;
    }

    private static class RecordHeader
    {
        public int type;
        public int length;
    }

    private static class Span
    {
        int offset;
        int length;

        Span()
        {
        }

        Span(final int offset, final int length)
        {
            this.offset = offset;
            this.length = length;
        }

        /**
         * Grows this span to the smallest one covering both and ignores empty spans; e.g. [100,
         * +20] merged with [150, +10] becomes [100, +60], so any gap between them is included.
         */
        void merge(final Span other)
        {
            if (other.length == 0)
            {
                return;
            }
            if (length == 0)
            {
                offset = other.offset;
                length = other.length;
            }
            else
            {
                int begin = offset;
                int end = offset + length;
                final int otherBegin = other.offset;
                final int otherEnd = other.offset + other.length;

                if (otherBegin < begin)
                {
                    begin = otherBegin;
                }
                if (otherEnd > end)
                {
                    end = otherEnd;
                }
                offset = begin;
                length = end - begin;
            }
        }
    }

    /**
     * Result of parseContext for loadRecords and rewriteMetadata: where the block lies, the union
     * of the regions after it, the text encoding, and the MobiHeader whose fields rewriteMetadata
     * changes and writes back.
     */
    private static class ParseContext
    {
        int recordCount;
        /**
         * Start of the block's preamble and the bytes available to it, up to recordsSpan or the
         * end of data.
         */
        Span exthSpan;
        Span recordsSpan;
        int encoding;
        boolean hasExth;
        MobiHeader mobi;
    }
}
