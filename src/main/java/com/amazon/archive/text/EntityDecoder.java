/*
 * Decodes character entity references in strings and looks up entity names in ternary search tries
 * stored as short[][] tables whose rows link to one another by relative offsets. decodeEntities
 * finds each '&'…';' span, converts numeric forms itself and sends named forms to
 * findEntityInTable, which walks ENTITY_TRIE from row 368 and turns the resulting code into a char
 * through codeUnitOf. The four walk methods read rows the same way: compare the current character
 * with column 0, move by the step in column 1, 2 or 3, and read column 4 when the input runs out.
 * They report through one-element arrays, with pos carrying the current row in and out and res
 * receiving the code, and they move the TextBuffer's offset forward as characters match. A buffer
 * and pos array are therefore used up by a call, and no state is kept between calls except what
 * callers hold in those arrays.
 */
package com.amazon.archive.text;

import com.amazon.logging2.Log2;

/**
 * Only static members, so the class is used without instances and the shared tables are read-only
 * in the shown code.
 */
public class EntityDecoder
{

	/**
	 * Case-insensitive trie walk: returns true only when every character of input matches a chain
	 * of rows and the last matched row has a non-zero code, which is then in res[0]; on a dead end
	 * res is left untouched and false is returned.
	 */
	private static boolean walkTrieIgnoreCase(TextBuffer input, short[][] trie, int[] pos, short[] res)
	{
		// len counts the characters still to match; it drops only on an equal match, and reaching
		// zero ends the walk on the current row.
		int len = input.getLength();
		if (len != 0)
		{
			char c;
			// charAt(0) is re-read on every pass, including after a less or greater step that
			// leaves offset unchanged, so it returns the same character until offset is advanced.
			for (c = input.charAt(0); true; c = input.charAt(0))
			{
				// Lower-case ASCII letters are folded to upper case by subtracting 32 (97 'a'
				// becomes 65 'A'), so only the upper-case letters in the table can match them, and
				// rows holding lower-case letters are never equal to a letter.
				if (c >= 'a' && c <= 'z')
					c = (char)(c - 32);
				int lo;
				// A smaller character follows column 1 forward; when that step is 0 no branch
				// exists, and the check below ends the walk.
				if (c < trie[pos[0]][0])
				{
					lo = pos[0] + trie[pos[0]][1];
				} else
				{
					if (c == trie[pos[0]][0])
					{
						// The matched character is the last one, so the code is read from this row
						// and offset is not advanced past it; it is left on the final character.
						len--;
						if (len == 0)
						{
							res[0] = trie[pos[0]][4];
							// A row whose code is 0 only lies on the path to longer names, so
							// input that is exactly such a prefix fails even though every
							// character matched.
							return res[0] != 0;
						}
						// Column 2 is the step to the subtree for the next character, and offset
						// moves forward so the next charAt(0) reads it.
						lo = pos[0] + trie[pos[0]][2];
						input.offset++;
					} else
					{
						// A larger character steps backwards by column 3, so rows for greater
						// characters sit at lower indexes than their parent.
						lo = pos[0] - trie[pos[0]][3];
					}
				}
				// A zero step leaves lo equal to pos[0], which means no branch exists for the
				// character and the walk stops.
				if (lo != pos[0])
				{
					pos[0] = lo;
					continue;
				}
				break;
			}

		}
		// Reached on empty input or on a dead end; pos[0] and input.offset keep the position where
		// the walk stopped.
		return false;
	}

	/**
	 * Same walk as walkTrieIgnoreCase but case-sensitive: true only if the whole input matches and
	 * the final row's code is non-zero, which goes into res[0].
	 */
	private static boolean walkTrie(TextBuffer input, short[][] trie, int[] pos, short[] res)
	{
		int len = input.getLength();
		if (len != 0)
		{
			// The character is read once here and again only after an equal match moves offset,
			// since less and greater steps compare the same character against another row.
			char c = input.charAt(0);
			while (true)
			{
				int lo;
				if (c < trie[pos[0]][0])
				{
					lo = pos[0] + trie[pos[0]][1];
				} else
				{
					if (c == trie[pos[0]][0])
					{
						// On the last character the walk returns before offset++, so offset stays
						// on the final matched character.
						len--;
						if (len == 0)
						{
							res[0] = trie[pos[0]][4];
							// A code of 0 returns false, so a name that is only a prefix of table
							// entries counts as not found.
							return res[0] != 0;
						}
						lo = pos[0] + trie[pos[0]][2];
						input.offset++;
						c = input.charAt(0);
					} else
					{
						lo = pos[0] - trie[pos[0]][3];
					}
				}
				// A step of 0 on the chosen branch leaves the row unchanged, which is the dead-end
				// signal.
				if (lo == pos[0])
					break;
				pos[0] = lo;
			}
		}
		// Empty input returns false at once without touching pos or res.
		return false;
	}

	/**
	 * Case-insensitive lookup of the whole input in SymbolTable.ENTRIES_A; on success the code
	 * goes to code[0], and on failure code is left unchanged while input.offset may already have
	 * moved.
	 */
	public static boolean findNamedEntity(TextBuffer input, short[] code)
	{
		// The -1 is never seen by callers, because res[0] is copied out only after a successful
		// walk, which has written a non-zero code.
		short[] res = { -1 };
		// The walk starts at row 105 of SymbolTable.ENTRIES_A; pos is a fresh array, so this
		// call's position never reaches the caller.
		int[] pos = { 105 };
		if (!walkTrieIgnoreCase(input, SymbolTable.ENTRIES_A, pos, res))
			return false;
		code[0] = res[0];
		return true;
	}

	/**
	 * Case-sensitive lookup of the whole input in ENTITY_TRIE; code[0] is written only when the
	 * name ends on a row with a non-zero code, and input.offset is moved forward by the walk.
	 */
	public static boolean findEntityInTable(TextBuffer input, short[] code)
	{
		short[] res = { -1 };
		// 368 is the same row as ENTITY_TRIE_ROOT; the walk has to start at the root so every name
		// is reachable.
		int[] pos = { 368 };
		if (!walkTrie(input, ENTITY_TRIE, pos, res))
			return false;
		code[0] = res[0];
		return true;
	}

