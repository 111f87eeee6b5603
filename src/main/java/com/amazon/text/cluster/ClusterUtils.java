package com.amazon.text.cluster;

import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.output.render.Buffers;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;

/**
 * Code cluster related action class
 *
 */
public class ClusterUtils {

	 /** logger. */
    public static final Logger2 logger = MessageLoaderFactory.getInstance();
    
	/**
	 * Get activated cluster using cluster string
	 * @param clusterString determines an cluster CC or PC 
	 * @return activated(handled) cluster, or null if the cluster string is not supported
	 */
	public static Buffers selectCluster(String clusterString, Buffers bufferCC, Buffers bufferPC) {
		
		// Null input throws NullPointerException; an unknown name returns null and callers must
		// check.
		if (clusterString.equalsIgnoreCase("CC"))
		{
			return bufferCC;
		} else if (clusterString.equalsIgnoreCase("PC")) {
			return bufferPC;
		}else{
			return null;
		}
	}
	
	/**
	 * Get activated category buffer using category string
	 * @param activeCluster determines an cluster for activation
	 * @param categoryStr categoy to be activated 
	 * @return activated(handled) category
	 * @throws CheckedLoggingException 
	 */
	public static StringBuilder getCategoryBuffer(Buffers activeCluster, String categoryStr) throws CheckedLoggingException {
		
		// Every accepted case replaces this with the live buffer, so callers mutate the cluster
		// directly; the new builder is never returned.
		StringBuilder categoryBuff = new StringBuilder();
		// Case-sensitive: "m" (footer) and "M" (prefix) are different categories. A null string
		// throws NullPointerException.
		switch (categoryStr) {
			case "N":{
				categoryBuff = activeCluster.suffix;
				break;
			}
			case "M":{
				categoryBuff = activeCluster.prefix;
				break;
			}
			case "m":{
				categoryBuff = activeCluster.footer;
				break;
			}
			case "C":{
				categoryBuff = activeCluster.title;
				break;
			}
			case "H":{
				categoryBuff = activeCluster.content;
				break;
			}
			case "V":{
				categoryBuff = activeCluster.indent;
				break;
			}
			case "O":{
				categoryBuff = activeCluster.notes;
				break;
			}
			// An unknown category is a rule error, never an empty buffer.
			default:
				logger.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,new String[]{"Character Category "+categoryStr+" not supported"});
				throw new CheckedLoggingException(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,"Character Category "+categoryStr+" not supported");
		}
		
		return categoryBuff;
	}
}
