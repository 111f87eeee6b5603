package com.amazon.ebook.mobi;

import java.io.EOFException;
import java.io.IOException;
import com.amazon.ebook.crypto.MobiCipher;
import com.amazon.logging2.Log2;
import com.amazon.mobi.util.MobiException;
import com.amazon.mobi.util.PidUtil;

/**
 * Validates a DRM-protected MOBI book against a PidUtil and extracts its content key. It also
 * builds and writes vouchers into MOBI data.
 */
public class MobiDrmBook extends MobiHeader
{
    private static final int CODE_OK = 0;
    private static final int CODE_MISSING_KEY = 3;
    private static final int CODE_WRONG_KEY = 4;
    private static final int CODE_BAD_HASH = 5;
    private static final int CODE_EXPIRED = 6;
    private static final int CODE_NOT_YET_VALID = 7;
    private static final int CODE_BAD_HEADER = 8;
    private static final int CODE_UNSUPPORTED = 11;

    private static final int SIZE_WORD = 4;
    private static final int BIT_5 = 0x00000020;

    private static final int FLAG_KEY_PRESENT = 0x00000040; //bit 6
    private static final int FLAG_A_BIT = 0x00000080; //bit 7
    private static final int FLAG_B_BIT = 0x00000100; //bit 8
    private static final int FLAG_C_BIT = 0x00000200; //bit 9
    private static final int FLAG_D_BIT = 0x00000400; //bit 10
    private static final int FLAG_E_BIT = 0x00000800; //bit 11
    private static final int SIGN_BIT = 0x80000000;
    private static final int MAX_SHIFT = 31;

    private static final int FLAGS_MASK_LOW = 0x00000180; // 110000000 : bits 7,8
    private static final int FLAGS_MASK_HIGH = 0x00000E00; //111000000000 : bits 9,10,11
    private static final int MASK_RESERVED_HIGH = 0x7F000000;
    private static final int MASK_RESERVED = 0x00FFF1A0; // reserved bits map for first word

    public static final int TYPE_ENCRYPTED = 2;

    // Voucher cipher and record processing constants
    private static final int KEY_SIZE = 16;
    private static final int FLAGS_OFFSET = 17;
    private static final int BLOCK_SIZE = 16;

    // flags of the decrypted header
    private static final int FLAG_HAS_KEY = 0x01;
    private static final int FLAG_HAS_CHECK = 0x02;
    private static final int FLAG_HAS_VOUCHERS = 0x04;
    private static final int MAX_FLAGS = FLAG_HAS_KEY | FLAG_HAS_CHECK | FLAG_HAS_VOUCHERS;
    
    /** size of a voucher header.*/
    private static int VOUCHER_HEADER_SIZE = 16;
    /** size of a voucher body.*/
    private static int VOUCHER_BODY_SIZE = 32; 
    
    /**
     * Stays null until validate succeeds on an encrypted book. It is also set to null when the
     * decrypted header has no key flag.
     */
    private byte[] key;

    // validity interval of the voucher record, in minutes
    int startMinutes = -1;
    int endMinutes = -1;

    /**
     * All header fields used by validate come from the superclass parse, so they are fixed at
     * construction.
     */
    public MobiDrmBook (byte[] metaData, byte[] databases, boolean bigEndian) throws MobiException
    {
        super (metaData, databases, bigEndian);
    }
    
