/*
 * Gives a container one content node as its storyline, with a getter and a setter.
 */
package com.amazon.B.d.e.elements;

import com.amazon.reflow.layout.ContentNode;

public interface StoryLineHolder2 extends Container2 {
    ContentNode getStoryLine();

    void setStoryLine(ContentNode contentNode);
}
