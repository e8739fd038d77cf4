package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.cloud.openstack.Constants;
import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.cloud.openstack.internal.OpenStackCloud;
import com.ibm.cfs.core.resources.Image.State;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.resources.Hypervisor.HypervisorType;
import com.ibm.cfs.openstack.client.resources.Image;
import com.ibm.cfs.openstack.client.resources.Image.ImageDiskFormat;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps a Glance image to the core Image model; a null input gives null. The state is UNDEPLOYABLE
 * when any deployability check fails, otherwise it is taken from the Glance status.
 */
public class ImageConverter implements Converter<Image, com.ibm.cfs.core.resources.Image> {
	
	private static Logger logger = Log.getInstance();	
	private static final LocalizedMessages MESSAGES = Messages.getInstance(); 

	private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'"; //$NON-NLS-1$
	private static final String GMT_TIMEZONE = "GMT"; //$NON-NLS-1$
	
	private static final String localImageMarker = "sce_image_id"; //$NON-NLS-1$

	private static final Pattern zimagePat = Pattern.compile("^(rhel|redhat|red hat|sles|suse)"); //$NON-NLS-1$

	/**
	 * Represents the cloud the image is a part of. Retained for image uuid, etc. queries
	 */
	private OpenStackCloud cloud;
	
	public ImageConverter(OpenStackCloud cloud) {
		
		this.cloud = cloud;
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.io.Converter#convert(java.lang.Object)
	 */
	@Override
	public com.ibm.cfs.core.resources.Image convert(Image openStackImage) {
		
		com.ibm.cfs.core.resources.Image image = null;
		
		if (openStackImage != null) {
			
			image = new com.ibm.cfs.core.resources.Image();
	
			//
			// Cloud and Resource IDs
			//
			
			image.setCloudId(openStackImage.getId());
			
			// A null or empty name falls back to the image id, so the cloud name is never empty.
			if (openStackImage.getName() != null && !openStackImage.getName().isEmpty())
				image.setCloudName(openStackImage.getName());
			else
				image.setCloudName(openStackImage.getId());
			
			image.setCloudInfo(cloud.getCloudInfo());
			
			image.setHypervisor("OpenStack"); //$NON-NLS-1$
			image.setIsPublic(openStackImage.isPublic());

			String ownerTenant = openStackImage.getOwner();
			if(ownerTenant != null) {
				Project ownerProject = new Project();
				ownerProject.setCloudId(ownerTenant);
				image.setProject(ownerProject);
			}

			String kernelId = null;
			String ramdiskId = null;
			String hypervisorType = null;
			String osDistro = null;
			String osVersion = null;
			String arch = null;
			
			Properties meta = openStackImage.getMetadata();
			if (meta != null) {
							
				hypervisorType=meta.getProperty("hypervisor_type"); //$NON-NLS-1$
				
				
				/* 
				 * Architecture for Glance V1 (OpenStack metadata) is defined using different values
				 * than those used in SCE.  Therefore, we need to map the OS value to an SCE value.
				 */
				arch=meta.getProperty("architecture"); //$NON-NLS-1$
				// The architecture comes from the metadata value first, then from the hypervisor
				// type, and defaults to x86 below.
				VirtualServer.Architecture imageArch = Constants.OpenStackArchitecture.getArchitecture(arch);
				if(imageArch != null){
					image.setArchitecture(imageArch.name());
				}else if(hypervisorType != null && !hypervisorType.isEmpty()){
					image.setArchitecture(HypervisorType.getVirtualServerArchitecture(hypervisorType).name());
				}

				if(hypervisorType != null && !hypervisorType.isEmpty()){
					HypervisorType osHyperType = HypervisorType.getEnumValueFromString(hypervisorType);
					image.setHypervisor(HypervisorType.hypervisorRemapToCoreType(osHyperType));
				}
				
				// Use the SCE image id as the resource id, if one is present
				String sceImageId = meta.getProperty(localImageMarker);
				// The resource id is set only when the marker property exists; otherwise it is
				// left as the new Image has it.
				if (sceImageId != null) {
					image.setId(sceImageId);
				}

				// Need to get metadata to refer to kernel and ramdisk, if present
				kernelId = meta.getProperty("kernel_id"); //$NON-NLS-1$
				ramdiskId = meta.getProperty("ramdisk_id"); //$NON-NLS-1$
				osVersion = meta.getProperty("os_version"); //$NON-NLS-1$
				osDistro = meta.getProperty("os_distro"); //$NON-NLS-1$
			}
			
			if(image.getArchitecture() == null || image.getArchitecture().isEmpty()){
				image.setArchitecture(VirtualServer.Architecture.x86.name());
			}
			
			//
			// There is no OpenStack spec version property
			//
					
			image.setSpecificationVersion(""); //$NON-NLS-1$

			
			//
			// Date
			//
			
			/*
			 * The OpenStack updated date is used as the Last Changed date.
			 * 
			 * String updated is in format "yyyy-MM-dd'T'HH:mm:ss'Z'"
			 */
			String updated = openStackImage.getUpdated();

			if (updated != null) {

				try {

					// A new formatter is built on each call. The pattern quotes Z as a literal, so
					// the GMT zone must be set explicitly or the time would be read in the local
					// zone.
					SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
					sdf.applyPattern(DATE_FORMAT_PATTERN);
					sdf.setTimeZone(TimeZone.getTimeZone(GMT_TIMEZONE)); // UTC time

					Date updatedDate = sdf.parse(updated);
					image.setChangedDate(updatedDate.getTime());

				} catch (ParseException e) {

					// A bad date only logs a warning; the changed date stays unset and conversion
					// goes on.
					logger.log(Level.WARNING, e.getLocalizedMessage(), e);

				}
			}

			
			//
			// Description
			//
			
			/* 
			 * User image description uses the hypervisor type and OS information.
			 */
			StringBuffer description = new StringBuffer(80);
			if (hypervisorType != null && !hypervisorType.isEmpty()) {
				description.append(MESSAGES.getString("image.description.hypervisor.type", //$NON-NLS-1$
						new Object[] { hypervisorType }));
			}

			if (osDistro != null && !osDistro.isEmpty()) {
				// A newline goes only between the two parts, never at the start.
				if (description.length() > 0) {
					description.append(Constants.NEW_LINE);
				}
				// A missing os_version is passed as an empty string so the message still formats.
				description.append(MESSAGES.getString("image.description.operating.system", //$NON-NLS-1$
						new Object[] { osDistro, (osVersion != null ? osVersion : "") })); //$NON-NLS-1$
			}

			image.setCloudDescription(description.toString());
			image.setDescription(description.toString());

			
			// 
			// Revision
			// There is no OpenStack revision property
			//

			image.setRevision(""); //$NON-NLS-1$
			image.setRevisionComments(""); //$NON-NLS-1$

			//
			// Image Status
			//

			/*
			 * Check for any images that might not be deployable and flag them; if the ERROR or
			 * KILLED states already indicate a failure, the image is marked FAILED and if the image
			 * state is DELETED/PENDING_DELETE the image is marked deleting.
			 *  
			 * OpenStack Image States: QUEUED SAVING ACTIVE KILLED DELETED PENDING_DELETE
			 * 
			 * Image States modeled by SCE Image: CAPTURING OK FAILED DELETING IMPORTING UNKNOWN
			 */
			StringBuffer logMsg = new StringBuffer(80);
			// Every failed check below sets UNDEPLOYABLE and adds one line to logMsg, so all the
			// reasons are collected, not only the first.
			if (hypervisorType != null && !cloud.getClient().hypervisorExists(hypervisorType)) {
				image.setState(State.UNDEPLOYABLE);
				addImageCreationLogMessage(
						logMsg,
						MESSAGES.getDetailedMessage("log.warning.image.hypervisor.type.undeployable", //$NON-NLS-1$
								new Object[] { image.getCloudName(), hypervisorType,
										BrandingInfo.getInstance().getOpenStackName() }));
			}

			if (kernelId != null || ramdiskId != null) {

				Set<String> imageIds = new HashSet<String>();
				// The cloud's image list is fetched only when a kernel or ramdisk is referenced.
				// Both ids are checked against the same set.
				List<Image> images = cloud.getFilteredImageList();
				for (Image cloudImage : images) {
					if (cloudImage != null) {
						imageIds.add(cloudImage.getId());
					}
				}

				if (kernelId != null && !imageIds.contains(kernelId)) {
					image.setState(State.UNDEPLOYABLE);
					addImageCreationLogMessage(
							logMsg,
							MESSAGES.getDetailedMessage(
									"log.warning.image.undeployable.no.supporting.image.found", //$NON-NLS-1$
									new Object[] { image.getCloudName(), ImageDiskFormat.AKI, kernelId,
											BrandingInfo.getInstance().getOpenStackName() }));
				}

				if (ramdiskId != null && !imageIds.contains(ramdiskId)) {
					image.setState(State.UNDEPLOYABLE);
					addImageCreationLogMessage(
							logMsg,
							MESSAGES.getDetailedMessage(
									"log.warning.image.undeployable.no.supporting.image.found", //$NON-NLS-1$
									new Object[] { image.getCloudName(), ImageDiskFormat.ARI, ramdiskId,
											BrandingInfo.getInstance().getOpenStackName() }));
				}
			}

			ImageDiskFormat diskFormat = openStackImage.getDiskFormat();
			// Kernel and ramdisk images only support other images, so they are never deployable
			// themselves.
			if (diskFormat == ImageDiskFormat.AKI || diskFormat == ImageDiskFormat.ARI) {
				image.setState(State.UNDEPLOYABLE);
				addImageCreationLogMessage(
						logMsg,
						MESSAGES.getDetailedMessage("log.info.image.disk.format.undeployable", //$NON-NLS-1$
								new Object[] { image.getCloudName(), diskFormat }));
			}
			
			/* 
			 * PowerVM images without a powervc_uuid property are not deployable.
			 */
			if (hypervisorType != null
					&& HypervisorType.POWERVM.equals(HypervisorType.getEnumValueFromString(hypervisorType))
					&& (meta == null ||
						meta.getProperty("powervc_uuid") == null || meta.getProperty("powervc_uuid") //$NON-NLS-1$ //$NON-NLS-2$
							.isEmpty())) {
				// Metadata that is absent or has a missing or empty powervc_uuid fails this check.
				image.setState(State.UNDEPLOYABLE);
				addImageCreationLogMessage(
						logMsg,
						MESSAGES.getDetailedMessage("log.warning.image.undeployable.powervc.unrecognized", //$NON-NLS-1$
								new Object[] { image.getCloudName(), BrandingInfo.getInstance().getOpenStackName(),
										HypervisorType.POWERVM.toString() }));
			}

			/*
			 * zVM or s390x images without the required zVM image properties are not deployable.
			 */
			if((hypervisorType != null && 
					HypervisorType.ZVM.equals(HypervisorType.getEnumValueFromString(hypervisorType)) ||
					 arch != null && arch.equals("s390x")) && //$NON-NLS-1$
					imProperImageProperty(HypervisorType.ZVM,meta)){
				// && binds tighter than ||, so this runs for a zVM hypervisor or an s390x
				// architecture, and then only when the zVM property checks fail.
				image.setState(State.UNDEPLOYABLE);
				addImageCreationLogMessage(
						logMsg,
						MESSAGES.getDetailedMessage("log.warning.image.undeployable.oszvm.unrecognized", //$NON-NLS-1$
								new Object[] { image.getCloudName(), BrandingInfo.getInstance().getOpenStackName(),
										HypervisorType.ZVM.toString() }));
				
			}

			// UNDEPLOYABLE takes precedence; the Glance status is mapped only when no check
			// failed.
			if (image.getState() == State.UNDEPLOYABLE) {
				image.setCreationLogs(logMsg.toString());
			} else {
				Image.ImageStatus status = openStackImage.getStatus();
				if (status == Image.ImageStatus.ACTIVE) {
					image.setState(State.OK);
				} else if (status == Image.ImageStatus.ERROR || status == Image.ImageStatus.KILLED) {
					image.setState(State.FAILED);
				} else if (status == Image.ImageStatus.SAVING || status == Image.ImageStatus.QUEUED) {
					// An image with no server id is an upload and counts as IMPORTING. One created
					// from a server counts as CAPTURING.
					if (openStackImage.getServerId() == null) {
						image.setState(State.IMPORTING);
					} else {
						image.setState(State.CAPTURING);
					}
				} else if (status == Image.ImageStatus.DELETED || status == Image.ImageStatus.PENDING_DELETE) {
					image.setState(State.DELETING);
				} else {
					// Any other or null status becomes UNKNOWN.
					image.setState(State.UNKNOWN);
				}
			}
		}
				
		return image;
	}
	
	/**
	 * Checks whether the image metadata lacks the properties required for zVM images.
	 * @return true if the image properties are improper
	 */
	private boolean imProperImageProperty (final HypervisorType type, final Properties meta){
		// Returns true at the first failing property. Null metadata is always improper, and any
		// type other than ZVM with non-null metadata is never improper.
		boolean improper = false;
		Assertions.assertNotNull(HypervisorType.class, "type", type); //$NON-NLS-1$
		
		if (meta == null)
			improper = true;
		else if (type.equals(HypervisorType.ZVM)) {
			List<String> props = Arrays.asList("architecture","os_name","os_version","provisioning_method","image_type_xcat","image_file_name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			for( String pr : props ) {
				// Each property in the list must be present and non-empty before its value is
				// checked.
				if (meta.getProperty(pr) == null || meta.getProperty(pr).isEmpty()) {
					improper = true;
					break;
				}
				switch (pr) {
					case "provisioning_method": //$NON-NLS-1$
						if (!meta.getProperty(pr).equals("netboot")) //$NON-NLS-1$
							improper = true;
						break;
					case "architecture": //$NON-NLS-1$
						if (!meta.getProperty(pr).equals("s390x")) //$NON-NLS-1$
							improper = true;
						break;
					case "os_version": //$NON-NLS-1$
						// The pattern is anchored at the start and case-sensitive: "rhel7" and
						// "sles12" pass, "RHEL7" fails.
						Matcher matcher_osv = zimagePat.matcher(meta.getProperty(pr) );
						if (!matcher_osv.find())
							improper = true;
						break;
					case "image_type_xcat": //$NON-NLS-1$
						if (!meta.getProperty(pr).equals("linux")) //$NON-NLS-1$
							improper = true;
						// falls through to the os_name check
					case "os_name": //$NON-NLS-1$
						if (!meta.getProperty("os_name").equals("Linux")) //$NON-NLS-1$ //$NON-NLS-2$
							improper = true;
						// falls through to the image_file_name check
					case "image_file_name": //$NON-NLS-1$
						if ( meta.getProperty("image_file_name") == null || meta.getProperty("image_file_name").isEmpty() ) //$NON-NLS-1$ //$NON-NLS-2$
							improper = true;
						break;
				}
				if (improper==true)
					break;

			}
		}
		return improper;
	}
	
	/**
	 * Append msg to logMsg, adding a new line first if the buffer is not empty
	 * @param logMsg Buffer to append message to
	 * @param msg the messsage itself
	 */
	private void addImageCreationLogMessage(final StringBuffer logMsg, final String msg) {
		// Messages are joined with NEW_LINE, with no leading or trailing separator.
		Assertions.assertNotNull(StringBuffer.class, "logMsg", logMsg); //$NON-NLS-1$
		if (logMsg.length() > 0) {
			logMsg.append(Constants.NEW_LINE);
		}
		logMsg.append(msg);
	}
}
