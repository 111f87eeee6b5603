/*
 * Broad kinds of resource that each ResourceFormat is grouped under.
 */
package com.amazon.document.model.enums;

public enum ResourceCategory {
    IMAGE, 
	FONT, 
	AUDIO, 
	VIDEO, 
	PDF, 
	MANIFEST, 
	MISC,
	SVG,
}
