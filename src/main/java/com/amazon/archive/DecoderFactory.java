/*
 * Chooses a TextDecoder from the low byte of the header's wVersion: 1 gives BasicDecoder, 2 gives
 * SimpleTextDecoder, and 0x48 gives a HuffmanDecoder. The Huffman decoder is built from
 * consecutive records fetched through pdbReader. Any other version, or an IOException while
 * building the Huffman decoder, returns null, so callers must check the result.
 */
package com.amazon.archive;

import com.amazon.archive.meta.PdbReader;
import com.amazon.ebook.mobi.MobiHeader;
import com.amazon.kindlegen.decoder.BasicDecoder;
import com.amazon.kindlegen.decoder.TextDecoder;
import com.amazon.kindlegen.decoder.simple.SimpleTextDecoder;
import com.amazon.kindlegen.decoder.huffman.HuffmanDecoder;

import java.io.IOException;

public class DecoderFactory {

    /**
     * Create a TextDecoder based on mobi header version
     *
     * @param mobiVersionHeader current mobi header
     * @return text decoder of the corrent type
     */
    public static TextDecoder createDecoder(PdbReader pdbReader, MobiHeader mobiVersionHeader) {
        TextDecoder decoder = null;
        // Only the low 8 bits of wVersion select the decoder.
        switch (mobiVersionHeader.wVersion & 0xFF) {
            case 1:
                decoder = new BasicDecoder();
                break;
            case 0x48:
                try {
                    // Get Huffman dic
                    if (mobiVersionHeader.huffmanDicLen <= 1) {
                        throw new IOException("File corrupted. Invalid number of huffman dictionary records");
                    }
                    byte[] dic = pdbReader.getRecord(mobiVersionHeader.huffmanDic);
                    // Example: huffmanDic 10 with huffmanDicLen 3 reads record 10 as dic, and
                    // records 11 and 12 as cdic[0] and cdic[1].
                    byte[][] cdic = new byte[mobiVersionHeader.huffmanDicLen - 1][];
                    for (int i = 1; i < mobiVersionHeader.huffmanDicLen; i++) {
                        cdic[i - 1] = pdbReader.getRecord(mobiVersionHeader.huffmanDic + i);
                    }
                    decoder = new HuffmanDecoder(dic, cdic);
                } catch (IOException e) {
                    // The trace is printed and decoder stays null.
                    e.printStackTrace();
                }
                break;
            case 2:
                decoder = new SimpleTextDecoder();
                break;
        }
        return decoder;
    }
}
