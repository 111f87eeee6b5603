/*
 * Decides in a single pass whether a list of inline nodes is exactly one inline container,
 * optionally followed by one space. That container must not carry TEXT_COMBINE in its style sheet.
 * Text nodes and container nodes update the shared flags hit, spaced and invalid, and other node
 * types are skipped. The result holds the qualifying container or null, whether a space was seen,
 * and all containers encountered.
 */
package com.amazon.yj.style.merger.shorthand;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.factory.ValueFactory;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.Node2;
import com.amazon.content.node.TextNode2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.PropertyKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class InlineContentAnalyzer
{

  public AnalysisResult analyze(List<Node2> textContent, ValueFactory manager)
  {
    Validate.notNull(manager, "Properties manager instance cannot be null");
    Validate.notNull(textContent, "Text content cannot be null");

    boolean hit = false;
    boolean spaced = false;
    boolean invalid = false;

    Container2 container = null;

    List<Container2> inlines = new ArrayList<Container2>();

    for (Node2 node : textContent)
    {
      if (node.getType() == InlineType.TEXT)
      {
        String text = ((TextNode2) node).getText();

        // A single space after the first container is allowed; any other text invalidates the result.
        for (int j = 0; j < text.length(); j++)
        {
          // A space counts only once hit is set, so leading spaces and any other character set
          // invalid. A second space also does.
          if (text.charAt(j) == ' ' && hit)
          {
            if (spaced)
              invalid = true;
            else
              spaced = true;
          }
          else
            invalid = true;
        }
      }
      else if (node.getType() == InlineType.INLINE_CONTAINER)
      {
        Container2 item = ((ContainerNode) node).getInlineContainer();

        inlines.add(item);

        // A second container invalidates the run, and so does a first one whose style sheet sets
        // TEXT_COMBINE. Either way it is still added to inlines.
        if (hit || (item.getStyleSheet() != null && item.getStyleSheet().getProperties().hasProperty(PropertyKey.TEXT_COMBINE)))
          invalid = true;
        else
        {
          container = item;

          hit = true;
        }
      }
    }

    // Example: for the nodes [container A, " ", container B], A sets hit and the space sets
    // spaced. B then sets invalid, so the result is null with spaced true and inlines [A, B].
    if (!hit || invalid)
      container = null;

    return new AnalysisResult(container, spaced, inlines);
  }

}
