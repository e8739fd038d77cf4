/*
 * Checks, only when the deployment configuration turns resource checking on, that the CPU and
 * memory a deployable asks for fit within its target's free capacity. Free capacity is the
 * target's total minus its used amount. A DeploymentPreparationException carrying the target name,
 * the request, the total and the used amount is thrown when either request is larger. For example,
 * with 8 CPUs in total and 6.5 used, free CPU is 1.5, so a request of 2 fails and a request of 1.5
 * passes.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudDeploymentPropertiesParser;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.FloatCalculateUtils;

public class PowerTargetCapacityAnalyzer extends AbstractProcessingStep implements CloudDeploymentPropertiesParser {

   private Cloud cloud = null;

   private static final String RESOURCE_CHECK_ENABLE_KEY = "com.ibm.cfs.resource.check.enable";

   public PowerTargetCapacityAnalyzer() {
      super();
   }

   public PowerTargetCapacityAnalyzer(Cloud cloud) {
      this.cloud = cloud;
   }

   @Override
   public void process(Deployable deployable) throws DeploymentPreparationException {
      // Only the exact string "true" enables the check; a missing key, "TRUE" or " true" all skip
      // it.
      if (!"true".equals(ConfigFileManager.getInstance().deploymentConfig().getProperty(RESOURCE_CHECK_ENABLE_KEY))) {
         return;
      }

      super.process(deployable);

      // The target is found by the definition's target id through the cloud's target service, and
      // its totals and usage feed the comparisons below.
      DeploymentTarget target = cloud.getTargetService().getTargetByCloudId(deploymentDefinition.getTarget().getId());

      float requiredCPU = getCpuNumber(deployable);
      float requiredMem = getMemSize(deployable);

      float targetFreeCpu = FloatCalculateUtils.sub(target.getTotalCPU(), target.getUsedCPU());
      float targetFreeMem = FloatCalculateUtils.sub(target.getTotalMEM(), target.getUsedMEM());

      if (Float.compare(requiredCPU, targetFreeCpu) > 0)
         throw new DeploymentPreparationException(Messages.getInstance(), "exception.deployment.preparation.cpu.not.enough", new Object[] {
            target.getName(), requiredCPU, target.getTotalCPU(), target.getUsedCPU(), });

      if (Float.compare(requiredMem, targetFreeMem) > 0)
         throw new DeploymentPreparationException(Messages.getInstance(), "exception.deployment.preparation.mem.not.enough", new Object[] {
            target.getName(), requiredMem, target.getTotalMEM(), target.getUsedMEM(), });

   }

   public float getCpuNumber(Deployable deployable) {
      DeploymentProperty cpuMode = deployable.getDeploymentDefinition().getDeploymentProperties().findByName("cpumode");
      // Without a cpumode property the CPU request counts as 0, which passes the CPU check unless
      // free CPU is below zero.
      if (cpuMode == null)
         return 0;
      DeploymentProperty desired_cpu = null;
      // "SHARED" reads the request from "cpushu"; any other mode reads it from "cpudedicated".
      if (cpuMode.getValuesString().equals("SHARED")) {
         desired_cpu = deployable.getDeploymentDefinition().getDeploymentProperties().findByName("cpushu");
      } else {
         desired_cpu = deployable.getDeploymentDefinition().getDeploymentProperties().findByName("cpudedicated");
      }
      return Float.parseFloat(desired_cpu.getValuesString());
   }

   public float getMemSize(Deployable deployable) {
      DeploymentProperty desired_mem = deployable.getDeploymentDefinition().getDeploymentProperties().findByName("memsize");
      return Float.parseFloat(desired_mem.getValuesString());
   }

}
