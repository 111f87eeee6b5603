/*
 * Removes NCX entries whose relative links name files the CleanerReport has not collected, then
 * writes the cleaned document. clean parses the file and strips navpoint entries by their content
 * src and li entries by their a href. It records on the report whether anything was removed,
 * optionally deletes the input file, and writes the document to the output path.
 */
package com.amazon.ncx.clean;

import com.amazon.epub.clean.JsoupUtils;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.html.cleaner.steps.CleanerReport;
import com.amazon.html.cleaner.steps.HtmlDocument;
import com.amazon.logging.ConversionMessage;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NcxLinkCleaner
{

    // report that provides the known file names and records removed NCX links
    private CleanerReport cleaner;

    public NcxLinkCleaner(CleanerReport cleaner)
    {
        this.cleaner = cleaner;
    }


    public void clean(String path, String outputPath, Boolean deleteInput)
         throws CheckedLoggingException
    {
        HtmlDocument doc = new HtmlDocument(path);
        Boolean hasBrokenNavPointLinks = false;
        Boolean hasBrokenLiLinks = false;

        // Both passes always run, each removing its own entries, and their results are combined
        // afterwards.
        hasBrokenNavPointLinks = removeBrokenLinks(doc, "navpoint", "content", "src");
        hasBrokenLiLinks = removeBrokenLinks(doc, "li", "a", "href");

        if (hasBrokenNavPointLinks || hasBrokenLiLinks) {
            cleaner.markBrokenNcxLinksRemoved();
        }

        // A null deleteInput would throw on unboxing; a failed delete is only logged and does not
        // stop the write.
        if (deleteInput)
        {
            if (!FileUtils.deleteQuietly(new File(path))) {
                LogUtil.log(new ConversionMessage(MessageCode.EPUB_PROCESSOR_UNABLE_TO_DELETE_FILE)
                                 .withHelpLink("Failed to delete input NCX file " + path));
            }
        }

        JsoupUtils.writeCleanedHtml(doc, outputPath);
    }

    // Find elements b where a matches selectA, then find any elements where
    // b matches selectB, for any matching elements, find tag attribute "attr" and
    // verify it is a valid link

    private Boolean removeBrokenLinks(HtmlDocument doc, String selectA, String selectB, String attr)
    {
        Elements items = doc.getDocument().select(selectA);
        Boolean hasBrokenLinks = false;

        for (Element e : items) {
            Elements check = e.select(selectB);
            if (hasBrokenLink(doc, check, attr)) {
                // Removes the whole entry, along with any nested entries inside it, not just the
                // bad link.
                e.remove();
                hasBrokenLinks = true;
            }
        }

        return hasBrokenLinks;
    }


    private Boolean hasBrokenLink(HtmlDocument doc, Elements elements, String attr)
    {
        String path = doc.getPath();
        // Links are resolved against the NCX file's directory; for example, with the NCX at
        // book/OEBPS/toc.ncx, the link ../Text/ch1.html normalizes to book/Text/ch1.html before
        // the lookup.
        Path parent = new File(path).getParentFile().toPath();
        HashSet<String> collectedNames = cleaner.getCollectedNames();

        for (Element element : elements) {
            String name = element.attr(attr);
            // Empty and absolute links are never checked, so they never make an entry broken.
            if (name.isEmpty() || JsoupUtils.isAbsoluteUrl(name)) {
                continue;
            }

            if (!collectedNames.contains(parent.resolve(name).normalize().toString())) {
                // A single unresolved link is enough to mark the enclosing entry as broken.
                return true;
            }
        }
        return false;
    }
}