    /**
     * Validate book, if security is required, it must be not null.
     * After a successful validation of an encrypted book, the instance member key is computed for the book.
     * @param databases the databases array.
     * @param security to handle server data needed to create a key, needed for security.
     * @param pid the pid.
     * @return returns true if no exception and no expiration problem.
     * @throws MobiException if the book is invalid, not supported or its key does not match
     */
    public boolean validate (byte[] databases, PidUtil security, String pid) throws MobiException
    {
        // Accepts versions 1 and 2, plus any version whose low byte is 72, for example 0x0148.
        if (wVersion != 1 && wVersion != 2 && ((wVersion & 0xFF) != 72))
        {
            throw new MobiException (MobiException.BAD_FORMAT);
        }

        // A zero here means the book is unencrypted, so only the encoding and version checks below
        // apply.
        if (wSpare2 != 0)
        {
            if (wSpare2 != 2 && wSpare2 != 1)
            {
                throw new MobiException (MobiException.BAD_FORMAT);
            }
            
            int result;

            // An encrypted book with no security helper returns false rather than throwing, so
            // callers must check the result.
            if (security == null)
            {
                Log2.logIf (16, security == null, "security is null on an encrypted book");
                return false;
            }
        
            try
            {
                // Type 2 books carry a voucher table. Type 1 books carry one encrypted header
                // right after the record header.
                if (wSpare2 == TYPE_ENCRYPTED)
                {
                    result = checkRecords (databases, voucherOffset, voucherTableLen, voucherLen, ffv4Field8, security, pid);
                }
                else
                {
                    if (version >= 2)
                    {
                        // With hsize = 232, the header starts at offset 248, or 260 from version 3
                        // on. The length runs from 248 to the end either way, so it is 12 bytes
                        // larger than what really remains for version 3 and later.
                        int len = databases.length - hsize - 16;
                        int offset = 16 + hsize;
                        
                        if (version >= 3)
                        {
                            offset += 12;
                        }
                        
                        result = loadKeyFromHeader (databases, offset, len, security);
                    }
                    else
                    {
                        // Version 0 and 1 books place the encrypted header at the fixed offset 14.
                        result = loadKeyFromHeader (databases, 14, databases.length - 14, security);
                    }
                }
            }
            catch (IOException ioe)
            {
                throw new MobiException (MobiException.BAD_FORMAT);
            }
        
            // An expired voucher alone yields false. Every other failure becomes a MobiException
            // with a matching status.
            if (result != CODE_OK)
            {
                String status;

                switch (result)
                {
                    case CODE_MISSING_KEY:
                        status = MobiException.SECURITY_NOT_HANDLED;
                        break;

                    case CODE_BAD_HASH:
                        status = MobiException.PASSWORD;
                        break;

                    case CODE_WRONG_KEY:
                        status = MobiException.PID;
                        break;

                    case CODE_EXPIRED:
                        return false;
                    
                    case CODE_NOT_YET_VALID:
                        status = MobiException.NOT_YET_ACTIVE;
                        break;
                        
                    case CODE_BAD_HEADER:
                        status = MobiException.CORRUPTED;
                        break;

                    case CODE_UNSUPPORTED: //NOT SUPPORTED VOUCHERS
                        status = MobiException.BOOK_NOT_SUPPORTED;
                        break;

                    default:
                        Log2.log (16, "wrong securityError code");
                        status = MobiException.UNKNOWN;
                }

                throw new MobiException(status);
            }
        }
        
        // Only Windows-1252 and UTF-8 text encodings are accepted, for encrypted and plain books
        // alike.
        if (encoding != 1252 && encoding != 65001)
        {
            throw new MobiException (MobiException.BOOK_NOT_SUPPORTED);
        }
        
        // This whole block only runs for version 4 and later.
        if (version >= 3 && version >= 4)
        {
            // multipart books (trailing name or slave index) are rejected
            if (getTrailingName().length() > 0 || idxSlaves != -1)
            {
                throw new MobiException (MobiException.MULTIPART);
            }
            
            if (version > 8)
            {
                throw new MobiException (MobiException.BOOK_NOT_SUPPORTED);
            }
        }
        
        return true;
    }

