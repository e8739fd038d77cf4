/*
 * Builds server action bodies whose top-level key is the action name given to the constructor, so
 * one instance serves three shapes. createJSONRequest sends the action with a JSON null value, and
 * createMigrationJSONRequest sends the target host id or JSON null. createLiveMigrationJSONRequest
 * sends an object holding host, block_migration and disk_over_commit. Each method reports build
 * failures through processJSONRequestException under its own method name.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.rest.client.Request;

public class ServerAdminActionRequestFactory extends JSONRequestFactory
{
	private static final String CLASS_NAME =
			ServerAdminActionRequestFactory.class.getName();
	/**
	 * Used as the JSON key in every body this class builds.
	 */
	private String action;

	public ServerAdminActionRequestFactory( String action )
	{
		this.action = action;
	}

	@Override
	public Request createJSONRequest()
		throws OpenStackClientException
	{
		JSONObject jsonRequest = new JSONObject();
		try
		{
			jsonRequest.put(action, JSONObject.NULL);
		}
		catch( Exception e )
		{
			super.processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}

		return new Request(jsonRequest.toString());
	}
	
	public Request createLiveMigrationJSONRequest(String targetid, boolean blockMigration, boolean diskOverCommit)
			throws OpenStackClientException
	{
		JSONObject jsonRequest = new JSONObject();
		try
		{
			JSONObject migrateProperties = new JSONObject();
			// Null and empty target ids are treated alike: both become an explicit JSON null host
			// rather than an omitted key, e.g. targetid "" gives {"host":null,...}.
			if (targetid != null
					&& !"".equals(targetid)) {
				migrateProperties.put("host", targetid);
			} else {
				migrateProperties.put("host", JSONObject.NULL);
			}
			migrateProperties.put("block_migration", blockMigration);
			migrateProperties.put("disk_over_commit", diskOverCommit);
			jsonRequest.put(action, migrateProperties);
		}
		catch( Exception e )
		{
			super.processJSONRequestException(CLASS_NAME, "createLiveMigrationJSONRequest", e);
		}

		return new Request(jsonRequest.toString());
	}
	
	public Request createMigrationJSONRequest(String targetid)
			throws OpenStackClientException
	{
		JSONObject jsonRequest = new JSONObject();
		try
		{
			// Same null-or-empty rule as the live migration body, but the id is the action's
			// direct value, e.g. action "a" with id "h1" gives {"a":"h1"}.
			if (targetid != null
					&& !"".equals(targetid)) {
				jsonRequest.put(action, targetid);
			} else {
				jsonRequest.put(action, JSONObject.NULL);
			}
		}
		catch( Exception e )
		{
			super.processJSONRequestException(CLASS_NAME, "createMigrationJSONRequest", e);
		}

		return new Request(jsonRequest.toString());
	}
}
