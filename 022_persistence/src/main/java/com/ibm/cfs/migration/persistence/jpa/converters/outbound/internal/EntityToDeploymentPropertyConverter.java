package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.internal.Log;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyRuleEntity;

/**
 * Entity-to-Java (POJO) converter that translates a deployment property service
 * entity object into an POJO that can be consumed by non-persistence layer
 * features.
 */
public class EntityToDeploymentPropertyConverter
		extends AbstractEntityConverter<DeploymentPropertyEntity, DeploymentProperty> {
	@Override
	public DeploymentProperty convert(DeploymentPropertyEntity sourceObject) throws EntityConversionException {
		DeploymentProperty pojo = new DeploymentProperty();
		convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(DeploymentPropertyEntity sourceObject, DeploymentProperty destObject)
			throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setBasic(sourceObject.isBasic());
		// A null classification stays null. Any other name must match a Classification constant,
		// or valueOf throws.
		destObject.setClassification(
				(sourceObject.getClassification() == null) ? null
						: DeploymentProperty.Classification.valueOf(sourceObject.getClassification()));
		destObject.setGroup(sourceObject.getGroup());
		destObject.setSubtype(sourceObject.getSubtype());
		destObject.setCategory(sourceObject.getCategory());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setHidden(sourceObject.isHidden());
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setNeededInCloud(sourceObject.isNeededInCloud());
		destObject.setRequired(sourceObject.isRequired());
		destObject.setValueFrom(sourceObject.getValueFrom());
		// The concatenation turns a null type into "null", so valueOf receives a non-null string
		// and fails only because no such constant exists.
		destObject.setType(DeploymentProperty.PropertyType.valueOf("" + sourceObject.getType())); //$NON-NLS-1$
		if (sourceObject.getOptions() != null) {
			for (String key : sourceObject.getOptions().keySet()) {
				// Option values are cast to String, so a non-String value in the map throws
				// ClassCastException.
				destObject.addOption(key, sourceObject.getOptions().get(key));
			}
		}

		// Rules
		DeploymentPropertyRuleEntity ruleEntity = sourceObject.getRules();
		if (ruleEntity != null) {
			DeploymentProperty.Rules rule = new DeploymentProperty.Rules();

			if (ruleEntity.getIncrement() != null) {
				// Rule numbers are stored as their string form, for example 5 becomes "5". A null
				// rule field leaves the POJO's value unset.
				rule.setIncrement(ruleEntity.getIncrement() + ""); //$NON-NLS-1$
			}
			if (ruleEntity.getMin() != null) {
				rule.setMin(ruleEntity.getMin() + ""); //$NON-NLS-1$
			}
			if (ruleEntity.getMinLen() != null) {
				rule.setMinLen(ruleEntity.getMinLen() + ""); //$NON-NLS-1$
			}
			if (ruleEntity.getMax() != null) {
				rule.setMax(ruleEntity.getMax() + ""); //$NON-NLS-1$
			}
			if (ruleEntity.getMaxLen() != null) {
				rule.setMaxLen(ruleEntity.getMaxLen() + ""); //$NON-NLS-1$
			}
			rule.setIncrementType(ruleEntity.getIncrementType());
			destObject.setRules(rule);
		}

		// Origin Values
		// Handle composite values differently.
		boolean compositeValue = false;
		// The "composite.values" marker, matched in any case, is not copied into the origin
		// values. It switches value handling below to composite mode.
		for (String value : sourceObject.getOriginValues()) {
			if (value.equalsIgnoreCase("composite.values")) { // $NON-NLS-1$
				compositeValue = true;
			} else {
				destObject.addOriginValue(value);
			}
		}

		// Values
		if (compositeValue) {
			// The composite deployment properties were persisted into a
			// table as values with "sequence" numbers that allow the
			// composite deployment properties to be properly sorted.
			// So construct a StringBuilder of each of the persisted
			// properties and build a String of those ordered values.
			StringBuilder composedValue = new StringBuilder();

			// Build string array to be indexed by sequenced numbers.
			String[] composedValueHolder = new String[sourceObject.getValues().size()];
			boolean sequenced = true;

			for (String value : sourceObject.getValues()) {

				// Value is stored with a six-digit sequence number prefix.
				// Need to parse out the sequential number
				// and the value.
				try {
					// For example, "000002abc" goes to index 2 as "abc". The holder has one slot
					// per stored value.
					String seqNumber = value.substring(0, DeploymentPropertyEntity.SEQUENCE_NUMBER_LENGTH);
					int index = Integer.parseInt(seqNumber);
					composedValueHolder[index] = value.substring(DeploymentPropertyEntity.SEQUENCE_NUMBER_LENGTH);
				} catch (NumberFormatException | IndexOutOfBoundsException e) {
					// No usable sequence number; keep the raw values.
					Log.getInstance().fine("Error processing composite value.  Expecting numeric sequence number.");
					sequenced = false;
				}
			}

			// Test to see if we successfully loaded the properties
			// to the array. If not, copy them as they were loaded
			// from the DB.
			if (sequenced) {
				for (String value : composedValueHolder) {
					composedValue.append(value);
				}
			} else {
				for (String value : sourceObject.getValues()) {
					composedValue.append(value);
				}
			}

			// A composite property always ends up with exactly one joined value.
			destObject.addValue(composedValue.toString());
		} else {
			// Normal processing
			for (String value : sourceObject.getValues()) {
				destObject.addValue(value);
			}
		}

		// A null touched flag leaves the POJO's touched state unchanged.
		if (sourceObject.isTouched() != null) {
			if (sourceObject.isTouched()) {
				destObject.touch();
			} else {
				destObject.untouch();
			}
		}
	}

}
