/*
 * Groups several TextElements, possibly in different fonts, into one word laid out as a single
 * element. Each addElement call merges the new piece into the word's combined text, width and
 * vertical metrics, and re-aligns shorter pieces on the word's baseline. setXOffset places pieces
 * side by side, and setYOffset moves them all by the same amount. The cutting constructor splits a
 * word at a pixel width: it moves the tail pieces into the new word and re-merges what remains.
 * The font, book-position and character-width helpers walk the pieces in order while summing their
 * text lengths.
 */
package com.g.a.layout;

import com.amazon.image.decode.Graphics;
import com.app.core.log.Logger2;
import com.norronex.parser.TextBuffer;
import com.g.a.e.render.TextState;

import java.util.Vector;

class WordElement extends LayoutElement {

  /**
   * Pieces in reading order; this element's text and metrics are derived from them by
   * mergeElement.
   */
  private Vector elements = new Vector();
  /**
   * Concatenated text of all pieces; null until the first piece is merged.
   */
  TextBuffer text;

  /**
   * Constructor of WordElement cut
   * 
   * @param word - element to be cutted.
   * @param width - lengt of visible word
   */
  public WordElement(WordElement word, int width) {
    int widthFromBegin = 0;
    boolean end = false;
    int i = 0;
    // Accumulates piece widths. The piece where the running total first reaches width is split,
    // and every later piece moves to this word and is removed from the source.
    if (word.getElement(i) != null) {
      for (; i < word.size(); ++i) {
        TextElement textElement = word.getElement(i);
        widthFromBegin += textElement.getWidth();
        if (!end && (widthFromBegin >= width)) {
          // The width of this piece that still fits. For example, pieces of 30 and 50 with width
          // 60 total 80, an excess of 20, so 30 of the second piece fits.
          int rightWidth = widthFromBegin - width;
          rightWidth = textElement.getWidth() - rightWidth;
          TextElement tmpTextElement = new TextElement(textElement, rightWidth);
          // After the split, textElement is wider than rightWidth only when its single kept
          // character does not fit. Unless it is the first piece, it is then rejoined with its
          // remainder and moved whole to this word.
          if ((textElement.getWidth() > rightWidth) && (i != 0)) {
            TextBuffer text = new TextBuffer(textElement.text);
            if (tmpTextElement.text.length > 0) {
              text.appendBuffer(tmpTextElement.text);
            }
            tmpTextElement = new TextElement(text, textElement.getFont(),
                textElement.getBookPositionChecked());
            // The decrement keeps the loop on the piece that shifted into slot i.
            word.removeElementAt(i--);
          }
          if (tmpTextElement.text.length > 0) {
            this.addElement(tmpTextElement);
          }
          end = true;
        } else if (end) {
          this.addElement(textElement);
          word.removeElementAt(i--);
        }
      }// end of for
    }// end of if
    // Rebuilds the source word's text and metrics from its remaining, possibly shortened, pieces.
    word.mergeAll();
    Logger2.log(Logger2.LEVEL_DEBUG, "Word cutted: 1st:" + word.toString() + " 2nd:" + this.toString());
    return;
  }

  public WordElement(TextElement element) {
    addElement(element);
    return;
  }

  /**
   * A non-TextElement entry stops the loop and is logged; pieces added before it remain.
   */
  public WordElement(Vector elements) {
    try {
      for (int cont = 0; cont < elements.size(); cont++) {
        this.addElement((TextElement) elements.elementAt(cont));
      }
    } catch (ClassCastException e) {
      Logger2
          .log(8, "Attempt of creation of WordElement with elements other than TextElement");
    }
  }

  public int size() {
    return elements.size();
  }

  private void removeElementAt(int i) {
    if (i < elements.size())
      elements.removeElementAt(i);
    return;
  }

  /**
   * Folds piece i into the word. Index 0 resets text, offsets and metrics from that piece. Later
   * indices add width, keep the larger descent, baseline height and descent height, keep descent
   * at least baseline plus descent height, and append text. The book position is overwritten from
   * piece i on every call.
   */
  private void mergeElement(int i) {
    if (elements.size() > 0) {
      TextElement other;
      boolean mod = false;
      other = (TextElement) elements.elementAt(i);

      setBookPosition(other.getBookPositionChecked());

      if (i == 0) {
        setFont(other.getFont());
        super.setXOffset(other.getXOffset());
        super.setYOffset(other.getYOffset());
        setDescent(other.getDescent());
        setBaselineHeight(other.getBaselineHeight());
        setDescentHeight(other.getDescentHeight());
        setWidth(other.getWidth());
        this.text = new TextBuffer(other.text);
      } else {
        setWidth(getWidth() + other.getWidth());
        if (getDescent() < other.getDescent()) {
          setDescent(other.getDescent());
          mod = true;
        }
        if (getBaselineHeight() < other.getBaselineHeight()) {
          setBaselineHeight(other.getBaselineHeight());
          mod = true;
        }
        if (getDescentHeight() < other.getDescentHeight()) {
          setDescentHeight(other.getDescentHeight());
          mod = true;
        }
        if (getDescent() < (getBaselineHeight() + getDescentHeight())) {
          setDescent(getBaselineHeight() + getDescentHeight());
        }
        // When any metric grew, the word takes piece i's y.
        if (mod) {
          int yPosition = ((TextElement) elements.elementAt(i)).getYOffset();
          super.setYOffset(yPosition);
        }
        this.text.appendBuffer(other.text);
// set the correct position of all characters in the word
        for (int j = 0; j < elements.size(); j++) {
          final TextElement temp = (TextElement) elements.elementAt(j);
          // For example, word y 100, word baseline 20 and piece baseline 14 give piece y 106.
          if (temp.getDescent() < getDescent()) {
            temp.setYOffset(this.getYOffset() + this.getBaselineHeight() - temp.getBaselineHeight());
          }
        }
      }
    }
    return;
  }

