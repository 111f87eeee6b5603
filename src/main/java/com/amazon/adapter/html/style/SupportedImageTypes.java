package com.amazon.adapter.html.style;

import java.util.ArrayList;
import java.util.List;

/*
 * List of image types supported for image conversion.
 */
public class SupportedImageTypes {

	/**
	 * A mutable list built with double-brace initialisation. Code in the same package can change
	 * it.
	 */
	static List<String> imageTypes = new ArrayList<String>() {{
		add("image");
	}};
}