	/**
	 * Maps a code from ENTITY_TRIE to the char in column 0 of that ENTRIES_B row; the cast keeps
	 * only the low 16 bits, and a code outside ENTRIES_B's rows throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static char codeUnitOf(short aCode)
	{
		return (char)SymbolTable.ENTRIES_B[aCode][0];
	}

	// Returns true when the walk hits a dead end; false when the input is consumed (res holds the entry's code).
	public static boolean scanPrefix(TextBuffer input, short[][] trie, int[] pos, short[] res)
	{
		// Unlike walkTrie, this walk can resume: when the input runs out, pos[0] is left on the
		// row after the last match, so a later call with more characters goes on from there with
		// the same pos array.
		int len = input.getLength();
		if (len != 0)
		{
			char c = input.charAt(0);
			while (true)
			{
				int lo;
				if (c < trie[pos[0]][0])
				{
					lo = pos[0] + trie[pos[0]][1];
				} else
				{
					if (c == trie[pos[0]][0])
					{
						// lo is computed before the length check so it can be stored in pos[0]
						// when the input runs out; for a leaf whose column 2 is 0, pos stays on
						// the leaf row itself.
						lo = pos[0] + trie[pos[0]][2];
						len--;
						if (len == 0)
						{
							// res[0] may be 0 here when the characters so far are only a prefix of
							// entries, and the method still returns false, so callers must check
							// res to tell a full name from a partial one.
							res[0] = trie[pos[0]][4];
							pos[0] = lo;
							return false;
						}
						// As in walkTrie, offset moves only when more input follows, so after the
						// input runs out it points at the last character.
						input.offset++;
						c = input.charAt(0);
					} else
					{
						lo = pos[0] - trie[pos[0]][3];
					}
				}
				if (lo == pos[0])
				{
					// res is cleared on a dead end, so a code left from an earlier resumed call is
					// not mistaken for a match; pos[0] stays on the row where no branch existed.
					res[0] = 0;
					return true;
				}
				pos[0] = lo;
			}
		}
		// Empty input also returns false, leaving res and pos as they were, so the return value
		// alone cannot tell it apart from a consumed input.
		return false;
	}

	/**
	 * Case-insensitive version of scanPrefix with the same return values and resume rules: false
	 * with res[0] set when the input is consumed, true with res[0] = 0 on a dead end.
	 */
	public static boolean scanPrefixIgnoreCase(TextBuffer input, short[][] trie, int[] pos, short[] res)
	{
		int len = input.getLength();
		if (len != 0)
		{
			char c = input.charAt(0);
			while (true)
			{
				int lo;
				// Folding sits inside the loop so the character re-read after each match is folded
				// to upper case too, not only the first one.
				if (c >= 'a' && c <= 'z')
					c = (char)(c - 32);
				if (c < trie[pos[0]][0])
				{
					lo = pos[0] + trie[pos[0]][1];
				} else
				{
					if (c == trie[pos[0]][0])
					{
						lo = pos[0] + trie[pos[0]][2];
						len--;
						if (len == 0)
						{
							res[0] = trie[pos[0]][4];
							pos[0] = lo;
							return false;
						}
						input.offset++;
						c = input.charAt(0);
					} else
					{
						lo = pos[0] - trie[pos[0]][3];
					}
				}
				if (lo == pos[0])
				{
					res[0] = 0;
					return true;
				}
				pos[0] = lo;
			}
		}
		return false;
	}

	/**
	 * Same lookup as codeUnitOf but public and taking an int; column 0 of row code in
	 * SymbolTable.ENTRIES_B, truncated to a char.
	 */
	public static char toChar(int code)
	{
		return (char)SymbolTable.ENTRIES_B[code][0];
	}

	/**
	 * Binary search for x in column 0 of SymbolTable.ENTRIES_B over rows 0 to 252; it returns the
	 * matching row index, and a miss also returns 0, the same as a match in row 0.
	 */
	public static int indexOfCodePoint(int x)
	{
		// The search only works if rows 0 to 252 are sorted in ascending order by column 0.
		int lo = 0;
		// hi is an inclusive bound; the loop runs while more than one candidate row is left and
		// settles the last one after the loop.
		for (int hi = 252; hi > lo;)
		{
			// Worked example: with lo = 0 and hi = 252 the first probe is row 126, and if column 0
			// there equals x the method returns 126 at once.
			int mid = (lo + hi) / 2;
			// The int difference keeps its sign, so the comparison is exact for any values that
			// fit in column 0.
			int cmp = SymbolTable.ENTRIES_B[mid][0] - x;
			if (cmp < 0)
			{
				lo = mid + 1;
			} else
			{
				// cmp is not negative here, so cmp <= 0 means equality.
				if (cmp <= 0)
					return mid;
				// mid is excluded after a too-large value; with lo = 0 and hi = 1, mid = 0 gives
				// hi = -1, and the loop ends with lo still 0.
				hi = mid - 1;
			}
		}

		// After the loop lo is the one row not yet compared (at most 252), so this single check
		// completes the search.
		if (SymbolTable.ENTRIES_B[lo][0] - x == 0)
			return lo;
		else
			return 0;
	}

