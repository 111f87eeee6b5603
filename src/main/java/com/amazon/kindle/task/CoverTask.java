/*
 * Configures the cover command from four settings, each off or unset until its setter is called.
 */
package com.amazon.kindle.task;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Creates a Mobi cover task
 */
public class CoverTask extends BaseTask
{
    private static final Logger logger6 = Logger.getLogger(CoverTask.class);
    private String coverFolder = null;
    private boolean overwrite = false;
    private boolean remove = false ;
    /**
     * Package-private, unlike the other settings, so code in the same package can also set it
     * directly.
     */
    boolean test = false;

    public CoverTask(String name)
    {
        super( name );
    }
    
    @Override
    public String taskName()
    {
        return "cover";
    }

    /**
     * Methos to formulate the command line option. The following need to be passed to the Cover Task:
     * -remove -test -coverfolder=path -overwrite
     */
    @Override
    public List<String> buildArgs()
    {
        // Flags are appended after the options from super.buildArgs in the order -test, -remove,
        // -overwrite, then -coverfolder=path; a null cover folder leaves that option out.
        List<String> builtArgs = super.buildArgs();
        if (test)
        {
            builtArgs.add("-test");
        }
        if ( remove )
        {
            builtArgs.add("-remove");
        }
        if ( overwrite )
        {
            builtArgs.add("-overwrite");
        }
        if (null != this.coverFolder)
        {
            builtArgs.add("-coverfolder=" + this.coverFolder);
        }
        
        return builtArgs;
    }
    
    public void setCoverFolder(String path)
    {
        // The path is passed as given in the -coverfolder option, with no check that it exists.
        this.coverFolder = path;
    }
    
    public void setOverwrite(boolean overwrite)
    {
        this.overwrite = overwrite;
    }
    
    public void setRemove(boolean remove)
    {
        this.remove = remove;
    }
    public void setTest(boolean test)
    {
        this.test = test;
    }
}
