/*
 * Turns a stored billable entity into an in-memory Billable, copying its id, name, type, resource
 * type and buyer into the nested DefaultBillable. The one-argument convert always builds a fresh
 * DefaultBillable and never checks the cache first. It then hands off to the two-argument form,
 * which fills any destination it is given. After the copy, that form records the result in the
 * shared conversion cache under the DefaultBillable class and the source entity. DefaultBillable
 * is a plain mutable holder whose setters are called only from convert.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.billing.BillableEntity;
import com.ibm.cfs.util.InstanceMap;

import java.util.Map;

public class EntityToBillableConverter  extends AbstractEntityConverter<BillableEntity, EntityToBillableConverter.DefaultBillable> {
	public EntityToBillableConverter(final InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public DefaultBillable convert(final BillableEntity sourceObject) throws EntityConversionException {
		final DefaultBillable pojo = new DefaultBillable();
		this.convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(final BillableEntity sourceObject, final DefaultBillable destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		// The buyer is set only when the entity has one. Otherwise the destination keeps its
		// current buyer, which is null for a new object. When present, the buyer is wrapped in a
		// new User built from the entity's buyer.
		if (sourceObject.getBuyer() != null) {
			destObject.setBuyer(new User(sourceObject.getBuyer()));
		}
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setType(sourceObject.getType());
		destObject.setResourceType(sourceObject.getResourceType());
		// Caching runs last, so any later cache lookup for this entity finds a fully populated
		// object.
		this.cache(DefaultBillable.class, sourceObject, destObject);
	}

	/**
	 * Mutable Billable used as the conversion target. Its fields start null until convert or the
	 * five-argument constructor sets them.
	 */
	public static class DefaultBillable implements Billable {
	    private String id;
	    private String name;
	    private User buyer;
	    private String type;
	    private String resourceType;
	    
		public DefaultBillable() {
			super();
		}

		public DefaultBillable(final String id, final String name, final String type, final String resourceType, final User buyer) {
			super();
			this.id = id;
			this.name = name;
			this.type = type;
			this.resourceType = resourceType;
			this.buyer = buyer;
		}

		public void setId(final String id) {
			this.id = id;
		}

		@Override
		public String getId() {
			return this.id;
		}
		
	    /* (non-Javadoc)
	     * @see com.ibm.cfs.core.resources.billing.Billable#getName()
	     */
		@Override
		public String getName() {
			return this.name;
		}
		
		public void setName(final String name) {
			this.name = name;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.cfs.core.resources.billing.Billable#getBuyer()
		 */
		@Override
		public User getBuyer() {
			return this.buyer;
		}

		public void setBuyer(final User buyer) {
			this.buyer = buyer;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.cfs.core.resources.billing.Billable#getType()
		 */
		@Override
		public String getType() {
			return this.type;
		}
		
		public void setType(final String type) {
			this.type = type;
		}
		
		public void setResourceType(final String resourceType) {
			this.resourceType = resourceType;
		}
		
	    @Override
	    public String getResourceType() {
	    	return this.resourceType;
	    }
	    
	    public Map<String, String> getFilterMap() {
	    	return null;
	    }

		/**
		 * The consumer id is the same value as the billable id, so changing one through setId
		 * changes both.
		 */
		public String getConsumerId() {
			return this.id;
		}
		
		public boolean isReadytoCharge() {
			return false;
		}
	}
}
