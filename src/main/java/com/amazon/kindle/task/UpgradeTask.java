/*
 * Configures the upgrade command from four settings and runs it through BaseTask, returning the
 * code gathered in a TaskOutput.
 */
package com.amazon.kindle.task;

import java.util.List;

import com.amazon.kindlegen.ReturnCode;
import com.amazon.kindlegen.output.OutputCallback;
import com.amazon.kindlegen.output.TaskOutput;

public class UpgradeTask extends BaseTask
{
    Integer vouchers;
    /**
     * Defaults to true, so -all is sent unless setAll(false) is called; vouchers and xhd are left
     * out while null.
     */
    boolean all = true;
    boolean test = false;
    Integer xhd;

    public UpgradeTask(String name)
    {
        super(name);
    }

    public void setVouchers(Integer vouchers)
    {
        this.vouchers = vouchers;
    }

    public void setAll(boolean all)
    {
        this.all = all;
    }

    public void setXhd(Integer xhd)
    {
        this.xhd = xhd;
    }
    
    public void setTest(boolean test)
    {
        this.test = test;
    }

    @Override
    public List<String> buildArgs()
    {
        // These options follow those from super.buildArgs in the order -vouchers, -all, -test,
        // -xhd.
        List<String> builtArgs = super.buildArgs();

        if (vouchers != null)
        {
            builtArgs.add("-vouchers=" + vouchers);
        }

        if (all)
        {
            builtArgs.add("-all");
        }

        if (test)
        {
            builtArgs.add("-test");
        }
        
        if (xhd != null)
        {
            builtArgs.add("-xhd=" + xhd);
        }
        
        return builtArgs;
    }

    @Override
    public String taskName()
    {
        return "upgrade";
    }

    @Override
    public ReturnCode runTask(String filePath)
    {
        // runTask keeps only the return code and drops the TaskResult. execute below also forwards
        // the result to callback, which must not be null.
        TaskOutput taskOutput = new TaskOutput();
        super.execute(filePath, taskOutput);
        return taskOutput.getReturnCode();
    }

    @Override
    public ReturnCode execute(String filePath, OutputCallback callback)
    {
        TaskOutput taskOutput = new TaskOutput();
        super.execute(filePath, taskOutput);
        callback.onOutput(taskOutput.getTaskResult());
        return taskOutput.getReturnCode();
    }

}
