package com.amazon.N.fileutil;

import com.amazon.coral.metrics.MetricsFactory;
import com.amazon.coral.metrics.wrapper.ServiceMetricsFactory;

/**
 * This class has utility methods for logging
 */
public class ServiceLogging
{
    private static ServiceMetricsFactory logger = null;

    /**
     * Gets the logger for the services to use
     * @param basePodPath the base path of the pod that the service is running in
     * @return the service logger
     */
    public static MetricsFactory getLogger( String basePodPath )
    {
        return getLogger(basePodPath, "PodAnacortes", "na");
    }

    /**
     * Gets the logger associated with a particular service
     * @param basePodPath the base path of the pod that the service is running in
     * @param serviceName the name of the service associated with this logger
     * @param stage the stage that the service belongs to
     * @return the configured logger
     */
    public static synchronized MetricsFactory getLogger( String basePodPath, String serviceName, String stage )
    {
        if( logger == null )
        {
            logger = new ServiceMetricsFactory();
            logger.setProgram( serviceName );
            logger.setMarketplace( stage );
            //Configure the path for the log file
            logger.setServiceLogPath( basePodPath + "/var/output/logs/service_log" );
        }
        return logger;
    }
}
