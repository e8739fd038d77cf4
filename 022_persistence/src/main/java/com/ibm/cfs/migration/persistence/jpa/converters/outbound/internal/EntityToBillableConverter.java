/*
 * Converts a BillableEntity into a DefaultBillable, a plain holder implementing Billable, and
 * caches it under the entity. The buyer is kept only as a User built from the entity's buyer id,
 * not loaded as a full user.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.billing.BillableEntity;
import com.ibm.cfs.util.InstanceMap;

import java.util.Map;

public class EntityToBillableConverter extends AbstractEntityConverter<BillableEntity, EntityToBillableConverter.DefaultBillable>{

	public EntityToBillableConverter(InstanceMap cache){
		super(cache);
	}
	
	@Override
	public DefaultBillable convert(BillableEntity sourceObject)
			throws EntityConversionException {
		
		DefaultBillable pojo = new DefaultBillable();
		this.convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(BillableEntity sourceObject, DefaultBillable destObject)
			throws EntityConversionException {
		
		this.assertNotNull(sourceObject, destObject);
		// The buyer is set only when the entity has one, so converting into an existing
		// DefaultBillable whose entity has no buyer keeps whatever buyer it already held.
		if(sourceObject.getBuyer() != null)
			destObject.setBuyer(new User(sourceObject.getBuyer()));
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setType(sourceObject.getType());
		destObject.setResourceType(sourceObject.getResourceType());
		
		// Keyed under DefaultBillable.class, which is the type EntityToBillConverter looks up
		// before calling this converter.
		this.cache(DefaultBillable.class, sourceObject, destObject);
	}
	
	
	/**
	 * Fields are set through the setters or the all-fields constructor; Billable methods with no
	 * stored value return fixed answers.
	 */
	public static class DefaultBillable implements Billable {
		private String id;
		private String name;
		private User buyer; //local object created by id
		private String type;
		private String resourceType;

		public DefaultBillable(){
			
		}
		
		public DefaultBillable(String id, String name,
				String type, String resourceType, User buyer) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.resourceType = resourceType;
			this.buyer = buyer;
		}

		public void setId(String id) {
			this.id = id;
		}

		@Override
		public String getId() {
			return this.id;
		}

		public String getName() {
			return name;
		}


		public void setName(String name) {
			this.name = name;
		}


		public User getBuyer() {
			return buyer;
		}


		public void setBuyer(User buyer) {
			this.buyer = buyer;
		}


		@Override
		public String getType() {
			return this.type;
		}


		public void setType(String type) {
			this.type = type;
		}
		
		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}

		public String getResourceType() {
			return this.resourceType;
		}

		/**
		 * No filters are held, so this returns null rather than an empty map.
		 */
		public Map<String, String> getFilterMap() {
			return null;
		}

		/**
		 * The consumer id is the same value that getId returns.
		 */
		public String getConsumerId() {
			return this.id;
		}
		
		/**
		 * Always false for this holder.
		 */
		public boolean isReadytoCharge(){
			return false;
		}
	}
}
