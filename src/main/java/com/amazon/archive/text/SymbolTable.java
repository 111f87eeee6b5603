package com.amazon.archive.text;

import com.norronex.parser.SerializerContext;

/**
 * The entity tables of EntityDecoder, which SerializerContext holds: ENTRIES_A is the trie of the
 * upper-case names (root at row 105), ENTRIES_B the char of each entity code.
 */
class SymbolTable {
    /**
     * Same array as in SerializerContext, not a copy: a row changed here changes there too.
     */
    static final short[][] ENTRIES_A = SerializerContext.FOLDED_NAME_TRIE;
    static final short[][] ENTRIES_B = SerializerContext.ENTITY_CHAR_TABLE;
}
