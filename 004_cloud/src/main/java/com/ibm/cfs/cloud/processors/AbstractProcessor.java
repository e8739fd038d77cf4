/*
 * Applies its registered processing steps to one deployment at a time, in the order they were
 * added, with fine and finer log lines around each step. Subclasses fill both lists. Steps in
 * localeSensitiveSteps only receive locale updates and are not run by process unless they were
 * also added as processing steps.
 */
package com.ibm.cfs.cloud.processors;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.internal.Log;
import com.ibm.cfs.core.resources.Deployable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractProcessor {
	private List<ProcessingStep> processingSteps = new ArrayList<ProcessingStep>();
	protected List<ProcessingStep> localeSensitiveSteps = new ArrayList<ProcessingStep>();
	
	protected void addProcessingStep(ProcessingStep analyzer) {
		processingSteps.add(analyzer);
	}
	
	public void process(Deployable deployment) throws DeploymentPreparationException {
		Log.getInstance().fine("Applying processor: " + getClass().getSimpleName() + "...");
		for (ProcessingStep analyzer : processingSteps) {
			Log.getInstance().finer("Applying processing step: " + analyzer.getClass().getSimpleName() + "...");
			// An exception thrown by a step propagates at once, so later steps do not run for this
			// deployment.
			analyzer.process(deployment);
			
			Log.getInstance().finer(analyzer.getClass().getSimpleName() + " processing step done.");
		}
		Log.getInstance().finer(getClass().getSimpleName() + " processing done.");
	}
	
	public void updateLocaleForSteps(Locale locale) {
		for (ProcessingStep iStep : localeSensitiveSteps) {
			// Entries here must be AbstractProcessingStep instances; any other ProcessingStep
			// makes this cast throw ClassCastException.
			AbstractProcessingStep aStep = (AbstractProcessingStep) iStep;
			aStep.setUserLocale(locale);
		}
	}
}
