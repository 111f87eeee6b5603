/*
 * Holds the command-line switches of a conversion: ArgumentParser fills the annotated private
 * fields by their option names, and the getters hand the values to the entry point. A flag that is
 * not passed leaves its boolean false, and a missing value option leaves its string null, which is
 * why the caller supplies its own default for the output format.
 */
package com.amazon.html.cleaner.app;

import com.cli.args.CommandLineOption;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

public class ConversionOptions {

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    @CommandLineOption(name = "--output-format", description = "Output format expected")
    private String outputFormat;
    @CommandLineOption(name = "--removeBrokenNCXEntries", description = "Whether to remove ncx entries with broken links")
    private boolean removeBrokenNcxEntries;
    @CommandLineOption(name = "--removeNCX", description = "Whether to remove ncx")
    private boolean removeNcx;
    @CommandLineOption(name = "--disableJsoupHtmlCleaner", description = "Whether to disable HTML cleanup tasks in Java")
    private boolean disableJsoupCleaner;
    /**
     * Passed through unchanged to the processor; nothing here checks it against the example values
     * in the description.
     */
    @CommandLineOption(name = "--clientId", description = "Client ID for the conversion (e.g., PDOCS, PREVIEW, KDP)")
    private String clientId;
    @CommandLineOption(name = "--languageCode", description = "Language code from the step input to stamp into the OPF (e.g., en, it, fr)")
    private String languageCode;

    public String getOutputFormat() {
        return this.outputFormat;
    }

    public boolean isRemoveBrokenNcxEntries() {
        return removeBrokenNcxEntries;
    }

    public boolean isRemoveNcx() {
        return removeNcx;
    }

    public boolean isDisableJsoupHtmlCleaner() {
        return disableJsoupCleaner;
    }

    public String getClientId() {
        return clientId;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
