/*
 * Java face of one native message: each getter and setter forwards to a native call on the held
 * handle, with enums converted to and from numbers through getValue and getValueOf. Getters for
 * related objects read a native handle and return null for 0, and otherwise a new wrapper sharing
 * this message's store. Several interface methods pair with native fields of other names. Which
 * getter reads what a setter wrote is therefore fixed by the native call, not the method name.
 */
package com.amazon.publisher.messaging;

import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.publisher.messaging.types.AbstractMessagingJNIHandle;
import com.amazon.publisher.messaging.types.Impact;
import com.amazon.publisher.messaging.types.Origin;
import com.amazon.publisher.messaging.types.Priority2;
import com.amazon.publisher.messaging.types.Severity;

public class PublisherMessage extends AbstractMessagingJNIHandle implements MessageDetails 
{
	private final MessageStore store;
	
	/**
	 * Package-private: built by MessageStore.getAllMessages and through ActionableMessage's
	 * constructor chain.
	 */
	PublisherMessage(MessageStore owner, long nativeMessageHandle)
	{
		super(nativeMessageHandle);
		this.store = owner;
	}
	
	@Override
	public Severity getSeverity() throws PublisherException 
	{
		return Severity.getValueOf(getNativeMessageType());
	}

	@Override
	public String getMessage()  throws PublisherException 
	{
		return getNativeMessage();
	}
	
	@Override
	public void setId(String messageString)  throws PublisherException 
	{
		// setId and setMessage both write the same native message text, so whichever of the two is
		// called last wins.
		setNativeMessage(messageString);
	}

	@Override
	public MessageLocation getLocation()  throws PublisherException 
	{
		// 0 means no location is set. Otherwise the result is the base FilenameBasedSourceLocation
		// whatever kind was stored, and callers use its as... methods to get the specific kind.
		long nativeLocation = getNativeSourceLocation();
		return (nativeLocation == 0L)
				? null
				: new FilenameBasedSourceLocation(
						this.store, nativeLocation);		
	}
	
	@Override
	public void setSourceLocation(MessageLocation newSourceLocation)  throws PublisherException 
	{
		// Like the other object setters, this passes the Java wrapper itself, not its handle, to
		// native code.
		setNativeSourceLocation(newSourceLocation);
	}
	
	@Override
	public void setSource(Origin newExposureLevel) 
	{
		// newExposureLevel must not be null, since getValue is called on it before native code
		// runs. Unlike the other setters, this one declares no PublisherException.
		setNativeMessageExpoureLevel(newExposureLevel.getValue());
	}
	
	@Override
	public Origin getSource()  throws PublisherException 
	{
		// Reads the same native level that setSource writes.
		return Origin.getValueOf(getNativeMessageExposureLevel());
	}

	@Override
	public ErrorMessage getErrorInfo()  throws PublisherException
	{
		ErrorMessage error = null;
		// Error, warning and info parts each come from their own native handle. 0 means the
		// message has no part of that kind, and the getter returns null.
		long nativeError =  getNativeErrorMessageHandle();
		if (nativeError != 0L)
		{
			error = new ErrorMessage(this.store, nativeError);
		}
		return error;
	}
	
	@Override
	public ActionableAlert getWarningInfo()  throws PublisherException
	{
		ActionableAlert warnInfo = null;
		long nativeWarning = getNativeWarningMessageHandle();
		if (nativeWarning != 0L)
		{
			warnInfo = new ActionableAlert(this.store, nativeWarning);
		}
		return warnInfo;
	}

	@Override
	public PublisherAlert getPublisherMessage()  throws PublisherException
	{
		PublisherAlert message = null;
		long nativeInfo = getNativeInfoMessageHandle();
		if (nativeInfo != 0L)
		{
			message = new PublisherAlert(this.store, nativeInfo);
		}
		return message;
	}
	
	@Override
	public String getFilePath() throws PublisherException 
	{
		// getFilePath and setFilePath read and write the native category field.
		return getNativeCategory();
	}
	
	@Override
	public void setFilePath(String category) throws PublisherException 
	{
		setNativeCategory(category);
	}
	
	@Override
	public String getRecommendedFix() throws PublisherException 
	{
		// Returns the native sub-category, which is the field setAssetId writes, not a separate
		// fix value.
		return getNativeSubCategory();
	}
	
	@Override
	public void setAssetId(String assetId) throws PublisherException 
	{
		setNativeSubCategory(assetId);
	}
	
	@Override
	public String getTitle() throws PublisherException 
	{
		// getTitle and setSourceText share the native resource-name field, so text set through
		// setSourceText comes back from getTitle.
		return getNativeResourceName();
	}
	
	@Override
	public void setSourceText(String sourceText) throws PublisherException 
	{
		setNativeResourceName(sourceText);
	}
	
	@Override
	public long getTimestamp() throws PublisherException 
	{
		// Returns the long value that setKindleLocation stores.
		return getNativeKindleLocation();
	}
	
	@Override
	public void setKindleLocation(long kl) throws PublisherException 
	{
		setNativeKindleLocation(kl);
	}
	
	@Override
	public ShortPosition getShortPosition() throws PublisherException 
	{
		long position = getNativeShortPosition();
		// 0 means no short position. A non-zero handle gets a new ShortPosition wrapper on each
		// call.
		return (position == 0L)
				? null 
				: new ShortPosition(this.store, position);	
	}
	
