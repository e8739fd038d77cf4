package com.ibm.cfs.core.resources;

/**
 * A resource that lives in a cloud: it knows the id of its cloud and the cloud group it belongs to.
 */
public interface CloudResource extends Resource
{
	/**
	 * @return the id of the cloud holding this resource
	 */
	String getCloudId();

	/**
	 * @return the cloud group this resource belongs to
	 */
	CloudGroup getCloudInfo();

	/**
	 * The type and version of a cloud, as stored with a resource.
	 */
	public static class CloudInfo
	{
		private String type;
		private String version;

		public CloudInfo()
		{
		}

		public CloudInfo(String type, String version)
		{
			this.type = type;
			this.version = version;
		}

		public String getType()
		{
			return type;
		}

		public void setType(String type)
		{
			this.type = type;
		}

		public String getVersion()
		{
			return version;
		}

		public void setVersion(String version)
		{
			this.version = version;
		}

		@Override
		public String toString()
		{
			return type + " " + version;
		}
	}
}
