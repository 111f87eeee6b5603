/* Stand-in for Aspose.Words: FolderFontSource under its short name. The HTML this stand-in
 * writes names fonts and embeds none, so the folders are only kept. */
package com.aspose.words;

public class fb extends fq {

    final String folder;
    final boolean recursive;

    public fb(String folder, boolean recursive) {
        this.folder = folder;
        this.recursive = recursive;
    }
}
