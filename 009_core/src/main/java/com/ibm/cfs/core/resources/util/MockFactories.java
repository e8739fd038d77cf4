package com.ibm.cfs.core.resources.util;

import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.DeploymentTargetType;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.core.resources.billing.Credit;
import com.ibm.cfs.core.resources.requests.DefaultRequest;
import com.ibm.cfs.core.resources.requests.RequestParameters;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds populated resource objects for tests. Values are either fixed placeholders or random, so
 * only the arguments passed in are predictable.
 */
public class MockFactories {
	
	/**
	 * This method return a mock {@link DeploymentTarget} object populated with data related to the passed 
	 * deploymentPropertyNames.
	 * The default values of the deployment properties are randomly-generated.
	 *
	 * @param targetId This will be the ID of the returned DeploymentTarget
	 * @param deploymentPropertyNames Names that will be used as the name of the {@link DeploymentProperty}s of the 
	 * DeploymentTarget 
	 * @return A DeploymentTarget initialized with the given ID and deployment properties
	 */
	public static DeploymentTarget newDeploymentTarget(String targetId, String... deploymentPropertyNames) {
		DeploymentTarget target = new DeploymentTarget(targetId);
		target.setName("target "+targetId);
		// An anonymous type with fixed names, so every mock target reports the same system pool
		// type.
		target.setType(new DeploymentTargetType() {
			public String toLocalizedString(Locale locale) {
				return "System Pool";
			}
			@Override
			public String typeName() {
				return "VMControl-SYSTEM_POOL";
			}
			@Override
			public String name() {
				return "SYSTEM_POOL";
			}});
		
		// add the deployment properties
		for (int i=0; i<deploymentPropertyNames.length; i++) {
			// The default value is a random double as text, for example "0.4271...". It differs on
			// every run, so tests should not assert on it.
			DeploymentProperty property = new DeploymentProperty(deploymentPropertyNames[i], ""+Math.random());
			DeploymentProperty.Rules rule = new DeploymentProperty.Rules();
			rule.setMin("0.0");
			rule.setMax((i+1)+".00");
			rule.setIncrementType("LINEAR");
			property.setRules(rule);
			// Adds three options, option1 to option3. Each label names both the property and the
			// target, so options of different properties can be told apart.
			for (int j=1; j<4; j++) {
				property.addOption("option"+j, "option "+j+" for " +property.getName()+" and target "+target.getId());
			}
			property.setDescription("This is a mock property");
			property.setType(DeploymentProperty.PropertyType.SINGLE_SELECTION);
			target.getAvailableDeploymentProperties().add(property);
		}
		
		return target;
	}
	
	/**
	 * This method return a mock {@link DeploymentDefinition} object populated with data related to the passed 
	 * deploymentPropertyNames.
	 * The default values of the deployment properties are randomly-generated.
	 *
	 * @deprecated
	 * @param imageId This will be the ID of the Image returned in the DeploymentDefinition
	 * @param targetId This will be the ID of the deployment target associated with the DeploymentDefinition
	 * @param deploymentPropertyNames Names that will be used as the name of the {@link DeploymentProperty}s of the 
	 * DeploymentDefinition 
	 * @return A DeploymentDefinition initialized with the given image and deployment target
	 */
	@Deprecated
	public static DeploymentDefinition newDeploymentDefinition(String imageId , String targetId, String... deploymentPropertyNames) {
		
		// The image gets only its ID, without the state, hypervisor and architecture that
		// newDeployment sets.
		DeploymentTarget target = newDeploymentTarget(targetId, deploymentPropertyNames);
		
		Image image = new Image(imageId);
		
		return new DeploymentDefinition(image, target);
	}



	/**
	 * This method return a mock {@link Deployment} object populated with data related to the passed 
	 * deploymentPropertyNames.
	 * The default values of the deployment properties and the cloud ID of the deployment are randomly-generated.
	 *
	 * @param cloudImageId This will be the cloud ID of the image in the deployment definition of the Deployment
	 * @param targetId This will be the ID of the deployment target associated with the Deployment
	 * @param deploymentPropertyNames Names that will be used as the name of the {@link DeploymentProperty}s of the 
	 * deployment target 
	 * @return A Deployment initialized with a deployment definition for the given image and deployment target
	 */
	public static Deployment newDeployment(String cloudImageId , String targetId, String... deploymentPropertyNames) {
		
		DeploymentTarget target = newDeploymentTarget(targetId, deploymentPropertyNames);
				
		// The image is identified by its cloud ID rather than a resource ID. It is set to PowerVM
		// on Power so that it agrees with the deployment below.
		Image image = new Image();
		image.setCloudId(cloudImageId);
		image.setState(Image.State.OK);
		image.setHypervisor(Deployable.Hypervisor.PowerVM.name());
		image.setArchitecture(VirtualServer.Architecture.Power.name());
		
		DeploymentDefinition deploymentDefinition = new DeploymentDefinition(image, target);
		
		Deployment deployment = new Deployment(deploymentDefinition);
		deployment.setHypervisor(Deployable.Hypervisor.PowerVM.name());
		deployment.setArchitecture(VirtualServer.Architecture.Power.name());
		deployment.setCloudId("cloud://" + UUID.randomUUID().toString());
		
		return deployment;
	}
	
	public static Backup newBackup(String name, String cloudImageId , Backup.Status status) {
		Backup backup = new Backup();
		backup.setCloudId(cloudImageId);
		backup.setStatus(status);
		backup.setName(name);
		backup.setDescription("This is mock backup");
		backup.setExpirationTimestamp(0L);
		// The virtual server and definition are empty objects, not linked to any target or image.
		backup.setVirtualServer(new VirtualServer());
		backup.setDeploymentDefinition(new DeploymentDefinition());
		return backup;
	}
		
