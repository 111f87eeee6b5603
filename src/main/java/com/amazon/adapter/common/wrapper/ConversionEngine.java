/*
 * Provides a single shared conversion engine, created lazily on first request. Building it loads
 * the logger, the native library and property names, then the application configuration.
 * convertToYJ hands each call to a new YJConverter, so the engine itself keeps no conversion
 * state.
 */
package com.amazon.adapter.common.wrapper;

import com.amazon.adapter.html.style.ElapsedTimer;
import config.loader.AppEnvironment;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.jni.adapters.NativeLibrary;
import com.amazon.kaf.util.PropertyNameUtil;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.MessageLoaderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Engine to run the conversion
 */
public class ConversionEngine implements IConversionEngine {
        /**
         * Set once, under the class lock, by getEngine; the public constructor can still create
         * other instances, and each one repeats the setup.
         */
        private static IConversionEngine m_instance = null;

    public ConversionEngine() throws CheckedLoggingException {
        invokeStepsCommonForAllConversion();
    }

    public static synchronized IConversionEngine getEngine() throws CheckedLoggingException{
        if(null == m_instance) {
            m_instance = new ConversionEngine();
        }
        return m_instance;
    }

    private void invokeStepsCommonForAllConversion() throws CheckedLoggingException {
        // Loaded first because loadSDKProp logs through this same logger.
        MessageLoaderFactory.getInstance();
        loadSDKProp();
        initializeAppConfig();
    }

    /*
     * Loads only the native library and the property names instead of all SDK properties.
     */
    private void loadSDKProp() throws CheckedLoggingException{
        try {
            ElapsedTimer timer = new ElapsedTimer();
            NativeLibrary.getInstance();
            // invoke one method of property name util to make sure it loads
            PropertyNameUtil.getAllPropertyNames();
            MessageLoaderFactory.getInstance().log(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Time taken for KAFProperties Load : " + timer.elapsedMillis());
        } catch (KafException e) {
            LogUtil.log(new ConversionMessage(MessageCode.YJ_ADAPTER_ERROR_INTERNAL).withHelpLink("Excpetion when loading the KAFProperties " + e.getMessage()));
        }
    }

    @Override
    public void convertToYJ(String args[]) throws Exception {
        YJConverter converter = new YJConverter();
        converter.convertToYJ(args);
    }

    @SuppressWarnings("rawtypes")
    private synchronized void initializeAppConfig() {

        List propertyList = new ArrayList();
        propertyList.add("--realm=USAmazon");
        propertyList.add("--domain=all");
        propertyList.add("--machine=localhost");

        String root = System.getenv("YJCONVERSION_ENV_ROOT");
        String configFile = System.getenv("MERGED_JAR_FILE_PATH");
        String linuxOsName = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
        // JARConfigFile is passed only when MERGED_JAR_FILE_PATH is set and os.name does not
        // contain "linux"; for example, "Windows 10" lowercases to "windows 10" and includes it.
        if(configFile != null && linuxOsName.indexOf("linux") < 0) { // skip for linux
            propertyList.add("--JARConfigFile=" + configFile);
        }
        // Without YJCONVERSION_ENV_ROOT the root defaults to ./configuration relative to the
        // working directory.
        if (root != null) {
            propertyList.add("--root=" + root);
        } else {
            propertyList.add("--root=" + "./configuration");
        }
        // Initialization happens once per process; if something else already initialized the
        // environment, this argument list is ignored.
        if(!AppEnvironment.isInitialized()) {
            AppEnvironment.initialize("YJConversion", "kindle-conv", (String[]) propertyList.toArray(new String[0]));
        }

    }


}
