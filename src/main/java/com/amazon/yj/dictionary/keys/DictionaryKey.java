/*
 * Enumerates dictionary property keys, each pairing a namespace with a property name, and resolves
 * them from their full dotted name. getName joins the two with a dot, so TERM gives
 * yj.dictionary.term, and a static map built from those names lets getPropertyKey turn such a
 * string back into its constant.
 */
package com.amazon.yj.dictionary.keys;

import com.amazon.yj.enumgen.EnumDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum DictionaryKey implements EnumDescriptor
{
    // Generic dictionary properties
    TEXT( "yj.dictionary",                   "text"                 ),
    TYPE( "yj.dictionary",                   "type"                 ),

    // Entry properties
    TERM( "yj.dictionary",                   "term"                 ),

    // Term properties
    WORD( "yj.dictionary",                   "word"                 ),
    SHORT( "yj.dictionary",                  "short"                ),
    RULES( "yj.dictionary",                  "rules"                ),

    // Properties for rules normalization
    INFLECTED_WORDS( "yj.dictionary",        "inflected_words"      ),
    INFLECTION_RULES( "yj.dictionary",       "inflection_rules"     ),
    FIRST_HEAD_WORD( "yj.dictionary",        "first_head_word"      ),
    UNNORMALIZED_TERM( "yj.dictionary",      "unnormalized_term"    ),
    IS_NORMALIZED( "yj.dictionary",          "is_normalized"        ),
    ;
    private final String m_namespace;
    private final String m_name;
    
    private DictionaryKey( String namespace, String property )
    {
        m_namespace = namespace;
        m_name = property;
    }
    
    private static final Map< String, DictionaryKey > STR_TO_PROP_KEY_MAP;
    
    static
    {
        Map< String, DictionaryKey > map = new HashMap<>(DictionaryKey.values().length);
        for ( DictionaryKey key : DictionaryKey.values() )
        {
            // Keys are full names, so a bare property name such as term makes getPropertyKey
            // return null.
            map.put( key.getName(), key );
        }
        // Built once during class initialization and wrapped read-only, so the lookup table cannot
        // change afterwards.
        STR_TO_PROP_KEY_MAP = Collections.unmodifiableMap( map );
    }
    
    public static DictionaryKey getPropertyKey( String str )
    {
        return STR_TO_PROP_KEY_MAP.get( str );
    }
    
    @Override
    public String getName()
    {
        return m_namespace + '.' + m_name;
    }
    
    @Override
    public String getPropertyName()
    {
        return m_name;
    }
    
    @Override
    public String getNamespace()
    {
        return m_namespace;
    }
}
