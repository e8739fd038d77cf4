/*
 * Copies a DeploymentProperty into a DeploymentPropertyEntity: flags and text fields, type,
 * options, optional rules, values, origin values and the touched state. The one-argument convert
 * builds a new entity and hands it to the two-argument convert, which fills whatever entity it is
 * given, so both creation and update go through the same path. A single value longer than 506
 * characters is stored as several numbered parts, and the origin value "composite.values" is added
 * to mark the property as split.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyRuleEntity;

import java.util.List;

public class DeploymentPropertyToEntityConverter extends AbstractEntityConverter<DeploymentProperty, DeploymentPropertyEntity> {

    @Override
    public com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity convert(DeploymentProperty sourceObject)
            throws EntityConversionException {
        DeploymentPropertyEntity entity = new DeploymentPropertyEntity();
        this.convert(sourceObject, entity);
        return entity;
    }

    /**
     * Writes into a caller-supplied entity; both arguments pass through assertNotNull before any
     * field is read.
     */
    @Override
    public void convert(DeploymentProperty sourceObject, DeploymentPropertyEntity destObject)
            throws EntityConversionException {
        this.assertNotNull(sourceObject, destObject);

        destObject.setBasic(sourceObject.isBasic());
        destObject.setCategory(sourceObject.getCategory());
        destObject.setSubtype(sourceObject.getSubtype());
        // The classification is stored as its toString text; a null classification stays null
        // instead of failing on toString.
        destObject.setClassification(sourceObject.getClassification() == null ? null : sourceObject.getClassification().toString());
        destObject.setGroup(sourceObject.getGroup());
        destObject.setDescription(sourceObject.getDescription());
        destObject.setHidden(sourceObject.isHidden());
        destObject.setId(sourceObject.getId());
        destObject.setName(sourceObject.getName());
        destObject.setNeededInCloud(sourceObject.isNeededInCloud());
        destObject.setRequired(sourceObject.isRequired());
        destObject.setValueFrom(sourceObject.getValueFrom());

        // Type
        destObject.setType(DeploymentPropertyEntity.PropertyType.valueOf(sourceObject.getType() + ""));

        // Options
        for(String key : sourceObject.getOptions().keySet()) {
            // Each option entry is copied through addOption, so getOptions must return a non-null
            // map or the loop throws a NullPointerException.
            destObject.addOption(key, sourceObject.getOptions().get(key));
        }

        // Rules
        com.ibm.cfs.core.resources.DeploymentProperty.Rules rule = sourceObject.getRules();
        // With no rules on the source, setRules is never called and the entity keeps whatever
        // rules it already had.
        if(rule != null){
            com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyRuleEntity ruleEntity = new com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyRuleEntity();

            // Numeric bounds are stored as strings through concatenation with "", and each null
            // bound is left unset rather than stored as the text "null".
            if(rule.getIncrement() != null)
                ruleEntity.setIncrement(rule.getIncrement()+"");

            if(rule.getMin() != null)
                ruleEntity.setMin(rule.getMin()+"");

            if(rule.getMinLen() != null)
                ruleEntity.setMinLen(rule.getMinLen()+"");

            if(rule.getMax() != null)
                ruleEntity.setMax(rule.getMax()+"");

            if(rule.getMaxLen() != null)
                ruleEntity.setMaxLen(rule.getMaxLen()+"");

            // The increment type is copied even when null, unlike the bounds above.
            ruleEntity.setIncrementType(rule.getIncrementType());
            destObject.setRules(ruleEntity);
        }

        // Values
        List<String> values = sourceObject.getValues();

        // Split a single value longer than 506 characters into several parts and mark it as composite.values.
        if (values != null
                && values.size() == 1
                && values.get(0) != null
                && values.get(0).length() > 506) {

            // Only add the origin value if it is not already there
            String sourceOriginValues = sourceObject.getOriginValueString();
            // contains is a substring test on the whole origin value string; the marker is skipped
            // when the source already has it, because the loop over getOriginValues further down
            // copies it anyway.
            if(sourceOriginValues == null ||  !sourceOriginValues.contains("composite.values")) {
                destObject.addOriginValue("composite.values");
            }
            // Example: a 1200-character value gives the parts [0,506), [506,1012) and [1012,1200),
            // stored as "000000"+506 chars, "000001"+506 chars and "000002"+188 chars.
            int startIndex = 0;
            int endIndex = 0;
            String value = values.get(0);

            int seqNumber = 0;
            while (startIndex < value.length()) {
                // Only the last part can be shorter than 506 characters; endIndex is clamped so
                // substring never runs past the end.
                if (startIndex + 506 > value.length()) {
                    endIndex = value.length();
                } else {
                    endIndex = startIndex + 506;
                }
                /*
                 * prepend a fixed-width sequence number
                 * so that the parts sort in the correct order.
                 */
                destObject.addValue(String.format("%06d", seqNumber) + value.substring(startIndex, endIndex));
                // Advancing to endIndex leaves no gaps or overlaps between parts, and the loop
                // stops once the whole value is consumed.
                startIndex = endIndex;
                seqNumber++;
            }
        } else if (values != null) {
            // Values that are not split are copied one by one and unchanged; a null list adds
            // nothing.
            for (String value : sourceObject.getValues())
                destObject.addValue(value);
        }

        for (String value : sourceObject.getOriginValues())
            destObject.addOriginValue(value);

        // isTouched returns a Boolean; null leaves the entity's touched state unchanged, and the
        // null check must come before the unboxing test on the next line.
        if(sourceObject.isTouched() != null) {
            if (sourceObject.isTouched()) {
                destObject.touch();
            } else {
                destObject.untouch();
            }
        }

        String id = destObject.getId();
        if(id == null)
            id = destObject.getName();

    }

}
