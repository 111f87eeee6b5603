/*
 * Sums the on-disk byte sizes of a file and of the document's resources, using File.length for
 * each path. A blank path fails validation, while a path that does not exist adds 0, because
 * File.length returns 0 for it.
 */
package com.amazon.yj.l.process;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.content.resource.Resource;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class FileSizeUtils
{
    public static long getFileSize(String file)
    {
        Validate.notBlank(file, "Input File Path cannot be empty");
        return new File(file).length();
    }

    /*
     * it will return the addition of file size and its associate resource
     * file size
     */
    public static long getTotalSize(String file, DocumentModel DM)
    {
        Validate.notBlank(file, "Input YJ File Path cannot be blank");
        Validate.notNull(DM, "Input Document Object cannot be null");
        // Example: a 1000-byte main file with resources of 200 and 300 bytes gives 1500.
        long totalFileSize = FileSizeUtils.getFileSize(file);
        final List< Resource > resources = DM.getResources();
        // With a null resource list, only the main file is counted.
        if (null != resources)
        {
            for (final Resource resource : resources)
            {
                totalFileSize = totalFileSize + FileSizeUtils.getFileSize(resource.getAbsolutePath());
            }
        }
        return totalFileSize;
    }
}
