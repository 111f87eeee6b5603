/*
 * Holds the text of a native buffer and moves it across the JNI boundary as UTF-8 bytes. Text is
 * encoded before it is appended and decoded when it is read. Encoding, byte length and character
 * length come from native code. The owning text element is wrapped from a native handle.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.TextElementApi;
import com.amazon.kaf.kfx.UnicodeBufferApi;

import annotations.Accessor;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Container for the UTF-8 encoded textual data associated with a text element.
 * 
 */
public class SharedUnicodeBuffer extends JNIHandle implements UnicodeBufferApi {

	@Accessor
	private final static Logger logger = LogManager.getLogger(SharedUnicodeBuffer.class);

	public SharedUnicodeBuffer(long handle) {
		super(handle);
	}

	@Override
	public boolean append(String otherStr) {
	     // The string is encoded as UTF-8 bytes before the native call. True is returned without
	     // checking any native result.
	     appendNativeText(otherStr.getBytes(Charset.forName("UTF-8")));
	     return true;
	}

	
	@Override
	public String getText() {
		byte[] encodedText;
		String decodedStr = null;
		
		// Native code returns raw bytes, which are decoded as UTF-8. UTF-8 is a charset every Java
		// platform must support, so the catch branch, which would leave the result null, is not
		// reached in practice.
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
		// The native encoding number is mapped through EncodingType.getValueOf.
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
	public TextElementApi getTextElement() {
		long handle = getTextContentHandle();
		// A zero handle means no owning text element, so the method returns null.
		if(handle != 0){
			return new TextElement(handle);
		}
		return null;
	}

	@Override
	public void dispose() {
		deleteNativeObject();

	}

	private native void deleteNativeObject();

	private native void appendNativeText(byte[] text);

	private native byte[] getNativeRawData();

	private native long getNativeEncoding();

	private native long getNativeByteLength();

	private native long getNativeCharLength();

	private native long getTextContentHandle();

}
