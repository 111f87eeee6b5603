package com.norronex.parser;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The lexer tables. A table set holds one transition table a lexer state (DfaLexer.select picks
 * it), and an entry a token that gives its kind and the state the lexer goes on in (-1 to stay).
 * Chars below 128 have their own class column; 128 stands for the other chars and 129 for spaces.
 *
 * Token kinds in HTML: 1 end of tag, 2 and 3 a declaration or processing instruction (skipped),
 * 4 closing tag start, 5 tag start, 7 and 10 unquoted and quoted values, 8 '=', 9 end of an empty
 * tag, 11 a name, 12 script text up to its end tag, 13 spaces in a tag, 16 a word or an entity,
 * 17 a word without entities, 18 spaces or other separators, 19 a comment, 83 and 84 CDATA start
 * and text. In plain text: 13 and 14 a word ending in a space or a tab, 15 a line end, 17 a word
 * without its end, 14 also a line in the searches.
 */
public class ParserConstants
{
	public static final int START_POSITION = 0;

	public static class StateEntry
	{
		public final byte kind;
		/**
		 * Stored as a byte, so a table index above 127 would wrap.
		 */
		public final byte next;

		StateEntry(int kind, int next)
		{
			this.kind = (byte) kind;
			this.next = (byte) next;
		}
	}

	public static class TableSet
	{
		public byte[][] tables;
		public int[] strides;
		public byte[][] classTables;
		public int start;
		public StateEntry[] entries;
	}

	/** The codes of the tag and attribute names, as CharTable describes them. */
	static final Hashtable NAME_CODES = new Hashtable();

	/**
	 * Name and code pairs; a name listed twice would keep its later code, since Hashtable.put
	 * replaces the earlier one.
	 */
	private static final String[] NAMES = {
		"html", "1", "body", "2", "br", "3", "mbp:pagebreak", "4", "div", "6",
		"h1", "7", "h2", "8", "h3", "9", "h4", "10", "h5", "11", "h6", "12",
		"b", "13", "big", "14", "cite", "15", "code", "16", "del", "17", "dfn", "18", "em", "19",
		"font", "20", "i", "21", "ins", "22", "kbd", "23", "q", "24", "s", "25", "small", "26",
		"sup", "27", "strike", "28", "strong", "29", "sub", "30", "p", "31", "hr", "33",
		"blockquote", "34", "center", "35", "span", "37", "ul", "38", "ol", "39", "li", "40", "dl", "41",
		"dt", "42", "dd", "43", "table", "44", "tr", "45", "td", "46", "th", "47", "a", "48",
		"script", "49", "img", "50", "thead", "73", "tbody", "74", "tfoot", "75", "tt", "78", "u", "79",
		"title", "115", "style", "118", "meta", "119", "head", "152", "link", "153", "pre", "150",
		"address", "151", "var", "133", "samp", "135", "abbr", "154", "acronym", "155", "nobr", "156",
		"color", "52", "bgcolor", "53", "width", "54", "height", "55", "id", "56",
		"lorecindex", "58", "filepos", "59", "border", "61", "cellspacing", "62", "cellpadding", "63",
		"type", "66", "start", "89", "value", "90", "align", "91", "href", "97",
		"colspan", "105", "size", "109", "class", "111", "onclick", "117", "valign", "123",
		"rowspan", "110", "recindex", "130", "hirecindex", "131"
	};

	static
	{
		for ( int i = 0; i < NAMES.length; i += 2 )
			NAME_CODES.put( NAMES[i], new Short( Short.parseShort( NAMES[i + 1] ) ) );
	}

	private static final String SPACE = "\u0081\t\r\n\f";
	private static final String NAME_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_:.";

	/** HTML as the page parser reads it. */
	public static final TableSet PARSER_TABLE = buildHtml();
	/** HTML as the searches read it. */
	public static final TableSet HTML_TABLES = buildHtmlSearch();
	/** Plain text as the searches read it. */
	public static final TableSet TEXT_TABLES = buildTextSearch();
	/** Plain text as the text parser reads it, word by word. */
	public static final TableSet TEXT_PARSER_TABLE = buildText();

