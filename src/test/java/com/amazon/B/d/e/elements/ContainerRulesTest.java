/*
 * Checks the rules element containers keep for their children. Each child has one parent, insert
 * positions must be in range, and the first content added decides what kind of container an
 * element is.
 */
package com.amazon.B.d.e.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.document.model.enums.ContentKind;
import com.amazon.reflow.layout.exception.DocumentRuntimeException;
import org.junit.jupiter.api.Test;

class ContainerRulesTest {

    @Test
    void aChildBelongsToOneParentAndRemovalDetachesIt() {
        TableElement table = new TableElement();
        TableBodyElement body = new TableBodyElement();
        table.appendChild(body);
        assertSame(table, body.getParent());
        assertEquals(ContentKind.CONTENT_LIST, table.getContainerId());

        // body already belongs to table, so adding it to a second table is refused.
        assertThrows(DocumentRuntimeException.class, () -> new TableElement().addChild(body));
        // The table has one child, so index 2 is past the end and fails, while index 1, the size,
        // appends.
        assertThrows(DocumentRuntimeException.class, () -> table.insertChild(new TableRowElement(), 2));
        TableRowElement last = new TableRowElement();
        table.insertChild(last, 1);
        assertSame(last, table.getChildren().get(1));

        table.removeChild(body);
        assertEquals(null, body.getParent());
        // Once detached, body is no longer a child, so removing it a second time throws.
        assertThrows(DocumentRuntimeException.class, () -> table.removeChild(body));
    }

    @Test
    void theFirstKindOfContentFixesTheSubType() {
        TextElement text = new TextElement();
        text.setText("abc");
        assertEquals(ContentKind.CONTENT, text.getContainerId());
        assertEquals(3, text.getLength());
        // Setting text fixed the container kind as CONTENT, so a table row can no longer be added.
        assertThrows(DocumentRuntimeException.class, () -> text.appendChild(new TableRowElement()));

        // a leaf container holds no children at all
        assertThrows(DocumentRuntimeException.class, () -> new Image().getChildren());
    }
}