  /**
   * Must start at index 0, because that index resets the accumulated state.
   */
  private void mergeAll() {

    for (int i = 0; i < elements.size(); ++i) {
      mergeElement(i);
    }
    return;
  }

  public TextElement getElement(int i) {
    TextElement temp = null;
    if ((i >= 0) && (i < elements.size())) {
      temp = (TextElement) elements.elementAt(i);
    }
    return temp;
  }

  public void addElement(TextElement element) {
    if (element != null) {
      elements.addElement(element);
      mergeElement(elements.size()-1);
    }
    return;
  }

  public boolean isBlock() {
    return true;
  }

  public boolean isImage() {
    return true;
  }

  public void draw(Graphics g, int x, int y) {
    for (int i = 0; i < elements.size(); i++) {
      TextElement temp = (TextElement) elements.elementAt(i);
      temp.draw(g, x, y);
    }
    return;
  }

  public String toString() {
    if (text == null) {
      return "";
    }
    return text.toString();
  }

  /**
   * Each piece's x is offset plus the widths of all earlier pieces, so widths 30 and 50 put the
   * third piece at offset + 80.
   */
  public void setXOffset(int offset) {
    super.setXOffset(offset);
    TextElement element;
    int addFakeX = 0;
    for (int i = 0; i < elements.size(); i++) {
      if (i > 0) {
        element = (TextElement) elements.elementAt(i - 1);
        addFakeX += element.getWidth();
      }
      element = (TextElement) elements.elementAt(i);
      element.setXOffset(offset + addFakeX);

    }
    return;
  }

  public void setYOffset(int offset) {
    // The delta is read before super.setYOffset changes the word's y; it is then added to every
    // piece so their relative positions are kept.
    int oy = offset - getYOffset();
    int value = 0;
    super.setYOffset(offset);
    // move every element by the same vertical distance
    for (int i = 0; i < elements.size(); i++) {
      value = ((TextElement) elements.elementAt(i)).getYOffset();
      ((TextElement) elements.elementAt(i)).setYOffset(value + oy);
    }
    return;
  }

  /**
   * Shifts the word by lineBase minus its baseline height, but only when its descent is below
   * lineHead.
   */
  public void adjustDescent(int lineBase, int lineDescent, int lineHead) {
    if (getDescent() < lineHead) {
      setYOffset(getYOffset() + lineBase - getBaselineHeight());
    }
    return;
  }

  /**
   * Returns the font of the piece holding character pos, counting from 1. For example, pieces of 3
   * and 4 characters with pos 5 give the second piece's font. Returns null when pos is not
   * positive or is past the text length.
   */
  public TextState findEndPosition(int pos) {
    TextState endfont = null;

    if ((pos > 0) && (pos <= text.length)) {
      int textcount = 0;
      int elementcount = 0;

      do {
        TextElement te = (TextElement) elements.elementAt(elementcount);
        textcount += te.text.length;
        ++elementcount;
      } while ((elementcount < elements.size()) && (textcount < pos));

      TextElement lastelt = (TextElement) elements.elementAt(elementcount - 1);
      endfont = lastelt.getFont();
    }

    return endfont;
  }

  public TextState getLastPosition() {
    TextState endfont = null;

    if (text.length > 0) {
      endfont = findEndPosition(text.length);
    }

    return endfont;
  }

  public int lastElementY() {
    int y = 0;

    if (elements.size() > 0) {
      TextElement elt = (TextElement) elements.lastElement();
      y = elt.getYOffset();
    }

    return y;
  }

  /**
   * Uses the first piece's own position rather than the value mergeElement stored; an empty word
   * gives 0.
   */
  public int getBookPosition() {
    int bookPos = 0;

    if (elements.size() > 0) {
      TextElement elt = (TextElement) elements.firstElement();
      bookPos = elt.getBookPosition();
    }

    return bookPos;
  }

  /**
   * Sums, piece by piece, the measured width of the part of each piece that lies between startpos
   * and endpos. An invalid start becomes 0, and endpos is capped at the text length.
   */
  public int countChars(int startpos, int endpos) {
    int x = 0;
    int pos = 0;
    int textcount = 0;
    int elementcount = 0;

    // sanity check
    if ((startpos < 0) || (startpos > endpos) || (startpos > text.length)) {
      startpos = 0;
    }

    if (endpos > text.length) {
      endpos = text.length;
    }

    // pos is where the current piece starts in the word's text and textcount is where it ends.
    while ((elementcount < elements.size()) && (textcount < (endpos + 1))) {
      TextElement elt = (TextElement) elements.elementAt(elementcount);
      final int length = elt.toString().length();
      textcount += length;
      TextBuffer stub;
      // A piece holding startpos is narrowed, or consumed from startpos when the range runs past
      // it. A later piece holding endpos is cut at endpos. Pieces fully inside the range are
      // measured whole, and the rest contribute zero.
      if ((textcount > startpos) && (startpos >= pos)) {
        if (textcount > endpos) {
          stub = new TextBuffer(elt.text);
          stub.narrow(startpos - pos, endpos - pos);
        } else {
          stub = new TextBuffer(elt.text);
          stub.consume(startpos - pos);
        }
      } else if (textcount > endpos) {
        stub = new TextBuffer(elt.text);
        stub.narrow(0, endpos - pos);
      } else if ((textcount <= endpos) && (textcount > startpos)) {
        stub = elt.text;
      } else {
        stub = new TextBuffer(0);
      }
      x += TextElement.measureWidth(stub, elt.getPageSettings().getShape());
      pos += elt.toString().length();
      ++elementcount;
    }

    return x;
  }
}
