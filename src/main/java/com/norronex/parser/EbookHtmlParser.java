/*
 * Turns the book's token stream into a sequence of entities for a layout consumer. Alongside, it
 * keeps a stack of open tag codes and a matching stack of TextState styles built from them. A
 * caller positions the parser with handleToken, or resumes from a saved tag/state stack pair with
 * emit, then calls getLine repeatedly; when it returns 2, readToken or getTagWithPending give the
 * tag and getBuffer the text. getLine drives parseOneEntity, a lexer-driven state machine, then
 * interpretTagStack, which accepts a tag, drops it, or queues implicit closes that are delivered
 * first. Tables registered with setMode are flattened: their table tags are swallowed until the
 * closing table tag.
 */
package com.norronex.parser;

import com.g.a.layout.Annotation;
import com.fentalix.reader.cache.MobiBook;
import com.app.core.log.Logger2;
import com.g.a.e.render.StateStack;
import com.g.a.e.render.TextState;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class EbookHtmlParser extends ParserBase {

	/**
	 * Static, so it is shared by all parser instances. Each constructor sets it from its book's
	 * header version, true when that version is below 2.
	 */
	private static boolean legacyMode = false;
	/**
	 * When false, getLine skips every entity 6 and moves on to the next one; when true, entity 6
	 * is returned to the caller.
	 */
	private boolean skipCData = false;
	/**
	 * False while inside a table whose position was registered with setMode; table-group tags are
	 * then swallowed until the closing table tag 44 turns it back on.
	 */
	public boolean tableEnabled = true;
	/**
	 * Positions, as boxed Integers, of table tags to flatten; setMode adds them without
	 * duplicates, and they survive handleToken and emit.
	 */
	private Vector flattenTableIds = new Vector();
	/**
	 * Static like legacyMode; when true, a tag 37 whose attribute 111 equals "no-ncx-support" is
	 * skipped together with everything up to its matching close.
	 */
	private static boolean ncxSupport = true;
	/**
	 * Entity codes returned by getLine and parseOneEntity: 0 is end of input, 2 a tag, 4 nothing
	 * to deliver; getLine can also return 7 and 8, which have no constant.
	 */
	public static final int TOKEN_0 = 0;
	public static final int TOKEN_1 = 1;
	public static final int TOKEN_2 = 2;
	public static final int TOKEN_3 = 3;
	public static final int TOKEN_4 = 4;
	public static final int TOKEN_5 = 5;
	public static final int TOKEN_6 = 6;
	/**
	 * Set once a script body has been read, so that parseOneEntity accepts only tag 49 as a tag
	 * name; any other name sends the lexer back to reading script.
	 */
	boolean inScript = false;
	/**
	 * Codes of the open tags, with tagAt(0) the top; each tag push or pop is matched on
	 * elementStack, except that no state is pushed when there is no base state.
	 */
	private ShortStack tagStack = new ShortStack();
	private StateStack elementStack = new StateStack();
	/**
	 * Base style used when elementStack is empty; it is null during isHtml, and then no states are
	 * built.
	 */
	private TextState currentTagState;

	/**
	 * Tags that must be closed implicitly, queued by interpretTagStack from the top of the stack
	 * down; getLine hands them out in queue order from pendingIndex before parsing anything new.
	 */
	private ShortStack pendingTags = new ShortStack();
	private int pendingIndex = 0;
	/**
	 * The tag and state stacks change only for tags at positions greater than this; -1 lets every
	 * tag change them, emit sets it from the caller and getLine can lower it at a table tag.
	 */
	private int flattenDepth;

	/**
	 * Results of the last getLine call, read back by readToken, getTagWithPending and getColumn.
	 */
	private int lastEntity;
	private short lastTagName;
	private boolean lastTrStackNeutral;
	private boolean lastTrIsClosing;
	private boolean lastTrHasPending;

	private StyleStack attributes = new StyleStack();
	/**
	 * Tag currently held; it stays nonzero after interpretTagStack queues closes, so the tag waits
	 * until those closes are delivered (see isDone).
	 */
	private short tagName;
	private boolean inClosingState;
	private boolean neutralTag;
	private final TextBuffer textBuffer = new TextBuffer();
	/**
	 * Carried across parseOneEntity calls: 0 waits for nothing, 5 means the next call reads a
	 * script body, and 1 means it reads the closing tag that follows that body.
	 */
	private int parseState;
	/**
	 * Set by setFlag and cleared on every restart; when true, a table-group tag refused by its
	 * parent makes getLine return 8.
	 */
	private boolean tableStartPending = false;
	private static final boolean debugEnabled = false;
	/**
	 * One-element holders passed to the lexer's text readers; every token other than 6 and 16
	 * resets them, and so does each finished text or CDATA read.
	 */
	boolean ncxFlags[] = new boolean[1];
	int ncxDepth[] = new int[1];

	/**
	 * Overwrites the shared legacyMode, so the book of the most recently built parser decides the
	 * table rules for all instances.
	 */
	public EbookHtmlParser(MobiBook book) {
		legacyMode = book.header.fileVersion < 2;
		flattenTableIds.removeAllElements();
		tableEnabled = true;
		this.lexer = new BookLexer(book);
		this.lexer.setTokens(ParserConstants.PARSER_TABLE);
		flattenDepth = -1;
	}

	public void setSkipCData(boolean skipCData) {
		this.skipCData = skipCData;
	}

	public static void setNcxSupport(boolean support) {
		ncxSupport = support;
	}

	/**
	 * Determines the book format once by reading up to the first tag; tag code 1
	 * marks the book as format 2.
	 */
	public static boolean isHtml(MobiBook book) {
		// Content index 0 means not yet probed; setting it to 1 first means that, unless tag 1 is
		// found, later calls return false without parsing again.
		if (book.header.getContentIndex() == 0) {
			book.header.setContentIndex(1);
			ParserBase htmlParser = new EbookHtmlParser(book);

			// Position 0 starts with empty stacks and a null base state, so no styles are built
			// while probing.
			htmlParser.handleToken(0, false, null);
			boolean done = false;

			do {
				int entityType = htmlParser.getLine();

				switch (entityType) {

				case 0:
					done = true;
					break;

				// Codes 1 and 5 end the probe without a tag; 4 and any other code keep it reading.
				case 1:
				case 5:
					done = true;
					break;

				case 2:
					boolean stackNeutral[] = { false };
					boolean isClosing[] = { false };
					short tag = htmlParser.readToken(stackNeutral, isClosing);

					// Only the first tag decides the format, whatever its code.
					done = true;
					if (tag == 1) {
						book.header.setContentIndex(2);
					}

					break;

				default:
					break;
				}
			} while (!done);
		}

		return book.header.getContentIndex() == 2;
	}

	private void resetText() {
		textBuffer.clear();
	}

	private void resetAttributes() {
		attributes.removeAllElements();
	}

	/**
	 * Resets all per-pass state and restarts the lexer at position. Away from the start of the
	 * book, it seeds the stacks with tags 1 and 2 and two copies of baseState, as if those tags
	 * were already open; at position 0 the stacks stay empty. With flag set, the result is
	 * lexer.isReady() instead of true.
	 */
	public boolean handleToken(int position, boolean flag, TextState baseState) {

		tagStack.removeAllElements();
		pendingTags.removeAllElements();
		pendingIndex = 0;
		elementStack.removeAllElements();
		currentTagState = baseState;
		tagName = TOKEN_0;
		lastEntity = TOKEN_4;
		resetText();

		resetAttributes();
		lexer.reset();
		lexer.setPosition(position);
		parseState = 0; // WaitNothing
		inScript = false;

		// Decides whether this position starts inside a flattened table; it also clears
		// tableStartPending.
		checkFlattenTable(position);
		flattenDepth = -1;

		if (position != TOKEN_0)
		{
			tagStack.pushShort((short) 1);
			tagStack.pushShort((short) 2);
			elementStack.push(new TextState(baseState));
			elementStack.push(new TextState(baseState));
			return (flag) ? lexer.isReady() : true;
		}
		return true;
	}

	/**
	 * Resumes parsing at position with a saved tag/state stack pair. The given stacks are adopted
	 * by reference, so later getLine calls push onto and pop from the caller's objects; inScript
	 * and lastEntity keep their old values.
	 */
	public void emit(int position, int flattenDepth,
			TextState currentTagState, ShortStack tagStack,
			StateStack elementStack) {

		checkFlattenTable(position);
		pendingTags.removeAllElements();
		pendingIndex = 0;
		this.currentTagState = currentTagState;
		tagName = TOKEN_0;
		resetText();

		resetAttributes();
		lexer.reset();
		this.flattenDepth = flattenDepth;
		lexer.setPosition(position);
		parseState = TOKEN_0; // WaitNothing

		// The first check compares the stacks being replaced, the second the ones being adopted.
		Logger2.logIf(Logger2.LEVEL_ERROR, this.tagStack.size() != this.elementStack.size(), "ERROR "
				+ this.tagStack.size() + " " + this.elementStack.size());
		Logger2.logIf(Logger2.LEVEL_ERROR, tagStack.size() != elementStack.size(),"ERROR");
		this.tagStack = tagStack;
		this.elementStack = elementStack;

	}

	/**
	 * Table mode is turned off exactly when position equals a registered flatten ID.
	 */
	private void checkFlattenTable(int position) {
		tableStartPending = false;
		tableEnabled = true;
		for (int i = 0; i < this.flattenTableIds.size(); i++) {
			if ((position) == ((Integer) flattenTableIds.elementAt(i)).intValue()) {
				tableEnabled = false;
			}
		}
	}

	public int getPosition() {
		return lexer.getPosition();
	}

	/**
	 * A registered ID is checked on every restart and again when the opening table tag at that
	 * position is parsed in getLine.
	 */
	public void setMode(int position) {
		if (!flattenTableIds.contains(new Integer(position))) {
			flattenTableIds.addElement(new Integer(position));
		} else {
			Logger2.log(Logger2.LEVEL_WARN,
					"A table to flatten ID was added while it is already present in the table to flatten array - Should never occur!");
		}
	}

	public void setEnabled(boolean enabled) {
		tableEnabled = enabled;
	}

	/**
	 * Returns the next entity code. It delivers, in this order, each queued implicit close,
	 * reported as a tag with the first readToken flag and the has-pending flag true; then a tag
	 * held back by interpretTagStack, without reparsing; otherwise a freshly parsed entity.
	 */
	public int getLine() {

		if (pendingIndex != pendingTags.size()) {
			// deliver the tags queued for closing one at a time
			lastTrStackNeutral = true;
			lastTagName = pendingTags.getShortAt(pendingIndex++);
			lastTrIsClosing = false;
			lastTrHasPending = true;
			if (pendingIndex == pendingTags.size()) {
				pendingTags.removeAllElements();
				pendingIndex = 0;
			}
			// As for ordinary closing tags, the stacks are popped only beyond flattenDepth.
			if (getPosition() > flattenDepth) {
				if (tagStack.size() > 0)
					tagStack.pop();

				if (elementStack.size() > 0)
					elementStack.pop();
			}
			lastEntity = TOKEN_2;
			return lastEntity;

		} else {
			int entity;

			// tagName is nonzero here only when interpretTagStack queued closes and kept the tag,
			// which is then processed directly.
			if (tagName == 0) {
				int currentPosition = lexer.getPosition();

				entity = parseOneEntity();

				if (entity != TOKEN_4)
					Logger2.logIf(Logger2.LEVEL_ERROR, lexer == null, "must not be");

				// In flattened mode every table-group-B tag is consumed and reported as 4, so the
				// consumer never sees the table's structure.
				if (!tableEnabled) {
					if (entity == TOKEN_2 && CharTable.inMaskGroupB(tagName)) {
						if (tagName == 44 && inClosingState) { // closing table tag
							Logger2.logFeature(
									"TABLE_FEATURE",
									"[parser#get_next_entity] Parser was in table disabled mode and a closing table tag was encountered (pos:"
											+ getPosition()
											+ ")- entering in table enabled mode...");
							tableEnabled = true;
						}
						resetTag();
						return TOKEN_4;
					}
				} else {
					if (entity == TOKEN_2 && tagName == 44) { // table tag

						// Lowering flattenDepth below this table's position lets this tag and
						// later ones update the stacks again.
						int j = getPosition();
						if (j <= flattenDepth) {
							flattenDepth = j - 1;
						}

						if (!inClosingState) {
							for (int i = 0; i < flattenTableIds.size(); i++) {
								if (j == ((Integer) flattenTableIds.elementAt(i))
										.intValue()) {
									Logger2.logFeature(
											"TABLE_FEATURE",
											"[parser#get_next_entity] A table which should be flattened was encountered (ID:"
													+ j
													+ ")- entering table disabled mode...");
									tableEnabled = false;
									resetTag();
									return TOKEN_4;
								}
							}
						}
					}
				}

				// skip everything up to the matching closing tag 37 when marked "no-ncx-support"
				if (ncxSupport && entity == TOKEN_2 && tagName == 37)
				{
					String pValue = attributes.lookupText((short) 111);

					// count tracks the nesting of tag 37: each opening adds one and each closing
					// subtracts one, and the loop stops at zero or at end of input; the final
					// closing 37 then goes through the normal tag path.
					int count = 1;

					if (pValue != null && pValue.equals("no-ncx-support")) {
						while (count > 0 && entity != TOKEN_0) {
							entity = this.parseOneEntity();

							if (!inClosingState && entity == TOKEN_2
									&& tagName == 37)
								count++;

							if (inClosingState && entity == TOKEN_2 && tagName == 37)
								count--;
						}
					}
				}
				// Recurses once for each consecutive skipped entity.
				if (!skipCData && entity == TOKEN_6)
					return this.getLine();

				if (entity == TOKEN_0
						|| entity == 1
						|| entity == 3
						|| entity == 5
						|| entity == 7
						|| entity == 6) {
					lastEntity = entity;
					return entity;
				}

				// 4 is returned without being recorded, so lastEntity still describes the last
				// entity delivered.
				if (entity == 4) {
					return TOKEN_4;
				}

				Logger2.logIf(Logger2.LEVEL_ERROR, entity != 2, "ERROR get_next_entity : "
						+ "HTMLEBOOKPARSER: " + "ASSERT (entity == "
						+ "Tag):" + (entity == 2));

				// A rejected tag yields 4, or 8 when lastEntity holds 8, which interpretTagStack
				// sets for a table-group tag refused while a table start is pending.
				if (!interpretTagStack(currentPosition)) {
					if (lastEntity == 8) {
						return 8;
					} else {
						return TOKEN_4;
					}
				}
			} else
				entity = TOKEN_2;

			Logger2.logIf(Logger2.LEVEL_ERROR, tagName == 0, "ERROR get_next_entity : "
					+ "HTMLEBOOKPARSER: " + "ASSERT (tag_name != "
					+ "RET_None)" + (tagName != 0));

			// A closing non-neutral tag pops one level. An opening one pushes the tag and a
			// TextState copied from the top state, or from the base, with the tag and its
			// attributes applied. Neutral tags leave both stacks unchanged.
			if (!neutralTag && inClosingState && getPosition() > flattenDepth) {
				if (this.tagStack.size() > 0)
					this.tagStack.pop();
				if (this.elementStack.size() > 0)
					this.elementStack.pop();

			} else if (!neutralTag && getPosition() > flattenDepth) {
				this.tagStack.pushShort(tagName);
				if (currentTagState != null)
				{
					TextState newState;
					if (elementStack.size() > 0)
						newState = new TextState((TextState) this.elementStack
								.peek());
					else
						newState = new TextState(currentTagState);

					newState.applyTag(tagName, attributes);

					this.elementStack.push(newState);
				}
			}

			lastEntity = entity;
			lastTagName = tagName;

			// readToken's first flag therefore carries whether the tag was closing, and its second
			// whether it was neutral.
			lastTrStackNeutral = inClosingState;
			lastTrIsClosing = neutralTag;
			lastTrHasPending = false;
			tagName = TOKEN_0;

			return TOKEN_2;
		}
	}

	public int getColumn() {
		return lastEntity;
	}

	public TextBuffer getBuffer() {
		return textBuffer;
	}

	/**
	 * Valid only right after getLine returned 2: copies the recorded flags into the one-element
	 * arrays and returns the tag code; both flags true is logged unless the tag is 159, the code
	 * given to unknown tag names.
	 */
	public short readToken(boolean stack_neutral[], boolean is_closing[]) {
		Logger2.logIf(Logger2.LEVEL_ERROR, lastEntity != 2, "ERROR in HTMLEBookParser " + "in get_tag :"
				+ "ASSERT (tr_entity == " + "Tag)" + (lastEntity == 2));

		stack_neutral[0] = lastTrStackNeutral;
		is_closing[0] = lastTrIsClosing;

		Logger2.logIf(Logger2.LEVEL_ERROR, lastTrIsClosing && lastTrStackNeutral && lastTagName != 159, "ERROR in HTMLEBookParser "
				+ "in get_tag :" + "ASSERT (!(tr_stack_neutral && "
				+ "tr_is_closing))"
				+ (!lastTrIsClosing || !lastTrStackNeutral));

		return lastTagName;
	}

	/**
	 * Like readToken, plus has_pending, which is true only for tags handed out from the
	 * implicit-close queue.
	 */
	public short getTagWithPending(boolean stack_neutral[], boolean is_closing[],
			boolean has_pending[]) {

		Logger2.logIf(Logger2.LEVEL_ERROR, lastEntity != 2, "ERROR in HTMLEBookParser " + "in get_tag :"
				+ "ASSERT (tr_entity == " + "Tag)" + (lastEntity == 2));

		stack_neutral[0] = lastTrStackNeutral;
		is_closing[0] = lastTrIsClosing;
		has_pending[0] = lastTrHasPending;

		Logger2.logIf(Logger2.LEVEL_ERROR, lastTrIsClosing && lastTrStackNeutral && lastTagName != 159, "ERROR in HTMLEBookParser "
				+ "in get_tag :" + "ASSERT (!(tr_stack_neutral && "
				+ "tr_is_closing))"
				+ (!lastTrIsClosing || !lastTrStackNeutral));

		return lastTagName;

	}

	public TextState getCurrentType() {
		if (this.elementStack.size() > 0)
			return (TextState) this.elementStack.peek();
		else
			return this.currentTagState;
	}

	/**
	 * Runs the lexer until one entity is complete and returns its code: 2 for a tag, 4 for a
	 * discarded tag, 7 for a script body, 6 for a CDATA value, 3 for token 18, a text reader's own
	 * result for text, and 0 at end of input. Inside a tag, the local state goes 1 (tag name), 2
	 * (attribute name), 3 (after a name) and 4 (value); state 6 waits for CDATA. testempty marks a
	 * tag being thrown away.
	 */
	private int parseOneEntity() {
		int[] values = new int[1];
		int[] info = new int[1];
		int state = parseState;

		// State 1 follows a script body: the next tag must be its closing tag, so the closing flag
		// is forced on.
		if (parseState == TOKEN_1) {
			inClosingState = true;
			lexer.setState(2);
		} else if (parseState == TOKEN_5) { // WaitScript
			lexer.setState(1);
		} else {
			lexer.setState(lexer.getInitialState());
		}

		boolean testempty = false;
		byte value;
		do {
			// The bound of 30 is passed only when a fresh entity starts from the lexer's initial
			// state.
			int test;
			if (lexer.getState() == lexer.getInitialState()
					&& state == /* WaitNothing */0)
			{
				test = 30;
			} else {
				test = Integer.MAX_VALUE;
			}

			value = lexer.next(values, test);

			switch (value) {
			case 0:
				if (lexer.decodeToken(values[0], info)) {

					if (info[0] != 16 && info[0] != 6) {
						ncxFlags[0] = false;
						ncxDepth[0] = 0;
					}

					switch (info[0]) {
					case 1:
					case 9:
						Logger2.logIf(Logger2.LEVEL_ERROR, state == /* WaitNothing */0,
								"ERROR, parse_one_entity : HTMLEBookParser : "
										+ "(state != WaitNothing)"
										+ (state != /* WaitNothing */0));
						// Token 9 ends the tag as neutral and token 1 as non-neutral;
						// interpretTagStack may still override this.
						neutralTag = info[0] == 9;

						if (!testempty) {
							// an opening tag 49 makes the next call wait for the script body
							if (tagName == 49) {
								parseState = inClosingState ? 0 : 5;
							}
							return 2;
						}
						return 4;
					case 2:
					case 3:
						Logger2.logIf(Logger2.LEVEL_ERROR, state != /* WaitNothing */0, "parse_one_entity : HTMLEBookParser " + "(state != WaitNothing)");
						// Tokens 2 and 3 start a construct that is read but thrown away: lexer
						// state 4 plus testempty make it end as 4.
						state = 1;
						lexer.setState(4);
						testempty = true;
						tagName = 0;

						break;
					case 4:
						Logger2.logIf(Logger2.LEVEL_ERROR, state != /* WaitNothing */0, "ERROR, parse_one_entity : HTMLEBookParser" + " :" + "(state == "
								+ "WaitNothing)" + (state == /* WaitNothing */0));
						inClosingState = true;
						state = 1;
						testempty = false;
						break;
					case 5:
						Logger2.logIf(Logger2.LEVEL_ERROR, state != /* WaitNothing */0, "ERROR, parse_one_entity : HTMLEBookParser" + " :" + "(state == "
								+ "WaitNothing)" + (state == /* WaitNothing */0));
						inClosingState = false;
						state = 1;
						testempty = false;
						break;
					case 6:
						Logger2.logIf(Logger2.LEVEL_ERROR, state != /* WaitNothing */0, "ERROR, parse_one_entity : HTMLEBookParser (state == "
								+ "WaitNothing)" + (state == /* WaitNothing */0));
						return finishEntity(lexer.readCData(textBuffer,
								ncxFlags[0]), ncxFlags, ncxDepth);
					case 7:
					case 10:
						Logger2.logIf(Logger2.LEVEL_ERROR, state == /* WaitNothing */0, "ERROR, parse_one_entity : HTMLEBookParser" + " (state != "
								+ "WaitNothing)" + (state != /* WaitNothing */0));
						switch (state) {
						case 1:
							testempty = true;
							tagName = 0;
							lexer.setState(4);
							break;

						// A value token in state 4 completes the current attribute; if reading
						// fails, completeAttributeValue pops the attribute.
						case 4: {
							this.completeAttributeValue(true, true);
							state = 2;
						}
							break;

						default:
							lexer.setState(4);
							break;
						}
						break;
					// Token 8 right after an attribute name starts its value; anywhere else it
					// causes the whole tag to be discarded.
					case 8:
					{
						if (state != 3) {
							lexer.setState(4);
							testempty = true;
						} else {
							state = 4;
						}
					}
						break;

					case 11:
						Logger2.logIf(Logger2.LEVEL_ERROR, state == /* WaitNothing */0,
								"ERROR, parse_one_entity : HTMLEBookParser :" + "(state != "
										+ "WaitNothing)" + (state != /* WaitNothing */0));

						// A new name straight after an attribute name means the previous attribute
						// had no value.
						if (state == 3) {
							attributes.empty = true;
							state = 2;
						}

						switch (state) {
						case 1:
							tagName = lexer.readCode();
							// Inside a script, only tag 49 counts as a tag; any other name resumes
							// script reading with parseState 5.
							if (!inScript || tagName == 49) {
								inScript = false;
								// Names without flag 32 become 159, so unknown tags are still
								// delivered, as neutral tags.
								if (!CharTable.hasFlag32(tagName))
									tagName = 159;
								// Closing tags take no attributes, so the rest of the tag is
								// skipped; tag name 0 also discards the tag.
								if (inClosingState || tagName == 0) {
									lexer.setState(4);
									testempty = (tagName == 0);
								} else {
									state = 2;
								}

								if (!testempty)
									this.resetAttributes();

							} else {
								parseState = 5; // WaitScript
								lexer.setState(1);
							}
							break;

						case 2: {
							short lastRead = lexer.readCode();
							// Attribute code 0 is skipped through lexer state 3 and never enters
							// the attribute list.
							if (lastRead == 0) {
								lexer.setState(3);
							} else {
								attributes.pushTag(lastRead);

								state = 3;
							}
						}
							break;

						case 4:
							state = 2;
							break;
						default:
							Logger2.log(Logger2.LEVEL_ERROR, "ERROR GL_OK in HMTLEBOOKPARSER");
							break;
						}
						break;

					case 12: {
						Logger2.logIf(Logger2.LEVEL_ERROR, parseState != 5, ", parse_one_entity : HTMLEBookParser:(in_script != WaitScript)");

						lexer.readValue(textBuffer, false, false);
						// The body is trimmed by two characters before being returned as 7;
						// parseState 1 makes the next call parse the closing tag.
						textBuffer.share(textBuffer,0,textBuffer.getLength()-2);
						inClosingState = true;
						parseState = 1;
						inScript = true;
						return 7;

					}

					case 83:
						Logger2.logIf(Logger2.LEVEL_ERROR, (state != /* WaitNothing */0), "HTMLEBookParser : ASSERT (state == WaitNothing)");
						inClosingState = false;
						state = 6; // WaitCDataValue
						testempty = false;
						break;

					case 84:
					{
						Logger2.logIf(Logger2.LEVEL_ERROR, (state != 6/* WaitCDataValue */), "HTMLEBookParser : ASSERT (state == WaitCDataValue)");

						inClosingState = true;
						lexer.readValue(textBuffer, false, false);
						// The value is trimmed by three characters and returned as 6, which
						// getLine skips unless skipCData is set.
						textBuffer.share(textBuffer,0,textBuffer.getLength()-3);

						return 6;
					}

					case 16:

					Logger2.log(Logger2.LEVEL_DEBUG, "ID_TEXT_ENTITY");
					Logger2.logIf(Logger2.LEVEL_ERROR, (state != /* WaitNothing */0), "HTMLEBookParser : ASSERT (state == WaitNothing);"
							+ (state == /* WaitNothing */0));
					return finishEntity(
							lexer.readText(
									textBuffer,
									ncxFlags[0]), ncxFlags, ncxDepth);

					case 18:
						return 3;
					default:
						break;
					}
				}
				break;
			// A lexer error discards the current tag and returns the parser to waiting for
			// nothing.
			case 1:
				Logger2.logIf(Logger2.LEVEL_ERROR, state == 0/* WaitNothing */,
						"ERROR ASSERT (state != WaitNothing);" + (state != 0/* WaitNothing */));
				lexer.setState(4);
				testempty = true;
				parseState = 0/* WaitNothing */;
				ncxFlags[0] = false;
				ncxDepth[0] = 0;
				break;
			case 2:
			case 3:
				return 0;
			default:
				break;
			}
		} while (value != 2);
		return 0;
	}

	/**
	 * Passes a text reader's result through, after closing the lexer's entity and clearing the
	 * holders.
	 */
	private int finishEntity(int entity, boolean ncxFlags[], int ncxDepth[]) {
		lexer.endEntity();
		ncxFlags[0] = false;
		ncxDepth[0] = 0;
		return entity;
	}

	/**
	 * Checks the parsed tag against the open-tag stack. True accepts it, sometimes marked neutral.
	 * False either drops it through resetTag or, when it matches an open tag that must close,
	 * queues the tags to close in pendingTags and keeps tagName so getLine delivers the tag
	 * afterwards.
	 */
	private boolean interpretTagStack(int position) {
		Logger2.logIf(Logger2.LEVEL_ERROR, !CharTable.hasFlag32(tagName), "ERROR in interpret_tag_stack");
		if (tagName == 159) {
			neutralTag = true;
			return true;
		}

		// Flag-128 tags are always neutral, so their closing form has nothing to pop and is
		// dropped.
		if (inClosingState && CharTable.hasFlag128(tagName)) {
			resetTag();
			return false;
		}
		// a tag carrying attribute 120 is dropped
		for (int j = 0; j < attributes.size(); j++) {
			if (attributes.typeAt(j) == 120) {
				resetTag();
				return false;
			}
		}

		int stacksize = tagStack.size();
		byte tagCode = CharTable.getCode(tagName);
		// A flag-128 tag is accepted only if the top tag allows its code; with an empty stack,
		// only code 2 is allowed.
		if (CharTable.hasFlag128(tagName)) {
			neutralTag = true;

			if ((stacksize == 0 && tagCode != 2) || (stacksize != 0 && !CharTable.hasBit(topTagName(), tagCode))) {
				resetTag();
				return false;
			}

			return true;
		}

		// needstop selects which table hasBitInTable consults to decide whether the scan may pass
		// an open tag.
		boolean needstop = inClosingState || CharTable.hasFlag64(tagName);

		if (stacksize != 0) {
			int j = 0;
			boolean tagIsInMaskC = CharTable.isInSet(tagCode) && !inClosingState;
			boolean is_match;
			boolean canClose;

			// scan the tag stack from the top for a matching tag
			do {
				short ti = tagAt(j);
				byte tiCode = CharTable.getCode(ti);
				// An opening tag whose code is in set C matches any open tag with the same code;
				// otherwise only the same tag matches.
				is_match = tagIsInMaskC ? tiCode == tagCode : ti == tagName;
				canClose = CharTable.hasBitInTable(needstop, tagCode, tiCode);
			} while (!is_match && canClose && ++j < stacksize);

			// Example: with B, A, X from the top, a closing A stops at j = 1 and queues B, so
			// getLine hands out B and then the held closing A, which pops A. An opening flag-64 A
			// over an open A gets j = 1 after the increment, so the old A closes before the new
			// one is pushed.
			if (is_match && (CharTable.hasFlag64(tagName) || inClosingState)) {
				if (!inClosingState) {
					j++;
				}
				// queue the tags above the match; getLine delivers them one by one
				for (int i = 0; i < j; i++) {
					short currentTag = tagAt(i);
					pendingTags.pushShort(currentTag);
				}
				return false;
			}

			// A closing tag with no matching open tag is dropped.
			if (inClosingState) {
				resetTag();
				return false;
			}

			if (!CharTable.hasBit(topTagName(), tagCode)) {
				if (CharTable.inMaskGroupB(tagName) && tableStartPending && tableEnabled) {
					lastEntity = 8;
				}
				resetTag();
				return false;
			}

			if (tagName == 44) { // table
				// An already open table rejects a second one; in legacyMode a table also needs
				// attribute 60.
				for (int i = 0; i < tagStack.size(); i++) {
					if (tagStack.getShortAt(i) == 44) {
						resetTag();
						Logger2.log(Logger2.LEVEL_DEBUG, "reject tag table - nested");
						return false;
					}
				}
				if (legacyMode) {

					boolean hasRequiredAttribute = false;

					for (int j1 = 0; j1 < attributes.size(); j1++) {
						if (attributes.typeAt(j1) == 60) {
							hasRequiredAttribute = true;
							break;
						}
					}
					if (!hasRequiredAttribute) {
						resetTag();
						Logger2.log(Logger2.LEVEL_DEBUG, "reject tag table - inline");
						return false;
					}
					return true;
				}
			} else if (CharTable.inMaskGroupA(tagName)) {
				neutralTag = false;
			}
			return true;
		}

		// With an empty stack, closing tags are dropped and only opening tags of code 8 or 3 can
		// start the stack.
		if (inClosingState) {
			resetTag();
			return false;
		}
		if (tagCode != 8 && tagCode != 3) {
			resetTag();
			return false;
		}
		return true;
	}

	public void setFlag(boolean b) {
		tableStartPending = b;
	}

	/**
	 * Reads the lexer's value into the top attribute's data; on success that attribute's empty
	 * flag is set, and on failure the attribute is removed, so it never reaches applyTag.
	 */
	public boolean completeAttributeValue(boolean flush,
			boolean ignore_trailing_hash) {

		Logger2.logIf(Logger2.LEVEL_ERROR, attributes.size() < 1 || attributes.empty, "PB with completeAttributeValue in HTMLEBookParser");

		boolean result = lexer.readValue(attributes.peekData(), flush, ignore_trailing_hash);

		if (result) {
			attributes.empty = true;
		} else if (attributes.size() > 0) {
			attributes.pop();
		}

		return result;
	}

	/**
	 * Dropping the tag also makes isDone false, so getLine will parse afresh.
	 */
	public void resetTag() {
		tagName = TOKEN_0;
		resetAttributes();
	}

	public byte topTagName() {
		return tagNameAt(0);
	}

	public byte tagNameAt(int j) {
		return CharTable.getCode(tagAt(j));
	}

	public short topTag() {
		return tagStack.peekShort();
	}

	/**
	 * Index 0 is the top of the stack.
	 */
	public short tagAt(int j) {
		return tagStack.peekFromTop(j);
	}

	public StyleStack getStack() {

		return attributes;
	}

	/**
	 * Serialises a stack snapshot: a size word, the data position, the tag count and a state count
	 * that is always 0, then one byte per tag and zero padding. With info, the tags come from
	 * info.fillAttributes and the position from the argument; without it, no tags are written and
	 * the lexer position is used.
	 */
	public byte[] readBytes(TagStack info, int position) throws IOException {

		ShortStack tagStack = new ShortStack();

		int dataPosition = getPosition();
		int stateCount = 0;
		if (info != null) {
			StateStack elementStack = new StateStack();
			Annotation[] style_atts_out = new Annotation[1];
			info.fillAttributes(tagStack, elementStack, currentTagState,
					style_atts_out);
			dataPosition = position;
		}

		int tagCount = tagStack.size();

		// pad the byte list to a multiple of four
		int paddingSize = (4 - ((tagCount + stateCount) % 4)) % 4;
		// size leaves out its own four bytes. Example: 5 tags give padding (4 - 5 % 4) % 4 = 3 and
		// size = 12 + 5 + 3 = 20, so the array has 24 bytes.
		int size = 4 * 3 + (tagCount * 1) + (stateCount * 1) + paddingSize;

		ByteArrayOutputStream byteOut = new ByteArrayOutputStream(size + 4);
		DataOutputStream dataOut = new DataOutputStream(byteOut);

		dataOut.writeInt(size);
		dataOut.writeInt(dataPosition);
		dataOut.writeInt(tagCount);

		dataOut.writeInt(stateCount);

		for (int i = 0; i < tagCount; i++) {
			// Only the low eight bits of each tag code are written.
			dataOut.writeByte((byte) tagStack.getShortAt(i));
		}

		for (int i = 0; i < paddingSize; i++) {
			dataOut.writeByte((byte) 0);
		}

		byte[] data = byteOut.toByteArray();
		Logger2.logIf(Logger2.LEVEL_ERROR, data.length != size + 4, "wrong size");
		return data;

	}

	public void writeBytes(byte[] data) {
		// restoring from bytes is not supported
	}

	/**
	 * True while a tag is held, that is, after interpretTagStack queued closes ahead of it and
	 * before getLine delivers it.
	 */
	public boolean isDone() {
		return tagName != TOKEN_0;
	}

}
