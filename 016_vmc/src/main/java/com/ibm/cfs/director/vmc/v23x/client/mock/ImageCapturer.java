/*
 * A timer task that simulates the end of an image capture and then logs the appliance ID.
 */
package com.ibm.cfs.director.vmc.v23x.client.mock;

import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.director.vmc.v23x.client.internal.Log;
import com.ibm.cfs.director.vmc.v23x.client.internal.Messages;

import java.util.TimerTask;

public class ImageCapturer extends TimerTask {
	
	private static final double SUCCESS_RATE = 95.00;
	
	private VirtualAppliance capture;
	
	public ImageCapturer(VirtualAppliance capture) {
		super();
		this.capture = capture;
	}

	@Override
	public void run() {
		// Math.random() lies in [0,1), so 95.00 / 100 gives a 0.95 chance that the trunk ID is set
		// to "1"; otherwise both IDs become "UNDEFINED", and that value is what gets logged.
		if(Math.random() < SUCCESS_RATE / 100)
			capture.setTrunkID("1");
		else {
			capture.setApplianceID("UNDEFINED");
			capture.setTrunkID("UNDEFINED");
		}
			
		Log.getInstance().info(Messages.getInstance().getString("log.info.virtual.appliance.captured", new Object[] { capture.getApplianceID() }));
	}

}
