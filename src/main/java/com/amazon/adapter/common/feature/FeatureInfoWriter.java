package com.amazon.adapter.common.feature;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.svg.attribute.ElementAttributes;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FeatureInfoWriter
{
    private final static Logger2 log = MessageLoaderFactory.getInstance();
    
    private static final String HAS_VIDEO_KEY = "has_video";
    private static final String HAS_AUDIO_KEY = "has_audio";
    private static final String RUN_LAYOUT_BASED_TRANSCODING_KEY = "run_layout_based_transcoding";
    private static final String HAS_HIGH_RES_RASTERIZED_CONTENT_KEY = "has_high_res_rasterized_content";
    public static final String RUN_CONTENT_ENHANCER_KEY = "run_content_enhancer";
    private static final String HAS_ACTION_LOG_KEY = "has_action_log";
    private static final String PRESERVE_CONV_LOG_KEY = "preserve_conv_log";
    private static final String HAS_NAV_TOC_KEY = "has_nav_toc";
    private static final String IS_PDF_BACKED_FIXED_LAYOUT_KEY = "is_pdf_backed_fixed_layout";
    private static final String SOURCE_LANGUAGE_KEY = "source_language";
    private static final String LANGUAGE_CODE_IN_OPF_KEY = "language_code_in_opf";
    private static final String COVER_RESOURCE_ID_KEY = "cover_resource_id";
   
    /**
     * Writes conversion properties as a style to a file.
     * 
     * @param book the ConversionContext containing the object to get the properties from.
     * @param outputFile the file to write the properties to.
     * @throws CheckedLoggingException
     * @throws IOException
     */
    public void write(final ConversionContext book, final File outputFile) throws CheckedLoggingException, IOException
    {        
        // All keys are collected in one serializer first and written in a single pass, so a
        // failure while gathering values leaves no partial file behind.
        final JSONObject contentStyleSerializer = new JSONObject();
        
        // Add conversion values to the style
        putHasVideo(book, contentStyleSerializer);
        
        putHighResRasterizedContent(book, contentStyleSerializer);
        
        putRunContentEnhancer(book, contentStyleSerializer);
        
        putHasActionLog(book, contentStyleSerializer);
        
        putPreserveConvLog(book, contentStyleSerializer);
        
        putHasAudio(book, contentStyleSerializer);
        
        putLayoutBasedTranscoding(book, contentStyleSerializer);
        
        putHasNavToc(book, contentStyleSerializer);
        
        putPdfBackedFixedLayout(book, contentStyleSerializer);
        
        putSourceLanguage(book, contentStyleSerializer);
        
        putLanguageCodeInOpf(book, contentStyleSerializer);
             
        // The cover resource ID is optional: the key is left out entirely, rather than written
        // empty, when any step of the lookup finds nothing.
        putCoverResourceId(book, contentStyleSerializer);
        
        // write to file
        Writer writer = null;
        try {
            // The properties are written as UTF-8 regardless of the platform default charset, so
            // language codes and resource IDs keep their characters.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile.getAbsolutePath()), "UTF-8"));
            writer.write(contentStyleSerializer.toString());
        } catch (IOException e) {
            // The IOException is rethrown as a CheckedLoggingException carrying the output path;
            // the original exception is not passed on.
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_UNABLE_TO_SERIALIZE_FEATURE_INFO,
                    outputFile.getAbsolutePath());
        } finally {
            // The writer stays null if opening the file fails, so close runs only for a stream
            // that was opened. An IOException from close itself is thrown as a plain IOException.
            if (writer != null) {
                writer.close();
            }
        }
    }
    
    private void putPdfBackedFixedLayout(ConversionContext book, JSONObject contentStyleSerializer)
    {
        contentStyleSerializer.put(IS_PDF_BACKED_FIXED_LAYOUT_KEY, Boolean.valueOf(book.getReaderSettings().isFixedLayout()));
    }
    
    private void putHasVideo(final ConversionContext book, final JSONObject contentStyleSerializer)
    {
        contentStyleSerializer.put(HAS_VIDEO_KEY, Boolean.valueOf(book.getContentFlags().hasVideo()));
    }
    
    private void putHasAudio(final ConversionContext book, final JSONObject contentStyleSerializer)
    {
        contentStyleSerializer.put(HAS_AUDIO_KEY, Boolean.valueOf(book.getContentFlags().hasAudio()));
    }
    
     /* 
     * Layout based transcoding runs only for books that have video and need it.
     */
    private void putLayoutBasedTranscoding(final ConversionContext book, final JSONObject contentStyleSerializer)
    {
        // This is true only when both the video and the transcoding flags are set, so a book that
        // needs transcoding but has no video reports false.
        if(book.getContentFlags().hasVideo() && book.getContentFlags().needsLayoutBasedTranscoding())
        {
            contentStyleSerializer.put(RUN_LAYOUT_BASED_TRANSCODING_KEY, Boolean.valueOf(true));
        }
        else
        {
         contentStyleSerializer.put(RUN_LAYOUT_BASED_TRANSCODING_KEY, Boolean.valueOf(false));   
        }
        
    }

    private void putHighResRasterizedContent(final ConversionContext book, final JSONObject contentStyleSerializer)
    {
        contentStyleSerializer.put(HAS_HIGH_RES_RASTERIZED_CONTENT_KEY, Boolean.valueOf(book.getContentFlags().hasHighResRasterizedContent()));
    }
    
    private void putRunContentEnhancer(final ConversionContext book, final JSONObject contentStyleSerializer)
    {
        contentStyleSerializer.put(RUN_CONTENT_ENHANCER_KEY, Boolean.valueOf(book.getContentFlags().runContentEnhancer()));
    }
    
    private void putHasActionLog(final ConversionContext book, final JSONObject contentStyleSerializer)
    {
        contentStyleSerializer.put(HAS_ACTION_LOG_KEY, Boolean.valueOf(book.getContentFlags().hasActionLog()));
    }
    
    private void putPreserveConvLog(final ConversionContext book, final JSONObject contentStyleSerializer)
    {
        contentStyleSerializer.put(PRESERVE_CONV_LOG_KEY, Boolean.valueOf(book.getContentFlags().preservesConvLog()));
    }
    
    /**
     * Adds the key {@value #HAS_NAV_TOC_KEY} and value representing whether it has a nav toc.
     * @param book 
     * @param contentStyleSerializer
     */
    private void putHasNavToc(ConversionContext book, JSONObject contentStyleSerializer)
    {
        contentStyleSerializer.put(HAS_NAV_TOC_KEY, Boolean.valueOf(book.getContentFlags().hasNavToc()));
    }
    
    /**
     * Adds the key {@value #SOURCE_LANGUAGE_KEY} and value representing the source language 
     * @param book 
     * @param contentStyleSerializer
     */
    private void putSourceLanguage(ConversionContext book, JSONObject contentStyleSerializer)
    {
        // The value is passed as returned by the page detector and is not checked for null or
        // empty.
        contentStyleSerializer.put(SOURCE_LANGUAGE_KEY, book.getReaderSettings().getPrimaryLanguage());
    }
    
    /**
     * Adds the key {@value #LANGUAGE_CODE_IN_OPF_KEY} and value representing the language code in OPF
     * @param book 
     * @param contentStyleSerializer
     */
    private void putLanguageCodeInOpf(ConversionContext book, JSONObject contentStyleSerializer)
    {
        contentStyleSerializer.put(LANGUAGE_CODE_IN_OPF_KEY, book.getReaderSettings().getLanguageCode());
    }
    
    /**
     * If the book has a cover image, copies the resource ID that the converter
     * result attributes map to the cover's absolute path into the properties.
     * 
     * @param book
     * @param contentStyleSerializer
     */
    private void putCoverResourceId(ConversionContext book, JSONObject contentStyleSerializer)
    {
        
        ElementAttributes converterResult = book.getConverterResult();
        // Without converter attributes there is no map from path to resource ID, so the cover is
        // not looked up at all.
        if(converterResult == null || converterResult.getAttributes() == null)
        {
            return;
        }
                
        // --- handle image format coverpage ---

        // Fetch the coverpage absolute path (filename)
        PropertyValue2 coverResource;
        coverResource = book.getDocumentHandle().getMetadata().getProperty(PropertyKey.COVER_IMAGE);

        // no coverpage
        if(coverResource == null)
        {
            return;
        }

        // Get a reference to the coverpage absolute path
        Resource coverAbsPathRef;
        try
        {
            // The reference is cast rather than type checked; a property holding another type ends
            // up in the ClassCastException handler below.
            coverAbsPathRef = (Resource)(coverResource.getReference());
            if(coverAbsPathRef == null)
            {
                return;
            }
        }
        catch (ClassCastException e)
        {
            // The cover property does not hold a Resource reference
            log.logDebug(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                    "COVER_IMAGE property is not a Resource: " + e.getMessage());
            return;
        }

        // Get a copy of the coverpage absolute path
        String coverAbsPath = coverAbsPathRef.getAbsolutePath();
        // An empty path is treated like a missing one, so it is never used as a map key.
        if(coverAbsPath == null || coverAbsPath.isEmpty())
        {
            return;
        }

        // Search the converter result for resource ID
        String coverResourceId = converterResult.getAttributes().get(coverAbsPath);
        // An empty ID is skipped the same way as a missing one, so the key, when present, always
        // has a non-empty value.
        if(coverResourceId != null && coverResourceId.isEmpty() == false)
        {
            contentStyleSerializer.put(COVER_RESOURCE_ID_KEY, coverResourceId);
        }
                
    }
    
    
}