	private static TableSet buildHtml()
	{
		Builder b = new Builder();
		// Entries are numbered in the order they are made; each next value is a table index of
		// this set: 0 text, 2 inside a tag, 4 skip to '>', 5 attribute value, 6 CDATA.
		int text = b.entry( 16, -1 ), blank = b.entry( 18, -1 ), open = b.entry( 5, 2 ), close = b.entry( 4, 2 ), decl = b.entry( 2, 4 );
		int pi = b.entry( 3, 4 ), comment = b.entry( 19, -1 ), cdata = b.entry( 83, 6 ), name = b.entry( 11, -1 );
		int space = b.entry( 13, -1 ), eq = b.entry( 8, 5 ), gt = b.entry( 1, 0 ), empty = b.entry( 9, 0 );
		int quoted = b.entry( 10, 2 ), unquoted = b.entry( 7, 2 ), script = b.entry( 12, 2 ), skip = b.entry( 1, 0 );
		int cdataText = b.entry( 84, 0 ), nameBack = b.entry( 11, 2 ), skipValue = b.entry( 13, 2 ), junk = b.entry( 7, -1 );

		// 0: words, spaces, tags, comments
		Table t = b.table();
		// s is made first, so it is state 0, where each token starts.
		int s = t.state( -1 ), txt = t.state( text ), lt = t.state( open ), bang = t.state( decl ), sp0 = t.state( blank );
		// rest only fills symbols that are still unset, while on overwrites, so a rest followed by
		// on lets the later on calls win for their chars.
		t.rest( s, txt );
		t.rest( txt, txt );
		// A target of -1 ends the token before the char without taking it in.
		t.on( txt, SPACE + "<", -1 );
		t.on( s, SPACE, sp0 );
		t.on( sp0, SPACE, sp0 );
		t.on( s, "<", lt );
		t.accept( lt, "/", close );
		t.accept( lt, "?", pi );
		t.on( lt, "!", bang );
		// dash carries the decl entry like bang, so a "<!" or "<!-" that does not go on into a
		// comment ends as a declaration.
		int dash = t.state( decl ), com = t.state( -1 ), com1 = t.state( -1 ), com2 = t.state( -1 );
		t.on( bang, "-", dash );
		t.on( dash, "-", com );
		t.rest( com, com );
		t.on( com, "-", com1 );
		// A single '-' inside a comment returns to the body; com2 stays on further dashes so
		// "--->" still closes.
		t.rest( com1, com );
		t.on( com1, "-", com2 );
		t.rest( com2, com );
		t.on( com2, "-", com2 );
		t.accept( com2, ">", comment );
		int c = t.state( decl );
		t.on( bang, "[", c );
		String word = "CDATA[";
		// Each state of the "CDATA[" chain carries decl, so a broken match ends as a declaration;
		// the last char is accepted as cdata, which switches to table 6.
		for ( int i = 0; i < word.length(); i++ )
		{
			if ( i == word.length() - 1 )
				t.accept( c, word.substring( i, i + 1 ), cdata );
			else
			{
				int n = t.state( decl );
				t.on( c, word.substring( i, i + 1 ), n );
				c = n;
			}
		}

		// 1: script text up to "</"
		t = b.table();
		s = t.state( -1 );
		int sl = t.state( -1 );
		t.rest( s, s );
		t.on( s, "<", sl );
		t.rest( sl, s );
		// "<<" stays in sl, so "<</" still ends the script text.
		t.on( sl, "<", sl );
		t.accept( sl, "/", script );

		// 2: inside a tag; 3: the same after a name to leave out, whose value is skipped too
		for ( int k = 2; k <= 3; k++ )
		{
			t = b.table();
			s = t.state( -1 );
			// sla carries the space entry, so a '/' that is not followed by '>' ends as spaces.
			int nm = t.state( k == 2 ? name : nameBack ), sp = t.state( space ), sla = t.state( space );
			int dq = t.state( -1 ), sq = t.state( -1 ), other = t.state( junk );
			t.rest( s, other );
			t.on( s, NAME_CHARS, nm );
			t.on( nm, NAME_CHARS, nm );
			t.on( s, SPACE, sp );
			t.on( sp, SPACE, sp );
			t.accept( s, ">", gt );
			t.on( s, "/", sla );
			t.accept( sla, ">", empty );
			t.on( s, "\"", dq );
			t.rest( dq, dq );
			t.accept( dq, "\"", quoted );
			t.on( s, "'", sq );
			t.rest( sq, sq );
			t.accept( sq, "'", quoted );
			// Table 2 switches to table 5 for the value, while table 3 reads '=' and its value
			// itself and returns skipValue tokens.
			if ( k == 2 )
				t.accept( s, "=", eq );
			else
			{
				int e = t.state( skipValue ), edq = t.state( -1 ), esq = t.state( -1 ), euq = t.state( skipValue );
				t.on( s, "=", e );
				t.on( e, SPACE, e );
				t.on( e, "\"", edq );
				t.rest( edq, edq );
				t.accept( edq, "\"", skipValue );
				t.on( e, "'", esq );
				t.rest( esq, esq );
				t.accept( esq, "'", skipValue );
				t.rest( e, euq );
				// rest has already sent '>' to euq, and this on overrides it, so "=" directly
				// before ">" ends without taking the '>'.
				t.on( e, ">", -1 );
				t.rest( euq, euq );
				t.on( euq, SPACE + ">", -1 );
			}
		}

		// 4: anything up to the end of the tag
		t = b.table();
		s = t.state( -1 );
		t.rest( s, s );
		t.accept( s, ">", skip );

		// 5: an attribute value
		t = b.table();
		s = t.state( -1 );
		int sp = t.state( space ), dq = t.state( -1 ), sq = t.state( -1 ), uq = t.state( unquoted );
		t.rest( s, uq );
		t.on( s, SPACE, sp );
		t.on( sp, SPACE, sp );
		t.accept( s, ">", gt );
		t.on( s, "\"", dq );
		t.rest( dq, dq );
		t.accept( dq, "\"", quoted );
		t.on( s, "'", sq );
		t.rest( sq, sq );
		t.accept( sq, "'", quoted );
		t.rest( uq, uq );
		// An unquoted value ends before a space or '>' and leaves that char for the next token.
		t.on( uq, SPACE + ">", -1 );

		// 6: CDATA text up to "]]>"
		t = b.table();
		s = t.state( -1 );
		int b1 = t.state( -1 ), b2 = t.state( -1 );
		t.rest( s, s );
		t.on( s, "]", b1 );
		t.rest( b1, s );
		t.on( b1, "]", b2 );
		t.rest( b2, s );
		// Extra ']' chars keep b2, so "]]]>" still closes.
		t.on( b2, "]", b2 );
		t.accept( b2, ">", cdataText );
		return b.build( 0 );
	}

