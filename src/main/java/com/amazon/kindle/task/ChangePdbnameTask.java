/*
 * Builds arguments for the change_pdbname task, adding the given name as a -pdbname flag after the
 * task name; for example, pdbName "X1" gives [change_pdbname, -pdbname=X1].
 */
package com.amazon.kindle.task;

import java.util.List;

import org.apache.log4j.Logger;

public class ChangePdbnameTask extends BaseTask
{

    public String pdbName = null;

    private static final Logger LOG = Logger.getLogger(ChangePdbnameTask.class);

    /**
     * Creates a new ChangePdbnameTask object.
     * Passes the pdbName to the tool with -pdbname.
     */
    public ChangePdbnameTask(String taskId, String pdbName)
    {

        super(taskId);

        if (null == pdbName)
        {
            // Null is refused here, so the null test in buildArgs matters only if the public field
            // is later set to null.
            throw new IllegalArgumentException("ACR Id which is going to be stamped in Mobi file cannot be NULL");
        }

        this.pdbName = pdbName;
    }

    @Override
    public List<String> buildArgs()
    {
        List<String> args = super.buildArgs();

        if (pdbName != null)
        {
        	args.add("-pdbname=" + pdbName);
        }

        return args;
    }

    @Override
    public String taskName()
    {
        return "change_pdbname";
    }
}