	/**
	 * This method returns some mock {@link User}
	 * @param username
	 * @param name
	 * @return
	 */
	public static User newUser(String username,String name) {
		User user = new User();		
		user.setName(name);
		user.setUsername(username);
		// Mock users are never approvers.
		user.setIsApprover(false);
				
		return user;
	}
	
	/**
	 * This method returns some mock {@link Project}
	 * @param name
	 * @param description
	 * @return
	 */
	public static Project newProject(String name, String description) {
		Project project = new Project();
		project.setName(name);
		project.setDescription(description);
		return project;
	}
	
	public static Domain newDomain(String name, String description, boolean defaultDomain) {
		Domain domain = new Domain();
		domain.setName(name);
		domain.setDescription(description);
		// Every mock domain gets the same cloud ID, "default", and is enabled.
		domain.setCloudID("default");
		domain.setEnabled(true);
		domain.setDefaultDomain(defaultDomain);
		return domain;
	}

	/**
	 * Only the name varies. Every group shares the same host, port, type and credentials.
	 */
	public static CloudGroup newCloudGroup(String name) {
		CloudGroup cg1 = new CloudGroup();
		cg1.setCloudGroupName(name);
		cg1.setCloudGroupDescription("Cloud Group 1 - Description");
		cg1.setHostname("fakehostname1.lab.example");
		cg1.setCloudPort(8422);
		cg1.setCloudType("Openstack");
		cg1.setUsername("root");		
		cg1.setPassword("password");
		cg1.setRefreshInterval(60);
		return cg1;
	}
	
	
	/**
	 * This method returns some mock {@link Account}
	 * @param name
	 * @param description
	 */
	public static Account newAccount(String name, String description) {
		Account account = new Account();
		account.setName(name);
		account.setDescription(description);
		return account;
	}
	
	/**
	 * This method returns some mock {@link Bill}
	 * @param billable
	 * @return
	 */
	public static Bill newDeploymentBill(Deployment billable) {
		Bill bill = new Bill();
		// The currency follows the JVM default locale, so the result depends on the machine.
		// Currency.getInstance throws IllegalArgumentException for a locale without a country.
		bill.setCurrency(Currency.getInstance(Locale.getDefault()));
		bill.setResource(billable);
		return bill;
	}
	
	/**
	 * This method returns some mock {@link Credit}
	 * @param amount
	 * @param description
	 * @return
	 */
	public static Credit newCredit(BigDecimal amount, String description) {
		// Uses the same default-locale currency as newDeploymentBill, with the same exception for
		// a locale without a country.
		return new Credit(amount, description,  Currency.getInstance(Locale.getDefault()));
	}
	
	/**
	 * This methods return some mock {@link CloudProduct}
	 * @param id
	 * @param name
	 * @param description
	 * @param price
	 * @param interval
	 * @return
	 */
	public static CloudProduct newCloudProduct(String id, String name, String description, String price, int interval) {
		CloudProduct p = new CloudProduct();
		p.setPriceInterval(interval);
		// new BigDecimal(String) throws NumberFormatException for text like "abc" and keeps the
		// given scale, so "10.50" stays 10.50.
		p.setPrice(new BigDecimal(price));
		p.setName(name);
		p.setDescription(description);
		p.setId(id);
		return p;
	}

	/**
	 * This method returns a mock {@link PasswordReset}
	 * @param key
	 * @param username
	 * @param limitDate
	 * @return
	 */
	public static PasswordReset newPasswordreset(String key, String username, Date limitDate) {
		PasswordReset p = new PasswordReset();
		p.setKey(key);
		p.setLimitDate(limitDate);
		p.setUsername(username);
		return p;
	}
	
	/**
	 * Returns a mock {@link DefaultRequest} initialized with the given parameters
	 * @param context the context that will be initialized to the {@code DefaultRequest}
	 * @param trigger the trigger for the {@code DefaultRequest}
	 * @param paramCount the number of parameters. Each parameter will be initialized with name{i} and value{i}, where {i} is
	 * a number from {@code 0} to {@code paramCount-1} 
	 * @return
	 */
	public static DefaultRequest newRequest(CFSContext context, SystemAction trigger, int paramCount) {
		// Zero gives an empty array, and a negative count throws NegativeArraySizeException. With
		// 3, the names are name0 to name2 and the values are value0 to value2.
		RequestParameters.RequestParameter[] params = new RequestParameters.RequestParameter[paramCount];
		for(int i=0; i<params.length; i++) {
			params[i] = new RequestParameters.RequestParameter("name"+i, "value"+i);
		}
		
		return new DefaultRequest(context, trigger, params);
	}

	public static Image newImage(CloudGroup cloudInfo, String cloudImageId, String targetId, String... deploymentPropertyNames) {
		DeploymentTarget target = newDeploymentTarget(targetId, deploymentPropertyNames);
		
		Image image = new Image();
		image.setCloudId(cloudImageId);
		image.setState(Image.State.OK);
		image.setCloudInfo(cloudInfo);
		image.setHypervisor(Deployable.Hypervisor.PowerVM.name());
		image.setArchitecture(VirtualServer.Architecture.Power.name());
		
		DeploymentDefinition deploymentDefinition = new DeploymentDefinition(image, target);

		// Links the definition back to the image, giving the two a mutual reference. newDeployment
		// does not set this link.
		image.setDeploymentDefinition(deploymentDefinition);
		
		return image;
	}
	
}
