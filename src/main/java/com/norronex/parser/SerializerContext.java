package com.norronex.parser;

/**
 * The name tables of HtmlEntities. ENTITY_CHAR_TABLE gives the char of each entity code of
 * ENTITY_TRIE_TABLE, the codes being numbered in the order of their chars. FOLDED_NAME_TRIE holds
 * the upper-case names of attribute values, in the same row layout as ENTITY_TRIE_TABLE, with its
 * root at row 105: the colours 1 to 16 in the order of StyleStack's palette, 23 to 26 for the
 * alignments, and 46 for the decimal list type.
 */
public class SerializerContext
{
	/**
	 * The row index is the entity code; the chars rise with the index, and row 0 holds 0.
	 */
	public static final short[][] ENTITY_CHAR_TABLE = {
		{ 0 }, { 34 }, { 38 }, { 39 }, { 60 }, { 62 }, { 160 }, { 161 },
		{ 162 }, { 163 }, { 164 }, { 165 }, { 166 }, { 167 }, { 168 }, { 169 },
		{ 170 }, { 171 }, { 172 }, { 173 }, { 174 }, { 175 }, { 176 }, { 177 },
		{ 178 }, { 179 }, { 180 }, { 181 }, { 182 }, { 183 }, { 184 }, { 185 },
		{ 186 }, { 187 }, { 188 }, { 189 }, { 190 }, { 191 }, { 192 }, { 193 },
		{ 194 }, { 195 }, { 196 }, { 197 }, { 198 }, { 199 }, { 200 }, { 201 },
		{ 202 }, { 203 }, { 204 }, { 205 }, { 206 }, { 207 }, { 208 }, { 209 },
		{ 210 }, { 211 }, { 212 }, { 213 }, { 214 }, { 215 }, { 216 }, { 217 },
		{ 218 }, { 219 }, { 220 }, { 221 }, { 222 }, { 223 }, { 224 }, { 225 },
		{ 226 }, { 227 }, { 228 }, { 229 }, { 230 }, { 231 }, { 232 }, { 233 },
		{ 234 }, { 235 }, { 236 }, { 237 }, { 238 }, { 239 }, { 240 }, { 241 },
		{ 242 }, { 243 }, { 244 }, { 245 }, { 246 }, { 247 }, { 248 }, { 249 },
		{ 250 }, { 251 }, { 252 }, { 253 }, { 254 }, { 255 }, { 338 }, { 339 },
		{ 352 }, { 353 }, { 376 }, { 402 }, { 710 }, { 732 }, { 913 }, { 914 },
		{ 915 }, { 916 }, { 917 }, { 918 }, { 919 }, { 920 }, { 921 }, { 922 },
		{ 923 }, { 924 }, { 925 }, { 926 }, { 927 }, { 928 }, { 929 }, { 931 },
		{ 932 }, { 933 }, { 934 }, { 935 }, { 936 }, { 937 }, { 945 }, { 946 },
		{ 947 }, { 948 }, { 949 }, { 950 }, { 951 }, { 952 }, { 953 }, { 954 },
		{ 955 }, { 956 }, { 957 }, { 958 }, { 959 }, { 960 }, { 961 }, { 962 },
		{ 963 }, { 964 }, { 965 }, { 966 }, { 967 }, { 968 }, { 969 }, { 977 },
		{ 978 }, { 982 }, { 8194 }, { 8195 }, { 8201 }, { 8204 }, { 8205 }, { 8206 },
		{ 8207 }, { 8211 }, { 8212 }, { 8216 }, { 8217 }, { 8218 }, { 8220 }, { 8221 },
		{ 8222 }, { 8224 }, { 8225 }, { 8226 }, { 8230 }, { 8240 }, { 8242 }, { 8243 },
		{ 8249 }, { 8250 }, { 8254 }, { 8260 }, { 8364 }, { 8465 }, { 8472 }, { 8476 },
		{ 8482 }, { 8501 }, { 8592 }, { 8593 }, { 8594 }, { 8595 }, { 8596 }, { 8629 },
		{ 8656 }, { 8657 }, { 8658 }, { 8659 }, { 8660 }, { 8704 }, { 8706 }, { 8707 },
		{ 8709 }, { 8711 }, { 8712 }, { 8713 }, { 8715 }, { 8719 }, { 8721 }, { 8722 },
		{ 8727 }, { 8730 }, { 8733 }, { 8734 }, { 8736 }, { 8743 }, { 8744 }, { 8745 },
		{ 8746 }, { 8747 }, { 8756 }, { 8764 }, { 8773 }, { 8776 }, { 8800 }, { 8801 },
		{ 8804 }, { 8805 }, { 8834 }, { 8835 }, { 8836 }, { 8838 }, { 8839 }, { 8853 },
		{ 8855 }, { 8869 }, { 8901 }, { 8968 }, { 8969 }, { 8970 }, { 8971 }, { 9001 },
		{ 9002 }, { 9674 }, { 9824 }, { 9827 }, { 9829 }, { 9830 }
	};

