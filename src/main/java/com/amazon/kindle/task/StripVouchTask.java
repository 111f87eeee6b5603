/*
 * Names the stripvouch command and adds no options beyond BaseTask's.
 */
package com.amazon.kindle.task;

public class StripVouchTask extends BaseTask {

    public StripVouchTask(String name) {
        super(name);
    }
    
    @Override
    public String taskName()
    {
        return "stripvouch";
    }
}
