/*
 * Maps a configured strategy name to a target selection strategy, matching names by
 * case-insensitive prefix and returning the anyPoolOrHost strategy when no name is given. The
 * byName and byID forms carry a value after a colon, which is trimmed and passed to the strategy.
 * Each chosen strategy is logged at fine level before it is returned, and an unrecognized or badly
 * formatted name is logged as severe and raised as an IllegalArgumentException.
 */
package com.ibm.cfs.cloud.vmc.strategies.internal;

import com.ibm.cfs.cloud.strategies.AnyHost;
import com.ibm.cfs.cloud.strategies.AnyPool;
import com.ibm.cfs.cloud.strategies.AnyPoolOrHost;
import com.ibm.cfs.cloud.strategies.TargetByID;
import com.ibm.cfs.cloud.strategies.TargetByName;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategy;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategyFactory;
import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * 
 * Get the designated target selection strategy from the supported default
 * strategies.
 * 
 */
public class VMControlTargetSelectionStrategyFactory implements TargetSelectionStrategyFactory {
	private static final ProductInfo PRODUCT = ProductInfo.getInstance();
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	 /**
	 * Return a strategy to use for target selection.
	 * 
	 * @param strategyName (optional) the strategy name.  If no strategy name is
	 * 		supplied, the anyPoolOrHost strategy is used.
	 * 
	 * @return the designated target selection strategy.
	 */
	public TargetSelectionStrategy getStrategy(String strategyName){
		// Created up front so the null case and the anyPoolOrHost branch can both return it
		// unchanged.
		TargetSelectionStrategy targetSelectionStrategy = new AnyPoolOrHost();
        //If a strategy name was not passed in, use the default anyPoolOrHost strategy
		
		if (strategyName == null) {
			log(targetSelectionStrategy);
			return targetSelectionStrategy; 
		}
		
		// This test must stay ahead of the anyPool test, because "anyPoolOrHost" also starts with
		// "anypool" and would otherwise get AnyPool. Because the match is by prefix, a name such
		// as "ANYPOOLORHOST-x" also selects this branch.
		if (strategyName.toLowerCase().startsWith("anyPoolOrHost".toLowerCase())) {
			log(targetSelectionStrategy);
			return targetSelectionStrategy; 
		}
		else if (strategyName.toLowerCase().startsWith("anyTarget".toLowerCase())) {	
			targetSelectionStrategy = new VMControlAnyTarget();
			log(targetSelectionStrategy);
			return targetSelectionStrategy; 
		}
		else if (strategyName.toLowerCase().startsWith("anyPool".toLowerCase())) {
			targetSelectionStrategy = new AnyPool();
			log(targetSelectionStrategy);
			return targetSelectionStrategy; 
		}
		else if (strategyName.toLowerCase().startsWith("anyHost".toLowerCase())) {
			targetSelectionStrategy = new AnyHost();
			log(targetSelectionStrategy);
			return targetSelectionStrategy; 
		}
		else if (strategyName.toLowerCase().startsWith("byName".toLowerCase())) {
			// Splitting on every colon must give exactly two parts: "byName: web01" gives
			// TargetByName("web01"), while "byName", "byName:" (split drops the trailing empty
			// part) and "byName:a:b" all fail the length check.
			String strategyAndName[] = strategyName.split(":");
			if (strategyAndName.length != 2){
				String msg = MESSAGES.getDetailedMessage("log.severe.targetselectionstrategyfactory.strategy.wrong.format", 
						strategyName, "byName", PRODUCT.getShortname());
				Log.getInstance().severe(msg);
				throw new IllegalArgumentException (msg);
			}
			else{
				targetSelectionStrategy = new TargetByName(strategyAndName[1].trim());
		    	log(targetSelectionStrategy);
				return targetSelectionStrategy;				
			}

			
		}
		else if (strategyName.toLowerCase().startsWith("byID".toLowerCase())) {
			// Same two-part rule as byName, so an ID that itself contains a colon is rejected.
			String strategyAndID[] = strategyName.split(":");
			if (strategyAndID.length != 2){
				String msg = MESSAGES.getDetailedMessage("log.severe.targetselectionstrategyfactory.strategy.id.wrong.format", 
						strategyName, "byID", PRODUCT.getShortname());
				Log.getInstance().severe(msg);
				throw new IllegalArgumentException (msg);					
			}
			else{
				targetSelectionStrategy = new TargetByID(strategyAndID[1].trim());
				log(targetSelectionStrategy);
				return targetSelectionStrategy;				
			}
		}
		else{
			// Reached for any name that does not start with one of the six known prefixes.
			String msg = MESSAGES.getDetailedMessage("log.severe.targetselectionstrategyfactory.strategy.not.exist", strategyName, PRODUCT.getShortname());
			Log.getInstance().severe(msg);
			throw new IllegalArgumentException (msg);				
		}
		
	}
	
	/**
	 * The logged text comes from the strategy's toString.
	 */
	private static void log(TargetSelectionStrategy targetSelectionStrategy) {
		Log.getInstance().fine("Using deployment target selection strategy " 
				+ targetSelectionStrategy);
	}    


}
