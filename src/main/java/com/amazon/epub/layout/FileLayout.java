package com.amazon.epub.layout;

/**
 * Describes names and paths for required file resources.
 * 
 * 
 */
public enum FileLayout {

    /**
     * HTML file naming pattern.
     */
    HTML("xhtml", "xhtml"),

    /**
     * All kinds of CSS files naming parttern.
     */
    CSS("css", "css"),

    /**
     * Font files naming pattern.
     */
    FONT("font", "font"),

    /**
     * All the image files should be in this folder.
     */
    IMAGE("image", "image"),

    /**
     * Ncx file name.
     */
    NCX("", "ncx"),

    /**
     * opf file name.
     */
    OPF("", "opf"),

    /**
     * epub2YJ Mapping file name.
     */
    EPUB_2_YJ_MAPPING("misc", "mapping"),

    /**
     * XML file name.
     */
    XML("", "container"),

    /**
     * Mimetype file name.
     */
    MIMETYPE("", "mimetype"),

    /**
     * Navigation file name
     */
    NAVIGATION("", "nav");

    /**
     * Name of the folder which store the certain file resources.
     */
    private String m_folderName;

    /**
     * Name of the file resource.
     */
    private String m_filePrefix;

    /**
     * Constructor
     * 
     * @param folderName
     *            Name of the folder which store the certain file resources.
     * @param filePrefix
     *            Name of the file resource.
     */
    FileLayout(String folderName, String filePrefix) {
        // An empty folder name puts the resource at the container root. This applies to NCX, OPF,
        // XML, MIMETYPE and NAVIGATION.
        m_folderName = folderName;
        m_filePrefix = filePrefix;
    }

    /**
     * This returns the correct name of the folder which store the certain file resources
     * 
     * @return The folder name for the given resource
     */
    public String getFolderName() {
        return m_folderName;
    }

    /**
     * This returns the correct pattern of filenames for the corresponding resources, what we write to the content
     * container.
     * 
     * @return The file prefix for the given resource
     */
    public String getFilePrefix() {
        // This is a prefix, not a full file name. Some resources append to it; CSS and FONT, for
        // example, add "-".
        return m_filePrefix;
    }
}
