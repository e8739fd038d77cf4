package com.ibm.cfs.cloud.vmc.metering;

import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Abstract collector. Whose functionality is added by the 
 * <tt>collectingStep</tt>, which is done by each concrete collector.</p>
 * 
 */
public abstract class AbstractCollector {
	
	public final static LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * CollectingStep list
	 */ 
	private List<CollectingStep> collectingSteps = new ArrayList<CollectingStep>();
	
	/** 
	 * result of collect
	 */
	private List<MetricValue> collectResults = new ArrayList<MetricValue>();
	
	/** 
	 * add collectingStep
	 */
	protected void addCollectingStep(CollectingStep collector){
		collectingSteps.add(collector);
	}
	
	/**
	 * <p>Runs every collecting step and returns the accumulated results.</p>
	 */
	public List<MetricValue> collect() {
		Log.getInstance().fine("Applying collector: " + this.getClass().getSimpleName()+"...");
		collectResults = new ArrayList<MetricValue>();
		// Steps run in the order they were added.
		for (CollectingStep collector : collectingSteps){
			Log.getInstance().finer("Applying collecting step: " + collector.getClass().getSimpleName() +"...");
			// collectResults is renewed at the start of each call, so it does not carry
			// earlier calls' results, and each call returns a new list instance.
			collectResults.addAll(collector.collect());
			Log.getInstance().finer(collector.getClass().getSimpleName()+" collecting step done.");
		}
		Log.getInstance().finer(this.getClass().getSimpleName()+" collecting done.");
		return collectResults;
	}
	
}
