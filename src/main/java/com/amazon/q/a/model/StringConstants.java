/*
 * Collects shared string literals: language codes, text directions, tag and attribute names, URL
 * prefixes, XML parser feature identifiers, MIME types, a file extension and an error message. The
 * class holds only constants and no state.
 */
package com.amazon.q.a.model;

public class StringConstants {
   /**
    * Bare two-letter language codes with no region part.
    */
   public static final String LANG_JAPANESE = "ja";
   public static final String LANG_CHINESE = "zh";
   public static final String LANG_KOREAN = "ko";
   public static final String LANG_ARABIC = "ar";
   /**
    * The same "ltr" and "rtl" text also appears in PublicationMetadata.PageProgressionDirection.
    */
   public static final String DIR_LTR = "ltr";
   public static final String DIR_RTL = "rtl";
   public static final String DASH = "-";
   public static final String COLON = ":";
   public static final String HASH = "#";
   public static final String EMPTY = "";
   public static final String HEAD_TAG = "head";
   public static final String TYPE_ATTR = "type";
   public static final String STYLE_ATTR = "style";
   public static final String CLASS_ATTR = "class";
   public static final String GUIDE_TAG = "guide";
   public static final String PACKAGE_TAG = "package";
   public static final String SCHEME_ATTR = "scheme";
   public static final String ISBN_SCHEME = "isbn";
   public static final String URL_SCHEME = "URL";
   public static final String TITLE_TAG = "title";
   public static final String HREF_ATTR = "href";
   /**
    * Same text as TYPE_ATTR, so either constant names the same attribute.
    */
   public static final String TYPE_ATTR_ALT = "type";
   public static final String META_TAG = "meta";
   public static final String PROPERTY_ATTR = "property";
   public static final String CONTENT_ATTR = "content";
   public static final String PRIMARY_COLOR_PROP = "ahl:primary-color";
   /**
    * Both prefixes include "://", so a prefix test against either one requires the separator.
    */
   public static final String HTTP_PREFIX = "http://";
   public static final String HTTPS_PREFIX = "https://";
   public static final String COMIXOLOGY_URL = "www.comixology.com/";
   /**
    * Standard SAX and Xerces feature identifiers, in the form XML parsers accept through
    * setFeature, for external general entities, external parameter entities and loading of
    * external DTDs.
    */
   public static final String FEATURE_EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
   public static final String FEATURE_EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
   public static final String FEATURE_LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
   /**
    * MIME types; MIME_TEXT_PREFIX ends in "/", so a startsWith test with it covers every "text/"
    * type, MIME_HTML and MIME_ASP included.
    */
   public static final String MIME_OEB1_DOCUMENT = "text/x-oeb1-document";
   public static final String MIME_HTML = "text/html";
   public static final String MIME_XHTML = "application/xhtml+xml";
   public static final String MIME_DTBOOK = "application/x-dtbook+xml";
   public static final String MIME_TEXT_PREFIX = "text/";
   public static final String MIME_ASP = "text/asp";
   public static final String ROPF_EXTENSION = ".ropf";
   public static final String ERROR_MULTIPLE_COVERS = "Atmost 1 cover should be present";
}
