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
                    if (method.getName().equals("getColor"))
                        return 0;
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                });
    }

    @Test
    void outlinesAnUnselectedBlockInTheOutlineColorWithoutClipping() {
        LayoutElement word = PageParserTest.word(40);
        word.setDescent(10);
        Vector pageObjects = new Vector();
        pageObjects.addElement(word);
        SerializerContext context = new SerializerContext(0, 0, pageObjects, SerializerContext.SHOW_RECTS, 0xff0000,
                0, 0, null);
        List<String> calls = new ArrayList<>();

        context.draw(recorder(calls), 5, 7, false, SerializerContext.MODE_RECTS);

        assertEquals(List.of("setColor[16711680]", "drawRect[5, 7, 40, 10]", "setColor[0]"), calls);
    }
}
