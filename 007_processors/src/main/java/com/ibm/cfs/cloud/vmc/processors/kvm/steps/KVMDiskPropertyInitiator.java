/*
 * Turns each option of the "storagemapping" property into a new optional storage property for one
 * disk, then appends these to the deployment properties in name order. Each option value is a JSON
 * array. The first object's "value" names the disk property, and the third object's "value"
 * becomes its initial value. The disk size setter step later finds the property by that same name.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Initiator the disk properties if there are mutiple disks
 *
 */
public class KVMDiskPropertyInitiator extends AbstractProcessingStep {
 protected static final LocalizedMessages messages = Messages.getInstance();

 public void process(Deployable deployable) throws
   DeploymentPreparationException {
  super.process(deployable);

  DeploymentProperty storagepoolProp = null;

  // Without a "storagemapping" property there are no disks to add, so the step does nothing.
  storagepoolProp = deploymentProperties.findByName("storagemapping");
  if (storagepoolProp == null) {
   return;
  }
  Map<String, String> sp = storagepoolProp.getOptions();
  Set<String> keySet = sp.keySet();
  List<DeploymentProperty> diskProperties = new ArrayList<DeploymentProperty>();
  for (String oneKey : keySet) {
   String oneElement = sp.get(oneKey);
   try {
    // Each option holds one array per disk. Text that fails to parse as JSON becomes a
    // DeploymentPreparationException, which stops the step before any property is added.
    JSONArray ja = new JSONArray(oneElement);
    DeploymentProperty diskProperty = new DeploymentProperty();
    diskProperty.setName(ja.getJSONObject(0).optString("value"));
    diskProperty.setValue(ja.getJSONObject(2).optString("value"));

    diskProperty.setDescription(messages.getString(userLocale, "disk.size.propery.description", new Object[] {
	    diskProperty.getName()}));
    diskProperty.setBasic(false);
    diskProperty.setClassification(com.ibm.cfs.core.resources.DeploymentProperty.Classification.STORAGE);
    diskProperty.setType(com.ibm.cfs.core.resources.DeploymentProperty.PropertyType.LONG);
    diskProperty.setRequired(false);
    diskProperty.setCategory(messages.getString(userLocale, NLS_CATEGORY_STORAGE));
    com.ibm.cfs.core.resources.DeploymentProperty.Rules rule = new com.ibm.cfs.core.resources.DeploymentProperty.Rules();
    // Allowed input starts at 1 and moves in linear steps of 256.
    rule.setMin("1");
    rule.setIncrement("256");
    rule.setIncrementType("LINEAR");
    diskProperty.setRules(rule);
    diskProperties.add(diskProperty);
   }
   catch (JSONException e) {
    throw new DeploymentPreparationException(Messages.getInstance(), "illegal.argument.deployment.storagemapping.invalid");
   }
  }

  // Sorting by name makes the added order independent of the options map's iteration order, e.g.
  // disk1 comes before disk2.
  Collections.sort(diskProperties, new Comparator<DeploymentProperty>() {
   public int compare(DeploymentProperty object1, DeploymentProperty object2) {
    String keyA = object1.getName();
    String keyB = object2.getName();
    // Ascending order
    return keyA.compareTo(keyB);
   }


  })
  ;

  // Properties are added only after every option has parsed, so a bad entry leaves the property
  // list unchanged.
  deploymentProperties.addAll(diskProperties);
 }

 private static final String NLS_CATEGORY_STORAGE = "category.storage";
}
