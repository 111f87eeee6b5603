/*
 * Tests SerializerContext drawing against a proxy Graphics that records calls. Each test draws a
 * one-word page at offset 5, 7 and expects a color change, one rectangle call, then a set back to
 * color 0.
 */
package com.g.a.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.image.decode.Graphics;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class SerializerContextTest {

    /** A Graphics that writes down each call that draws or sets the color or clip. */
    static Graphics recorder(List<String> calls) {
        return (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class},
                (proxy, method, args) -> {
                    // getColor is answered with 0 and kept out of the list, so any color the
                    // context reads back is 0 and only drawing and setting calls are compared.
                    if (method.getName().equals("getColor"))
                        return 0;
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                });
    }

    /** One word 40 wide and 10 high at the page's top left. */
    static Vector oneWord() {
        LayoutElement word = PageParserTest.word(40);
        // The tests expect rectangles 10 high, matching this descent.
        word.setDescent(10);
        Vector pageObjects = new Vector();
        pageObjects.addElement(word);
        return pageObjects;
    }

    @Test
    void outlinesAnUnselectedBlockInTheOutlineColorWithoutClipping() {
        SerializerContext context = new SerializerContext(0, 0, oneWord(), SerializerContext.SHOW_RECTS, 0xff0000,
                0, 0, null);
        List<String> calls = new ArrayList<>();

        context.draw(recorder(calls), 5, 7, false, SerializerContext.MODE_RECTS);

        // 0xff0000 prints as 16711680, and the rectangle is the 40 by 10 word moved by the offset
        // 5, 7.
        assertEquals(List.of("setColor[16711680]", "drawRect[5, 7, 40, 10]", "setColor[0]"), calls);
    }

    @Test
    void fillsTheNoteBubbleInTheNoteColorWithoutClipping() {
        SerializerContext context = new SerializerContext(0, 0, oneWord(), SerializerContext.SHOW_NOTE, 0, 0x00ff00,
                0, new PageParserTest.Mono(false));
        List<String> calls = new ArrayList<>();

        context.draw(recorder(calls), 5, 7, false, SerializerContext.MODE_NOTE);

        // the bubble "-1" sits right of the 40 wide block: 2 digits of 6 plus 1 wide, 11 high
        assertEquals(List.of("setColor[65280]", "fillRect[45, 7, 13, 11]", "setColor[0]"), calls.subList(1, 4));
    }
}
