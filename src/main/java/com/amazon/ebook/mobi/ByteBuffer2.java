package com.amazon.ebook.mobi;

import java.io.EOFException;
import com.amazon.archive.text.CharsetCodec;
import com.amazon.logging2.Log2;

/**
 * A cursor over a shared byte array. Reads and writes go straight into the caller's array, and the
 * byte order is fixed at construction.
 */
public class ByteBuffer2
{
    protected final byte[] data; // underlying array of data
    private int position;        // current pos in this array

    private boolean bigEndian;   // is value addressed in BigEndian.true if BigEndian like in PDB header. 

    public ByteBuffer2 (byte[] data, boolean bigEndian)
    {
        super();
        position = 0;
        this.data = data;
        this.bigEndian = bigEndian;
    }

    /**
     * @return the position
     */
    public int getPosition()
    {
        return this.position;
    }

    /**
     * @param position the position to set
     */
    public void setPosition (int position)
    {
        this.position = position;
    }

    /**
     * Returns the underlying array
     * @return the underlying array
     */
    public byte[] getData()
    {
        return this.data;
    }

    /**
     * Negative once skip has moved past the end.
     */
    public int remaining()
    {
        return this.data.length - this.position;
    }

    public byte byteAt (int c)
    {
        return data[c];
    }

    /**
     * Has no bounds check. An out-of-range position throws ArrayIndexOutOfBoundsException instead
     * of EOFException.
     */
    public boolean readBoolean()
    {
        return data[this.position++] != 0 ? true : false;
    }

    public byte readByte() throws EOFException
    {
        if (this.position < 0 || this.position + 1 > data.length)
        {
            throw new EOFException ("this input stream reaches the end before reading one byte");
        }

        return data[this.position++];
    }
    
    /**
     * @param count if less than zero, read all remaining
     */
    public byte[] readBytes (int count) throws EOFException
    {
        if (count < 0)
        {
            count = data.length - this.position;
        }

        // After the negative-count substitution, a position past the end still fails here with a
        // negative remaining count.
        if (this.position < 0 || count < 0 || count > data.length - this.position)
        {
            throw new EOFException ("this input stream reaches the end before reading " + count + " bytes");
        }

        byte[] out = new byte[count];
        System.arraycopy (data, this.position, out, 0, count);
        this.position += count;
        return out;
    }
    
    public void writeBytes (byte[] bytes) throws EOFException
    {
        if (position + bytes.length > data.length)
        {
            throw new EOFException ("this input stream reaches the end before writing " + bytes.length + " bytes");
        }

        System.arraycopy (bytes, 0, data, this.position, bytes.length);
        this.position += bytes.length;
    }
    
    /**
     * read two bytes, consume them and return a short according to endianness.
     */
    public short readShort() throws EOFException
    {
        int i1, i2;
        short s;

        if (this.position < 0 || this.position + 2 > data.length)
        {
            throw new EOFException ("this input stream reaches the end before reading two bytes");
        }

        if (this.bigEndian)
        {
            i1 = data[this.position++];
            i2 = data[this.position++];
            s = (short)i2;
            s = (short) (s & 0xFF); //should merge with the statement below
            // The high byte keeps its sign, so 0xFF 0xFE reads as -2.
            s = (short) ((s + (i1 << 8)));
        }
        else
        {
            i1 = data[this.position++];
            i2 = data[this.position++];
            s = (short) (i1 & 0xFF);
            s = (short) (s + (i2 << 8));
        }

        return s;
    }

    public void writeShort (final short val) throws EOFException
    {
        if (position + 2 > data.length)
        {
            throw new EOFException ("this input stream reaches the end before writing 2 bytes");
        }

        if (this.bigEndian)
        {
            data[position++] = (byte) ((val >>> 8) & 0xFF);
            data[position++] = (byte) (val & 0xFF);
        }
        else
        {
            data[position++] = (byte) (val & 0xFF);
            data[position++] = (byte) ((val >>> 8) & 0xFF);
        }
    }

    /**
     * read four bytes, consume them and return an integer according to endianness.
     */
    public int readInt() throws EOFException
    {
        int i1, i2, i3, i4, l;

        if (this.position < 0 || (this.position + 4) > data.length)
        {
            throw new EOFException ("this input stream reaches the end before reading four bytes");
        }

        if (this.bigEndian)
        {
            i1 = data[this.position++];
            i2 = data[this.position++];
            i3 = data[this.position++];
            i4 = data[this.position++];

            // Only the top byte keeps its sign, so 0xFF 0xFF 0xFF 0xFE gives -2. The lower bytes
            // are masked to avoid sign smearing.
            l = (i1 << 24) + ((i2 & 0xFF) << 16) + ((i3 & 0xFF) << 8) + (i4 & 0xFF);
        }
        else
        {
            i1 = data[this.position++];
            i2 = data[this.position++];
            i3 = data[this.position++];
            i4 = data[this.position++];

            l = (i1 & 0xFF) + ((i2 & 0xFF) << 8) + ((i3 & 0xFF) << 16) + (i4 << 24);
        }

        return l;
    }

    public void writeInt (final int val) throws EOFException
    {
        if ((position + 4) > data.length)
        {
            throw new EOFException ("this input stream reaches the end before writing 4 bytes");
        }

        if (this.bigEndian)
        {
            data[position++] = (byte) (val >>> 24);
            data[position++] = (byte) ((val >>> 16) & 0xFF);
            data[position++] = (byte) ((val >>> 8) & 0xFF);
            data[position++] = (byte) (val & 0xFF);
        }
        else
        {
            data[position++] = (byte) (val & 0xFF);
            data[position++] = (byte) ((val >>> 8) & 0xFF);
            data[position++] = (byte) ((val >>> 16) & 0xFF);
            data[position++] = (byte) (val >>> 24);
        }
    }