	/**
	 * Parallel to VALUE_CODES, so both arrays must keep the same order and length.
	 */
	private static final String[] VALUE_NAMES = {
		"BLACK", "SILVER", "GRAY", "WHITE", "MAROON", "RED", "PURPLE", "FUCHSIA",
		"GREEN", "LIME", "OLIVE", "YELLOW", "NAVY", "BLUE", "TEAL", "AQUA",
		"LEFT", "TOP", "CENTER", "MIDDLE", "RIGHT", "BOTTOM", "JUSTIFY", "1"
	};

	/**
	 * Synonyms share codes: LEFT and TOP are 23, CENTER and MIDDLE 24, RIGHT and BOTTOM 25.
	 */
	private static final short[] VALUE_CODES = {
		1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
		23, 23, 24, 24, 25, 25, 26, 46
	};

	public static final short[][] FOLDED_NAME_TRIE = buildTrie( VALUE_NAMES, VALUE_CODES, 105 );

	/** One node a char; smaller chars are reached forward, greater ones backward. */
	private static class Node
	{
		char c;
		/**
		 * Stays 0 where no name ends at this node.
		 */
		short code;
		Node smaller, match, greater;
	}

	private static Node insert( Node node, String name, int i, short code )
	{
		char c = name.charAt( i );
		if ( node == null )
		{
			node = new Node();
			node.c = c;
		}
		// Only the match link moves on to the next char; the smaller and greater links compare the
		// same char again.
		if ( c < node.c )
			node.smaller = insert( node.smaller, name, i, code );
		else if ( c > node.c )
			node.greater = insert( node.greater, name, i, code );
		else if ( i + 1 < name.length() )
			node.match = insert( node.match, name, i + 1, code );
		else
			node.code = code;
		return node;
	}

	/** Lays the subtree out as greater nodes, the node, match nodes, smaller nodes; returns the node's row. */
	private static int layout( Node node, java.util.Vector rows )
	{
		// The greater subtree is laid out before the node, so its row offset is stored as a
		// positive step backward; the match and smaller rows come after, as forward steps.
		int greater = node.greater == null ? -1 : layout( node.greater, rows );
		int self = rows.size();
		short[] row = new short[5];
		rows.addElement( row );
		int match = node.match == null ? -1 : layout( node.match, rows );
		int smaller = node.smaller == null ? -1 : layout( node.smaller, rows );
		row[0] = ( short ) node.c;
		// Offset 0 means no link, since a real link never points to its own row.
		row[1] = ( short ) ( smaller < 0 ? 0 : smaller - self );
		row[2] = ( short ) ( match < 0 ? 0 : match - self );
		row[3] = ( short ) ( greater < 0 ? 0 : self - greater );
		row[4] = node.code;
		return self;
	}

	static short[][] buildTrie( String[] names, short[] codes, int root )
	{
		Node top = null;
		for ( int i = 0; i < names.length; i++ )
			top = insert( top, names[i], 0, codes[i] );
		java.util.Vector rows = new java.util.Vector();
		int at = layout( top, rows );
		// unreachable rows in front put the root where the walk starts
		for ( int i = at; i < root; i++ )
			rows.insertElementAt( new short[5], 0 );
		short[][] table = new short[rows.size()][];
		rows.copyInto( table );
		return table;
	}
}
