/* Stand-in for Aspose.Words: IResourceSavingCallback under its short name; called for each image
 * the HTML refers to, it may give the stream the image goes to. */
package com.aspose.words;

public interface gQ {
    void a(hm args) throws Exception;
}
