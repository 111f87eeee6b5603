package com.amazon.kindlegen;

/**
 * Constant flag strings passed to kindlegen on its command line.
 */
public interface KindlegenFlags {

    /**
     * Interface fields are implicitly public, static and final, so these constants can be used by
     * any class.
     */
    static final String OUTPUT_FLAG                 = "-o";
    static final String LOCALE_FLAG                 = "-locale";
    static final String CREATOR_FLAG                = "-amzncreator";
    static final String IMAGE_RESIZE_CUSTOM_FLAG    = "-image_resize_custom";
    static final String CAP_ENABLED_FLAG            = "-amzn_cap_enabled";
    static final String GEN_HD_CONTAINERS_FLAG      = "-genhdcontainers";
    static final String TEMP_FOLDER_FLAG            = "-tempfolder";
    
    // General options
    enum GeneralOption {
        VERBOSE("-verbose"), NO_COPY_PASTE("-nocopypaste"), NO_MIN("-nomin"),
        THREAD_LOW_PRIORITY("-lowpriority"), RELEASE_NOTES("-releasenotes"), 
        DONOT_ADD_SOURCE("-dont_append_source") ,NO_PARSEBACK("-no_parseback_info");

        private final String m_parameterValue;

        private GeneralOption(String value) {
            m_parameterValue = value;
        }

        /**
         * Gets the value to be passed on the command line
         * 
         * @return String
         */
        public String getParameterValue() {
            return m_parameterValue;
        }
    }
    
    // Webkit options
    enum WebkitOption {
        /**
         * These flags are kept apart from the general options and carry their own command-line
         * strings.
         */
        FF_WEBKIT_GEN("-ff_webkit_gen"), GEN_FF_MOBI7("-gen_ff_mobi7");
        private final String m_parameterValue;

        private WebkitOption(String value) {
            m_parameterValue = value;
        }

        /**
         * Gets the value to be passed on the command line
         * 
         * @return String
         */
        public String getParameterValue() {
            return m_parameterValue;
        }
    }

    // Image conversion options
    enum ImageOption {
        /**
         * The two restrict options set different size limits, so a caller would normally pass at
         * most one of them.
         */
        FORCE_IMAGES_AS_GIFS("-gif"), PRESERVE_IMAGES("-image_no_resize"), RESTRICT_IMAGE_SIZE_64K("-image_resize_64k"), RESTRICT_IMAGE_SIZE_128K("-image_resize_128k");

        private final String m_parameterValue;

        private ImageOption(String value) {
            m_parameterValue = value;
        }

        /**
         * Gets the value to be passed on the command line
         * 
         * @return String
         */
        public String getParameterValue() {
            return m_parameterValue;
        }
    }

    // Compression options
    enum CompressionOption {
        /**
         * These strings include the dash; CommandLineOptions.CompressionValue holds the same
         * levels without it.
         */
        NO_COMPRESSION("-c0"), DOC_COMPRESSION("-c1"), HUFFDIC_COMPRESSION("-c2");

        private final String m_parameterValue;

        private CompressionOption(String value) {
            m_parameterValue = value;
        }

        /**
         * Gets the value to be passed on the command line
         * 
         * @return String
         */
        public String getParameterValue() {
            return m_parameterValue;
        }
    }
}
