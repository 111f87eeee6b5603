/*
 * Repairs relative link hrefs whose target exists on disk only under a different letter case. The
 * step runs only when the OS name contains "linux" or "nix" and does nothing elsewhere.
 */
package com.amazon.html.cleaner.steps;

import java.io.File;
import java.util.Locale;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.amazon.epub.clean.EpubFileUtils;
import com.amazon.epub.clean.JsoupUtils;

public class RelativeLinkRewriter implements CleanupStep {

    @Override
    public void clean(HtmlDocument htmlDocument) {
        String operatingSystem = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (!(operatingSystem.contains("linux") || operatingSystem.contains("nix"))) return;

        File parentDir = new File(htmlDocument.getPath()).getParentFile();
        Elements links = htmlDocument.getDocument().select("link[href]");
        for (Element link : links) {
            String uri = link.attr("href");

            if (JsoupUtils.isAbsoluteUrl(uri)) {
                continue;
            }

            uri = EpubFileUtils.toForwardSlashes(uri);
            // Links that already resolve from the document's folder after slash normalization are
            // left untouched.
            if (EpubFileUtils.fileExistsAt(parentDir.getAbsolutePath(), uri)) {
                continue;
            }

            // The href is changed only if the case-insensitive match exists, and the
            // slash-normalized original is kept in amzn-href-org.
            String newUri = EpubFileUtils.resolveCaseInsensitivePath(uri, parentDir);
            if (EpubFileUtils.fileExistsAt(parentDir.getAbsolutePath(), newUri)) {
                link.attr("href", newUri);
                link.attr("amzn-href-org", uri);
            }
        }
    }
}
