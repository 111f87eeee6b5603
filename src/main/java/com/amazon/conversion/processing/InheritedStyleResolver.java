/*
 * For documents labelled doc or docx, one walk over the whole tree copies font-size and
 * font-family declarations from the nearest styled ancestor onto spans whose own style lacks them.
 * A shared map holds the declarations in force at the current node. head pushes a copy of that map
 * before the node's own declarations overwrite it, and tail pops it back, so values set inside one
 * subtree never reach its siblings. A span's own declarations are recorded before it is checked,
 * so they also pass down to its descendants.
 */
package com.amazon.conversion.processing;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/*
 * Copies inherited font-size and font-family declarations onto spans
 * that do not declare them themselves.
 */
public class InheritedStyleResolver extends PostProcessTask {

	private static final Logger log = LogManager.getLogger(InheritedStyleResolver.class);

	private static final String STYLE_ATTR       = "style";
	private static final String SPAN_TAG         = "span";
	private static final List<String> INHERITABLE_PROPERTIES =
			Arrays.asList("font-size:", "font-family:");

	public InheritedStyleResolver(
			Document document, String type, String language,
			String label, String filebase) {
		super(document, type, language, label, filebase);
	}

	@Override
	public void getWidth() {

		// Any other label, null included, leaves the document unchanged.
		if(!"docx".equals(label) && !"doc".equals(label)) {
			return;
		}

		log.info("Resolving inherited styles for spans. " +
				"URI: " + document.baseUri());

		final Map<String, String> inheritedStyles =
				new HashMap<String, String>();
		final Deque<Map<String, String>> styleStack =
				new ArrayDeque<Map<String, String>>();
		NodeTraversor.traverse(new NodeVisitor() {

			@Override
			public void head(Node node, int depth) {
				styleStack.push(new HashMap<>(inheritedStyles));
				// Update inherited styles
				if (node.hasAttr(STYLE_ATTR)) {
					String styleValue = node.attr(STYLE_ATTR);
					for (String property : INHERITABLE_PROPERTIES) {
						if (styleValue.contains(property)) {
							// contains can also hit inside a longer name such as x-font-size:. In
							// that case no declaration starts with the property, findDeclaration
							// returns null and nothing is recorded.
							String declaration = findDeclaration(styleValue, property);
							if (declaration != null) {
								inheritedStyles.put(property, declaration);
							}
						}
					}
				}

				// Apply style specific to spans
				if (SPAN_TAG.equalsIgnoreCase(node.nodeName())) {
					String styleValue = node.hasAttr(STYLE_ATTR) ? node.attr(STYLE_ATTR) : "";
					boolean isUpdated = false;
					for (String property : INHERITABLE_PROPERTIES) {
						if (!styleValue.contains(property)
								&& inheritedStyles.containsKey(property)) {
							styleValue = appendDeclaration(styleValue, inheritedStyles.get(property));
							isUpdated = true;
						}
					}
					if (isUpdated) {
						node.attr(STYLE_ATTR, styleValue);
					}
				}
			}

			@Override
			public void tail(Node node, int depth) {
				if (!styleStack.isEmpty()) {
					Map<String, String> parentState = styleStack.pop();
					inheritedStyles.clear();
					inheritedStyles.putAll(parentState);
				}
			}
		}, document);
	}

	/**
	 * Splits on semicolons and returns the first trimmed declaration that starts with the
	 * property. For example, "color:red; font-size: 9pt" with "font-size:" gives "font-size: 9pt".
	 * It returns null when none matches, so "font-size :" with a space before the colon is not
	 * recognised.
	 */
	static String findDeclaration(String styleValue, String property) {
		String[] declarations = styleValue.split(";");
		for (String declaration : declarations) {
			String trimmed = declaration.trim();
			if (trimmed.startsWith(property)) {
				return trimmed;
			}
		}
		return null;
	}

	/**
	 * Joins with one separator: "color:red" plus "font-size: 9pt" gives "color:red; font-size:
	 * 9pt". An empty style yields the declaration alone.
	 */
	static String appendDeclaration(String styleValue, String declaration) {
		if (styleValue.isEmpty()) {
			return declaration;
		}
		String trimmed = styleValue.trim();
		if (!trimmed.endsWith(";")) {
			trimmed = trimmed + ";";
		}
		return trimmed + " " + declaration;
	}
}