    /**
     * Parse MOBI vouchers records to extract the voucher key and time validity of the book.
     * Return an error code if exception or if no valid voucher is found, set the key if a valid voucher is found.
     * @param databases the mobi file record array.
     * @param voucherOffset the offset to the voucher table.
     * @param tableLen the voucher table length.
     * @param voucherLen the vocher length.
     * @param field8 unused.
     * @param security provides the name if needed to decode the voucher.
     * @param pidMd5 unused.
     * @return a success or a failure error code.
     */
    private int checkRecords (byte[] databases, int voucherOffset, int tableLen, int voucherLen, int field8, PidUtil security,
            String pidMd5) throws IOException
    {
        // The byte offset of the current voucher, measured from voucherOffset and increased by
        // each voucher's own size field.
        int offset = 0;
        int idx = 0;
        MobiCipher cipher = new MobiCipher();
        // This stays ENCODING_A for the whole loop, so the low flag bits below can only pass when
        // they are zero.
        int encryptionType = PidUtil.ENCODING_A;
        
        //LOOP for each voucher record
        while (idx < tableLen)
        {
            byte[] rec = null;
            // A fresh reader per voucher keeps the position independent of how much the previous
            // iteration consumed.
            ByteBuffer2 reader = new ByteBuffer2 (databases, true);
            reader.skip (voucherOffset + offset);

            //HEADER section
            int tag = reader.readInt();
            int size = reader.readInt();
            int version = reader.readInt();
            // The method byte is passed to the cipher only when no name is available.
            byte method = reader.readByte();
            
            if (version > 1) // unsupported voucher version
            {
                return CODE_UNSUPPORTED;
            }

            // rec (decrypted content)
            try
            {
                // Without a name, the cipher decrypts using the voucher's method byte. With a
                // name, it uses a key derived from the name bytes.
                if (security.getName() == null)
                {
                    rec = cipher.decryptRecord (databases, voucherOffset + offset, method);
                }
                else
                {
                    // key derived from the name
                    int downloadKey = cipher.deriveKey (security.getName().getBytes());
                    rec = cipher.decryptRecordWithKey (databases, voucherOffset + offset, downloadKey);
                }
            }
            catch (Exception e)
            {
                // A voucher that fails to decrypt is skipped, not treated as fatal. The loop still
                // advances by its size.
                rec = null;
            }

            if (rec != null)
            {
                ByteBuffer2 recReader = new ByteBuffer2 (rec, true);
                // The decrypted record starts with 16 bytes ahead of the tag. The key sits at
                // offset 24, after the tag and flags.
                recReader.skip (KEY_SIZE);

                //DECRYPTED section
                int tagDec = recReader.readInt();
                int flags = recReader.readInt();
                recReader.skip (KEY_SIZE);
                int validEnd = recReader.readInt();
                int validStart = recReader.readInt();

                // A decrypted tag that differs from the clear header tag marks a voucher for
                // another key, and the loop moves to the next one.
                if (tagDec == tag)
                {
                    // the validity period is only checked when a start and an end are set and a name is present
                    if (validStart != 0 && validEnd != -1 && security.getName() != null)
                    {
                        // times are in minutes
                        int timeNow = (int) (System.currentTimeMillis() / 60000);

                        if (timeNow > validEnd) // voucher is expired. dont check for anything else.
                        {
                            return CODE_EXPIRED;
                        }
                        
                        if (timeNow < validStart) // not yet valid
                        {
                            return CODE_NOT_YET_VALID;
                        }

                        startMinutes = validStart;
                        endMinutes = validEnd;
                    }

                    // Reserved flag bits only reject the voucher when a name is present.
                    if ((flags & MASK_RESERVED) != 0 && (security.getName() != null))
                    {
                        return CODE_UNSUPPORTED;
                    }

                    // look for matching flag
                    boolean goodFlags = true;
                    int bits1 = flags & FLAGS_MASK_LOW;
                    int bits2 = flags & FLAGS_MASK_HIGH;

                    if (bits1 != 0)
                    {
                        goodFlags = ((bits1 & FLAG_B_BIT) == FLAG_B_BIT && encryptionType == PidUtil.ENCODING_B)
                                || (encryptionType == PidUtil.ENCODING_C && ((bits1 & FLAG_A_BIT) == FLAG_A_BIT));
                    }

                    if (goodFlags && bits2 != 0)
                    {
                        final int mask_high3 = 3072;
                        // 3072 is 0xC00, bits 10 and 11. A voucher with only bit 9 of the high
                        // group fails.
                        goodFlags = (bits2 & mask_high3) != 0;
                    }

                    if (goodFlags)
                    {
                        if ((flags & FLAG_KEY_PRESENT) != 0)
                        {
                            key = new byte[KEY_SIZE];
                            System.arraycopy (rec, KEY_SIZE + 8, key, 0, key.length);
                            // The first accepted voucher with a key wins, and later entries are
                            // not examined.
                            break;
                        }
                        else
                        {
                            // Flags matched but carry no key, so the search stops instead of
                            // trying later vouchers.
                            return CODE_WRONG_KEY;
                        }
                    }
                }
            }

            // A non-positive size would loop forever or move backwards, so it is rejected.
            if (size <= 0)
            {
                return CODE_BAD_HEADER;
            }

            offset += size;

            // The running offset must stay inside the voucher area of length voucherLen.
            if (offset > voucherLen)
            {
                return CODE_BAD_HEADER;
            }

            idx += 1;
        }
        
        // Reaching here without a break means no voucher supplied a key.
        if (idx == tableLen)
        {
            return CODE_WRONG_KEY;
        }
        
        return CODE_OK;
    }
    
