/*
 * Represents a leaf text block backed by a native object. Text is read as raw bytes and decoded as
 * UTF-8, while encoding and lengths come from native code. The block's kind is taken from its
 * enclosing paragraph element, which is looked up through a native handle. getTextElement returns
 * the block itself and getOwner returns null.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.EmbeddedElementApi;
import com.amazon.kaf.kfx.ParagraphElementApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.TextElementApi;

import annotations.Accessor;

import java.io.UnsupportedEncodingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * The fundamental unit of textual content.
 * <p>
 * Text block represents leaf node in textual hierarchy, and as such cannot host children. Text
 * blocks can have zero length text.
 * 
 * 
 */
public class TextBlockElement extends TextElement implements TextElementApi{
	
	@Accessor
	private final static Logger logger = LogManager.getLogger(TextBlockElement.class);

	public TextBlockElement(long handle) {
		super(handle);
	}

	@Override
	public StyleEnums.TextBlockKind getKind() {
		
		// The kind belongs to the enclosing paragraph. If there is no paragraph (zero handle),
		// getParagraphElement returns null and this call throws NullPointerException.
		return getParagraphElement().getKind();
	}

	@Override
	public String getText() {
		byte[] encodedText;
		String decodedStr = null;
		// The raw native bytes are decoded as UTF-8. Because every Java platform supports UTF-8,
		// the catch branch, which would return null, is not reached in practice.
		encodedText = getNativeRawData();
		try {
			decodedStr = new String(encodedText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error("Unsupported encoding found : " + e);
		
		}
		return decodedStr;
	}

	@Override
	public StyleEnums.EncodingType getEncoding() {
		return StyleEnums.EncodingType.getValueOf(getNativeEncoding());
	}

	@Override
	public long getByteLength() {
		return getNativeByteLength();
	}

	@Override
	public long getCharLength() {
		return getNativeCharLength();
	}

	@Override
	public ParagraphElementApi getParagraphElement() {
		long handle = getNativeParagraphElement();
		// A zero handle means the block has no paragraph, so the method returns null.
		if(handle != 0){
			return new ParagraphElement(handle);
		}
		return null;
	}

	@Override
	public TextElementApi getTextElement() {
		// A text block is its own text element.
		return this;
	}

	@Override
	public EmbeddedElementApi getOwner() {
		// Returns null, so the block reports no embedded owner.
		return null;
	}
	
	@Override
	public void dispose(){
		// Calls this class's own private native delete on the handle.
		deleteNativeObject();
	}

	private native void deleteNativeObject();

	private native byte[] getNativeRawData();

	private native long getNativeEncoding();

	private native long getNativeByteLength();

	private native long getNativeCharLength();

	private native long getNativeParagraphElement();
}