	private static TableSet buildHtmlSearch()
	{
		Builder b = new Builder();
		int word = b.entry( 17, -1 ), entity = b.entry( 16, -1 ), space = b.entry( 13, -1 ), open = b.entry( 5, 1 );
		int close = b.entry( 4, 1 ), other = b.entry( 18, -1 ), name = b.entry( 11, 2 ), end = b.entry( 1, 0 );

		// 0: words, entities, spaces and tag starts
		Table t = b.table();
		// amp and ent carry the word entry, so "&" or "&amp" without ';' ends as a plain word.
		int s = t.state( -1 ), w = t.state( word ), amp = t.state( word ), ent = t.state( word ), sp = t.state( space );
		int lt = t.state( open ), bang = t.state( -1 );
		t.rest( s, w );
		t.rest( w, w );
		// A word also stops before '&' so that an entity starts its own token.
		t.on( w, SPACE + "<&", -1 );
		t.on( s, SPACE, sp );
		t.on( sp, SPACE, sp );
		t.on( s, "&", amp );
		t.on( amp, NAME_CHARS + "#", ent );
		t.on( ent, NAME_CHARS + "#", ent );
		t.accept( ent, ";", entity );
		t.on( s, "<", lt );
		t.accept( lt, "/", close );
		t.on( lt, "!?", bang );
		t.rest( bang, bang );
		t.accept( bang, ">", other );

		// 1: the tag name
		t = b.table();
		s = t.state( -1 );
		int nm = t.state( name );
		t.on( s, NAME_CHARS, nm );
		t.on( nm, NAME_CHARS, nm );
		int rest = t.state( -1 );
		// Set after the name chars, so any other char after "<" or "</" reads on to '>' as one end
		// token.
		t.rest( s, rest );
		t.on( s, NAME_CHARS, nm );
		t.rest( rest, rest );
		t.accept( rest, ">", end );
		t.accept( s, ">", end );

		// 2: the rest of the tag
		t = b.table();
		s = t.state( -1 );
		t.rest( s, s );
		t.accept( s, ">", end );
		return b.build( 0 );
	}

	private static TableSet buildTextSearch()
	{
		Builder b = new Builder();
		int word = b.entry( 17, -1 ), space = b.entry( 13, -1 ), line = b.entry( 14, -1 );
		Table t = b.table();
		int s = t.state( -1 ), w = t.state( word ), sp = t.state( space );
		t.rest( s, w );
		t.rest( w, w );
		t.on( w, SPACE, -1 );
		// '\n' is left out of the spaces, so it ends alone as a line token.
		t.on( s, "\u0081\t\r\f", sp );
		t.on( sp, "\u0081\t\r\f", sp );
		t.accept( s, "\n", line );
		return b.build( 0 );
	}

