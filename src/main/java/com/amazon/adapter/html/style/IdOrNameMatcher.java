package com.amazon.adapter.html.style;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang.Validate;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;

public class IdOrNameMatcher {

    /**
     * Return true if the id or name value matches the input, ignoring case.
     * If the id or name value contains a '%' its URL-decoded form is also compared. 
     */
    public static boolean matchesIdOrName(String inputValue, String idOrNameValue) throws CheckedLoggingException {
        // A null inputValue throws IllegalArgumentException. A null idOrNameValue only returns
        // false.
        Validate.notNull(inputValue, "Input ID or name value cannot be null");

        // Ignore null values
        if (idOrNameValue == null) {
            return false;
        }

        // Check matching 
        if (inputValue.equalsIgnoreCase(idOrNameValue)) {
            return true;
        }
        
        // If the value contains % then it is likely to be encoded,
        // so try to decode it and repeat matching
        if (!idOrNameValue.contains("%")) {
            return false;
        }
        
        // If decoding throws, decodedUrl stays null and the comparison below returns false.
        // URLDecoder also turns '+' into a space.
        String decodedUrl = null;
        try {
            decodedUrl = URLDecoder.decode(idOrNameValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.log(MessageCode.YJ_ADAPTER_UNSUPPORTED_ENCODING_IN_URL, new String[]{idOrNameValue});
        } catch (Exception e) {
            LogUtil.log(MessageCode.YJ_ADAPTER_URL_DECODING_FAILED, new String[]{idOrNameValue, e.getMessage()});
        }

        if (inputValue.equalsIgnoreCase(decodedUrl)) {
            return true;
        }
        
        return false;
        
    }
}
