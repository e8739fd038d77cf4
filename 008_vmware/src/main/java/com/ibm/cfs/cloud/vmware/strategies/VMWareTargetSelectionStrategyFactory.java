package com.ibm.cfs.cloud.vmware.strategies;

import com.ibm.cfs.cloud.strategies.AnyHost;
import com.ibm.cfs.cloud.strategies.AnyPool;
import com.ibm.cfs.cloud.strategies.AnyPoolOrHost;
import com.ibm.cfs.cloud.strategies.TargetByID;
import com.ibm.cfs.cloud.strategies.TargetByName;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategy;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategyFactory;
import com.ibm.cfs.cloud.vmware.internal.Log;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Factory class for retrieving pre-defined target selection strategies.
 * 
 * 
 */
public class VMWareTargetSelectionStrategyFactory implements
		TargetSelectionStrategyFactory {

	private final static ProductInfo PRODUCT = ProductInfo.getInstance();
	private final static LocalizedMessages MESSAGES = Messages.getInstance();

	public static final String ANY_CLUSTER = "anyCluster"; //$NON-NLS-1$

	/**
	 * Get the strategy class based on the name.
	 * 
	 * @param strategyName
	 *            the name of the strategy
	 * @return The targetSelectionStrategy class matching the name. The default
	 *         targetSelectionStrategy is returned if the name is
	 *         <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If the name is unknown or malformed.
	 */
	public TargetSelectionStrategy getStrategy(String strategyName) {
		// AnyPoolOrHost is the default, returned both for a null name and for names starting with
		// anyPoolOrHost.
		TargetSelectionStrategy theStrategy = new AnyPoolOrHost();
		if (strategyName == null) {
			// log
			log(theStrategy);
			return theStrategy;
		}

	    // We can do this without case sensitivity
	    if (strategyName.toLowerCase().startsWith("anyPoolOrHost".toLowerCase())) { //$NON-NLS-1$
	    	// log
	    	log(theStrategy);
	    	return theStrategy;
	    }
	    else if (strategyName.toLowerCase().startsWith("anyTarget".toLowerCase())) { //$NON-NLS-1$
	    	theStrategy = new WMWareAnyTarget();
	    	// log
	    	log(theStrategy);
	    	return theStrategy;
	    }
	    else if (strategyName.toLowerCase().startsWith("anyPool".toLowerCase())) { //$NON-NLS-1$
	    	theStrategy = new AnyPool();
	    	// log
	    	log(theStrategy);
	    	return theStrategy;
	    }
	    else if (strategyName.toLowerCase().startsWith("anyHost".toLowerCase())) { //$NON-NLS-1$
	    	theStrategy = new AnyHost();
	    	// log
	    	log(theStrategy);
	    	return theStrategy;
	    }
	    else if (strategyName.toLowerCase().startsWith(ANY_CLUSTER.toLowerCase())) {
	    	theStrategy = new AnyCluster();
	    	// log
	    	log(theStrategy);
	    	return theStrategy;
	    }
	    else if (strategyName.toLowerCase().startsWith("byName".toLowerCase())) { //$NON-NLS-1$
			// The name must split into exactly two parts. "byName:host1" gives [byName, host1].
			// "byName" and "byName:a:b" are rejected, and so is "byName:", because split drops the
			// trailing empty string.
			String [] strategyAndName = strategyName.split(":"); //$NON-NLS-1$
			if(strategyAndName.length != 2)
			{
				String msg = MESSAGES.getDetailedMessage("log.severe.targetselectionstrategyfactory.strategy.wrong.format", //$NON-NLS-1$
						new Object[] { strategyName, "byName", PRODUCT.getShortname() }); //$NON-NLS-1$
				Log.getInstance().severe(msg);
				throw new IllegalArgumentException(msg);
			}
    		// Only the part after the colon is used, trimmed. "byName : host1" selects "host1".
    		theStrategy = new TargetByName(strategyAndName[1].trim());
	    	// log
	    	log(theStrategy);
	    	return theStrategy;
		}else if(strategyName.toLowerCase().startsWith("byID".toLowerCase())) { //$NON-NLS-1$
			// Same two-part rule as byName. "byID:42" gives [byID, 42].
			String [] strategyAndID = strategyName.split(":"); //$NON-NLS-1$
			if(strategyAndID.length != 2)
			{
				String msg = MESSAGES.getDetailedMessage("log.severe.targetselectionstrategyfactory.strategy.id.wrong.format", //$NON-NLS-1$
						new Object[] { strategyName, "byID", PRODUCT.getShortname() }); //$NON-NLS-1$
				Log.getInstance().severe(msg);
				throw new IllegalArgumentException(msg);
			}
			theStrategy = new TargetByID(strategyAndID[1].trim());
			log(theStrategy);
			return theStrategy;
	    }
	    else {
	    	// Unknown names are logged as severe before the exception is raised.
	    	String msg = MESSAGES.getDetailedMessage("log.severe.targetselectionstrategyfactory.strategy.not.exist", //$NON-NLS-1$
					new Object[] { strategyName, PRODUCT.getShortname() });
			Log.getInstance().severe(msg);
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Logged at fine level on every successful lookup.
	 */
	private static void log(TargetSelectionStrategy strategy) {
		Log.getInstance().fine("Using deployment target selection strategy " //$NON-NLS-1$
				+ strategy);
	}
}
