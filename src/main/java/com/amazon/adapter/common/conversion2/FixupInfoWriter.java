/*
 * Copies fixup info from the action log onto a container's debug info. Both public entry points
 * fetch a FixupInfo from the action log held since construction, either by id or the cover one,
 * and stop quietly when no action log is present or the lookup fails or returns null.
 * applyFixupInfo then builds one composite value holding pdf info, feature set, action owner and
 * action reason. It stores that value under FIXUP_INFO in the container's debug info and marks the
 * content flags as fixup-applied. For a non-image container the pdf part is logged and skipped,
 * while the other parts are still written.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.adapter.actionLog.jni.exception.EpubXActionLogException;
import com.amazon.adapter.actionLog.jni.impl.ActionLogSDK;
import com.amazon.adapter.actionLog.jni.type.BoundInfo;
import com.amazon.adapter.actionLog.jni.type.FeatureType;
import com.amazon.adapter.actionLog.jni.type.FixupInfo;
import com.amazon.adapter.actionLog.jni.type.PDFInfo;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Applies Action Log Fixup Info to the Container.
 */
public class FixupInfoWriter
{
    /**
     * Null when the context is null; both public methods then return at once.
     */
    private ActionLogSDK actionLog;
    private ConversionContext context;
    private Container2 container;

    public FixupInfoWriter(final ConversionContext context, final Container2 container)
            throws CheckedLoggingException
    {
        this.context = context;
        this.container = container;
        // A null context gives a null action log, so the public methods return before
        // applyFixupInfo could use the context.
        this.actionLog = (context != null) ? context.getActionLog() : null;
    }

    /**
     * Apply the FixupInfo (if any) to the container
     * 
     * @param fixupInfoId
     *            ID of the {@link FixupInfo} to apply
     */
    public void applyFixupInfoById(final int fixupInfoId)
            throws CheckedLoggingException {
    	// Without an action log, or when it holds none, nothing is written and the content flag
    	// stays untouched.
    	if(actionLog == null || !actionLog.hasActionLog()) {
    		return;
    	}
        FixupInfo fixupInfo = null;
        // A failed lookup is logged with the id and leaves fixupInfo null, so the exception never
        // reaches the caller; the null check below then ends the call.
        try {
        	fixupInfo = actionLog.getFixupInfo(fixupInfoId);
        } catch (EpubXActionLogException e) {
            MessageCode msgCode = MessageCode.YJ_ADAPTER_ERROR_INVALID_FIXUP_INFO;
            LogUtil.log(msgCode, e, String.valueOf(fixupInfoId));
        }
        if (null == fixupInfo) {
            return;
        }
        applyFixupInfo(fixupInfo);
    }

    /**
     * Apply the cover FixupInfo (If any) to the container
     */
    public void applyCoverFixupInfo() throws CheckedLoggingException {
    	if(actionLog == null || !actionLog.hasActionLog()) {
    		return;
    	}
        FixupInfo fixupInfo = null;
        // Same handling as the lookup by id, but the log entry carries no id.
        try {
        	fixupInfo = actionLog.getCoverFixupInfo();
        } catch (EpubXActionLogException e) {
            MessageCode msgCode = MessageCode.YJ_ADAPTER_ERROR_INVALID_FIXUP_INFO;
            LogUtil.log(msgCode, e);
        }
        if (null == fixupInfo) {
            return;
        }
        applyFixupInfo(fixupInfo);
    }
    /**
     * Update the container by applying Fixup info
     *
     * @param fixupInfo the fixup info to apply
     * @throws CheckedLoggingException
     */
    private void applyFixupInfo(final FixupInfo fixupInfo)
            throws CheckedLoggingException
    {
        // The parts are collected in this fresh composite and only then attached to the debug info
        // as a single FIXUP_INFO value.
        PropertyValue2 value = context.getValueFactory()
                .createEmptyValue();
        PropertyMap propertyMap = value.getComposite();  
        // Besides writing PDF_INFO, this step also sets the pdf resource on the container.
        putPdfInfo(fixupInfo.getPdfInfo(), propertyMap, container);
        putFeatureSet(fixupInfo.getPDFFeaturesSet(), propertyMap);
        putFixupActionOwner(fixupInfo.getPDFFixupActionOwner(), propertyMap);
        putFixupActionReason(fixupInfo.getPDFFixupActionReason(), propertyMap);
        final PropertyMap parentProperties = container.getDebugInfo();
        parentProperties
                .setProperty(PropertyKey.FIXUP_INFO, value);
        // Set even when the pdf part was skipped for a non-image container.
        context.getContentFlags().setFixupInfoApplied(true);
    }

    /**
     * Put the pdf fixup action owner
     * details.
     */
    private void putFixupActionOwner(final String actionOwner ,
            final PropertyMap properties)
    {
        PropertyValue2 actionOwnerValue = context.getValueFactory()
                .createStringValue(actionOwner);
        properties.setProperty(PropertyKey.PDF_FIXUP_ACTION_OWNER,
                actionOwnerValue);

    }

