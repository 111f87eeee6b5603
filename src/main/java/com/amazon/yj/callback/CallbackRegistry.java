package com.amazon.yj.callback;

public interface CallbackRegistry
{
    /** Registers a callback. */
    public void register(Callback callback);
}
