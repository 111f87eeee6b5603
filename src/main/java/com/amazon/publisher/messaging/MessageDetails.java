package com.amazon.publisher.messaging;

import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.publisher.messaging.types.Impact;
import com.amazon.publisher.messaging.types.Origin;
import com.amazon.publisher.messaging.types.Priority2;
import com.amazon.publisher.messaging.types.Severity;

/**
 * Contract for one message read from or written to a MessageStore; every accessor may throw
 * PublisherException, so callers propagate it rather than expecting plain getters.
 */
public interface MessageDetails
{
    /// <summary>
    ///     Severity of the message
    /// </summary>
    Severity getSeverity() throws PublisherException;

    /// <summary>
    ///     Error Message.
    /// </summary>
    String getMessage() throws PublisherException;

    /// <summary>
    ///     Error ID
    /// </summary>
    void setId(String id) throws PublisherException;

    /// <summary>
    ///     Source Location where the message pertains to
    /// </summary>
    void setSourceLocation(MessageLocation value) throws PublisherException;

    /// <summary>
    ///     Source Location where the message pertains to
    /// </summary>
    MessageLocation getLocation() throws PublisherException;

    /// <summary>
    ///     Origin of the message
    /// </summary>
    void setSource(Origin value) throws PublisherException;

    /// <summary>
    ///     Origin of the message
    /// </summary>
    Origin getSource() throws PublisherException;

    /// <summary>
    ///     Error Message.
    /// </summary>
    void setMessage(String message) throws PublisherException;

    /// <summary>
    ///     SourceText is the section in the source file pertinent to the error
    /// </summary>
    String getSourceText() throws PublisherException;

    /// <summary>
    ///     Error Information
    /// </summary>
    ErrorMessage getErrorInfo() throws PublisherException;

    /// <summary>
    ///     Warning information
    /// </summary>
    ActionableAlert getWarningInfo() throws PublisherException;

    /// <summary>
    ///     Information content of this message
    /// </summary>
    PublisherAlert getPublisherMessage() throws PublisherException;

    /// <summary>
    ///     Gets File path pertaining to this message.
    /// </summary>
    String getFilePath() throws PublisherException;

    /// <summary>
    ///     Sets File path pertaining to this message.
    /// </summary>
    void setFilePath(java.lang.String value) throws PublisherException;

    /// <summary>
    ///     Recommended Fix
    /// </summary>
    String getRecommendedFix() throws PublisherException;

    /// <summary>
    ///     Sets the asset id to which this message belongs.
    /// </summary>
    void setAssetId(String assetId) throws PublisherException;

    /// <summary>
    ///     Impact flag of the message
    /// </summary>
    Impact getFlag() throws PublisherException;

    /// <summary>
    ///     Impact flag of the message
    /// </summary>
    void setFlag(Impact value) throws PublisherException;

    /// <summary>
    ///     Title of the message
    /// </summary>
    String getTitle() throws PublisherException;

    /// <summary>
    ///     SourceText is the section in the source file pertaining to the error
    /// </summary>
    void setSourceText(String value) throws PublisherException;

    /// <summary>
    ///     Timestamp for the message
    /// </summary>
    long getTimestamp() throws PublisherException;

    /**
     * The kindle location of the message.
     */
    void setKindleLocation(long position) throws PublisherException;

    /**
     * Used to refer to a location in the source file.
     */
    void setShortPosition(ShortPosition position) throws PublisherException;

    /**
     * Used to refer to a location in the source file.
     */
    ShortPosition getShortPosition() throws PublisherException;

    /**
     * Category of issue.
     */
    void setCategory(Priority2 category) throws PublisherException;

    /**
     * Category of issue.
     */
    Priority2 getCategory() throws PublisherException;

    /**
     * Resource dimension
     */
    void setResourceDimension(ResourceDimension dimension) throws PublisherException;

    /**
     * Resource dimension
     */
    ResourceDimension getResourceDimension() throws PublisherException;

    /**
     * Context information of the issue
     */
    void setContextInfo(ContextInfo contextInfo) throws PublisherException;

    /**
     * Retrieves the stored context information
     */
    ContextInfo getContextInfo() throws PublisherException;

    /**
     * Supplementary Data for the issue
     */
    void setSupplementaryData(SupplementaryData supplementaryData) throws PublisherException;

    /**
     * Retrieves Supplementary Data
     */
    SupplementaryData getSupplementaryData() throws PublisherException;

    /**
     * Sets the manual audit flag of the issue.
     */
    void setRequiresManualAudit(boolean value) throws PublisherException;

    /**
     * True if this issue is suppressed.
     */
    boolean isSuppressed() throws PublisherException;
}