    /**
     * Put the pdf fixup action reason
     * details.
     */
    private void putFixupActionReason(final String actionReason ,
            final PropertyMap properties)
    {
        PropertyValue2 actionReasonValue = context.getValueFactory()
                .createStringValue(actionReason);
        properties.setProperty(PropertyKey.PDF_FIXUP_ACTION_REASON,
                actionReasonValue);

    }
    /**
     * Put the feature set from fixup info
     * details.
     */
    private void putFeatureSet(final Set<FeatureType> featureSet,
            final PropertyMap properties)
    {
        // Each feature is stored as its toString form; an empty set still yields an empty list
        // under PDF_FEATURE_SET.
        Iterator<FeatureType> iterator = featureSet.iterator();
        List<PropertyValue2> valueList = new ArrayList<PropertyValue2>();
        while (iterator.hasNext()) {
            FeatureType featureType = iterator.next();
            valueList.add(context.getValueFactory().createStringValue(
                        featureType.toString()));
        }
        PropertyValue2 value = context.getValueFactory().createListValue(
                valueList);
        properties.setProperty(PropertyKey.PDF_FEATURE_SET, value);

    }
    /**
     * Put the pdf info from fixup info into Pdfinfo property
     * details.
     */
    private void putPdfInfo(final PDFInfo pdfInfo,
            final PropertyMap properties, final Container2 container) throws CheckedLoggingException
    {
        PropertyValue2 pdfValue = null;
        // A non-image container is logged and no pdf info or resource is written for it.
        if(!container.getContainerType().equals(ElementType2.IMAGE)) {
            // The early return leaves PDF_INFO unset and the container's resource unchanged.
            MessageCode msgCode = MessageCode.YJ_ADAPTER_ERROR_INVALID_CONTAINER_FOR_FIXUP_INFO;
            LogUtil.log(msgCode, "Fixup Info is only supported for image container");
            return;
        }

        Resource resource = null;
        // First Set the resources values
        resource = context.getImageResourceFactory().loadResource(pdfInfo.getPdfFileName());
        // Set the container resources
        ImageContainer imageContainer = (ImageContainer) container;
        // The same resource is also referenced by NAME inside the FILE_NAME entry built next.
        imageContainer.setResource(resource);
        pdfValue = buildPdfInfo(pdfInfo, resource);
        properties.setProperty(PropertyKey.PDF_INFO, pdfValue);
    }

    /**
     * Builds the pdf info value holding the page number, the file name and the bound info.
     */
    private PropertyValue2 buildPdfInfo(final PDFInfo pdfInfo, final Resource resource)
    {
        // The result nests as PDF_INFO = {PAGE_NUMBER, FILE_NAME = {TYPE, NAME}, BOUND_INFO}, with
        // each inner map being the composite of an empty value.
        PropertyValue2 pdfValue = context.getValueFactory().createEmptyValue();
        PropertyValue2 fileName = context.getValueFactory().createEmptyValue();
        PropertyMap fileNameMapValue = fileName.getComposite();
        // Tags the file name entry as an external resource, and NAME holds the resource item
        // rather than the plain file name string.
        fileNameMapValue.setProperty(PropertyKey.TYPE, context.getValueFactory().createStringValue("external_resource"));
        fileNameMapValue.setProperty(PropertyKey.NAME, context.getValueFactory().createValueFromItem(resource));

        PropertyMap pdfMapValue = pdfValue.getComposite();
        // The page number is stored as a long value.
        PropertyValue2 pageNumber =
                context.getValueFactory().createLongValue(pdfInfo.getPageNumber());
        pdfMapValue.setProperty(PropertyKey.PAGE_NUMBER, pageNumber);
        pdfMapValue.setProperty(PropertyKey.FILE_NAME, fileName);
        PropertyValue2 boundInfo = buildBoundInfo(pdfInfo);
        pdfMapValue.setProperty(PropertyKey.BOUND_INFO, boundInfo);
        return pdfValue;
    }
    /**
     * Builds the bound info value holding the bound type and the edges.
     */
    private PropertyValue2 buildBoundInfo(final PDFInfo pdfInfo)
    {
        PropertyValue2 boundValue = context.getValueFactory().createEmptyValue();
        PropertyMap propertyMap = boundValue.getComposite();
        BoundInfo boundInfo = pdfInfo.getBoundInfo();

        // The bound type is kept as its toString form, and the four edges follow as doubles under
        // TOP, LEFT, RIGHT and BOTTOM.
        PropertyValue2 boundType =
                context.getValueFactory().createStringValue(boundInfo.getType().toString());
        propertyMap.setProperty(PropertyKey.BOUND_TYPE, boundType);
        PropertyValue2 top =
                context.getValueFactory().createDoubleValue(boundInfo.getTop());
        propertyMap.setProperty(PropertyKey.TOP, top);
        PropertyValue2 left =
                context.getValueFactory().createDoubleValue(boundInfo.getLeft());
        propertyMap.setProperty(PropertyKey.LEFT, left);
        PropertyValue2 right =
                context.getValueFactory().createDoubleValue(boundInfo.getRight());
        propertyMap.setProperty(PropertyKey.RIGHT, right);
        PropertyValue2 bottom =
                context.getValueFactory().createDoubleValue(boundInfo.getBottom());
        propertyMap.setProperty(PropertyKey.BOTTOM, bottom);
        // Returns the composite holding the type and all four edges, which buildPdfInfo stores
        // under BOUND_INFO.
        return boundValue;


    }
}