    /**
     * read four bytes at idx of tab and return an integer according to endianness.
     * @param idx position in array to be read.
     * @return a computed int.
     */
    public static int readIntAt (byte[] tab, int idx, boolean bigEndian)
    {
        int i1, i2, i3, i4 , l;
        // Logs and then returns -1. Callers cannot tell that from a stored value of -1.
        Log2.logIf (Log2.ERROR, idx + 4 > tab.length, "ERROR !");  //TODO: remove or correct this
        
        if ((idx + 4) > tab.length)
        {
            return -1;
        }
      
        if (bigEndian)
        {
            i1 = tab[idx++];
            i2 = tab[idx++];
            i3 = tab[idx++];
            i4 = tab[idx++];

            l = (i1 << 24) + ((i2 & 0xFF) << 16) + ((i3 & 0xFF) << 8) + (i4 & 0xFF);
        }
        else
        {
            i1 = tab[idx++];
            i2 = tab[idx++];
            i3 = tab[idx++];
            i4 = tab[idx++];

            l = (i1 & 0xFF) + ((i2 & 0xFF) << 8) + ((i3 & 0xFF) << 16) + (i4 << 24);
        }

        return l;
    }
    
    /**
     * write val as four bytes at idx of tab according to endianness.
     */
    public static void writeIntAt (byte[] tab, int idx, boolean bigEndian, final int val)
    {
        Log2.logIf (Log2.ERROR, idx + 4 > tab.length, "ERROR !");  //TODO: remove or correct this
        
        // An out-of-range write is logged and silently dropped, leaving tab unchanged.
        if ((idx + 4) > tab.length)
        {
            return;
        }
      
        if (bigEndian)
        {
            tab[idx++] = (byte) (val >>> 24);
            tab[idx++] = (byte) ((val >>> 16) & 0xFF);
            tab[idx++] = (byte) ((val >>> 8) & 0xFF);
            tab[idx++] = (byte) (val & 0xFF);
        }
        else
        {
            tab[idx++] = (byte) (val & 0xFF);
            tab[idx++] = (byte) ((val >>> 8) & 0xFF);
            tab[idx++] = (byte) ((val >>> 16) & 0xFF);
            tab[idx++] = (byte) (val >>> 24);
        }
    }

    /**
     * Read two bytes at index as a little endian value.
     */
    public static int readShortAt (byte[] tab, int idx)
    {
        // Always little-endian, with no bounds check. The high byte is sign-extended, so 0x00 0xFF
        // gives -256.
        return (tab[idx] & 0xFF) + (tab[idx + 1] << 8);
    }

    /**
     * read String until the '\0' character is reached.
     */
    public static String readCString (byte[] data, int offset, int nbch)
    {
        if (nbch < 0) // read all remaining data.
        {
            // With offset > 0 this overruns, and the clamp below pulls the end back to
            // data.length.
            nbch = data.length;
        }

        byte[] copy;
        int start = offset;
        int off;

        // scan the string until 0 is reached
        off = offset + nbch;

        // The second test catches int overflow of offset + nbch.
        if (off > data.length || off < offset)
        {
            off = data.length;
        }

        while (offset < off && data[offset] != 0)
        {
            offset++;
        }

        //create internal well-formed byte array 
        copy = new byte[offset - start];
        System.arraycopy (data, start, copy, 0, offset - start);

        // convert to String
        String str = new String (copy);

        return str;
    }

    /**
     * read String with nbch chars.
     */
    public String readString (final int nbch) throws EOFException
    {
        if (this.position < 0 || nbch < 0 || nbch > data.length - this.position)
        {
            throw new EOFException ("this input stream reaches the end before reading " + nbch + " bytes");
        }

        // The position advances by the full nbch even if a zero byte ends the string early.
        this.position += nbch;
        return readCString (this.data, this.position - nbch, nbch);
    }

    /**
     * read utf-16 string with nbch chars and advance current position by nbch.
     */
    public String readUtf16Advance (int nbch)
    {
        String str = readUtf16 (this.position, nbch);
        this.position += nbch;
        return str;
    }

    /**
     * Read utf-16 string with nbch chars and current position remain unchanged.
     */
    public String readUtf16 (int offset, int nbch)
    {
        Log2.logIf (Log2.ERROR, offset + nbch > data.length, "this input stream reaches the end before reading UTF16 string");

        // 65002 is the code page number passed for UTF-16, next to 65001 for UTF-8 and 1252 for
        // Windows-1252.
        return CharsetCodec.decode (data, offset, nbch, 65002);
    }

    /**
     * read utf-8 string with nbch chars.
     */
    public String readUtf8 (int offset, int nbch)
    {
        return CharsetCodec.decode (data, offset, nbch, 65001);
    }
    
    /**
     * read windows-1252 string with nbch chars.
     */
    public String readCp1252 (int offset, int nbch)
    {
        return CharsetCodec.decode (data, offset, nbch, 1252);
    }

    public String readWithCodePage (int offset, int nbch, int codepage)
    {
        return CharsetCodec.decode (data, offset, nbch, codepage);
    }

    public void skip (int idx)
    {
        // No bounds check. A later read reports EOF, or remaining() goes negative.
        this.position = this.position + idx;
    }
}
