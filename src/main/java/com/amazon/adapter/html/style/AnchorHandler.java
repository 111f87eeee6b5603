package com.amazon.adapter.html.style;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.factory.BookFactory;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.enums.ContentKind;

/**
 * A link target registered by id or name: the container it lies in and the text offset inside
 * it. The anchor is made on the first resolution and shared by every link to the target.
 */
public class AnchorHandler {

    private final String anchorId;
    private Container2 target;
    private int offset;
    private Anchor anchor;

    public AnchorHandler(String anchorId, Container2 target, int offset) {
        this.anchorId = anchorId;
        this.target = target;
        this.offset = offset;
    }

    /**
     * Moves the target to the given container, from its start; used when the target's content is
     * rendered into another container, as ruby annotations are.
     */
    public void resolve(Container2 container) {
        this.target = container;
        // The content starts the new container, so the old offset no longer applies.
        this.offset = 0;
    }

    /**
     * A span at the offset when the target is a text content container, an anchor on the whole
     * container otherwise.
     */
    public Anchor resolveAnchor(BookFactory factory) {
        // The anchor is made only once. A resolve after the first call doesn't change an anchor
        // already handed out.
        if (anchor == null) {
            // A span needs a text holder of CONTENT kind. Otherwise the whole container is
            // annotated and the offset is ignored.
            anchor = target instanceof TextHolder && target.getContainerId() == ContentKind.CONTENT
                    ? factory.createSpan(anchorId, (TextHolder) target, offset)
                    : factory.createAnnotation(anchorId, target);
        }
        return anchor;
    }
}
