package com.amazon.publisher.messaging;

/**
 * Message subtype that carries a recommended fix; its text is read and written only through the
 * native message, never held in a Java field.
 */
public class ActionableMessage extends PublisherMessage
{
	ActionableMessage(MessageStore store, long nativeMessageHandle)
	{
		super(store, nativeMessageHandle);
	}

	/**
	 * Fill in the recommended fix.
	 * 
	 * @param fix
	 *            a String.
	 */
	public void setRecommendedFix(String fix)
	{
		setNativeRecommendedFix(fix);
	}

	/**
	 * @return the recommended fix as a string.
	 */
	public String getRecommendedFix2()
	{
		return this.getNativeRecommendedFix();
	}
	
	/**
	 * Fix text lives in the native object; this class keeps no copy of it.
	 */
	private native String getNativeRecommendedFix();
	
	private native void setNativeRecommendedFix(String fix);

	
}