	/**
	 * Replaces numeric references (&#65; and &#x41;) and names found in ENTITY_TRIE with single
	 * chars, scanning left to right; spans it cannot decode are logged and left as they are.
	 */
	public static String decodeEntities(String text)
	{
		// Without any '&' nothing can be decoded, so the same String instance is returned
		// unchanged.
		if (text.indexOf('&') == -1)
			return text;
		// res is rebuilt after each replacement, so it shrinks as references become single chars
		// and begin keeps pointing into the current text.
		String res = text;
		int begin = 0;
		do
		{
			int end;
			// The search for '&' starts at begin, so characters before begin, including ones
			// already produced by decoding, are not examined again.
			if ((begin = res.indexOf('&', begin)) < 0)
				break;
			// ';' is searched from the '&' and not limited by the next '&', so in "&a &b;" the
			// first '&' pairs with the later ';' and its span contains the second '&'.
			if ((end = res.indexOf(';', begin)) < 0)
			{
				// With no ';' at or after begin, no later '&' can have one either, so leaving the
				// loop skips nothing that could be decoded.
				Log2.log(Log2.DEBUG, (new StringBuilder()).append("Strange, end =").append(end).append("; begin=").append(begin).toString());
				break;
			}
			// Only bodies up to 6 characters fit: "&#65535;" has '&' at 0 and ';' at 7 and is
			// decoded. "&#x1F600;" gives end - begin = 8 and is logged and left as written.
			if (end - begin > 7)
			{
				// The span is too long to decode; the text stays as written and begin still
				// advances to the next '&'.
				Log2.log(Log2.ERROR, (new StringBuilder()).append("Strange, end =").append(end).append("; begin=").append(begin).toString());
			} else
			{
				// end is at least begin + 1 because the ';' search starts on the '&' itself, so
				// begin + 1 is always a valid index, and a '#' there means end >= begin + 2.
				if (res.charAt(begin + 1) == '#')
				{
					// idx starts on the character after "&#", which picks between hex and decimal
					// forms.
					int idx = begin + 2;
					// After this read idx points one past c; in the decimal form c is already the
					// first digit, while the hex form reads its first digit at begin + 3.
					char c = res.charAt(idx++);
					int value = 0;
					// Both 'x' and 'X' choose hex; any other character is treated as the first
					// decimal digit.
					if (c == 'x' || c == 'X')
					{
						// Worked example, "&#x41;": '4' gives value 4, and '1' gives 4*16+1 = 65.
						// The idx <= end test fails right after ';' at end has been read, so
						// charAt never reads past end.
						for (c = res.charAt(idx++); idx <= end && c >= '0'; c = res.charAt(idx++))
						{
							// A character that is not a hex digit (such as ':' or '@') stops the
							// loop, and the value gathered so far is still used for the whole
							// span.
							if (c <= '9')
								value = (value << 4) + (c - 48);
							else
							if (c < 'A')
								break;
							else
							if (c <= 'Z')
								value = (value << 4) + ((c - 65) + 10);
							else
							if (c < 'a' || c > 'z')
								break;
							else
								value = (value << 4) + ((c - 97) + 10);
						}

					} else
					{
						// Worked example, "&#65;": '6' then '5' give 6*10+5 = 65, and the loop
						// stops once the character at end has been read.
						for (; idx <= end && c >= '0' && c <= '9'; c = res.charAt(idx++))
							value = (value * 10) + (c - 48);

					}
					// The char cast keeps only the low 16 bits of value, so "&#65601;" yields
					// 65601 - 65536 = 65. Everything after the ';' is appended unchanged.
					res = (new StringBuilder()).append(res.substring(0, begin)).append((char)value).append(res.substring(end + 1, res.length())).toString();
				} else
				{
					// The buffer covers only the name between '&' and ';': for "&amp;" at begin =
					// 0 and end = 4 it starts at index 1 with length 3.
					TextBuffer input = new TextBuffer(res, begin + 1, (end - begin) - 1);
					// One-element array through which findEntityInTable returns the code; it is
					// read only when the lookup succeeds.
					short code[] = new short[1];
					// The lookup fails for names missing from the table, for names that are only a
					// prefix of entries (code 0) and for the empty name in "&;".
					if (findEntityInTable(input, code))
					{
						// The code from the trie is turned into the replacement char through
						// ENTRIES_B.
						char c = codeUnitOf(code[0]);
						// Text after the ';' is appended unchanged, and the decoded char takes the
						// place of the '&' at begin.
						res = (new StringBuilder()).append(res.substring(0, begin)).append(c).append(res.substring(end + 1, res.length())).toString();
					} else
					{
						// The reference stays in the text as written, and begin moves past its
						// '&'.
						Log2.log(Log2.WARN, "Strange: not found");
					}
				}
			}
			// Stepping past begin skips the char just written, so "&#38;amp;" becomes "&amp;" and
			// the '&' it produced is not decoded again; begin always grows, so the loop ends.
			begin++;
		} while (true);
		// The result holds every decoded reference; when none could be decoded it has the same
		// content as the input.
		return res;
	}

