/*
 * Declares callbacks for book events: start, open and close, content items such as title, data,
 * links, marks, text and resources, and rendering. onCheck is the only callback that returns a
 * value.
 */
package com.g.a.layout;

import com.amazon.image.decode.Graphics;

public interface BookListener {
    void onStart();

    void onTitle(String title);

    void onData(byte[] data);

    void onLink(String link);

    void onMark(IndexHeader entry);

    void onText(String text);

    void onRender(Graphics buffer, int style, boolean justified);

    boolean onCheck(int type, int major, int minor);

    void onBookOpen(BookItem bookInfo, String title);

    void onBookClose(BookItem bookInfo, String title);

    void onResource(Resource resource);
}
