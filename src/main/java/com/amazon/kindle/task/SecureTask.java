package com.amazon.kindle.task;

import java.util.List;

/**
 * 
 * Secure Task class. 
 * 
 *
 */

public class SecureTask extends BaseTask
{

    /**
     * Book key, passed to the tool with -key.
     */
    public String key;

    /**
     * Whether -change_random_id is passed to the tool.
     */
    public boolean changeRandomId = false;

    private Integer vouchers;

    public SecureTask(String processWorkingDir)
    {
        // The task id is always a new empty string; the constructor argument is not stored.
        super(new String());
    }

    /**
     * 
     * Sets the number of vouchers, passed to the tool with -vouchers.
     */
    public void setVouchers(Integer vouchers)
    {
        this.vouchers = vouchers;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setChangeRandomId(boolean changeRandomId)
    {
        this.changeRandomId = changeRandomId;
    }
    
    public Integer getVouchers()
    {
        return vouchers;
    }

    public String getKey()
    {
        return key;
    }

    public boolean isChangeRandomId()
    {
        return changeRandomId;
    }    

    @Override
    public List<String> buildArgs()
    {
        // Each option is emitted only when set, so a default task yields just "secure".
        List<String> args = super.buildArgs();
        
        if (vouchers != null)
        {
            // For example, setVouchers(3) adds "-vouchers=3".
            args.add("-vouchers=" + vouchers);
        }
        if (key != null)
        {
            // The key is appended as given, so any value set here appears in the process
            // arguments.
            args.add("-key=" + key);
        }
        if (changeRandomId)
        {
            args.add("-change_random_id");
        }
        return args;
    }

    @Override
    public String taskName()
    {
        return "secure";
    }
}
