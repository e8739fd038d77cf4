package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.openstack.Constants;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.cloud.openstack.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentProperty.Classification;
import com.ibm.cfs.core.resources.DeploymentProperty.PropertyType;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.openstack.client.resources.Snapshot.SnapshotStatus;
import com.ibm.cfs.openstack.client.resources.Snapshots;
import com.ibm.cfs.openstack.client.resources.Volume;
import com.ibm.cfs.openstack.client.resources.Volume.VolumeStatus;
import com.ibm.cfs.openstack.client.resources.Volumes;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Represents the deployment properties that can be used to define a volume/snapshot 
 * when performing a deployment.
 * 
 */
public class BootVolumeCustomizer
{
    public static final String OPENSTACK_BOOT_VOLUME_OPTION_PROPERTY = "openstack.boot.volume.option";
    public static final String OPENSTACK_BOOT_VOLUME_SELECTION_PROPERTY = "openstack.boot.volume.selection";
    public static final String OPENSTACK_BOOT_VOLUME_DEVICE_NAME_PROPERTY = "openstack.boot.volume.device.name";
    public static final String OPENSTACK_BOOT_VOLUME_DELETE_ON_TERMINATE_PROPERTY = "openstack.boot.volume.delete.on.terminate";

    public static final String SEPARATOR = "_";

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final String NLS_CATAGORY_BOOT_VOLUME = "catagory.boot.volume";
    private static final String NLS_BOOT_VOLUME_OPTIONS_DESCRIPTION = "description.boot.volume.options";
    private static final String NLS_BOOT_VOLUME_SELECTION_DESCRIPTION = "description.boot.volume.selection";
    private static final String NLS_BOOT_VOLUME_DEVICE_NAME_DESCRIPTION = "description.boot.volume.device.name";
    private static final String NLS_BOOT_VOLUME_DELETE_ON_TERMINATE_DESCRIPTION = "description.boot.volume.delete.on.terminate";

