package com.amazon.adapter.common.wrapper;

/**
 * Interface for Conversion Engine to expose the conversion method
 */
public interface IConversionEngine {
    /**
     * Converts content to YJ.
     */
    public void convertToYJ(String[] args) throws Exception;

}
