/*
 * Copies a source book into a temp directory as a .epub file, runs FontFixer on that copy and
 * writes the fixed book into the target directory. A StatusResult reports which file to use next:
 * the fixed file's path when the fixer changed content, otherwise the temp copy's path. The string
 * overload wraps its arguments in a FontFixRequest and returns only that message.
 */
package com.amazon.kfxconverter.process;

import com.amazon.css.encoding.FontFixer;
import com.amazon.css.exception.CssException;
import com.amazon.N.svgcheck.SvgException;
import com.amazon.kfxconverter.requests.FontFixRequest;
import com.amazon.kfxconverter.results.StatusResult;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class FontFixProcess {
    public String fixFont(final String src, final String target, final String tempDir, boolean hasLetter, Logger logger)
            throws NoSuchFieldException, SecurityException, org.htmlparser.util.ParserException, IOException, CssException,
            SvgException, IllegalArgumentException, IllegalAccessException {
        FontFixRequest input =
                new FontFixRequest(src, target, tempDir);
        StatusResult status = new StatusResult();
        fixFont(input, status, hasLetter, logger);
        return status.getMessage();

    }
    public void fixFont(FontFixRequest input, StatusResult status, boolean hasLetters, Logger logger)
            throws NoSuchFieldException, SecurityException, org.htmlparser.util.ParserException, IOException, CssException,
            SvgException, IllegalArgumentException, IllegalAccessException {

        // Only the base name of the source is kept and the extension is forced to .epub: source
        // /in/book.zip with temp dir /tmp gives /tmp/book.epub, and the fixed file is the same
        // name under the target directory.
        String newName = input.getTempDir() + File.separator
                + FilenameUtils.getBaseName(input.getSourcePath()) + ".epub";
        File tmpEpub = new File(newName);
        FileUtils.copyFile(new File(input.getSourcePath()), tmpEpub);
        File fontFixedFile = new File(
                input.getTargetDir() + File.separatorChar + tmpEpub.getName());

        double computedMainFlowFontSize = 0;

        boolean fontColorFixDone = true;
        boolean fontFamilyFixDone = true;
        boolean fontSizeFixDone = true;

        double magnificationFactor = 0;

        System.setProperty("file.encoding","UTF-8");
        // reset the cached default charset so the new encoding takes effect
        Field charset = Charset.class.getDeclaredField("defaultCharset");
        // setAccessible is needed because defaultCharset is a private field, and null works as the
        // target object because the field is static.
        charset.setAccessible(true);
        charset.set(null,null);
        FontFixer fontFixer = new FontFixer(tmpEpub, new File(input.getTempDir()));
        fontFixer.fix(fontFixedFile);
        boolean contentChanged = fontFixer.isContentChanged();
        if(contentChanged)
        {
            status.setMessage(fontFixedFile.getAbsolutePath());
        }
        else
        {
            status.setMessage(newName);
        }
        // Success here means the fixer changed the content, not that the run finished; an
        // unchanged book yields false with the temp copy as message.
        status.setSuccess(contentChanged);
        computedMainFlowFontSize = fontFixer.getRootFontSize();
        fontSizeFixDone = fontFixer.isFontSizeChanged();
        fontFamilyFixDone = fontFixer.isFontFamilyChanged();
        fontColorFixDone = fontFixer.isFontColorChanged();

        //Log data
        if(hasLetters)
        {
            logger.info("FixFont issue ran with status - fontSizeFixDone" + " - " +
                    fontSizeFixDone + ""
                    + ", fontFamilyFixDone" + fontFamilyFixDone + ","
                    + fontColorFixDone + "" + fontColorFixDone
                    + ",computedMainFlowFontSize" + "" + computedMainFlowFontSize);
        }

    }
}
