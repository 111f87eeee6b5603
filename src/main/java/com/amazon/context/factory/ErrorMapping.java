package com.amazon.context.factory;

import com.amazon.conversion.errors.MessageCode;
import lombok.Generated;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ErrorMapping {
    /** Maps message codes to the code (and message types) they are replaced with. */
    private static final Map<MessageCode, Mapping> mappings = Collections.unmodifiableMap(
		new HashMap<MessageCode, Mapping>() {{
			// transform related codes
			Mapping mapping = new Mapping(MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_TAG_OR_STYLE,
									   EnumSet.of(MappingFlag.MAP_ERROR_MSG));
			// The three transform codes share one Mapping object, so they map to the same code for
			// error text only.
			put(MessageCode.YJ_ADAPTER_TRANSFORM_WITH_TEXT, mapping);
			put(MessageCode.YJ_ADAPTER_TRANSFORM_WITH_HIGH_SCALE, mapping);
			put(MessageCode.YJ_ADAPTER_TRANSFORM_WITH_POS_NODE, mapping);      
			
			// link formation failures
			mapping = new Mapping(MessageCode.YJ_POSITION_MAP_ERROR_MOBI7,
							  EnumSet.of(MappingFlag.MAP_ERROR_MSG, 
							  MappingFlag.MAP_ACTION_MSG));		
			// Maps for both error and action text.
			put(MessageCode.YJ_ADAPTER_LINK_FORMATION_FAILED_FOR_DECOMPILED_EPUB, mapping);
			
			// navigation / TOC related codes
			mapping = new Mapping(MessageCode.YJ_ADAPTER_MISSING_ANCHOR_NAV_URL, 
					EnumSet.of(MappingFlag.MAP_ERROR_MSG, MappingFlag.MAP_ACTION_MSG));
			// Mapped for both error and action text.
			put(MessageCode.YJ_ADAPTER_BUILDING_NAV_TOC_FROM_NAV_HTML_FAILED, mapping);
		
			// Same target code as the entry above, but only the action text is mapped; error text
			// keeps the original code.
			mapping = new Mapping(MessageCode.YJ_ADAPTER_MISSING_ANCHOR_NAV_URL, 
					EnumSet.of(MappingFlag.MAP_ACTION_MSG));
			put(MessageCode.YJ_ADAPTER_ERROR_INVALID_HTML_PATH, mapping);
			
			mapping = new Mapping(MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_INPUT_FILE,
								  EnumSet.of(MappingFlag.MAP_ERROR_MSG, MappingFlag.MAP_ACTION_MSG));
			put(MessageCode.YJEPUBEDITINGSDK_OPF_FILE_READ_FAILURE, mapping);
			
			mapping = new Mapping(MessageCode.YJRASTERIZER_ERROR_MISSING_VIEWPORT,
					  EnumSet.of(MappingFlag.MAP_ERROR_MSG, MappingFlag.MAP_ACTION_MSG));
			put(MessageCode.YJ_ADAPTER_ORG_RES_METADATA_NOT_FOUND, mapping);
				
			// vertical data tables map to their horizontal counterparts
			mapping = new Mapping(MessageCode.YJ_VALIDATOR_LARGE_DATA_TABLE_WITH_MORE_CHARACTERS_NOT_SUPPORTED,
								  EnumSet.of(MappingFlag.MAP_ERROR_MSG, MappingFlag.MAP_ACTION_MSG));
			put(MessageCode.YJ_VALIDATOR_VERTICAL_LARGE_DATA_TABLE_WITH_MORE_CHARACTERS_NOT_SUPPORTED, mapping);
			
			mapping = new Mapping(MessageCode.YJ_VALIDATOR_LARGE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED,
					  			  EnumSet.of(MappingFlag.MAP_ERROR_MSG, MappingFlag.MAP_ACTION_MSG));
			put(MessageCode.YJ_VALIDATOR_VERTICAL_LARGE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED, mapping);
			
			mapping = new Mapping(MessageCode.YJ_VALIDATOR_LONG_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED,
		  			  			  EnumSet.of(MappingFlag.MAP_ERROR_MSG, MappingFlag.MAP_ACTION_MSG));
			put(MessageCode.YJ_VALIDATOR_VERTICAL_LONG_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED, mapping);

			mapping = new Mapping(MessageCode.YJ_VALIDATOR_WIDE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED,
		  			  			  EnumSet.of(MappingFlag.MAP_ERROR_MSG, MappingFlag.MAP_ACTION_MSG));
			put(MessageCode.YJ_VALIDATOR_VERTICAL_WIDE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED, mapping);
			
			// Audio video error action for KDP
			mapping = new Mapping(MessageCode.YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED,
		  			  			  EnumSet.of(MappingFlag.MAP_ACTION_MSG));
			// Only the action text is remapped; mapError returns null for MAP_ERROR_MSG on this
			// code.
			put(MessageCode.YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_KDP, mapping);
			
		}}
	);
	
	/**
	 * Maps a message code to its replacement code. 
	 * 
	 * @param code message code to map
	 * @param msgType mapping flag indicating whether the mapped error needs to be for the
	 *  error message text or action text.
	 * @return the mapped code, or null if no mapping applies for the given type
	 */
    public static MessageCode mapError(final MessageCode code, final MappingFlag msgType) {
    	
    	// Null covers both an unmapped code and a mapped code whose flags exclude msgType.
    	MessageCode errorCode = null;
    	Mapping m = mappings.get(code);
    	if(m != null) {
    		if(m.getFlags().contains(msgType)) {
    			errorCode = m.getErrorCode();
    		}
    	}
    	
    	return errorCode;
    }
	
    public static enum MappingFlag {
    	MAP_ERROR_MSG,  // maps errored message text
    	MAP_ACTION_MSG //maps action message text
    }
    
	/**
	 * Instances live only inside the unmodifiable map; the flag sets are never changed after
	 * construction.
	 */
	private static class Mapping {
		
		private MessageCode errorCode;
		private Set<MappingFlag> flags;
		
		public Mapping(final MessageCode errorCode, final Set <MappingFlag> flags) {
			this.errorCode = errorCode;
			this.flags = flags;
		}

		@Generated
		public MessageCode getErrorCode() {
			return errorCode;
		}


		@Generated
		public Set<MappingFlag> getFlags() {
			return flags;
		}
	}
}
