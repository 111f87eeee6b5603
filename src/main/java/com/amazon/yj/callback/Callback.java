package com.amazon.yj.callback;

public interface Callback
{
    /**
     * Invokes the callback. 
     */
    public void invoke();
}