	private static TableSet buildText()
	{
		Builder b = new Builder();
		int part = b.entry( 17, -1 ), space = b.entry( 13, -1 ), tab = b.entry( 14, -1 ), line = b.entry( 15, -1 );
		Table t = b.table();
		int s = t.state( -1 ), word = t.state( part ), cr = t.state( line );
		t.rest( s, word );
		t.rest( word, word );
		// A word stops before a line end but takes a following space or tab into the token, giving
		// kinds 13 and 14; "\r\n" forms one line token, and a lone "\r" ends as one too.
		t.on( word, "\n\r", -1 );
		t.accept( s, "\u0081", space );
		t.accept( word, "\u0081", space );
		t.accept( s, "\t", tab );
		t.accept( word, "\t", tab );
		t.accept( s, "\n", line );
		t.on( s, "\r", cr );
		t.accept( cr, "\n", line );
		return b.build( 0 );
	}

	/** Builds the tables of one set; each state's row says where each of the 130 symbols leads. */
	private static class Builder
	{
		private final Vector entries = new Vector();
		private final Vector tables = new Vector();

		int entry( int kind, int next )
		{
			entries.addElement( new StateEntry( kind, next ) );
			return entries.size() - 1;
		}

		Table table()
		{
			Table t = new Table();
			tables.addElement( t );
			return t;
		}

		TableSet build( int start )
		{
			TableSet set = new TableSet();
			int n = tables.size();
			set.tables = new byte[n][];
			set.strides = new int[n];
			set.classTables = new byte[n][];
			for ( int i = 0; i < n; i++ )
				( ( Table ) tables.elementAt( i ) ).compile( set, i );
			set.entries = new StateEntry[entries.size()];
			entries.copyInto( set.entries );
			set.start = start;
			return set;
		}
	}

	private static class Table
	{
		/** Per state: the target of each symbol, UNSET where nothing was said (a dead end). */
		private final Vector rows = new Vector();
		private final Vector accepts = new Vector();
		private static final int UNSET = Integer.MIN_VALUE;

		int state( int accept )
		{
			// Columns 0 to 127 are the ASCII chars, 128 all other chars and 129 the pooled spaces.
			int[] row = new int[130];
			java.util.Arrays.fill( row, UNSET );
			rows.addElement( row );
			accepts.addElement( new Integer( accept ) );
			return rows.size() - 1;
		}

		/** Chars of the string lead to the target; "\u0080" and "\u0081" stand for the two pooled classes. */
		void on( int state, String chars, int target )
		{
			int[] row = ( int[] ) rows.elementAt( state );
			for ( int i = 0; i < chars.length(); i++ )
			{
				char c = chars.charAt( i );
				// Chars of a pattern must be below 130, or the row index is out of range.
				row[c == '\u0080' ? 128 : c == '\u0081' ? 129 : c] = target;
			}
		}

		/** The chars end the token here, taken into it, as the given entry. */
		void accept( int state, String chars, int entry )
		{
			// Entry k is stored as -2 - k (entry 0 as -2, entry 5 as -7), apart from -1 and from
			// state numbers; as a byte this allows entries up to 126.
			on( state, chars, -2 - entry );
		}

		/** Every symbol not yet given a target leads to the target. */
		void rest( int state, int target )
		{
			int[] row = ( int[] ) rows.elementAt( state );
			for ( int i = 0; i < row.length; i++ )
				if ( row[i] == UNSET )
					row[i] = target;
		}

		void compile( TableSet set, int index )
		{
			int n = rows.size();
			// symbols whose column is the same in every row share a class
			byte[] classes = new byte[130];
			Vector columns = new Vector();
			for ( int sym = 0; sym < 130; sym++ )
			{
				int[] col = new int[n];
				for ( int st = 0; st < n; st++ )
					col[st] = ( ( int[] ) rows.elementAt( st ) )[sym];
				int found = -1;
				for ( int k = 0; k < columns.size() && found < 0; k++ )
					if ( java.util.Arrays.equals( col, ( int[] ) columns.elementAt( k ) ) )
						found = k;
				if ( found < 0 )
				{
					columns.addElement( col );
					found = columns.size() - 1;
				}
				classes[sym] = ( byte ) found;
			}
			// The extra column holds each state's accept entry.
			int stride = columns.size() + 1;
			byte[] transitions = new byte[n * stride];
			for ( int st = 0; st < n; st++ )
			{
				for ( int k = 0; k < columns.size(); k++ )
				{
					int target = ( ( int[] ) columns.elementAt( k ) )[st];
					// Unset targets become -1, the same as an explicit stop.
					transitions[st * stride + k] = ( byte ) ( target == UNSET ? -1 : target );
				}
				// An accept of -1 marks a state that ends no token.
				transitions[st * stride + stride - 1] = ( byte ) ( ( Integer ) accepts.elementAt( st ) ).intValue();
			}
			set.tables[index] = transitions;
			set.strides[index] = stride;
			set.classTables[index] = classes;
		}
	}
}
