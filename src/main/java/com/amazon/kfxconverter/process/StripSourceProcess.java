/*
 * Runs a strip command on the input, then picks the resulting source out of the output folder. An
 * EPUB found there is used directly. Otherwise a ZIP is unpacked into the same folder and a source
 * file is searched for recursively. getExitCode returns 0 with the chosen path in a CountResult,
 * or -1 with a null path.
 */
package com.amazon.kfxconverter.process;

import java.io.File;

import com.amazon.epub.zip.ZipUtils;
import com.amazon.q.a.exception.ConfigException;
import com.amazon.kfxconverter.command.StripSourceCommand;
import com.amazon.kfxconverter.types.FileType;
import com.amazon.kfxconverter.requests.StripRequest;
import com.amazon.kfxconverter.results.CountResult;
import com.amazon.kfxconverter.util.AppUtils;

public class StripSourceProcess extends BaseProcess {

    private CountResult stripResult = null;
    public static final int UNKNOWN_CODE = 36;
    public static final int SUCCESS_CODE = 0;

    public StripSourceProcess(StripRequest request) throws Exception {
        super(request);
        this.logPath = AppUtils.createFile(request.getLogDir(), "log_stripsource.txt");
    }

    @Override
    protected void prepare() {
        // do nothing.
    }

    @Override
    protected void buildCommand() throws Exception {
        StripSourceCommand stripSourceCommand = new StripSourceCommand();
        stripSourceCommand.addArg(((StripRequest) input).getInputPath());
        stripSourceCommand.addOutDir(((StripRequest) input).getOutputDir());
        this.command = stripSourceCommand;
    }

    @Override
    protected int getExitCode() {
        // An EPUB takes precedence; when both an EPUB and a ZIP exist, the ZIP is never unpacked.
        String output = AppUtils.findFileInDir(((StripRequest) input).getOutputDir(), FileType.EPUB.getValue());
        if (output != null) {
            stripResult = new CountResult(logPath, output);
            return SUCCESS_CODE;
        }

        output = AppUtils.findFileInDir(((StripRequest) input).getOutputDir(), FileType.ZIP.getValue());

        if (output != null) {
            // A File built with an empty child resolves to the output folder itself, so the
            // archive is unpacked beside itself; mkdirs does nothing when the folder already
            // exists.
            final File nodrmRoot = new File(((StripRequest) input).getOutputDir(), "");
            nodrmRoot.mkdirs();
            String inputSrc = extractSource(output, nodrmRoot.getAbsolutePath());
            if (inputSrc != null) {
                stripResult = new CountResult(logPath, inputSrc);
                return SUCCESS_CODE;
            }
        }

        // Reached when there is no EPUB, no ZIP, or a ZIP that yielded no source; the result still
        // gets created, with a null path.
        stripResult = new CountResult(logPath, null);
        return -1;
    }

    /**
     * Returns null when unzip throws ConfigException; that is the only exception caught here.
     */
    private String extractSource(String archive, String outDir) {
        try {
            ZipUtils.unzip(new File(archive), outDir);
        } catch (ConfigException cx) {
            return null;
        }
         String srcPath = AppUtils.findFileRecursively(((StripRequest) input).getOutputDir(), new String[]{});
        if (srcPath != null) {
            return srcPath;
        }
        
        // The fallback searches the whole output folder for HTML, XHTML, HTM and XHT files, not
        // only the unpacked ones.
        return AppUtils.findFileRecursively(
            ((StripRequest) input).getOutputDir(),
            FileType.HTML.getValue(),
            FileType.XHTML.getValue(),
            FileType.HTM.getValue(),
            FileType.XHT.getValue());
    }

    public CountResult getStripResult() {
        return stripResult;
    }

    @Override
    public Object getResult() {
        return getStripResult();
    }
}
