/*
 * Opens, charges, stops and closes the bill of a metered resource in response to metering events,
 * and keeps a per-type cache of each event's MetricInfo. notify does nothing while billing is off.
 * A start event creates a bill and then shares the update-begin path: attach catalog products,
 * hire collectors, cache the metric. An end event deactivates the bill and then shares the
 * update-end path: fire collectors, end open charges, drop the cached metric. Each step builds its
 * own BillingServices from the event context and looks the bill up again, so steps share state
 * only through the stored bill and the cache.
 */
package com.ibm.cfs.services.billing.listeners;

import com.ibm.cfs.app.services.BillingServices;
import com.ibm.cfs.app.services.BillingServicesFactory;
import com.ibm.cfs.app.services.exceptions.BillingException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.core.resources.billing.ProductCatalog;
import com.ibm.cfs.core.resources.events.MeteringEvent;
import com.ibm.cfs.services.billing.BillingServicesFactoryImpl;
import com.ibm.cfs.services.billing.CollectionAgency;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;
import com.ibm.cfs.services.billing.MetricInfoCache;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;
import java.util.Set;

public class MeteringEventListener implements EventListener<MeteringEvent> {
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final BillingServicesFactory BILLING_FACTORY = new BillingServicesFactoryImpl();
    
	public void notify(MeteringEvent event) {
		// With billing switched off, no bill, charge, collector or cache entry is touched for any
		// action.
		if( ! BillingServicesFactoryImpl.isBillingEnabled() ) return;

		// METERING_START and METERING_END intentionally fall through
		switch (event.getAction()) {
        case METERING_START:
			// Must run before startBilling, which returns early when getBill finds nothing, so a
			// START whose bill creation failed or was skipped ends up only caching the metric.
			createBill(event);
        case METERING_UPDATE_BEGIN:
			startBilling(event);
			meteringStart(event);
			break;
        case METERING_END:
			// Runs before stopBilling, so the bill is marked inactive and saved first; stopBilling
			// then loads it again, ends its charges and saves a second time.
			deactivateBill(event);
        case METERING_UPDATE_END:
			stopBilling(event);
			meteringEnd(event);
			break;
        default:
			break;
		}
	}
	
	public Class<MeteringEvent> getEventClass() {
		return MeteringEvent.class;
	}
	
	/**
     * This function extracts the MetricInfo from the MeteringEvent source and calls the
     * MetricInfoCache to save it for later retrieval.
     */
	private void meteringStart(MeteringEvent event){
		MetricInfo metricInfo = event.getEventSource();
		// A clone is cached rather than the event's own object, under its type's cache with the
		// consumer id that meteringEnd later passes to removeMetricInfo.
		MetricInfo metric = (MetricInfo)metricInfo.clone();
		MetricInfoCache.getInstance(metric.getType()).cacheMetricInfo(metric.getConsumerId(),metric);
	}
	
	/**
     * This function extracts the MetricInfo from the MeteringEvent source and calls the
     * MetricInfoCache to remove it.
     */
	private void meteringEnd(MeteringEvent event){
		MetricInfo metricInfo = event.getEventSource();
		MetricInfoCache.getInstance(metricInfo.getType()).removeMetricInfo(metricInfo.getConsumerId());
	}
	
	
    /**
     * This function is called when a meteringevent is initiated with state start. It is to create a new
     * bill for the billable entity.
     */
	private void createBill(MeteringEvent event) {
		MetricInfo metricInfo = event.getEventSource();
		Billable billableResource = metricInfo.getBillableResource();
		
        // A resource whose buyer or buyer id is missing gets no bill, and startBilling will then
        // find none and return as well.
        if(billableResource.getBuyer() == null || billableResource.getBuyer().getId() == null){
        	return;         
        }
        
        BillingServices billingServices = BILLING_FACTORY.newBillingServices(event.getContext());
        Bill newBill = billingServices.getBill(billableResource);
        
        // A repeated START for the same resource keeps the existing bill instead of creating a
        // second one.
        if(newBill != null) {
			Log.getInstance().info("Received " + event + " however, a new bill will not be created, " +
								   "since there is already a bill for this deployment.");
			return;
		}
        
        try {
            String invoiceNumber = billingServices.newBill(billableResource);
            Log.getInstance().info("Created a new bill " + invoiceNumber + " for UDR " + metricInfo.getId() + " objectName:"+metricInfo.getName());
        } catch (BillingException e) {
            String reason = e.getLocalizedMessage(event.getContext().getLocale());
            String msg = MESSAGES.getDetailedMessage("log.warning.billingservice.bill.create.failed", new Object[] {billableResource.getName(), billableResource.getId(), billableResource.getResourceType(), reason});
            Log.getInstance().warning(msg);
        }

	}

