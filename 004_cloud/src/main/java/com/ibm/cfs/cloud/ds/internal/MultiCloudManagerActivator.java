/*
 * Loads every cloud definition from ConfigFileManager at startup. Each definition is handed to a
 * fixed thread pool as a MultiCloudGroupConnection task, and the method blocks until all tasks
 * finish. Before a definition is queued, its password is either decrypted in memory or encrypted
 * back into its source file. Its id is taken from the file path, and a missing type, version or
 * port is filled in.
 */
package com.ibm.cfs.cloud.ds.internal;

import com.ibm.cfs.cloud.CloudIdentifier;
import com.ibm.cfs.cloud.internal.Log;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.util.CryptoUtils;
import com.ibm.cfs.util.PropertiesUtils;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.SecretKey;

public class MultiCloudManagerActivator implements Runnable{
	/**
	 * Cloud types with a built-in default port; VMControl is also the type assumed when none is
	 * given.
	 */
	private enum SupportCloudType{
		VMWARE_CLOUD_TYPE("VMware",443),
		VMCONTROL_CLOUD_TYPE("VMControl", 8422);
		
		private String cloudTypeName;
		private int defaultPort;
		SupportCloudType(String name, int port){
			cloudTypeName = name;
			defaultPort = port;
		}
		public String getCloudTypeName(){
			return this.cloudTypeName;
		}
		public int getDefaultPort(){
			return this.defaultPort;
		}
	}
	private static final SupportCloudType DEFAULT_CLOUD_TYPE = SupportCloudType.VMCONTROL_CLOUD_TYPE;
	private static final String DEFAULT_CLOUD_VERSION = "2.4.1.0";
	private DSMultiCloudManager manager;
	
	protected static final String CLOUD_PASSWORD_CFS_PROP = "com.ibm.cfs.cloud.password";
	protected static final String CLOUD_KEY_PASS = "cloudPass";
	/**
	 * One more thread than the processor count, e.g. 5 on a four-processor machine.
	 */
	protected static final int DEFAULT_THREAD_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;

	
	public MultiCloudManagerActivator(DSMultiCloudManager manager){
		this.manager = manager;
	}

	@Override
	public void run() {
		Log.getInstance().fine("Initializing Cloud manager...");
		List<Properties> allCloudProps = ConfigFileManager.getInstance().cloudsConfig();
		CloudIdentifier cloudIdentifier = new MultiCloudIdentifier();
		
		// A non-numeric value is ignored and the limit stays 6. The pool gets the smaller of this
		// limit and DEFAULT_THREAD_POOL_SIZE, so four processors with the default give 5 threads.
		// A value of 0 or less makes newFixedThreadPool throw IllegalArgumentException.
		String maxThreadsProp = ConfigFileManager.getInstance().cloudConfig().getProperty("com.ibm.cfs.max.refresh.threads", "6");
		int maxThreads = 6;
		try{ 
			maxThreads = Integer.parseInt(maxThreadsProp);
		} catch (Exception e) {
		}
		int numThreads = Math.min(DEFAULT_THREAD_POOL_SIZE, maxThreads);
		ExecutorService executorService = Executors.newFixedThreadPool(numThreads);
		
		for(int i = 0;i <allCloudProps.size(); i++) {
			Properties cloudProps = allCloudProps.get(i);

			// After this call the in-memory password is plain text in both branches, so
			// fromProperties builds the configuration from a usable value.
			maskPassword(cloudProps);
			CloudConfiguration cloudConfiguration = CloudConfiguration.fromProperties(cloudProps);

			// The id is cut from the "source" path between "cg-" and the file name.
			String cloudid = cloudIdentifier.generateCloudId(cloudConfiguration, cloudProps.getProperty("source"));
			cloudConfiguration.setId(cloudid);
			checkDefaults(cloudConfiguration);

			Log.getInstance().fine(new StringBuilder("Found Cloud definition: ").append(cloudConfiguration).toString());

			// fromProperties must return a CloudGroup here, or the cast throws ClassCastException.
			MultiCloudGroupConnection addCloudGroupThread = new MultiCloudGroupConnection(
					manager, (CloudGroup) cloudConfiguration, cloudProps.getProperty("source"));
			executorService.execute(addCloudGroupThread);
		}

		// After shutdown no new tasks are accepted but queued ones still run. The loop polls once
		// a second until all have finished; an interrupt is printed and the wait goes on.
		executorService.shutdown();
		while (!executorService.isTerminated()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
    private void maskPassword(Properties cloudProps) {
        String cloudPassword =cloudProps.getProperty(CLOUD_PASSWORD_CFS_PROP);
        if (cloudPassword == null) {
            return;
        }
        // The key is stored under the password property name and is created and saved on first
        // use, so later calls find the same key.
        SecretKey key = CryptoUtils.retrieveKey(CLOUD_PASSWORD_CFS_PROP, CLOUD_KEY_PASS);
        if (key == null) {
            key = CryptoUtils.generateDESKey();
            CryptoUtils.saveKey(CLOUD_PASSWORD_CFS_PROP, key, CLOUD_KEY_PASS);
        }
        // An encrypted value is decrypted for use in memory only. A plain value stays plain in
        // memory, while its encrypted form is written back to the source file.
        if (CryptoUtils.isCFSCypher(cloudPassword)) {
            String decryptedPassword = new String(CryptoUtils.cfsDecrypt(cloudPassword, key));
            cloudProps.setProperty(CLOUD_PASSWORD_CFS_PROP, decryptedPassword);
        } else {
            String encryptedPassword = new String(CryptoUtils.cfsEncrypt(cloudPassword, key));
            String configFilePath = cloudProps.getProperty("source");
            
            PropertiesUtils.updateProperty(configFilePath, CLOUD_PASSWORD_CFS_PROP, encryptedPassword);
        }
    }
    
	private void checkDefaults(CloudConfiguration cloudConfiguration) {
		String cloudType = cloudConfiguration.getCloudType();
		// The VMControl match is not trimmed, so " VMControl" with spaces keeps its text and gets
		// no defaults, while "VMware " still matches VMware after trimming.
		if(cloudType != null && !cloudType.trim().equals("") && !cloudType.equals(DEFAULT_CLOUD_TYPE.getCloudTypeName())) {
			if(cloudType.trim().equals(SupportCloudType.VMWARE_CLOUD_TYPE.getCloudTypeName()) && cloudConfiguration.getCloudPort() == null) {
				cloudConfiguration.setCloudPort(SupportCloudType.VMWARE_CLOUD_TYPE.getDefaultPort());
			}
			return;
		}

		cloudConfiguration.setCloudType(DEFAULT_CLOUD_TYPE.getCloudTypeName());
		if (cloudConfiguration.getVersion() == null || cloudConfiguration.getVersion().trim().equals("")) {
			cloudConfiguration.setVersion(DEFAULT_CLOUD_VERSION);
		}
		if (cloudConfiguration.getCloudPort() == null) {
			cloudConfiguration.setCloudPort(DEFAULT_CLOUD_TYPE.getDefaultPort());
		}
	}
}