	@Override
	public void setShortPosition(ShortPosition sp) throws PublisherException 
	{
		setNativeShortPosition(sp);
	}
	
	@Override
	public Priority2 getCategory() throws PublisherException 
	{
		// getCategory and setCategory use the native confidence level, converted through
		// Priority2.
		return Priority2.getValueOf(getNativeConfidenceLevel());
	}
	
	@Override
	public Impact getFlag() throws PublisherException
	{
		// getFlag and setFlag use the native error-criticality level, converted through Impact.
		return Impact.getValueOf(getNativeErrorCriticalityLevel());
	}
	
	@Override
	public void setResourceDimension(ResourceDimension water) throws PublisherException {
		// The ResourceDimension object itself is handed to native code; a null argument is passed
		// on unchanged.
		setNativeResourceDimension(water);
	}
	
	@Override
	public ResourceDimension getResourceDimension() throws PublisherException {
		long water = getNativeResourceDimension();
		return (water == 0L) ? null : new ResourceDimension(this.store, water);
	}
	
	@Override
	public void setContextInfo(ContextInfo contextInfo) throws PublisherException {
		setNativeContextInfo(contextInfo);
	}
	
	@Override
	public ContextInfo getContextInfo() throws PublisherException {
		long contextInfo = getNativeContextInfo();
		// 0 means no context is attached; otherwise a new ContextInfo wrapper sharing this store
		// is returned.
		return (contextInfo == 0L) ? null : new ContextInfo(this.store, contextInfo);
	}
	
	/**
	 * A null level throws NullPointerException before native code is reached; the same holds for
	 * setFlag.
	 */
	@Override
	public void setCategory(Priority2 level) throws PublisherException
	{
		setNativeConfidenceLevel(level.getValue());
	}
	
	@Override
	public void setFlag(Impact level) throws PublisherException {
		setNativeErrorCriticalityLevel(level.getValue());
	}
	
	@Override
	public void setMessage(String message) throws PublisherException
	{
		setNativeMessage(message);
	}

	/**
	 * The code the message was created with.
	 */
	@Override
	public String getSourceText() throws PublisherException
	{
		return getNativeCode();
	}
	
	@Override
	public void setSupplementaryData(SupplementaryData supplementaryData) throws PublisherException
	{
		setNativeSupplementaryData(supplementaryData);
	}
	
	@Override
	public SupplementaryData getSupplementaryData() throws PublisherException
	{
		long supplementaryData = getNativeSupplementaryData();
		// 0 means no supplementary data is attached; otherwise a new SupplementaryData wrapper is
		// returned, whose getValue does keyed lookups.
		return (supplementaryData == 0L) 
				? null
				: new SupplementaryData(this.store, supplementaryData);
	}

	@Override
	public void setRequiresManualAudit(boolean requiresManualAudit) throws PublisherException
	{
		setNativeRequiresManualAudit(requiresManualAudit);
	}

	@Override
	public boolean isSuppressed() throws PublisherException
	{
		// Returns the flag that setRequiresManualAudit writes, so setting true there makes
		// isSuppressed report true.
		return getNativeRequiresManualAudit();
	}
	
	@Override
	public void dispose()
	{
		// Calls only this message's native delete. Wrappers handed out by the getters are not
		// disposed here.
		deleteNative();
	}
	
	private native void deleteNative();
	private native long getNativeErrorMessageHandle();
	private native long getNativeWarningMessageHandle();
	private native long getNativeInfoMessageHandle();
	private native void setNativeSourceLocation(MessageLocation sourceLocation);
	private native long getNativeSourceLocation();
	private native String getNativeStringValue();
	private native long getNativeMessageType();
	private native String getNativeMessage();
	private native void setNativeMessage(String messageString);
	private native long getNativeMessageExposureLevel();
	private native void setNativeMessageExpoureLevel(long nativeExposureType);
	private native void setNativeCode(String nativeCode);
	private native String getNativeCode();
	private native void setNativeResourceName(String nativeResourceName);
	private native String getNativeResourceName();
	private native void setNativeCategory(String nativeCategory);
	private native String getNativeCategory();
	private native void setNativeSubCategory(String nativeSubCategory);
	private native String getNativeSubCategory();
	private native void setNativeShortPosition(ShortPosition position);
	private native long getNativeShortPosition();
	private native void setNativeKindleLocation(long kl);
	private native long getNativeKindleLocation();
	private native void setNativeConfidenceLevel(long nativeLevel);
	private native long getNativeConfidenceLevel();
	private native void setNativeErrorCriticalityLevel(long nativeLevel);
	private native long getNativeErrorCriticalityLevel();
	private native void setNativeResourceDimension(ResourceDimension water);
	private native long getNativeResourceDimension();
	private native void setNativeContextInfo(ContextInfo contextInfo);
	private native long getNativeContextInfo();
	private native void setNativeSupplementaryData(SupplementaryData supplementaryData);
	private native long getNativeSupplementaryData();
	private native void setNativeRequiresManualAudit(boolean requiresManualAudit);
	private native boolean getNativeRequiresManualAudit();
}
