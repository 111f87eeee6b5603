package com.amazon.codec;

import com.app.core.log.Logger2;

/**
 * Checksum and signature helpers based on a 32-bit CRC.
 */
public abstract class ChecksumCodec
{
    public static int ZERO = 0;
    public static int ONE = 1;
    public static int TWO = 2;
    public static int THREE = 3;
    public static int FOUR = 4;
    public static int FIVE = 5;
    
    /**
     * Alphabet used for the checksum characters.
     */
    private static final char[] ALPHABET = {};
    
    /**
     * CRC-32 lookup table.
     */
    private static final int[] crcTable = new int[256];
    
    static {
        final int POLYNOMIAL = 0xEDB88320;
        for (int i = 0; i < crcTable.length; i++) {
            crcTable[i] = i;
            for (int j = 0; j < 8; j++) {
                if ((crcTable[i] & 1) == 0) {
                    crcTable[i] = crcTable[i] >>> 1;
                }
                else {
                    crcTable[i] = POLYNOMIAL ^ (crcTable[i] >>> 1);
                }
            }
        }
    }
    
    /**
     * Generate 32-bit CRC for byte array.
     * 
     * @param b - bytes to generate CRC of
     * @return - CRC
     */
    protected static int crc32(byte[] b)
    {
        int crc = 0;
        for (int i = 0; i < b.length; i++)
        {
            crc = crcTable[(crc ^ b[i]) & 0xff] ^ (crc >>> 8);
        }
        return crc;
    }
    
    protected ChecksumCodec() {}
    
    /**
     * Gets request signature.
     * 
     * @return - request signature
     */
    public abstract String getSignature();
    
    /**
     * @param from - index to start from
     * @param to - index to end with
     * @return - updated string
     */
    public abstract String substring2(int from, int to);
    
    /**
     * @param toFind - item to find
     * @return - index of item
     */
    public abstract int indexOf(String toFind);
    
    /**
     * @param key - key used to find the value
     * @return - value associated with key
     */
    public abstract String lookup(String key);
    
    /**
     * Appends CRC to string.
     * 
     * @param toEncode - string to encode
     * @return - string with the CRC appended
     */
    public static String appendChecksum(String toEncode) {
        if (toEncode == null)
            return null;
        
        byte[] content = new byte[toEncode.length()];
        for (int i = 0; i < toEncode.length(); i++)
            content[i] = (byte) toEncode.charAt(i);
        
        int bit0_16 = 1;
        int bit17_31 = 1;
        
        int crc = crc32(content);
        
        int adj = (crc >> 16) ^ crc;
        char[] toAppend = new char[2];
        
        for (int i = 0; i < 2; i++) {
            int a = adj & 0xff;
            
            int b = (a / ALPHABET.length) ^ (a % ALPHABET.length);
            
            // Keep the index within the alphabet.
            if (b >= ALPHABET.length) {
                b -= ALPHABET.length;
            }
            
            toAppend[i] = ALPHABET[b];
            
            adj >>= 8;
        }
        return (new StringBuffer()).append(toEncode).append(toAppend[0]).append(toAppend[1]).toString();
    }
    
