/*
 * Copies a stored deployment property entity into a DeploymentProperty in this order: scalar
 * fields, then options, rules, origin values, the value list and the touched flag. The
 * one-argument convert creates a fresh target and hands it to the two-argument form, which does
 * all the work. An origin value of "composite.values" is not copied to the target. Instead it
 * switches value handling so the stored parts are joined into one value rather than added one by
 * one.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.internal.Log;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyRuleEntity;

public class EntityToDeploymentPropertyConverter extends AbstractEntityConverter<DeploymentPropertyEntity, DeploymentProperty> {

	@Override
	public DeploymentProperty convert(DeploymentPropertyEntity sourceObject)
			throws EntityConversionException {
		DeploymentProperty pojo = new DeploymentProperty();
		convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(final DeploymentPropertyEntity sourceObject, DeploymentProperty destObject)
			throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		
		destObject.setBasic(sourceObject.isBasic());
		// A null classification stays null. Any other string must match a Classification constant
		// name exactly, or valueOf throws IllegalArgumentException.
		destObject.setClassification(sourceObject.getClassification() == null ? null : DeploymentProperty.Classification.valueOf(sourceObject.getClassification()));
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
		// Concatenating with "" gives the stored type's string form, which is then matched against
		// the PropertyType constant names.
		destObject.setType(DeploymentProperty.PropertyType.valueOf(sourceObject.getType() + ""));
		
		if( sourceObject.getOptions() != null ){
			for( String key : sourceObject.getOptions().keySet() ){
				destObject.addOption(key, sourceObject.getOptions().get(key));
			}
		}
		
		DeploymentPropertyRuleEntity ruleEntity = sourceObject.getRules();
		// When rules exist, each numeric bound is set as its string form only if it is non-null,
		// so a max of 10 becomes "10" and an absent bound stays unset. The increment type is
		// copied as is.
		if( ruleEntity != null ){
			DeploymentProperty.Rules rule = new DeploymentProperty.Rules();
			if( ruleEntity.getIncrement() != null ){
				rule.setIncrement(ruleEntity.getIncrement() + "");
			}
			if( ruleEntity.getMin() != null ){
				rule.setMin(ruleEntity.getMin() + "");
			}
			if( ruleEntity.getMinLen() != null ){
				rule.setMinLen(ruleEntity.getMinLen() + "");
			}
			if( ruleEntity.getMax() != null ){
				rule.setMax(ruleEntity.getMax() + "");
			}
			if( ruleEntity.getMaxLen() != null ){
				rule.setMaxLen(ruleEntity.getMaxLen() + "");
			}
			rule.setIncrementType(ruleEntity.getIncrementType());
			destObject.setRules(rule);
		}
		
		// Set when the "composite.values" marker appears among the origin values, compared without
		// case. The marker itself is skipped and all other origin values are copied.
		boolean compositeValue = false;
		for( String value : sourceObject.getOriginValues() ){
			if( value.equalsIgnoreCase("composite.values") ){
				compositeValue = true;
				continue;
			}
			destObject.addOriginValue(value);
		}
				
		if( compositeValue ){
			StringBuilder composedValue = new StringBuilder();
			// Each stored part carries a six-digit sequence prefix. For example, "000002abc" fills
			// slot 2 with "abc". A part without a usable prefix (too short, not numeric, or an
			// index not below the part count) makes every part be kept as stored.
			String[] composedValueHolder = new String[sourceObject.getValues().size()];
			boolean sequenced = true;
			
			/*
			 * try to rebuild composite value according to storage order.
			 */
			for( String value : sourceObject.getValues() ){
				try{
					// The holder is sized by the part count. With three parts, prefixes 000000 to
					// 000002 fill slots 0 to 2, and any larger index throws
					// ArrayIndexOutOfBoundsException, which the catch below handles.
					String seqNumber = value.substring(0, DeploymentPropertyEntity.SEQUENCE_NUMBER_LENGTH);
					int index = Integer.parseInt(seqNumber);
					composedValueHolder[index] =  value.substring(DeploymentPropertyEntity.SEQUENCE_NUMBER_LENGTH);
				}
				catch( NumberFormatException | IndexOutOfBoundsException e){
					// no usable sequence number.  Probably this is the encoded value
					
					Log.getInstance().fine("Error processing composite value.  Expecting numeric sequence number.");
					sequenced = false;
				}
			}
			
			// add composite values in the storage order.
			if( sequenced ){
				// Slots are joined in index order, so the result follows the prefixes and not the
				// order in which the parts were read.
				for( String value : composedValueHolder ){
					composedValue.append(value);
				}
			}
			else{
				// Otherwise every part is appended whole, in iteration order.
				for( String value : sourceObject.getValues() ){
					composedValue.append(value);
				}
			}
			
			// The composite path yields exactly one value on the target, however many parts were
			// stored.
			destObject.addValue(composedValue.toString());
		}
		else{
			// Without the marker, each stored value is added separately, in iteration order.
			for( String value : sourceObject.getValues() ){
				destObject.addValue(value);
			}
		}
		
		// A null touched flag leaves the target's touched state as it was. True calls touch and
		// false calls untouch.
		if( sourceObject.isTouched() != null ){
			if( sourceObject.isTouched() ){
				destObject.touch();
			}
			else{
				destObject.untouch();
			}
		}
		
	}	
}
