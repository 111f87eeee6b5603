/* Stand-in for Aspose.Words: IFontSavingCallback under its short name; called for each font the
 * HTML embeds (this stand-in embeds none). */
package com.aspose.words;

public interface gO {
    void a(fo options) throws Exception;
}
