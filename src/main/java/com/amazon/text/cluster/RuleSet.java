package com.amazon.text.cluster;

import java.util.ArrayList;
import com.amazon.output.render.Buffers;
import com.amazon.output.render.Renderable;
import com.amazon.text.cleanup.ComplexScriptCleanup;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;

/**
 * Runs its actions only when every condition holds, so the conditions combine with AND while code
 * points inside one condition combine with OR.
 */
public class RuleSet implements Renderable {
	
	/**
	 * 	conditions ArrayList<ConditionRule> contains one or more condition
	 */
	private ArrayList<ConditionRule> conditions;
	
	/**
	 * 	actions ArrayList<ActionRule> contains one or more action related with 
	 * the condition list
	 */
	private ArrayList<ActionRule> actions;
	
	public RuleSet(){
		this.conditions = new ArrayList<>();
		this.actions = new ArrayList<>();
	}
	
	public void addCondition(ConditionRule condition){
		this.conditions.add(condition);
	}
	
	public void addAction(ActionRule action){
		this.actions.add(action);
	}
	
	public int conditionCount(){
		return this.conditions.size();
	}
	
	public int actionCount(){
		return this.actions.size();
	}
	
	public ConditionRule getCondition(int index){
		return this.conditions.get(index);
	}
	
	public ActionRule getAction(int index){
		return this.actions.get(index);
	}

	@Override
	public void render(StringBuilder ccData, StringBuilder pcData,
			Buffers ccBuffers, Buffers pcBuffers,
			ComplexScriptCleanup complexScriptCleanup) throws CheckedLoggingException {
		
		//Retrieve and check conditions which are connected each other 
		int idx = 0;
		// A rule set with no conditions always runs its actions, since idx stays equal to the
		// count of zero.
		for(idx = 0; idx < conditionCount(); idx++){
			
			ConditionRule tmpCon = this.getCondition(idx);
			//Get active cluster, CC or PC
			Buffers activeCluster = ClusterUtils.selectCluster(tmpCon.getCluster(), ccBuffers, pcBuffers);
			
			if(activeCluster == null){
				LOGGER.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, new String[]{"cluster not accepted : " + tmpCon.getCluster()});
	    		throw new CheckedLoggingException(
	    				 MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,
	                    "cluster not accepted : " + tmpCon.getCluster());
			}
			
			//Get active category of the cluster
			StringBuilder categoryBuff = ClusterUtils.getCategoryBuffer(activeCluster, tmpCon.getCategory().trim());
			
			//Get codepoints, it may have same codepoint or list of it
			String codePointStr[] = tmpCon.getCodepoints().split(",");
			boolean isCodepointExist = false;
			
			//Check all code points if exist using with their or operation
			for(String tmpStr : codePointStr){
				// The loop keeps going after a match, so every entry is still parsed and a bad
				// number throws even once one match is found.
				if(categoryBuff.indexOf(Character.toString((char)Integer.parseInt(tmpStr.trim()))) != -1){
					isCodepointExist = true;
				}
			}
			
			//Check condition is true, if it fails then the remaining conditions are skipped
			if(!isCodepointExist){
				// Breaking leaves idx below the count, which is what stops the actions from
				// running.
				break;
			}
		}
		
		//If conditions are true, then execute all actions subsequently
		if(idx == conditionCount()){
			// Actions run in list order on the live buffers, so a later action sees the edits of
			// an earlier one.
			for(int i = 0; i < actionCount(); i++){
				ActionRule tmpAction = this.getAction(i);

				//Get active cluster, CC or PC
				Buffers activeCluster = ClusterUtils.selectCluster(tmpAction.getCluster(), ccBuffers, pcBuffers);
				
				if(activeCluster == null){
					LOGGER.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED, new String[]{"cluster not accepted : " + tmpAction.getCluster()});
		    		throw new CheckedLoggingException(
		    				 MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,
		                    "cluster not accepted : " + tmpAction.getCluster());
				}
				
				//Get active category of the cluster
				StringBuilder categoryBuff = ClusterUtils.getCategoryBuffer(activeCluster, tmpAction.getCategory().trim());
				
				//Get codepoints, it may have same codepoint or list of it
				String codePointStr[] = tmpAction.getCodepoints().split(",");
				
				//Move the whole category to the target cluster or delete category items
				//Action will be only shft or delt for this situation 
				if(codePointStr.length == 1 && codePointStr[0].trim().equals("****") ){
					// Target cluster is required even for delt, which never uses it.
					if(tmpAction.getActionCluster() != null){
						String actionType = tmpAction.getAction();
						
						//Shift transfers the category to the target cluster, delete cleans it
						Buffers targetCluster = ClusterUtils.selectCluster(tmpAction.getActionCluster(), ccBuffers, pcBuffers);
						if(targetCluster != null){
							// The target uses the same category as the source, so shft moves e.g.
							// CC prefix to PC prefix. Shifting a cluster to itself appends the
							// buffer to itself and then clears it, leaving it empty.
							StringBuilder targetCategoryBuff = ClusterUtils.getCategoryBuffer(targetCluster, tmpAction.getCategory().trim());
							
							switch (actionType) {
							case "shft":{
								targetCategoryBuff.append(categoryBuff.toString());
								categoryBuff.delete(0, categoryBuff.length());
								break;
							}
							case "delt":{
								categoryBuff.delete(0, categoryBuff.length());
								break;
							}
							default:{
								LOGGER.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,new String[]{"Action "+actionType+" not supported when codepoint is ****"});
								throw new CheckedLoggingException(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,"Action "+actionType+" not supported when codepoint is ****");
							}

							}
						}else{
							LOGGER.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,new String[]{"Cluster "+tmpAction.getActionCluster().trim()+" not supported in executeConditionAction"});
							throw new CheckedLoggingException(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,"Cluster "+tmpAction.getActionCluster()+" not supported in executeConditionAction");
						}
					}else{
						LOGGER.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,new String[]{"action shift is not complete"});
						throw new CheckedLoggingException(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,"action shift is not complete");
					}
				}else{
					// Each code point is handled in turn, so "65,65" with delt removes two
					// occurrences and with add appends two.
					for(String tmpStr : codePointStr){
						//Check codepoints contains **** with other code points is error case
						if(tmpStr.trim().equals("****")){
							LOGGER.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,new String[]{"**** is not allowed with other codepoints"});
							throw new CheckedLoggingException(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,"**** is not allowed with other codepoints");
						}else{
							//Character what is used in an action
							char ch = (char)Integer.parseInt(tmpStr.trim());
							
							//Add or delete characters what is in any category
							String actionStr = tmpAction.getAction(); 
							switch (actionStr) {
							case "add":{
								categoryBuff.append(Character.toString(ch));
								break;
							}
							case "delt":{
								//Delete the first occurrence of the character
								int charIdx = categoryBuff.indexOf(Character.toString(ch));
								if(charIdx != -1){
									// Removes only the first match; duplicates remain unless
									// listed again.
									categoryBuff.deleteCharAt(charIdx);
								}else{
									// A missing character is logged, not an error, so the
									// remaining code points still run.
									LOGGER.info(MessageCode.YJ_GARBAGE_DETECTOR_CLEANUP_RULE_INFO_MSG,"Delete codepoint doesn't exist.");
								}
								break;
							}
							default:{
								LOGGER.error(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,new String[]{"Action "+actionStr+" not supported"});
								throw new CheckedLoggingException(MessageCode.YJ_GARBAGE_CLEANUP_RULE_CORRUPTED,"Action "+actionStr+" not supported");
							}

							}
						}
					}
				}
			}
		}
	}
}
