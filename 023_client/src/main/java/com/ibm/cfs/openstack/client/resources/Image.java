/*
 * Holds one OpenStack image resource as a plain data object: identity, timestamps, status, sizing
 * limits, visibility, formats, free-form metadata properties and an optional configuration
 * strategy. Each nested enum turns a loose string into a constant through getEnumValueFromString
 * and falls back to UNKNOWN. The String overloads of the setters go through those parsers.
 * ConfigurationStrategy owns a list of ConfigurationMetadata entries, and both are inner classes,
 * so each instance is tied to an enclosing Image; createConfigurationStrategy and
 * createConfigurationMetadata create them against this image. The copy constructor builds new
 * metadata Properties, a new strategy and new metadata entries instead of sharing the source's
 * objects.
 */
package com.ibm.cfs.openstack.client.resources;

import com.ibm.cfs.util.Assertions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class Image extends OpenStackRESTResource {


	/**
	 * Image lifecycle states; a status string that the parser cannot match maps to UNKNOWN instead
	 * of failing.
	 */
	public enum ImageStatus {
		ACTIVE,
		SAVING,
		ERROR,
		DELETED,
		QUEUED,
		PENDING_DELETE,
		KILLED,
		UNKNOWN;

		/**
		 * Convert the input string to the corresponding enumeration type.
		 * @param str the string value to be converted
		 * @return the image status
		 */
		public static ImageStatus getEnumValueFromString(String str) {

			// UNKNOWN is the result for null input and, through the catch, for any string that
			// names no constant.
			ImageStatus val = ImageStatus.UNKNOWN;

			if (str != null) {

				try {
					// Trimming and upper-casing make matching case-insensitive, so " active "
					// becomes ACTIVE. A string such as "in-progress" makes valueOf throw
					// IllegalArgumentException and ends as UNKNOWN.
					val = ImageStatus.valueOf(ImageStatus.class, str.trim().toUpperCase());
				} catch (IllegalArgumentException e) {
					val = ImageStatus.UNKNOWN;
				}
			}

			return val;
		}
	};

	/**
	 * Disk formats, parsed by the same trim, upper-case and fall-back-to-UNKNOWN rule as
	 * ImageStatus; for example "qcow2" becomes QCOW2.
	 */
	public enum ImageDiskFormat {
		AKI, // an Amazon kernel image
		AMI, // an Amazon machine image
		ARI, // an Amazon ram disk image
		ISO,
		QCOW2,
		RAW,
		VDI,
		VHD,
		VMDK, // VMware disk image
		UNKNOWN;

		public static ImageDiskFormat getEnumValueFromString(String str) {

			ImageDiskFormat val = ImageDiskFormat.UNKNOWN;

			if (str != null) {

				try {
					val = ImageDiskFormat.valueOf(ImageDiskFormat.class, str.trim().toUpperCase());
				} catch (IllegalArgumentException e) {
					val = ImageDiskFormat.UNKNOWN;
				}
			}

			return val;
		}
	};

	/**
	 * Container formats, parsed with the same rule. AKI, AMI and ARI also exist in
	 * ImageDiskFormat, so those strings map to a constant in either enum.
	 */
	public enum ImageContainerFormat {
		AKI, // an Amazon kernel image
		AMI, // an Amazon machine image
		ARI, // an Amazon ram disk image
		BARE, // a raw file with no container or metadata
		OVF,
		UNKNOWN;

		public static ImageContainerFormat getEnumValueFromString(String str) {

			ImageContainerFormat val = ImageContainerFormat.UNKNOWN;

			if (str != null) {

				try {
					val = ImageContainerFormat.valueOf(ImageContainerFormat.class, str.trim().toUpperCase());
				} catch (IllegalArgumentException e) {
					val = ImageContainerFormat.UNKNOWN;
				}
			}

			return val;
		}
	};

	/**
	 * Strategy kinds for ConfigurationStrategy; null or an unmatched string gives UNKNOWN, which
	 * is also the type set by ConfigurationStrategy's no-argument constructor.
	 */
	public enum ConfigurationStrategyType {
		OVF,
		SYSPREP,
		UNKNOWN;

		/**
		 * Convert the input string to the corresponding enumeration type.
		 * @param str the string value to be converted
		 * @return the configuration strategy type
		 */
		public static ConfigurationStrategyType getEnumValueFromString(String str) {

			ConfigurationStrategyType val = ConfigurationStrategyType.UNKNOWN;

			if (str != null) {

				try {
					val = ConfigurationStrategyType.valueOf(ConfigurationStrategyType.class, str.trim().toUpperCase());
				} catch (IllegalArgumentException e) {
					val = ConfigurationStrategyType.UNKNOWN;
				}
			}

			return val;
		}
	}

	/**
	 * Value types for a ConfigurationMetadata entry, telling how its string min, max, allowed
	 * values and default are meant to be read; parsed like the other enums.
	 */
	public enum ConfigurationMetadataType {
		INT,
		LONG,
		FLOAT,
		BOOLEAN,
		STRING,
		UNKNOWN;

		public static ConfigurationMetadataType getEnumValueFromString(String str) {

			ConfigurationMetadataType val = ConfigurationMetadataType.UNKNOWN;

			if (str != null) {

				try {
					val = ConfigurationMetadataType.valueOf(ConfigurationMetadataType.class, str.trim().toUpperCase());
				} catch (IllegalArgumentException e) {
					val = ConfigurationMetadataType.UNKNOWN;
				}
			}

			return val;
		}
	}

	/**
	 * Subtypes of a ConfigurationMetadata value. The input must carry underscores: "host_name"
	 * becomes HOST_NAME, while "host name" yields UNKNOWN.
	 */
	public enum ConfigurationMetadataSubtype {
		IPV4_ADDRESS,
		DOMAIN_NAME,
		DOMAIN_NAMES,
		IPV4_SUBNET_MASK,
		HOST_NAME,
		PASSWORD,
		DHCP_FLAG,
		DNS_FLAG,
		UNKNOWN;

		public static ConfigurationMetadataSubtype getEnumValueFromString(String str) {

			ConfigurationMetadataSubtype val = ConfigurationMetadataSubtype.UNKNOWN;

			if (str != null) {

				try {
					val = ConfigurationMetadataSubtype.valueOf(ConfigurationMetadataSubtype.class, str.trim().toUpperCase());
				} catch (IllegalArgumentException e) {
					val = ConfigurationMetadataSubtype.UNKNOWN;
				}
			}

			return val;
		}
	}

	/**
	 * Describes one configuration parameter: its name, value type and subtype, whether it is
	 * required, and string-valued limits, allowed values and default. As an inner class it can
	 * only be created with an enclosing Image, which is why Image offers
	 * createConfigurationMetadata.
	 */
	public class ConfigurationMetadata {

		/**
		 * Separator that getAllowedValuesArray uses to split allowedValues.
		 */
		private final String ALLOWED_VALUES_DELIMITER = ",";
		private String name;
		private ConfigurationMetadataType type;
		private ConfigurationMetadataSubtype subtype;
		private String description;
		private boolean required;
		private String min; // All are strings that need to be casted based on what type we store it as
		private String max; // All are strings that need to be casted based on what type we store it as
		private String allowedValues; //All are strings that need to be casted based on what type we store it as. It should be of the format 1,2,3,4,5 then. Or empty/null for no allowed values restriction.
		private String defaultValue; //All are strings that need to be casted based on what type we store it as

		/**
		 * Copies field by field. Every field is a string, an enum or a boolean, so the copy shares
		 * no changeable state with the source. It is enclosed by whichever Image makes the call,
		 * not necessarily by the source's Image.
		 */
		public ConfigurationMetadata(ConfigurationMetadata configurationMetadata) {
			super();

			this.name = configurationMetadata.name;
			this.type = configurationMetadata.type;
			this.subtype = configurationMetadata.subtype;
			this.description = configurationMetadata.description;
			this.required = configurationMetadata.required;
			this.min = configurationMetadata.min;
			this.max = configurationMetadata.max;
			this.allowedValues = configurationMetadata.allowedValues;
			this.defaultValue = configurationMetadata.defaultValue;

		}

		/**
		 * Starts with no name and with UNKNOWN type and subtype, so getType and getSubtype return
		 * null only if the enum setters are given null.
		 */
		public ConfigurationMetadata() {
			super();

			name = null;
			type = ConfigurationMetadataType.UNKNOWN;
			subtype = ConfigurationMetadataSubtype.UNKNOWN;
			description = null;
			required = false;
			min = null;
			max = null;
			allowedValues = null;
			defaultValue = null;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ConfigurationMetadataType getType() {
			return type;
		}

		public void setType(ConfigurationMetadataType type) {
			this.type = type;
		}

		/**
		 * Parses through ConfigurationMetadataType, so null or an unmatched value stores UNKNOWN,
		 * not null.
		 */
		public void setType(String type) {
			setType(ConfigurationMetadataType.getEnumValueFromString(type));
		}

		public ConfigurationMetadataSubtype getSubtype() {
			return subtype;
		}

		public void setSubtype(ConfigurationMetadataSubtype subtype) {
			this.subtype = subtype;
		}

		/**
		 * Parses through ConfigurationMetadataSubtype with the same UNKNOWN fallback.
		 */
		public void setSubtype(String subtype) {
			setSubtype(ConfigurationMetadataSubtype.getEnumValueFromString(subtype));
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public boolean isRequired() {
			return required;
		}

		public void setRequired(boolean required) {
			this.required = required;
		}

		public String getMin() {
			return min;
		}

		public void setMin(String min) {
			this.min = min;
		}

		public String getMax() {
			return max;
		}

		public void setMax(String max) {
			this.max = max;
		}

		public String getAllowedValues() {
			return allowedValues;
		}
		
		/**
		 * Splits allowedValues on commas without trimming: "1,2,3" gives three elements, and "1,
		 * 2" gives "1" and " 2". String.split drops trailing empty pieces, so "1,2," gives two
		 * elements. Returns null when allowedValues is null, while an empty string gives a
		 * one-element array holding an empty string.
		 */
		public String[] getAllowedValuesArray() {

			if (getAllowedValues() != null) {
				return getAllowedValues().split(ALLOWED_VALUES_DELIMITER);
			}

			return null;
		}


		public void setAllowedValues(String allowedValues) {
			this.allowedValues = allowedValues;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		/**
		 * Each entry prints as one bracketed line ending in a newline, so
		 * ConfigurationStrategy.toString can join the entries directly.
		 */
		@Override
		public String toString() {
			StringBuilder buffer = new StringBuilder(256);
			buffer.append("[ConfigurationMetadata: ");
			buffer.append("name=" + getName());
			buffer.append(", type=" + getType());
			buffer.append(", subtype=" + getSubtype());
			buffer.append(", description=" + getDescription());
			buffer.append(", required=" + isRequired());
			buffer.append(", min=" + getMin());
			buffer.append(", max=" + getMax());
			buffer.append(", allowedValues=" + getAllowedValues());
			buffer.append(", defaultValue=" + getDefaultValue());
			buffer.append("]\n");

			return buffer.toString();
		}



	}

	/**
	 * Pairs a strategy type with the ordered list of configuration metadata entries it needs. It
	 * is an inner class of Image, created through createConfigurationStrategy.
	 */
	public class ConfigurationStrategy {

		private ConfigurationStrategyType type;
		private List<ConfigurationMetadata> configurationMetadata;
		
		/**
		 * Deep copy: each metadata entry is copied with the ConfigurationMetadata copy constructor
		 * into a new list, so edits to the copy's list or entries leave the source untouched.
		 */
		public ConfigurationStrategy(ConfigurationStrategy configurationStrategy) {
			
			super();
			
			this.type = configurationStrategy.type;

			this.configurationMetadata = new ArrayList<ConfigurationMetadata>();

			//Copy all elements of configuration metadata
			for (ConfigurationMetadata cmElement : configurationStrategy.configurationMetadata) {
				ConfigurationMetadata cmElementCopy = new ConfigurationMetadata(cmElement);
				this.configurationMetadata.add(cmElementCopy);
			}
		}
		
		/**
		 * The list starts empty, never null, so adding and iterating need no null check.
		 */
		public ConfigurationStrategy() {
			type = ConfigurationStrategyType.UNKNOWN;
			configurationMetadata = new ArrayList<ConfigurationMetadata>();
		}

		public ConfigurationStrategyType getType() {
			return type;
		}

		public void setType(ConfigurationStrategyType type) {
			this.type = type;
		}

		public void setType(String type) {
			setType(ConfigurationStrategyType.getEnumValueFromString(type));
		}

		/**
		 * Returns the live list, not a copy; entries added through it skip the null checks in
		 * addConfigurationMetadata.
		 */
		public List<ConfigurationMetadata> getConfigurationMetadata() {
			return configurationMetadata;
		}

		/**
		 * Rejects a null entry, and an entry with a null name, through
		 * Assertions.Stateful.assertNotNull before appending.
		 */
		public void addConfigurationMetadata(ConfigurationMetadata cm) {
			Assertions.Stateful.assertNotNull(ConfigurationMetadata.class, "cm", cm);
			Assertions.Stateful.assertNotNull(String.class, "cm.name", cm.getName());
			
			this.configurationMetadata.add(cm);
		}
		
		/**
		 * Adds the entries in iteration order, each through the single-entry method so that the
		 * same checks apply to every one.
		 */
		public void addConfigurationMetadata(Collection<ConfigurationMetadata> cms) {
			
			Assertions.Stateful.assertNotNull(Collection.class, "cms", cms);
			
			for (ConfigurationMetadata cm : cms) {
				addConfigurationMetadata(cm);
			}
		}
		
		/**
		 * Prints the type, then each entry's own line, all inside one bracket pair.
		 */
		@Override
		public String toString() {

			StringBuilder buffer = new StringBuilder();
			
			buffer.append("[ConfigurationStrategy: ");
			
			buffer.append("type=" + getType() + "\n");

			for (ConfigurationMetadata cmElement : getConfigurationMetadata()) {

				buffer.append(cmElement.toString());
			}
			
			buffer.append("]\n");
			
			return buffer.toString();
		}


	}

	private String id;
	private String name;
	private String updated;
	private String created;
	private ImageStatus status;
	private int progress;
	private int minDisk;
	private int minRam;
	private boolean isPublic;
	private int instanceTypeRootGB;
	/**
	 * A non-null value marks the image as a server snapshot; isInstanceSnapshot reads only this
	 * field.
	 */
	private String serverId; 
	/**
	 * Free-form image properties; may be null, which both getMetadataPropertyValue and the copy
	 * constructor handle.
	 */
	private Properties metadata;
	private String owner;
	private ImageDiskFormat diskFormat;
	private ImageContainerFormat containerFormat;
	private boolean isProtected;
	private long size;
	/**
	 * Null when the image has no configuration strategy; the copy constructor keeps it null in
	 * that case.
	 */
	private ConfigurationStrategy configurationStrategy = null;

	/**
	 * Copy constructor.
	 * @param imageToCopy image to use as input for copying
	 */
	public Image(Image imageToCopy) {
		// The superclass copy runs first, then the scalar fields are copied one by one. Metadata
		// is set to null here and rebuilt below only when the source has some.
		super(imageToCopy);

		this.id = imageToCopy.id;
		this.name = imageToCopy.name;
		this.updated = imageToCopy.updated;
		this.created = imageToCopy.created;
		this.status = imageToCopy.status;
		this.progress = imageToCopy.progress;
		this.minDisk = imageToCopy.minDisk;
		this.minRam = imageToCopy.minRam;
		this.instanceTypeRootGB = imageToCopy.instanceTypeRootGB;
		this.serverId = imageToCopy.serverId;
		this.metadata = null;
		this.owner = imageToCopy.owner;
		this.isPublic = imageToCopy.isPublic;
		this.diskFormat = imageToCopy.diskFormat;
		this.containerFormat = imageToCopy.containerFormat;
		this.isProtected = imageToCopy.isProtected;
		this.size = imageToCopy.size;

		// Builds a new Properties from each property name of the source, so later edits to either
		// image's metadata do not reach the other.
		if (imageToCopy.metadata != null) {

			this.metadata = new Properties();
			Enumeration<?> propertyNames = imageToCopy.metadata.propertyNames();
			String name = null;
			String value = null;

			while(propertyNames.hasMoreElements())  {

				name = (String) propertyNames.nextElement();
				value = (String) imageToCopy.metadata.get(name);
				this.metadata.put(name, value);
			}
		}

		// Deep-copies the strategy through the ConfigurationStrategy copy constructor. Because it
		// is constructed here, the new strategy is enclosed by the new image.
		this.configurationStrategy = null;
		
		if (imageToCopy.configurationStrategy != null) {
			this.configurationStrategy = new ConfigurationStrategy(imageToCopy.configurationStrategy);
		}
		
	}

	/**
	 * A new image is public by default; status, formats, metadata and configuration strategy stay
	 * null until set.
	 */
	public Image() {
		super();
		isPublic = true;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public ImageStatus getStatus() {
		return status;
	}

	public void setStatus(ImageStatus status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getMinDisk() {
		return minDisk;
	}

	public void setMinDisk(int minDisk) {
		this.minDisk = minDisk;
	}

	public int getMinRam() {
		return minRam;
	}

	public void setMinRam(int minRam) {
		this.minRam = minRam;
	}

	public int getInstanceTypeRootGB() {
		return instanceTypeRootGB;
	}

	public void setInstanceTypeRootGB(int instanceTypeRootGB) {
		this.instanceTypeRootGB = instanceTypeRootGB;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	/**
	 * True exactly when serverId has been set to a non-null value.
	 */
	public boolean isInstanceSnapshot() {

		if (serverId != null) {
			return true;
		}

		return false;
	}

	// Returns the object that is a Properties object
	public Properties getMetadata() {
		return metadata;
	}

	public void setMetadata(Properties metadata) {
		this.metadata = metadata;
	}

	/**
	 * Returns null both when there is no metadata at all and when the key is absent, so callers
	 * cannot tell those cases apart.
	 */
	public String getMetadataPropertyValue(String propertyName) {

		if (getMetadata() != null) {
			return getMetadata().getProperty(propertyName, null);
		}

		return null;
	}

	public ConfigurationStrategy getConfigurationStrategy() {
		return configurationStrategy;
	}

	public void setConfigurationStrategy(ConfigurationStrategy configurationStrategy) {
		this.configurationStrategy = configurationStrategy;
	}

	/**
	 * Factory for the inner class that binds the new strategy to this image. The strategy is not
	 * attached to the image until it is passed to setConfigurationStrategy.
	 */
	public ConfigurationStrategy createConfigurationStrategy() {
		return new ConfigurationStrategy();
	}

	/**
	 * Factory for a metadata entry bound to this image; add it to a strategy with
	 * addConfigurationMetadata after giving it a name.
	 */
	public ConfigurationMetadata createConfigurationMetadata() {
		return new ConfigurationMetadata();
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public ImageDiskFormat getDiskFormat() {
		return diskFormat;
	}

	public void setDiskFormat(ImageDiskFormat diskFormat) {
		this.diskFormat = diskFormat;
	}


	/**
	 * Parses through ImageDiskFormat, so null or an unknown string stores UNKNOWN, while the enum
	 * overload can still store null.
	 */
	public void setDiskFormat(String diskFormat) {
		setDiskFormat(ImageDiskFormat.getEnumValueFromString(diskFormat));

	}

	public ImageContainerFormat getContainerFormat() {
		return containerFormat;
	}


	public void setContainerFormat(ImageContainerFormat containerFormat) {
		this.containerFormat = containerFormat;
	}

	/**
	 * Same parsing rule as setDiskFormat(String), using ImageContainerFormat.
	 */
	public void setContainerFormat(String containerFormat) {
		setContainerFormat(ImageContainerFormat.getEnumValueFromString(containerFormat));

	}

	public boolean isProtected() {
		return isProtected;
	}

	public void setProtected(boolean isProtected) {
		this.isProtected = isProtected;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Dumps every field on its own line. isInstanceSnapshot is derived, not stored, and the
	 * configuration strategy is expanded through its own toString.
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(1024);
		buffer.append("[Image (" + getId() + ")\n");
		buffer.append("name:" + getName() + "\n");
		buffer.append("updated:" + getUpdated() + "\n");
		buffer.append("created:" + getCreated() + "\n");
		buffer.append("status:" + getStatus() + "\n");
		buffer.append("progress:" + getProgress() + "\n");
		buffer.append("minDisk:" + getMinDisk() + "\n");
		buffer.append("minRam:" + getMinRam() + "\n");
		buffer.append("size:" + getSize() + "\n");
		buffer.append("instanceTypeRootGB:" + getInstanceTypeRootGB() + "\n");
		buffer.append("serverId:" + getServerId() + "\n");
		buffer.append("isInstanceSnapshot:" + isInstanceSnapshot() + "\n");
		buffer.append("isPublic:" + isPublic() + "\n");
		buffer.append("isProtected:" + isProtected() + "\n");
		buffer.append("properties:" + getMetadata() + "\n");
		buffer.append("owner:" + getOwner() + "\n");
		buffer.append("diskFormat:" + getDiskFormat() + "\n");
		buffer.append("containerFormat:" + getContainerFormat() + "\n");
		buffer.append("configurationStrategy:" + getConfigurationStrategy() + "]\n");
		return buffer.toString();
	}


}