    /**
     * Decrypt the header and load the key from it.
     * @param header the databases array.
     * @param hOffset the offset of the encrypted header.
     * @param hLen the available length from the offset.
     * @param security provides the value checked against the header.
     * @return 0 if it is a success else an error code number.
     */
    private int loadKeyFromHeader (byte[] header, int hOffset, int hLen, PidUtil security)
    {
        // The 51-byte minimum is a fixed floor checked before any decryption.
        if (hLen < 51)
        {
            return CODE_BAD_HEADER;
        }

        byte[] data;
        byte flags;
        MobiCipher cipher = new MobiCipher();
      
        try
        {
            data = cipher.decryptHeader (header, hOffset);
        }
        catch (Exception ex)
        {
            return CODE_BAD_HEADER;
        }

        if (data == null || data.length < FLAGS_OFFSET + 1)
        {
            return CODE_BAD_HEADER;
        }

        // flags byte at offset FLAGS_OFFSET
        flags = data[FLAGS_OFFSET];
        
        // Any bit outside the three known flags, meaning any value above 7, marks the header as
        // corrupt.
        if ((flags & 0xFF) > MAX_FLAGS)
        {
            return CODE_BAD_HEADER;
        }
        
        if ((flags & FLAG_HAS_KEY) >  0)
        {
            key = new byte[BLOCK_SIZE];
            System.arraycopy (data, 0, key, 0, BLOCK_SIZE);
        }
        else
        {
            key = null;
        }
        
        if ((flags & FLAG_HAS_CHECK) >  0)
        {
            // Only the first character range of the value is compared.
            String query = security.getRange (0, 1);

            if (query != null)
            {
                byte[] pidBytes = new byte[BLOCK_SIZE];

                // Longer values are truncated to 16 bytes, and shorter ones are zero padded.
                for (int i=0; i<query.length() && i<BLOCK_SIZE; i++)
                {
                    pidBytes[i] = (byte)query.charAt (i);
                }
                
                boolean allValid = true;

                // The stored value starts at data[2] and ends at its first zero byte, so an empty
                // stored value always matches.
                for (int i=0; i<BLOCK_SIZE && data[i+2] != 0; i++)
                {
                    if (pidBytes[i] != data[i+2])
                    {
                        allValid = false;
                    }
                }

                if (allValid == false)
                {
                    return CODE_BAD_HASH;
                }
            }
        }

        return CODE_OK;
    }

    /**
     * Prefix a String by a dash.
     * @param str the input string to be prefixed with a dash.
     * @return the resulting string prefixed by a dash.
     */
    private final String prefixDash(String str)
    {
        return "-" + str;
    }

    /**
     * Get the key generated by the validate method.
     * @return the key array.
     */
    public final byte[] getKey()
    {
        return key;
    }

    /**
     * Write vouchers to a specific MOBI file.
     * @param vouchers the array of vouchers.
     * @param data MOBI data that will be modified to apply these vouchers.
     * @return true if successful, false otherwise
     */
    public static boolean addVouchers (byte[] data, byte[][] vouchers)
    {
        return writeVouchers (data, vouchers);
    }