    /**
     * Encodes the given string with a 32-bit CRC.
     * 
     * @param toEncode - string to encode with CRC
     * @param checksumLen - length of the checksum
     * @return - encoded string
     */
    public static String foldEncode(String toEncode, int checksumLen) {
        // Convert string to byte array.
        byte[] content = new byte[toEncode.length()];
        for (int i = 0; i < toEncode.length(); i++)
            content[i] = (byte) toEncode.charAt(i);
        
        // Generate CRC and split into byte array.
        int crc = crc32(content);
        
        // Fold name down to checksum length.
        byte[] foldedContent = new byte[checksumLen];
        for (int i = 0; i < checksumLen; i++) {
            foldedContent[i] = 0;
        }
        int foldIndex = 0;
        for (int i = 0; i < toEncode.length(); i++) {
            foldedContent[foldIndex] ^= content[i];
            foldIndex++;
            if (foldIndex == checksumLen) {
                foldIndex = 0;
            }
        }
        
        // Mix in CRC.
        byte[] crcBytes = new byte[4];
        crcBytes[0] = (byte) ((crc >>> 24) & 0x00ff);
        crcBytes[1] = (byte) ((crc >>> 16) & 0x00ff);
        crcBytes[2] = (byte) ((crc >>> 8) & 0x00ff);
        crcBytes[3] = (byte) (crc & 0x00ff);
        for (int i = 0; i < checksumLen; i++) {
            foldedContent[i] ^= crcBytes[i & 3];
        }
        
        // Based checksum on foldedBytes.
        String checksum = new String();
        int nibbleMask = 0x1F;
        for (int i = 0; i < checksumLen; i++) {
            int val = foldedContent[i] & 0xff;
            int nibbleSum = (val & nibbleMask) ^ ((val >>> 5) & 3);
            checksum += ALPHABET[nibbleSum + (val >>> 7)];
        }
        
        return checksum;
    }
    
    public int getDefaultIndex()
    {
        return -1;
    }
    
    /**
     * @return the key
     */
    public abstract String getKey();
    
    /**
     * @return the params
     */
    public abstract String[] getParams();
    
    /**
     * @return the session
     */
    public abstract ByteBuffer2 getSession();
    
    
    /**
     * @return the connection
     */
    public abstract ByteEncoder getConnection();
    
    public static String[] collectSignatures(ByteBuffer2 session, ByteEncoder connection, String key, String selectedKey, String[] params, byte[] prefixBytes, byte[][] bytesChunks)
    {
        int numKeys;
        if (params != null) {
            numKeys = params.length;
        }
        else {
            numKeys = 0;
        }
        
        // The key, then one signature per parameter, one for the selected key alone,
        // and one per parameter alone.
        String[] sigList = new String[1 + numKeys + 1 + numKeys];
        
        // Signatures for the selected key with each parameter.
        int keyIndex = 0;
        sigList[keyIndex] = key;
        for (int param = 0; param < numKeys; param++) {
            sigList[++keyIndex] = computeSignature(session, connection, selectedKey, params[param], prefixBytes, bytesChunks);
        }
        
        // Signature for the selected key without a parameter.
        sigList[++keyIndex] = computeSignature(session, connection, selectedKey, null, prefixBytes, bytesChunks);
        // Signatures for each parameter without a key.
        for (int param = 0; param < numKeys; param++) {
            sigList[++keyIndex] = computeSignature(session, connection, null, params[param], prefixBytes, bytesChunks);
        }
        
        return sigList;
    }
    
    /**
     * Creates a signature for a given set of request data.
     * 
     * @param session - buffer the data is written to
     * @param connection - encoder for the buffered result
     * @param keyName - name of key
     * @param param - parameter associated with key
     * @param payloadBytes - payload to include in the signature
     * @param externalBytes - other data to include in the signature
     * @return - first 8 characters of the encoded signature, or null
     */
    private static String computeSignature(ByteBuffer2 session, ByteEncoder connection, String keyName, String param, byte[] payloadBytes, byte[][] externalBytes)
    {
        String signature = null;
        
        if (session != null) {
            try {
                if (keyName != null) {
                    byte[] keyBytes = keyName.getBytes("UTF-8");
                    session.write(keyBytes);
                }
                
                if (param != null) {
                    session.write(param.getBytes("UTF-8"));
                }
                
                if (payloadBytes != null) {
                    session.write(payloadBytes);
                }
                
                if (externalBytes != null) {
                    for (int i = 0; i < externalBytes.length; i++) {
                        session.write(externalBytes[i]);
                    }
                }
                
                byte[] secretBytes = session.read();
                signature = connection.encode(secretBytes);
                signature = signature.substring(0, 8);
            }
            catch (Exception exception) {
                
                Logger2.log(Logger2.LEVEL_ERROR, exception.getMessage());
            }
        }
        return signature;
    }
}
