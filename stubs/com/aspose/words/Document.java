/* Stand-in for Aspose.Words: Document under its own name. */
package com.aspose.words;

public class Document extends ca {

    public Document(String fileName) throws Exception {
        super(fileName);
    }

    @SuppressWarnings("unchecked")
    public <T> NodeCollection<T> getChildNodes(int nodeType, boolean deep) {
        return (NodeCollection<T>) a(nodeType, deep);
    }

    public String getOriginalFileName() {
        return fileName;
    }

    /** Saves as a .docx, or as HTML for any other extension. */
    public void save(String file) throws Exception {
        a(file, file.toLowerCase().endsWith(".docx") ? 20 : 50);
    }
}