    /**
     * This function is called when a meteringevent is initiated with state start or update_begin.
     * If the existing bill has no charges yet, the catalog products are added to it; then the
     * collectors are hired for the bill.
     */
	private void startBilling(MeteringEvent event) {
		MetricInfo metricInfo = event.getEventSource();
		Billable billableResource = metricInfo.getBillableResource();
		// Resources not ready to be charged get neither products nor collectors, though
		// meteringStart still caches their metric.
		if( ! billableResource.isReadytoCharge()) return;
		
		BillingServices billingServices = BILLING_FACTORY.newBillingServices(event.getContext());
		Bill bill = billingServices.getBill(billableResource);
		if (bill == null) return;

		// Products are attached only while the bill has no charges, so a later UPDATE_BEGIN on a
		// bill that has charges skips this block and goes straight to hiring collectors.
		if (bill.getCharges().isEmpty()){
			// Returning here also skips hiring collectors, so billing does not start for a metric
			// that needs no charge.
			if( ! metricInfo.needToCharge() ) return;
			ProductCatalog catalog = billingServices.getProductCatalog();
			Set<CloudProduct> products = catalog.getProducts(billableResource);
			for (CloudProduct product : products)
			{
				Log.getInstance().fine(String.format("Added billable Cloud product %s @ $ %s per each %s seconds.%n",
												   new Object[] {product.getName(), product.getPrice(), product.getPriceInterval()}));
				bill.addProduct(product);
			}
	
			try {
	            billingServices.updateBill(bill);
	        } catch (BillingException e) {
	            String msg = MESSAGES.getDetailedMessage("billing.exception.buying.products", new Object[] {bill.getInvoiceNumber(),
	                        billableResource.getId(), billableResource.getType(),e.getLocalizedMessage(),
	                        e.getExplanation(), e.getResponse()});
	            // A failed save is logged as severe but not rethrown; the bill is still reloaded
	            // and collectors are still hired.
	            Log.getInstance().severe(msg);
	        } 
		}
		
		// Reloads the bill through a new BillingServices after the update, and collectors are
		// hired under that bill's invoice number.
		bill = BILLING_FACTORY.newBillingServices(event.getContext()).getBill(billableResource);
		//Hire collectors for the found and updated bill
		CollectionAgency.hireCollectors(bill.getInvoiceNumber());
		Log.getInstance().fine("Started recurring billing for resource " + billableResource.getId() + " " + billableResource.getType());
		return;
	}

   
    /**
     * This processes the metering states end and update_end. At this point the charging must be stopped:
     * the collectors are fired and all open charges are ended.
     */
	private void stopBilling(MeteringEvent event) {
		MetricInfo metricInfo = event.getEventSource();
		Billable billableResource = metricInfo.getBillableResource();

		BillingServices billingServices = BILLING_FACTORY.newBillingServices(event.getContext());
		Bill bill = billingServices.getBill(billableResource);
		// Unlike startBilling there is no readiness check, so any resource with a bill has its
		// collectors fired and its charges ended.
		if (bill == null) return;
		
		CollectionAgency.fireCollectors(bill.getInvoiceNumber());
		List<Charge> charges = bill.getCharges();
		
		for (Charge charge : charges)
		{
			// Charges already ended are skipped; only open ones get end().
			if (charge.isEnded()) continue;
			
			charge.end();
		}
		
		try {
            // All ended charges are saved in this one updateBill call; on failure they are only
            // logged and the fine log below is still written.
            billingServices.updateBill(bill);
        } catch (BillingException e) {
        	String localizeException =  e.getLocalizedMessage(event.getContext().getLocale());
            String localizedMsg = MESSAGES.getDetailedMessage("billing.error.saving.ended.charge",
                    new Object[]{localizeException, billableResource.getName(), billableResource.getId()});
            Log.getInstance().severe(localizedMsg);
        }

        Log.getInstance().fine("Stopped recurring bill for deployment " + billableResource.getName());
 	}

    /**
     * This processes the metering state end: the bill of the resource is deactivated and saved.
     */
	private void deactivateBill(MeteringEvent event) {
		MetricInfo metricInfo = event.getEventSource();
		Billable billableResource = metricInfo.getBillableResource();
		BillingServices billingServices = BILLING_FACTORY.newBillingServices(event.getContext());
		Bill bill = billingServices.getBill(billableResource);
		if (bill == null) return;
		
		bill.deactivate();
		try {
            billingServices.updateBill(bill);
        } catch (BillingException e) {
        	String localizeException =  e.getLocalizedMessage(event.getContext().getLocale());
            String localizedMsg = MESSAGES.getDetailedMessage("billing.error.saving.finalized.bill",
                    new Object[]{localizeException, billableResource.getName(), billableResource.getId()});
            Log.getInstance().severe(localizedMsg);
        }

		// Logged even when saving the deactivated bill failed above.
		Log.getInstance().fine("Resource " + billableResource.getName() + " has been terminated, the " +
								"corresponding bill " + bill.getInvoiceNumber() + " has been finalized.");
		return;
	}
}
