package com.amazon.rolling;

import java.io.File;

/**
 * Implemented by a layout to check or fix a file before appending; throwing causes the file to be
 * deleted.
 */
public interface ExistingFileRepairer {

    /**
       Provide an opportunity to fix a corrupt file.

       This method is called just before the file is opened with intent to append.
     */
    void repairFile(File file, AppendContext appendToExistingFileContext) throws Exception;

}
