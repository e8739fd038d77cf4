package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.ProductInfo;

/**
 * Propagates a changed memory size to its min/max properties, unless those
 * were changed themselves.
 * 
 *
 */
public class PowerPropertyPropagator extends AbstractProcessingStep {

	/**
	 * When true, each target that receives a propagated value is also marked touched.
	 */
	private boolean touchOnPropagate;

	public PowerPropertyPropagator(boolean touchOnPropagate) {
		this.touchOnPropagate = touchOnPropagate;
	}

	/**
	 * Process the step
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);

		for (DeploymentProperty deploymentProperty : deploymentProperties) {
			// Only a touched memsize triggers propagation. All other properties are ignored here.
			if (deploymentProperty.isTouched()) {

				// Dynamic logical partition memory
				if (matcher.matches(deploymentProperty, "memsize")) {
					propagate("memsize", "memmin", "memmax");
				}

			}
		}
	}

	/**
	 * Propagate value from source to all targets if target is not touched.
	 * Values will be untouched iff the {@link PowerPropertyPropagator} was
	 * constructed with the option <code>false</code> for
	 * <code>touchOnPropagate</code>.
	 * 
	 * @param source
	 * @param targets
	 */
	private void propagate(String source, String... targets) {

		// The source value is read from the definition and passed on exactly as returned.
		String value = deploymentDefinition.getDeploymentProperty(source);

		for (String target : targets) {
			DeploymentProperty targetProperty = findDeploymentProperty(target);
			if (targetProperty == null) {
				Log.getInstance().finer(
						String.format("Could not find expected workload property %s in this workload.", target));
				continue;
			}

			// A target that was touched keeps its own value.
			if (targetProperty.isTouched()) {
				String shortName = ProductInfo.getInstance().getShortname();

				Log.getInstance().finer(
						"Won't propagate property \"" + source + "\" (" + value + ") to \"" + target
								+ "\" since target property was touched in " + shortName + ".");
				continue;
			}

			// Values are cleared first so the target ends up holding only the propagated value.
			targetProperty.clearValues();
			targetProperty.setValue(value);
			// When false, the target stays untouched even though its value changed.
			if (touchOnPropagate) {
				targetProperty.touch();
			}
			Log.getInstance().finer(
					"Propagated the value of property \"" + source + "\" (" + value + ") to \"" + target + "\".");
		}
	}

}
