package com.amazon.text.style;

/**
 * 
 * The TextStyle class holds the character formatting for a given range of text.
 * 
 * Fields include family, size, color, style and language.
 *
 */

public class TextStyle {

	/**
	 * No setters; every TextStyle comes from Builder.
	 */
	private String family;
	private int size;
	private int color;
	private int style;
	private String language;

	public static class Builder {
		/**
		 * Unset fields default to empty strings and -1, which build() passes through unchanged.
		 */
		private String family = "";
		private int size = -1;
		private int color = -1;
		private int style = -1;
		private String language = "";

		public Builder() {
		}

		public Builder setFamily(String family) {
			this.family = family;
			return this;
		}

		public Builder setSize(int size) {
			this.size = size;
			return this;
		}

		public Builder setColor(int color) {
			this.color = color;
			return this;
		}

		public Builder setStyle(int style) {
			this.style = style;
			return this;
		}

		public Builder setLanguage(String language) {
			this.language = language;
			return this;
		}

		/**
		 * other must not be null; every field is overwritten.
		 */
		public Builder copyFrom(TextStyle other) {
			language = other.getLanguage();
			style = other.getStyle();
			family = other.getFamily();
			size = other.getSize();
			color = other.getColor();
			return this;
		}

		public TextStyle build() {
			return new TextStyle(family, size, color, style, language);
		}

		/**
		 * Ignores this builder's values when other is given. With null it falls back to the
		 * builder's current values.
		 */
		public TextStyle buildFrom(TextStyle other) {
			if (null != other) {
				return new TextStyle(other.getFamily(), other.getSize(), other.getColor(), other.getStyle(),
						other.getLanguage());
			}
			return build();
		}
	}

	/**
	 * Initialize a Character style. The CharacterStyle can then be set on a position or a range.
	 * 
	 * 
	 * @param family
	 *            property
	 * @param size
	 *            property
	 * @param color
	 *            for the text
	 * @param style
	 *            property
	 * @param language
	 *            property
	 */
	private TextStyle(String family, int size, int color, int style, String language) {
		this.family = family;
		this.size = size;
		this.color = color;
		this.style = style;
		this.language = language;
	}

	public String getFamily() {
		return family;
	}

	public int getSize() {
		return size;
	}

	public int getColor() {
		return color;
	}

	public int getStyle() {
		return style;
	}

	public String getLanguage() {
		return language;
	}

}
