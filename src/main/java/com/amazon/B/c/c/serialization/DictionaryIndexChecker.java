/*
 * Checks whether a dictionary index holds an entry that pairs two values under a given style
 * property. The check goes through the native library on every call: it opens the SQLite-backed
 * data block named by the two stored strings, resolves the property node, opens a document on that
 * block and returns what its history's createIndex reports. The name and id are the only state
 * kept between calls, and native failures come back as a CheckedLoggingException.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.jni.adapters.NativeLibrary;
import com.amazon.kaf.kfx.DataBlock;
import com.amazon.kaf.kfx.DocumentSession;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.conversion.errors.MessageCode;

public class DictionaryIndexChecker
{
    private String dictionaryName;
    private String dictionaryId;

    public DictionaryIndexChecker(String dictionaryName, String dictionaryId)
    {
        this.dictionaryName = dictionaryName;
        this.dictionaryId = dictionaryId;
    }

    /**
     * checks if given leftValue and rightValue with propertyKey exist in dictionary index
     * @param leftValue
     * @param rightValue
     * @param propertyKey
     * @return true if exists, false otherwise
     * @throws CheckedLoggingException
     */
    public boolean containsEntry(String leftValue, String rightValue, PropertyKey propertyKey) throws CheckedLoggingException
    {
        try
        {
            NativeLibrary nativeLibrary = NativeLibrary.getInstance();
            // The data block is opened anew on each call with the SQLite backend, keyed by the
            // name and id given to the constructor.
            DataBlock dDatablock = nativeLibrary.getStorageFactory().openDataBlock(dictionaryName, dictionaryId,
                    StyleEnums.StorageBackend.SQLITE);
            DocumentSession session = nativeLibrary.getBookFactory();
            // The property node is looked up by the key's namespace and property name; the same
            // session then opens the document.
            KafRegistry styleProperty = session.findNode(propertyKey.getNamespace(), propertyKey.getPropertyName());
            return session.openDocument(dDatablock).getHistory().createIndex(leftValue, rightValue, styleProperty);
        }
        catch (KafException e)
        {
            // Any KafException from opening, lookup or indexing is wrapped with the dictionary
            // index failure code and kept as the cause.
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_DICTIONARY_INDEX_FAILURE, e);
        }
    }
}