    /**
     * Get the Deployment properties used to allow a volume/snapshot to be defined during deployment time
     * along with some of the available volume/snapshot options.
     * The correct DeploymentProperty selection options will be set based on the volumes/snapshots that
     * are reported as available.
     * 
     * @param volumes Represents all of the available volumes through openstack. 
     * @param snapshots Represents the information reported back from a list volumes snapshots.
     * @param locale The locale the deployment properties are localized to.
     * @return A list of DeploymentProperty objects    
     */
    public static List<DeploymentProperty> getBootVolumeDeploymentProperties(Volumes volumes, Snapshots snapshots, Locale locale)
    {
        List<DeploymentProperty> deploymentProperties = null;

        deploymentProperties = new ArrayList<DeploymentProperty>();

        DeploymentProperty optionProperty = new DeploymentProperty();
        optionProperty.setName(OPENSTACK_BOOT_VOLUME_OPTION_PROPERTY);
        optionProperty.setDescription(MESSAGES.getString(locale, NLS_BOOT_VOLUME_OPTIONS_DESCRIPTION));
        optionProperty.setType(PropertyType.BOOLEAN);
        optionProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_BOOT_VOLUME));
        optionProperty.setClassification(Classification.SOFTWARE);
        optionProperty.setBasic(false);
        // Every boot volume property reads the same configuration flag, so all four are shown or
        // hidden together.
        optionProperty.setHidden(isBootVolumeDeploymentPropertyHidden());
        optionProperty.setRequired(false);
        // Defaults to "false" so no boot volume is used unless the user opts in.
        optionProperty.setValue(Boolean.FALSE.toString());
        deploymentProperties.add(optionProperty);

        // The list order is option, selection, device name, delete on terminate.
        DeploymentProperty selectionProperty = createSelectionProperty(volumes, snapshots, locale);
        deploymentProperties.add(selectionProperty);

        DeploymentProperty deviceProperty = new DeploymentProperty();
        deviceProperty.setName(OPENSTACK_BOOT_VOLUME_DEVICE_NAME_PROPERTY);
        deviceProperty.setDescription(MESSAGES.getString(locale, NLS_BOOT_VOLUME_DEVICE_NAME_DESCRIPTION));
        deviceProperty.setType(PropertyType.STRING);
        deviceProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_BOOT_VOLUME));
        deviceProperty.setClassification(Classification.SOFTWARE);
        deviceProperty.setBasic(false);
        deviceProperty.setHidden(isBootVolumeDeploymentPropertyHidden());
        deviceProperty.setRequired(false);
        deviceProperty.setValue("");
        deploymentProperties.add(deviceProperty);

        DeploymentProperty deleteProperty = new DeploymentProperty();
        deleteProperty.setName(OPENSTACK_BOOT_VOLUME_DELETE_ON_TERMINATE_PROPERTY);
        deleteProperty.setDescription(MESSAGES.getString(locale, NLS_BOOT_VOLUME_DELETE_ON_TERMINATE_DESCRIPTION));
        deleteProperty.setType(PropertyType.BOOLEAN);
        deleteProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_BOOT_VOLUME));
        deleteProperty.setClassification(Classification.SOFTWARE);
        deleteProperty.setBasic(false);
        deleteProperty.setHidden(isBootVolumeDeploymentPropertyHidden());
        deleteProperty.setRequired(false);
        deleteProperty.setValue(Boolean.FALSE.toString());
        deploymentProperties.add(deleteProperty);

        return deploymentProperties;
    }

    /*
     * Generate the Selection DeploymentProperty for volume/snapshot selection using the given
     * Volume and Snapshot lists.
     * @param volumes Represents all of the available volumes through openstack. 
     * @param snapshots Represents the information reported back from a list volumes snapshots.
     * @param locale The locale the deployment property is localized to.
     * @return A DeploymentProperty object    
     */
    public static DeploymentProperty createSelectionProperty(Volumes volumes, Snapshots snapshots, Locale locale)
    {
        DeploymentProperty selectionProperty = new DeploymentProperty();
        selectionProperty.setName(OPENSTACK_BOOT_VOLUME_SELECTION_PROPERTY);
        selectionProperty.setDescription(MESSAGES.getString(locale, NLS_BOOT_VOLUME_SELECTION_DESCRIPTION));
        selectionProperty.setType(PropertyType.SINGLE_SELECTION);
        selectionProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_BOOT_VOLUME));
        selectionProperty.setClassification(Classification.SOFTWARE);
        selectionProperty.setBasic(false);
        selectionProperty.setHidden(isBootVolumeDeploymentPropertyHidden());
        selectionProperty.setRequired(false);
        // The empty option comes first so the user can leave the choice blank; setValue("") below
        // selects it by default.
        selectionProperty.addOption("", "");
        if (volumes != null && volumes.getVolumes() != null)
        {
            for (Volume volume : volumes.getVolumes())
            {
                // Null entries and volumes not in AVAILABLE status are not offered.
                if (volume != null && volume.getStatus() == VolumeStatus.AVAILABLE)
                {
                    // The key carries a type prefix, so a volume and a snapshot with the same id
                    // stay distinct options.
                    selectionProperty.addOption(generateDetailedId(volume), generateDetailedName(volume));
                }
            }
        }

        if (snapshots != null && snapshots.getSnapshots() != null)
        {
            for (Snapshot snapshot : snapshots.getSnapshots())
            {
                if (snapshot != null && snapshot.getStatus() == SnapshotStatus.AVAILABLE)
                {
                    selectionProperty.addOption(generateDetailedId(snapshot), generateDetailedName(snapshot));
                }
            }
        }
        // Set after all options are added; the empty string selects the blank option, which
        // findBootVolumeSelection reports as null.
        selectionProperty.setValue("");

        return selectionProperty;
    }

    /*
     * Find the boot volume option specified in the deployment properties
     * @param props Represents the deployment properties object for the deployment process.
     * @return true or false indicating if a user picked a boot volume option 
     */
    public static boolean findBootVolumeOption(DeploymentProperties props)
    {
        // A missing property or an empty first value leaves this false.
        boolean bootVolume = false;

        DeploymentProperty dp = props.findByName(OPENSTACK_BOOT_VOLUME_OPTION_PROPERTY);
        if (dp != null)
        {
            // Unlike the device name, the touched state is not checked, so the default "false" is
            // read as a real value.
            if (dp.getValues() != null && dp.getValues().size() > 0 && dp.getValues().get(0).length() > 0)
            {
                // equals is case sensitive: only "true" enables the option, and "TRUE" or "yes"
                // give false.
                bootVolume = Boolean.TRUE.toString().equals(dp.getValues().get(0));
            }

        }

        return bootVolume;
    }

    /*
     * Find the boot volume/snapshot selected by the user from the available volumes or snapshots
     * @param props Represents the deployment properties object for the deployment process.
     * @return the selected volume/snapshot identifier or null if no volume/snapshot was chosen
     */
    public static String findBootVolumeSelection(DeploymentProperties props)
    {
        String identifier = null;

        // The returned value is the detailed id with its type prefix, for example "Volume_"
        // followed by the volume id, not a bare OpenStack id.
        DeploymentProperty dp = props.findByName(OPENSTACK_BOOT_VOLUME_SELECTION_PROPERTY);
        if (dp != null)
        {
            if (dp.getValues() != null && !dp.getValues().isEmpty() && dp.getValues() != null && dp.getValues().size() > 0 && dp.getValues().get(0).length() > 0)
            {
                String selection = dp.getValues().get(0);
                if (!"".equals(selection))
                {
                    identifier = selection;
                }
            }

        }

        return identifier;
    }

    /*
     * Find boot the device name the user selected
     * @param props Represents the deployment properties object for the deployment process.
     * @return the device name the volume will be stored or null if the user didn't give one 
     */
    public static String findBootVolumeDeviceName(DeploymentProperties props)
    {
        String device = null;

        DeploymentProperty dp = props.findByName(OPENSTACK_BOOT_VOLUME_DEVICE_NAME_PROPERTY);
        if (dp != null)
        {
            // A device name is used only if the user touched the property; the empty default is
            // otherwise ignored.
            if (dp.isTouched())
            {
                if (dp.getValues() != null && dp.getValues().size() > 0 && dp.getValues().get(0).length() > 0)
                {
                    device = dp.getValues().get(0);
                }
            }
        }

        return device;
    }

    /*
     * Find the user defined on terminate property.  Indicates if the volume should
     * be deleted when the application is terminated.
     * @param props Represents the deployment properties object for the deployment process.
     * @return true or false indicating if the a volume should be deleted during termination
     */
    public static boolean findBootVolumeDeleteOnTerminate(DeploymentProperties props)
    {
        boolean delete = false;

        DeploymentProperty dp = props.findByName(OPENSTACK_BOOT_VOLUME_DELETE_ON_TERMINATE_PROPERTY);
        if (dp != null)
        {
            // As with the boot volume option, only the exact string "true" gives true, and the
            // touched state is not checked.
            if (dp.getValues() != null && dp.getValues().size() > 0 && dp.getValues().get(0).length() > 0)
            {
                delete = Boolean.TRUE.toString().equals(dp.getValues().get(0));
            }
        }

        return delete;
    }

    /**
     * Generate the identifier name used to differentiate between volumes and snapshots with the same name.
     * @param entity The object that we wish to get the unique identifier of.
     * @return The unique identifier can return null if the obj is null or isn't a valid type
     */
    public static String generateDetailedId(Object entity)
    {
        // Any other type, or null, gives null. A volume with id "abc" gives "Volume_abc"; the
        // prefix is the simple class name, so renaming the Volume or Snapshot class changes every
        // generated id.
        String id = null;
        if (entity instanceof Volume)
        {
            Volume volume = (Volume) entity;
            id = new StringBuilder(Volume.class.getSimpleName()).append(SEPARATOR).append(volume.getId()).toString();
        }
        else if (entity instanceof Snapshot)
        {
            Snapshot snapshot = (Snapshot) entity;
            id = new StringBuilder(Snapshot.class.getSimpleName()).append(SEPARATOR).append(snapshot.getId()).toString();
        }

        return id;
    }

    /**
     * Generate detailed name for the specified Volume or Snapshot.
     * @param  entity can be an object instance of Volume or Snapshot 
     * @return descriptive name that identified volume or snapshot
     */
    public static String generateDetailedName(Object entity)
    {
        String name = null;
        if (entity instanceof Volume)
        {
            Volume volume = (Volume) entity;
            // The message takes the name as argument 0 and the size in GB as argument 1. This call
            // gets no locale, unlike the property descriptions.
            name = MESSAGES.getString("boot.volume.details", new Object[] {
                volume.getName(), volume.getSizeGB() });
        }
        else if (entity instanceof Snapshot)
        {
            Snapshot snapshot = (Snapshot) entity;
            name = MESSAGES.getString("boot.volume.snapshot.details", new Object[] {
                snapshot.getName(), snapshot.getSizeGB() });
        }

        return name;
    }

    /**
     * Get boot volume deployment property hidden state.
     * @return hidden property state 
     *   true if DeploymentProperty is hidden
     *   false if DeploymentProperty is visible in the ui
     */
    public static boolean isBootVolumeDeploymentPropertyHidden()
    {
        // A missing key falls back to Constants.BOOT_VOLUME_HIDDEN_DEFAULT. parseBoolean gives
        // true only for "true" in any case, and anything else means visible.
        return Boolean.parseBoolean(PropertiesFileManager.getInstance().openStackConfig().getProperty("com.ibm.openstack.cloud.boot.volume.deployment.property.hidden",
                Constants.BOOT_VOLUME_HIDDEN_DEFAULT));
    }
}