    /**
     * Write vouchers to a data.
     * @param data The MOBI data has been read.
     * @param vouchers the array of vouchers.
     * @return true if successful, false otherwise
     */
    private static boolean writeVouchers (byte[] data, byte[][] vouchers)
    {
        int totalLenVouchers = 0;
        MobiHeader mh = null;

        for (int i=0; i < vouchers.length; i++)
        {
            totalLenVouchers += vouchers[i].length;

            // Every voucher must be exactly 48 bytes. The total is checked against the header's
            // voucher area below.
            if (vouchers[i].length != (VOUCHER_HEADER_SIZE + VOUCHER_BODY_SIZE))
            {
                Log2.log (16, "vouchers size is incorrect");
                return false;
            }
        }

        try
        {
            // The header is re-parsed big-endian from the target data itself to learn where the
            // voucher area is and how large it is.
            mh = new MobiHeader (null, data, true);
        }
        catch (MobiException e)
        {
            Log2.log (16, "mobiHeader is invalid");
            return false;
        }
  
        if (totalLenVouchers > mh.voucherLen)
        {
            Log2.log (16, "Not enough space to put so many vouchers");
            return false;
        }

        // Write the number of vouchers (4 bytes) at offset 172, then skip 4 bytes
        ByteBuffer2 buff = new ByteBuffer2 (data, true);
        // The count goes at offset 172. After a 4-byte gap, the first four bytes of the last
        // voucher follow. An empty voucher array throws here.
        final int offset = 172;

        buff.skip (offset);

        try
        {
            buff.writeInt (vouchers.length);
            buff.skip (4);

            // write first four bytes of the last voucher
            int posToWrite = buff.getPosition();
            int j = 0;

            while (j < 4)
            {
                data[posToWrite + j] = vouchers[vouchers.length - 1][j];
                j++;
            }
        }
        catch (EOFException e)
        {
            Log2.logException (16, "big internal error", e);
        }

        // write all vouchers at offset MobiHeader.voucherOffset
        for (int i=0; i<vouchers.length; i++)
        {
            int fourSpace = 67;
            // Overwrites each voucher's first word with 67, the tag encryptVoucher writes. This
            // mutates the caller's arrays.
            ByteBuffer2.writeIntAt (vouchers[i], 0, true, fourSpace);
            // Vouchers are packed back to back at 48-byte steps from voucherOffset.
            System.arraycopy (vouchers[i], 0, data,
                    mh.voucherOffset + i * (VOUCHER_HEADER_SIZE + VOUCHER_BODY_SIZE),
                    vouchers[i].length);
        }

        return true;
    }
    
    /**
     * Make an encrypted voucher with a specified plainVoucherKey.
     * @param plainVoucherKey the plainVoucherKey to write.
     * @return the encrypted voucher or null if everything goes wrong.
     */
    public static byte[] makeVoucher (byte[] plainVoucherKey)
    {
        return encryptVoucher (plainVoucherKey);
    }
    
    /**
     * Encrypt the voucher, encrypted voucher format is as follow:
     *  - 4 bytes tag
     *  - 4 bytes size
     *  - 4 bytes version
     *  - 1 byte method
     *  - 3 bytes more unused
     *  - fields desrcibed by structure hereunder and zero padded:
     *  - 4 bytes tag
     *  - 4 bytes flags
     *  - 16 bytes voucher key(plainVoucherKey)
     *  - 4 bytes expiration (-1)
     *  - 4 bytes start time (0)
     * 
     * @param plainVoucherKey the plainVoucherKey of the voucher.
     * @return the encrypted voucher or null if everything goes wrong.
     */
    private static byte[] encryptVoucher (byte[] plainVoucherKey)
    {
        // 48 bytes: a 16-byte clear header followed by a 32-byte body. A plainVoucherKey longer
        // than 16 bytes makes a write fail, and the method returns null.
        byte[] voucher = new byte[VOUCHER_HEADER_SIZE + VOUCHER_BODY_SIZE];
        ByteBuffer2 buff = new ByteBuffer2 (voucher, true);
        MobiCipher cipher = new MobiCipher();
      
        try
        {
            // HEADER
            buff.writeInt (63 + 4);
            buff.writeInt (VOUCHER_HEADER_SIZE + VOUCHER_BODY_SIZE);
            buff.writeInt (1);
            byte[] voucherRand = new byte[4];
            // Only the first of these four bytes is set. It fills the method byte, and the rest
            // stay zero.
            voucherRand[0] = cipher.randomKey();
            buff.writeBytes (voucherRand);

            // CLEAR-TEXT
            buff.writeInt (63 + 4); // tag = 67
            // 100 is 0x64, setting FLAG_KEY_PRESENT (0x40) and bit 5 (0x20).
            buff.writeInt (64 + 36); // flags = 100
            buff.writeBytes (plainVoucherKey);
            buff.writeInt (-1); // end = forever
            // The start of 0 disables the validity window check in checkRecords.
            buff.writeInt (0);
        }
        catch (EOFException e)
        {
            Log2.logException (16, "couldn't write to buffer", e);
            return null;
        }

        byte[] result = null;

        try
        {
            // The whole 48-byte buffer is passed to the cipher, including the clear header.
            result = cipher.encrypt (buff.getData());
        }
        catch (Exception ex)
        {
            result = null;
        }

        return result;
    }
}
