/*
 * Configures the change_randomid command, adding the id given at construction as a -randomid
 * option.
 */
package com.amazon.kindle.task;

import java.util.List;

import org.apache.log4j.Logger;

public class ChangeRandomidTask extends BaseTask {
    private static final Logger logger5 = Logger.getLogger(ChangeRandomidTask.class);
    public String randomId = null;

    public ChangeRandomidTask(String name, String id)
    {
        super(name);
        if (null == id)
        {
            throw new IllegalArgumentException("ACR Id which is going to be stamped in Mobi file cannot be NULL");
        }
        this.randomId = id;
    }

    @Override
    public List<String> buildArgs() {
        // randomId is public and can be set to null after construction, so the option is still
        // added only when it is non-null.
        List<String> args = super.buildArgs();
        if (randomId != null)
        {
            args.add("-randomid=" + randomId);
        }
        return args;
    }
    
    @Override
    public String taskName()
    {
        return "change_randomid";
    }
}
