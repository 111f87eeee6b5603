package com.amazon.conversion.processing;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * <p>
 * This processor moves {@code li} tags that are not inside a {@code ul} or
 * {@code ol} into a preceding sibling list, or wraps them in a new {@code ul}.
 * </p>
 */

public class FixMisplacedListItemsTask extends PostProcessTask {
	private static final String BORDER_ZERO_STYLE = "border:0px";
	
	public FixMisplacedListItemsTask(Document document, String writingMode, String language2, String label, String filePath) {
		super(document, writingMode, language2, label, filePath);
	}

	@Override
	public void getWidth() {
		// The selection is taken once up front, so later moves do not change which items are
		// visited.
		Elements listElements = document.select("li");
		for (Element listElement : listElements) {
			if(!isListElement(listElement.parent())) {
				// Every moved item gets border:0px appended to its style.
				listElement.attr("style", listElement.attr("style").concat(";").concat(BORDER_ZERO_STYLE));
				Element previousSibling = listElement.previousElementSibling();
				// The item joins a list only if the list is its immediate previous element
				// sibling; otherwise it is wrapped in a new ul.
				if(isListElement(previousSibling)) {
					previousSibling.appendChild(listElement);
				} else {
					Element wrapperElement = new Element(Tag.valueOf("ul"),"");
					// The wrapper holds a clone, so the original element leaves the tree and later
					// edits to it have no effect.
					wrapperElement.appendChild(listElement.clone());
					listElement.replaceWith(wrapperElement);
				}
			}
		}
	}

	private boolean isListElement(Element element) {
		if (element == null) {
			return false;
		}
		String tagName = element.tagName();
		return "ul".equals(tagName) || "ol".equals(tagName);
	}

}