	/**
	 * Each ENTITY_INDEX_n constant equals n, covering 0 through 253, the range used by the codes
	 * in column 4 of ENTITY_TRIE.
	 */
	public static final short ENTITY_INDEX_0 = 0;
	public static final short ENTITY_INDEX_1 = 1;
	public static final short ENTITY_INDEX_2 = 2;
	public static final short ENTITY_INDEX_3 = 3;
	public static final short ENTITY_INDEX_4 = 4;
	public static final short ENTITY_INDEX_5 = 5;
	public static final short ENTITY_INDEX_6 = 6;
	public static final short ENTITY_INDEX_7 = 7;
	public static final short ENTITY_INDEX_8 = 8;
	public static final short ENTITY_INDEX_9 = 9;
	public static final short ENTITY_INDEX_10 = 10;
	public static final short ENTITY_INDEX_11 = 11;
	public static final short ENTITY_INDEX_12 = 12;
	public static final short ENTITY_INDEX_13 = 13;
	public static final short ENTITY_INDEX_14 = 14;
	public static final short ENTITY_INDEX_15 = 15;
	public static final short ENTITY_INDEX_16 = 16;
	public static final short ENTITY_INDEX_17 = 17;
	public static final short ENTITY_INDEX_18 = 18;
	public static final short ENTITY_INDEX_19 = 19;
	public static final short ENTITY_INDEX_20 = 20;
	public static final short ENTITY_INDEX_21 = 21;
	public static final short ENTITY_INDEX_22 = 22;
	public static final short ENTITY_INDEX_23 = 23;
	public static final short ENTITY_INDEX_24 = 24;
	public static final short ENTITY_INDEX_25 = 25;
	public static final short ENTITY_INDEX_26 = 26;
	public static final short ENTITY_INDEX_27 = 27;
	public static final short ENTITY_INDEX_28 = 28;
	public static final short ENTITY_INDEX_29 = 29;
	public static final short ENTITY_INDEX_30 = 30;
	public static final short ENTITY_INDEX_31 = 31;
	public static final short ENTITY_INDEX_32 = 32;
	public static final short ENTITY_INDEX_33 = 33;
	public static final short ENTITY_INDEX_34 = 34;
	public static final short ENTITY_INDEX_35 = 35;
	public static final short ENTITY_INDEX_36 = 36;
	public static final short ENTITY_INDEX_37 = 37;
	public static final short ENTITY_INDEX_38 = 38;
	public static final short ENTITY_INDEX_39 = 39;
	public static final short ENTITY_INDEX_40 = 40;
	public static final short ENTITY_INDEX_41 = 41;
	public static final short ENTITY_INDEX_42 = 42;
	public static final short ENTITY_INDEX_43 = 43;
	public static final short ENTITY_INDEX_44 = 44;
	public static final short ENTITY_INDEX_45 = 45;
	public static final short ENTITY_INDEX_46 = 46;
	public static final short ENTITY_INDEX_47 = 47;
	public static final short ENTITY_INDEX_48 = 48;
	public static final short ENTITY_INDEX_49 = 49;
	public static final short ENTITY_INDEX_50 = 50;
	public static final short ENTITY_INDEX_51 = 51;
	public static final short ENTITY_INDEX_52 = 52;
	public static final short ENTITY_INDEX_53 = 53;
	public static final short ENTITY_INDEX_54 = 54;
	public static final short ENTITY_INDEX_55 = 55;
	public static final short ENTITY_INDEX_56 = 56;
	public static final short ENTITY_INDEX_57 = 57;
	public static final short ENTITY_INDEX_58 = 58;
	public static final short ENTITY_INDEX_59 = 59;
	public static final short ENTITY_INDEX_60 = 60;
	public static final short ENTITY_INDEX_61 = 61;
	public static final short ENTITY_INDEX_62 = 62;
	public static final short ENTITY_INDEX_63 = 63;
	public static final short ENTITY_INDEX_64 = 64;
	public static final short ENTITY_INDEX_65 = 65;
	public static final short ENTITY_INDEX_66 = 66;
	public static final short ENTITY_INDEX_67 = 67;
	public static final short ENTITY_INDEX_68 = 68;
	public static final short ENTITY_INDEX_69 = 69;
	public static final short ENTITY_INDEX_70 = 70;
	public static final short ENTITY_INDEX_71 = 71;
	public static final short ENTITY_INDEX_72 = 72;
	public static final short ENTITY_INDEX_73 = 73;
	public static final short ENTITY_INDEX_74 = 74;
	public static final short ENTITY_INDEX_75 = 75;
	public static final short ENTITY_INDEX_76 = 76;
	public static final short ENTITY_INDEX_77 = 77;
	public static final short ENTITY_INDEX_78 = 78;
	public static final short ENTITY_INDEX_79 = 79;
	public static final short ENTITY_INDEX_80 = 80;
	public static final short ENTITY_INDEX_81 = 81;
	public static final short ENTITY_INDEX_82 = 82;
	public static final short ENTITY_INDEX_83 = 83;
	public static final short ENTITY_INDEX_84 = 84;
	public static final short ENTITY_INDEX_85 = 85;
	public static final short ENTITY_INDEX_86 = 86;
	public static final short ENTITY_INDEX_87 = 87;
	public static final short ENTITY_INDEX_88 = 88;
	public static final short ENTITY_INDEX_89 = 89;
	public static final short ENTITY_INDEX_90 = 90;
	public static final short ENTITY_INDEX_91 = 91;
	public static final short ENTITY_INDEX_92 = 92;
	public static final short ENTITY_INDEX_93 = 93;
	public static final short ENTITY_INDEX_94 = 94;
	public static final short ENTITY_INDEX_95 = 95;
	public static final short ENTITY_INDEX_96 = 96;
	public static final short ENTITY_INDEX_97 = 97;
	public static final short ENTITY_INDEX_98 = 98;
	public static final short ENTITY_INDEX_99 = 99;
	public static final short ENTITY_INDEX_100 = 100;
	public static final short ENTITY_INDEX_101 = 101;
	public static final short ENTITY_INDEX_102 = 102;
	public static final short ENTITY_INDEX_103 = 103;
	public static final short ENTITY_INDEX_104 = 104;
	public static final short ENTITY_INDEX_105 = 105;
	public static final short ENTITY_INDEX_106 = 106;
	public static final short ENTITY_INDEX_107 = 107;
	public static final short ENTITY_INDEX_108 = 108;
	public static final short ENTITY_INDEX_109 = 109;
	public static final short ENTITY_INDEX_110 = 110;
	public static final short ENTITY_INDEX_111 = 111;
	public static final short ENTITY_INDEX_112 = 112;
	public static final short ENTITY_INDEX_113 = 113;
	public static final short ENTITY_INDEX_114 = 114;
	public static final short ENTITY_INDEX_115 = 115;
	public static final short ENTITY_INDEX_116 = 116;
	public static final short ENTITY_INDEX_117 = 117;
	public static final short ENTITY_INDEX_118 = 118;
	public static final short ENTITY_INDEX_119 = 119;
	public static final short ENTITY_INDEX_120 = 120;
	public static final short ENTITY_INDEX_121 = 121;
	public static final short ENTITY_INDEX_122 = 122;
	public static final short ENTITY_INDEX_123 = 123;
	public static final short ENTITY_INDEX_124 = 124;
	public static final short ENTITY_INDEX_125 = 125;
	public static final short ENTITY_INDEX_126 = 126;
	public static final short ENTITY_INDEX_127 = 127;
	public static final short ENTITY_INDEX_128 = 128;
	public static final short ENTITY_INDEX_129 = 129;
	public static final short ENTITY_INDEX_130 = 130;
	public static final short ENTITY_INDEX_131 = 131;
	public static final short ENTITY_INDEX_132 = 132;
	public static final short ENTITY_INDEX_133 = 133;
	public static final short ENTITY_INDEX_134 = 134;
	public static final short ENTITY_INDEX_135 = 135;
	public static final short ENTITY_INDEX_136 = 136;
	public static final short ENTITY_INDEX_137 = 137;
	public static final short ENTITY_INDEX_138 = 138;
	public static final short ENTITY_INDEX_139 = 139;
	public static final short ENTITY_INDEX_140 = 140;
	public static final short ENTITY_INDEX_141 = 141;
	public static final short ENTITY_INDEX_142 = 142;
	public static final short ENTITY_INDEX_143 = 143;
	public static final short ENTITY_INDEX_144 = 144;
	public static final short ENTITY_INDEX_145 = 145;
	public static final short ENTITY_INDEX_146 = 146;
	public static final short ENTITY_INDEX_147 = 147;
	public static final short ENTITY_INDEX_148 = 148;
	public static final short ENTITY_INDEX_149 = 149;
	public static final short ENTITY_INDEX_150 = 150;
	public static final short ENTITY_INDEX_151 = 151;
	public static final short ENTITY_INDEX_152 = 152;
	public static final short ENTITY_INDEX_153 = 153;
	public static final short ENTITY_INDEX_154 = 154;
	public static final short ENTITY_INDEX_155 = 155;
	public static final short ENTITY_INDEX_156 = 156;
	public static final short ENTITY_INDEX_157 = 157;
	public static final short ENTITY_INDEX_158 = 158;
	public static final short ENTITY_INDEX_159 = 159;
	public static final short ENTITY_INDEX_160 = 160;
	public static final short ENTITY_INDEX_161 = 161;
	public static final short ENTITY_INDEX_162 = 162;
	public static final short ENTITY_INDEX_163 = 163;
	public static final short ENTITY_INDEX_164 = 164;
	public static final short ENTITY_INDEX_165 = 165;
	public static final short ENTITY_INDEX_166 = 166;
	public static final short ENTITY_INDEX_167 = 167;
	public static final short ENTITY_INDEX_168 = 168;
	public static final short ENTITY_INDEX_169 = 169;
	public static final short ENTITY_INDEX_170 = 170;
	public static final short ENTITY_INDEX_171 = 171;
	public static final short ENTITY_INDEX_172 = 172;
	public static final short ENTITY_INDEX_173 = 173;
	public static final short ENTITY_INDEX_174 = 174;
	public static final short ENTITY_INDEX_175 = 175;
	public static final short ENTITY_INDEX_176 = 176;
	public static final short ENTITY_INDEX_177 = 177;
	public static final short ENTITY_INDEX_178 = 178;
	public static final short ENTITY_INDEX_179 = 179;
	public static final short ENTITY_INDEX_180 = 180;
	public static final short ENTITY_INDEX_181 = 181;
	public static final short ENTITY_INDEX_182 = 182;
	public static final short ENTITY_INDEX_183 = 183;
	public static final short ENTITY_INDEX_184 = 184;
	public static final short ENTITY_INDEX_185 = 185;
	public static final short ENTITY_INDEX_186 = 186;
	public static final short ENTITY_INDEX_187 = 187;
	public static final short ENTITY_INDEX_188 = 188;
	public static final short ENTITY_INDEX_189 = 189;
	public static final short ENTITY_INDEX_190 = 190;
	public static final short ENTITY_INDEX_191 = 191;
	public static final short ENTITY_INDEX_192 = 192;
	public static final short ENTITY_INDEX_193 = 193;
	public static final short ENTITY_INDEX_194 = 194;
	public static final short ENTITY_INDEX_195 = 195;
	public static final short ENTITY_INDEX_196 = 196;
	public static final short ENTITY_INDEX_197 = 197;
	public static final short ENTITY_INDEX_198 = 198;
	public static final short ENTITY_INDEX_199 = 199;
	public static final short ENTITY_INDEX_200 = 200;
	public static final short ENTITY_INDEX_201 = 201;
	public static final short ENTITY_INDEX_202 = 202;
	public static final short ENTITY_INDEX_203 = 203;
	public static final short ENTITY_INDEX_204 = 204;
	public static final short ENTITY_INDEX_205 = 205;
	public static final short ENTITY_INDEX_206 = 206;
	public static final short ENTITY_INDEX_207 = 207;
	public static final short ENTITY_INDEX_208 = 208;
	public static final short ENTITY_INDEX_209 = 209;
	public static final short ENTITY_INDEX_210 = 210;
	public static final short ENTITY_INDEX_211 = 211;
	public static final short ENTITY_INDEX_212 = 212;
	public static final short ENTITY_INDEX_213 = 213;
	public static final short ENTITY_INDEX_214 = 214;
	public static final short ENTITY_INDEX_215 = 215;
	public static final short ENTITY_INDEX_216 = 216;
	public static final short ENTITY_INDEX_217 = 217;
	public static final short ENTITY_INDEX_218 = 218;
	public static final short ENTITY_INDEX_219 = 219;
	public static final short ENTITY_INDEX_220 = 220;
	public static final short ENTITY_INDEX_221 = 221;
	public static final short ENTITY_INDEX_222 = 222;
	public static final short ENTITY_INDEX_223 = 223;
	public static final short ENTITY_INDEX_224 = 224;
	public static final short ENTITY_INDEX_225 = 225;
	public static final short ENTITY_INDEX_226 = 226;
	public static final short ENTITY_INDEX_227 = 227;
	public static final short ENTITY_INDEX_228 = 228;
	public static final short ENTITY_INDEX_229 = 229;
	public static final short ENTITY_INDEX_230 = 230;
	public static final short ENTITY_INDEX_231 = 231;
	public static final short ENTITY_INDEX_232 = 232;
	public static final short ENTITY_INDEX_233 = 233;
	public static final short ENTITY_INDEX_234 = 234;
	public static final short ENTITY_INDEX_235 = 235;
	public static final short ENTITY_INDEX_236 = 236;
	public static final short ENTITY_INDEX_237 = 237;
	public static final short ENTITY_INDEX_238 = 238;
	public static final short ENTITY_INDEX_239 = 239;
	public static final short ENTITY_INDEX_240 = 240;
	public static final short ENTITY_INDEX_241 = 241;
	public static final short ENTITY_INDEX_242 = 242;
	public static final short ENTITY_INDEX_243 = 243;
	public static final short ENTITY_INDEX_244 = 244;
	public static final short ENTITY_INDEX_245 = 245;
	public static final short ENTITY_INDEX_246 = 246;
	public static final short ENTITY_INDEX_247 = 247;
	public static final short ENTITY_INDEX_248 = 248;
	public static final short ENTITY_INDEX_249 = 249;
	public static final short ENTITY_INDEX_250 = 250;
	public static final short ENTITY_INDEX_251 = 251;
	public static final short ENTITY_INDEX_252 = 252;
	public static final short ENTITY_INDEX_253 = 253;
	/**
	 * 32767 is Short.MAX_VALUE, outside the 0 to 253 range of the ENTITY_INDEX constants.
	 */
	public static final short ENTITY_NONE = 32767;
	/**
	 * Row of ENTITY_TRIE where findEntityInTable starts its walk; it must stay equal to the
	 * literal 368 used there. Worked example of the row format with row 1, { 119, 4, 3, 0, 0 }: a
	 * character below 119 moves to row 5, character 119 moves to row 4 with the next character,
	 * and a larger one has step 0, so the walk ends.
	 */
	public static final int ENTITY_TRIE_ROOT = 368;
	// Each row: { character, step if less, step if equal, step back if greater, entity code (0 = none) }
	public static final short ENTITY_TRIE[][] = {
			{ 122, 0, 1, 0, 0 }, 
			{ 119, 4, 3, 0, 0 }, 
			{ 110, 0, 1, 0, 0 }, 
			{ 106, 0, 0, 0, 165 }, 
			{ 106, 0, 0, 2, 166 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 139 }, 
			{ 121, 11, 1, 8, 0 }, 
			{ 117, 5, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 101 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 11 }, 
			{ 97, 0, 1, 2, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 99 }, 
			{ 120, 0, 1, 0, 0 }, 
			{ 105, 0, 0, 0, 147 }, 
			{ 119, 0, 1, 13, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 112, 0, 0, 0, 190 }, 
			{ 117, 32, 22, 6, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 98 }, 
			{ 112, 0, 1, 3, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 3, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 154 }, 
			{ 104, 0, 0, 0, 160 }, 
			{ 109, 7, 1, 7, 0 }, 
			{ 108, 0, 0, 0, 14 }, 
			{ 103, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 118, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 95 }, 
			{ 99, 0, 1, 5, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 99, 0, 0, 0, 97 }, 
			{ 97, 7, 3, 11, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 195 }, 
			{ 99, 0, 1, 2, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 96 }, 
			{ 65, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 201 }, 
			{ 116, 0, 12, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 192 }, 
			{ 105, 0, 4, 4, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 115, 0, 0, 0, 61 }, 
			{ 108, 0, 1, 3, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 109 }, 
			{ 104, 17, 8, 7, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 100 }, 
			{ 105, 0, 1, 3, 0 }, 
			{ 110, 0, 1, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 112, 0, 0, 0, 164 }, 
			{ 101, 0, 1, 4, 0 }, 
			{ 116, 5, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 141 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 121, 0, 1, 0, 0 }, 
			{ 109, 0, 0, 0, 159 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 52, 0, 0, 0, 226 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 117, 0, 0, 0, 153 }, 
			{ 115, 42, 5, 63, 0 }, 
			{ 122, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 103, 0, 0, 0, 69 }, 
			{ 117, 20, 1, 4, 0 }, 
			{ 112, 6, 1, 0, 235 }, 
			{ 101, 2, 0, 0, 238 }, 
			{ 51, 0, 0, 0, 25 }, 
			{ 50, 1, 0, 1, 24 }, 
			{ 49, 0, 0, 0, 31 }, 
			{ 109, 0, 0, 0, 214 }, 
			{ 98, 0, 1, 1, 234 }, 
			{ 101, 0, 0, 0, 237 }, 
			{ 112, 5, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 115, 0, 0, 0, 250 }, 
			{ 105, 0, 2, 0, 0 }, 
			{ 109, 0, 0, 0, 227 }, 
			{ 103, 0, 1, 1, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 152 }, 
			{ 102, 0, 0, 0, 151 }, 
			{ 104, 13, 1, 11, 0 }, 
			{ 121, 0, 0, 0, 19 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 116, 0, 0, 0, 13 }, 
			{ 100, 3, 1, 3, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 116, 0, 0, 0, 242 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 105 }, 
			{ 98, 0, 1, 8, 0 }, 
			{ 113, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 111, 0, 0, 0, 173 }, 
			{ 114, 44, 11, 0, 0 }, 
			{ 115, 8, 4, 0, 0 }, 
			{ 113, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 111, 0, 0, 0, 172 }, 
			{ 97, 0, 1, 3, 0 }, 
			{ 113, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 111, 0, 0, 0, 185 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 109, 0, 0, 0, 168 }, 
			{ 104, 19, 1, 10, 0 }, 
			{ 111, 0, 0, 0, 150 }, 
			{ 102, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 246 }, 
			{ 101, 0, 1, 5, 0 }, 
			{ 103, 1, 0, 0, 20 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 191 }, 
			{ 100, 4, 1, 4, 0 }, 
			{ 113, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 111, 0, 0, 0, 175 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 244 }, 
			{ 97, 11, 6, 8, 0 }, 
			{ 114, 2, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 196 }, 
			{ 113, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 111, 0, 0, 0, 33 }, 
			{ 110, 2, 1, 5, 0 }, 
			{ 103, 0, 0, 0, 248 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 99, 0, 0, 0, 217 }, 
			{ 65, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 202 }, 
			{ 113, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 116, 0, 0, 0, 1 }, 
			{ 112, 89, 10, 90, 0 }, 
			{ 115, 2, 1, 0, 0 }, 
			{ 105, 0, 0, 0, 157 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 111, 3, 2, 0, 0 }, 
			{ 112, 0, 0, 0, 218 }, 
			{ 100, 0, 0, 1, 213 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 182 }, 
			{ 111, 19, 1, 9, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 110, 0, 1, 0, 0 }, 
			{ 100, 0, 0, 0, 9 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 23 }, 
			{ 105, 0, 1, 5, 149 }, 
			{ 118, 0, 0, 0, 161 }, 
			{ 104, 2, 1, 2, 0 }, 
			{ 105, 0, 0, 0, 155 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 114, 0, 2, 0, 0 }, 
			{ 112, 0, 0, 0, 241 }, 
			{ 109, 0, 1, 1, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 181 }, 
			{ 97, 0, 1, 8, 0 }, 
			{ 114, 0, 2, 0, 0 }, 
			{ 116, 0, 0, 0, 206 }, 
			{ 97, 0, 0, 1, 28 }, 
			{ 111, 0, 21, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 92 }, 
			{ 116, 0, 1, 3, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 109, 3, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 115, 0, 0, 0, 240 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 91 }, 
			{ 115, 5, 1, 8, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 104, 0, 0, 0, 94 }, 
			{ 114, 0, 1, 0, 222 }, 
			{ 100, 0, 2, 0, 0 }, 
			{ 109, 0, 0, 0, 32 }, 
			{ 102, 0, 0, 1, 16 }, 
			{ 112, 17, 1, 9, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 115, 0, 0, 0, 239 }, 
			{ 109, 9, 6, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 148 }, 
			{ 101, 0, 1, 5, 0 }, 
			{ 103, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 158 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 110, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 186 }, 
			{ 103, 9, 1, 13, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 118, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 88 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 103, 0, 0, 0, 103 }, 
			{ 99, 4, 1, 4, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 99, 0, 0, 0, 90 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 89 }, 
			{ 110, 47, 20, 56, 0 }, 
			{ 117, 9, 0, 0, 146 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 87 }, 
			{ 115, 0, 1, 5, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 98, 0, 0, 0, 236 }, 
			{ 111, 5, 1, 3, 0 }, 
			{ 116, 0, 1, 0, 18 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 211 }, 
			{ 105, 0, 0, 0, 212 }, 
			{ 101, 1, 0, 1, 230 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 104, 0, 0, 0, 169 }, 
			{ 98, 3, 1, 19, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 112, 0, 0, 0, 6 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 98, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 209 }, 
			{ 109, 0, 2, 0, 0 }, 
			{ 117, 0, 0, 0, 145 }, 
			{ 105, 11, 4, 1, 0 }, 
			{ 110, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 115, 0, 0, 0, 215 }, 
			{ 100, 4, 1, 3, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 116, 0, 0, 0, 29 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 111, 0, 0, 0, 27 }, 
			{ 100, 4, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 104, 0, 0, 0, 170 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 21 }, 
			{ 108, 47, 24, 20, 0 }, 
			{ 116, 11, 0, 0, 4 }, 
			{ 115, 8, 4, 0, 0 }, 
			{ 113, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 111, 0, 0, 0, 171 }, 
			{ 97, 0, 1, 3, 0 }, 
			{ 113, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 111, 0, 0, 0, 184 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 109, 0, 0, 0, 167 }, 
			{ 111, 6, 1, 10, 0 }, 
			{ 122, 1, 0, 0, 249 }, 
			{ 119, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 116, 0, 0, 0, 216 }, 
			{ 102, 5, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 245 }, 
			{ 101, 0, 0, 0, 232 }, 
			{ 100, 8, 1, 23, 0 }, 
			{ 113, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 111, 0, 0, 0, 174 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 243 }, 
			{ 97, 12, 6, 4, 0 }, 
			{ 114, 2, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 194 }, 
			{ 113, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 111, 0, 0, 0, 17 }, 
			{ 110, 2, 1, 5, 0 }, 
			{ 103, 0, 0, 0, 247 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 98, 0, 1, 0, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 144 }, 
			{ 65, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 200 }, 
			{ 107, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 112, 0, 1, 0, 0 }, 
			{ 112, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 143 }, 
			{ 105, 208, 24, 188, 0 }, 
			{ 117, 14, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 85 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 210 }, 
			{ 113, 5, 1, 3, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 116, 0, 0, 0, 37 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 142 }, 
			{ 110, 5, 1, 8, 0 }, 
			{ 116, 1, 0, 0, 225 }, 
			{ 102, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 219 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 103, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 189 }, 
			{ 103, 9, 1, 23, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 118, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 82 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 120, 0, 1, 0, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 7 }, 
			{ 99, 4, 1, 4, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 99, 0, 0, 0, 84 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 83 }, 
			{ 104, 0, 1, 0, 0 }, 
			{ 101, 9, 1, 0, 0 }, 
			{ 108, 4, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 112, 0, 0, 0, 180 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 115, 0, 0, 0, 252 }, 
			{ 97, 3, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 198 }, 
			{ 65, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 204 }, 
			{ 103, 0, 1, 16, 0 }, 
			{ 116, 2, 0, 0, 5 }, 
			{ 101, 0, 0, 0, 233 }, 
			{ 97, 0, 1, 1, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 136 }, 
			{ 102, 19, 16, 7, 0 }, 
			{ 114, 10, 1, 0, 0 }, 
			{ 97, 0, 3, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 187 }, 
			{ 99, 0, 1, 2, 0 }, 
			{ 51, 2, 1, 0, 0 }, 
			{ 52, 0, 0, 0, 36 }, 
			{ 49, 0, 2, 0, 0 }, 
			{ 52, 0, 0, 0, 34 }, 
			{ 50, 0, 0, 1, 35 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 205 }, 
			{ 110, 0, 1, 15, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 102, 0, 0, 0, 107 }, 
			{ 101, 0, 23, 0, 0 }, 
			{ 120, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 116, 0, 0, 0, 207 }, 
			{ 117, 0, 1, 4, 0 }, 
			{ 114, 2, 1, 0, 0 }, 
			{ 111, 0, 0, 0, 188 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 81 }, 
			{ 116, 3, 1, 5, 0 }, 
			{ 104, 1, 0, 0, 86 }, 
			{ 97, 0, 0, 0, 140 }, 
			{ 113, 4, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 118, 0, 0, 0, 231 }, 
			{ 112, 0, 1, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 138 }, 
			{ 110, 14, 1, 13, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 112, 0, 0, 0, 162 }, 
			{ 109, 6, 3, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 112, 0, 0, 0, 163 }, 
			{ 112, 0, 1, 2, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 121, 0, 0, 0, 208 }, 
			{ 103, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 118, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 78 }, 
			{ 99, 4, 1, 11, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 99, 0, 0, 0, 80 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 79 }, 
			{ 100, 24, 9, 65, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 118, 4, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 93 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 115, 0, 0, 0, 253 }, 
			{ 101, 12, 1, 8, 0 }, 
			{ 108, 3, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 137 }, 
			{ 103, 0, 0, 0, 22 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 114, 2, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 197 }, 
			{ 103, 0, 1, 0, 0 }, 
			{ 103, 0, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 177 }, 
			{ 65, 0, 1, 7, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 203 }, 
			{ 99, 38, 36, 0, 0 }, 
			{ 117, 6, 5, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 10 }, 
			{ 112, 0, 0, 4, 224 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 199 }, 
			{ 111, 12, 1, 10, 0 }, 
			{ 112, 2, 1, 0, 0 }, 
			{ 121, 0, 0, 0, 15 }, 
			{ 110, 0, 1, 0, 0 }, 
			{ 103, 0, 0, 0, 228 }, 
			{ 108, 4, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 98, 0, 1, 0, 0 }, 
			{ 115, 0, 0, 0, 251 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 99, 0, 0, 0, 108 }, 
			{ 104, 2, 1, 7, 0 }, 
			{ 105, 0, 0, 0, 156 }, 
			{ 101, 6, 3, 0, 0 }, 
			{ 110, 0, 1, 0, 0 }, 
			{ 116, 0, 0, 0, 8 }, 
			{ 100, 0, 1, 2, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 30 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 77 }, 
			{ 97, 0, 1, 25, 0 }, 
			{ 112, 0, 0, 0, 223 }, 
			{ 98, 0, 12, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 179 }, 
			{ 114, 5, 1, 3, 0 }, 
			{ 118, 0, 1, 0, 0 }, 
			{ 98, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 12 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 135 }, 
			{ 100, 0, 1, 8, 0 }, 
			{ 113, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 111, 0, 0, 0, 176 }, 
			{ 97, 169, 39, 78, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 74 }, 
			{ 116, 5, 1, 3, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 73 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 121, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 112, 0, 0, 0, 229 }, 
			{ 114, 10, 1, 9, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 110, 0, 1, 0, 0 }, 
			{ 103, 0, 0, 0, 75 }, 
			{ 112, 0, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 115, 0, 0, 0, 3 }, 
			{ 110, 0, 1, 3, 0 }, 
			{ 103, 1, 0, 0, 220 }, 
			{ 100, 0, 0, 0, 221 }, 
			{ 109, 2, 1, 3, 0 }, 
			{ 112, 0, 0, 0, 2 }, 
			{ 108, 9, 4, 0, 0 }, 
			{ 112, 0, 1, 0, 0 }, 
			{ 104, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 134 }, 
			{ 101, 0, 1, 3, 0 }, 
			{ 102, 0, 1, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 121, 0, 1, 0, 0 }, 
			{ 109, 0, 0, 0, 193 }, 
			{ 103, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 118, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 70 }, 
			{ 101, 4, 1, 26, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 103, 0, 0, 0, 76 }, 
			{ 99, 7, 4, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 26 }, 
			{ 105, 0, 1, 3, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 99, 0, 0, 0, 72 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 71 }, 
			{ 90, 4, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 115 }, 
			{ 89, 9, 4, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 106 }, 
			{ 97, 0, 1, 3, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 67 }, 
			{ 88, 0, 1, 0, 0 }, 
			{ 105, 0, 0, 0, 123 }, 
			{ 85, 24, 1, 15, 0 }, 
			{ 117, 18, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 66 }, 
			{ 112, 0, 1, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 129 }, 
			{ 103, 5, 1, 6, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 118, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 63 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 99, 0, 0, 0, 65 }, 
			{ 97, 0, 1, 9, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 64 }, 
			{ 84, 0, 5, 0, 0 }, 
			{ 104, 0, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 117 }, 
			{ 97, 2, 1, 4, 0 }, 
			{ 117, 0, 0, 0, 128 }, 
			{ 72, 0, 1, 0, 0 }, 
			{ 79, 0, 1, 0, 0 }, 
			{ 82, 0, 1, 0, 0 }, 
			{ 78, 0, 0, 0, 68 }, 
			{ 83, 23, 1, 35, 0 }, 
			{ 105, 4, 1, 0, 0 }, 
			{ 103, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 127 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 104 }, 
			{ 82, 0, 1, 0, 0 }, 
			{ 104, 0, 1, 0, 0 }, 
			{ 111, 0, 0, 0, 126 }, 
			{ 80, 0, 3, 3, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 105, 0, 0, 0, 132 }, 
			{ 114, 5, 1, 2, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 183 }, 
			{ 105, 0, 0, 0, 125 }, 
			{ 104, 0, 1, 1, 0 }, 
			{ 105, 0, 0, 0, 130 }, 
			{ 79, 0, 4, 10, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 60 }, 
			{ 116, 19, 1, 3, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 59 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 104, 0, 0, 0, 62 }, 
			{ 109, 0, 1, 5, 0 }, 
			{ 105, 5, 1, 0, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 124 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 103, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 133 }, 
			{ 103, 9, 1, 9, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 118, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 56 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 99, 0, 0, 0, 58 }, 
			{ 97, 5, 1, 4, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 57 }, 
			{ 69, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 103, 0, 0, 0, 102 }, 
			{ 78, 46, 1, 64, 0 }, 
			{ 117, 1, 0, 0, 122 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 55 }, 
			{ 77, 2, 1, 0, 0 }, 
			{ 117, 0, 0, 0, 121 }, 
			{ 76, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 98, 0, 1, 0, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 120 }, 
			{ 75, 0, 1, 8, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 112, 0, 1, 0, 0 }, 
			{ 112, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 119 }, 
			{ 73, 21, 12, 5, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 53 }, 
			{ 111, 3, 1, 3, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 118 }, 
			{ 103, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 118, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 50 }, 
			{ 99, 4, 1, 8, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 99, 0, 0, 0, 52 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 51 }, 
			{ 71, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 112 }, 
			{ 69, 50, 21, 26, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 49 }, 
			{ 116, 8, 1, 3, 0 }, 
			{ 97, 0, 0, 0, 116 }, 
			{ 112, 0, 1, 0, 0 }, 
			{ 115, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 111, 0, 1, 0, 0 }, 
			{ 110, 0, 0, 0, 114 }, 
			{ 103, 5, 1, 6, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 118, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 46 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 99, 0, 0, 0, 48 }, 
			{ 97, 5, 1, 17, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 47 }, 
			{ 84, 0, 1, 0, 0 }, 
			{ 72, 0, 0, 0, 54 }, 
			{ 68, 0, 1, 0, 0 }, 
			{ 101, 4, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 113 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 103, 0, 1, 0, 0 }, 
			{ 103, 0, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 114, 0, 0, 0, 178 }, 
			{ 67, 8, 1, 10, 0 }, 
			{ 104, 2, 1, 0, 0 }, 
			{ 105, 0, 0, 0, 131 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 45 }, 
			{ 66, 0, 1, 0, 0 }, 
			{ 101, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 111 }, 
			{ 65, 0, 4, 12, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 109, 0, 1, 0, 0 }, 
			{ 108, 0, 0, 0, 42 }, 
			{ 116, 18, 1, 3, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 100, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 41 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 110, 0, 1, 0, 0 }, 
			{ 103, 0, 0, 0, 43 }, 
			{ 108, 4, 1, 4, 0 }, 
			{ 112, 0, 1, 0, 0 }, 
			{ 104, 0, 1, 0, 0 }, 
			{ 97, 0, 0, 0, 110 }, 
			{ 103, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 118, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 38 }, 
			{ 99, 9, 1, 9, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 114, 0, 1, 0, 0 }, 
			{ 99, 0, 0, 0, 40 }, 
			{ 97, 0, 1, 0, 0 }, 
			{ 99, 0, 1, 0, 0 }, 
			{ 117, 0, 1, 0, 0 }, 
			{ 116, 0, 1, 0, 0 }, 
			{ 101, 0, 0, 0, 39 }, 
			{ 69, 0, 1, 5, 0 }, 
			{ 108, 0, 1, 0, 0 }, 
			{ 105, 0, 1, 0, 0 }, 
			{ 103, 0, 0, 0, 44 }
	};
}
