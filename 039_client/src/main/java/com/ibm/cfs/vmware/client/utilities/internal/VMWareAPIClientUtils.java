package com.ibm.cfs.vmware.client.utilities.internal;

import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.Constants;
import com.ibm.cfs.vmware.client.BrandingInfo;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.impl.internal.Log;
import com.ibm.cfs.vmware.client.impl.internal.Messages;
import com.ibm.cfs.vmware.client.impl.internal.VMWareReplicator;
import com.ibm.cfs.vmware.client.io.internal.ServerConnection;
import com.ibm.cfs.vmware.client.resources.VMwarePropertyInfo;
import com.vmware.vim25.ApplyStorageRecommendationResult;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.ConcurrentAccessFaultMsg;
import com.vmware.vim25.DuplicateNameFaultMsg;
import com.vmware.vim25.DynamicData;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.InsufficientResourcesFaultFaultMsg;
import com.vmware.vim25.InvalidDatastoreFaultMsg;
import com.vmware.vim25.InvalidNameFaultMsg;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.ObjectUpdate;
import com.vmware.vim25.ObjectUpdateKind;
import com.vmware.vim25.PropertyChange;
import com.vmware.vim25.PropertyChangeOp;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertyFilterUpdate;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TaskInProgressFaultMsg;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.UpdateSet;
import com.vmware.vim25.VAppPropertyInfo;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineGuestOsFamily;
import com.vmware.vim25.VirtualMachineGuestOsIdentifier;
import com.vmware.vim25.VirtualMachineToolsVersionStatus;
import com.vmware.vim25.VmConfigFaultFaultMsg;
import com.vmware.vim25.WaitOptions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.soap.SOAPFaultException;

/**
 * Misc. utility methods for interacting with the VMware API.
 */
public class VMWareAPIClientUtils {

    protected final static LocalizedMessages MESSAGES = Messages.getInstance();

    private static final String CLASSNAME = VMWareAPIClientUtils.class.getName();

    /**
     * The number of milliseconds to wait before retrying a vSphere API operation that has failed.
     */
    private static final int RETRY_DELAY_IN_MILLISECONDS = 2500;
    /**
     * Loaded once when the class initializes and replaced by reloadProperties(). Every timeout and
     * retry setting in this class is read from it.
     */
    private static Properties properties = FileUtils.readPropertiesFile("vmware.properties");

    private static final int ONE_MINUTE_IN_SECONDS = 60;

    /**
     * 60 × 1000 = 60,000 ms.
     */
    private static final long MILLISECONDS_PER_MINUTE = (ONE_MINUTE_IN_SECONDS * 1000);

    /**
     * Get a ManagedObjectReference for a datastore given its name.
     *
     * @param targetDataStoreName The name of the target datastore, or a specially crafted formatted name. If using a special formatted name use the following format: 'MORID:[ManagedObjectReference value]'
     *                                Example: MORID:datastore-15
     * @param cMor The computeResource that the datastore is associated with.
     * @return A ManagedObjectReference for the datastore with a name matching the targetDataStoreName parameter.
     */
    public static ManagedObjectReference getDataStoreMorByName(ServerConnection serverConnection, String targetDataStoreName, ManagedObjectReference cMor)
                                    throws VMWareAPIClientException {
        ManagedObjectReference rpMor = null;
        // A "MORID:" marker, checked anywhere in the string, skips the lookup and builds the
        // reference directly. For example, "MORID:datastore-15" gives value "datastore-15" with
        // type Datastore. replaceFirst takes a regex, but "MORID:" contains no special characters.
        // Nothing checks that the datastore exists.
        if (targetDataStoreName.indexOf("MORID:") >= 0) {
            rpMor = new ManagedObjectReference();
            rpMor.setValue(targetDataStoreName.replaceFirst("MORID:", ""));
            rpMor.setType("Datastore");
        } else if (cMor != null) {
            // Name lookup needs cMor. One server call lists its datastores, then one call per
            // datastore reads info.name until an exact, case-sensitive match. Without cMor, or
            // with no match, null is returned.
            List<ManagedObjectReference> dsMors = getMorsFromProperty(serverConnection, "datastore", cMor);
            for (ManagedObjectReference dsMor : dsMors) {
                String datastoreName = getSingleProperty(serverConnection, "info.name", dsMor);
                if (datastoreName.equals(targetDataStoreName)) {
                    rpMor = dsMor;
                    break;
                }
            }
        }
        return (rpMor);
    }

    public static String getVMUUID(ServerConnection serverConnection, ManagedObjectReference taskMor) throws VMWareAPIClientException {
        // Expects a finished task whose info.result is a virtual machine reference;
        // getMorFromProperty unwraps an ApplyStorageRecommendationResult. Null comes back for a
        // null task or an empty result, and a VM without config.uuid gives "unknown".
        ManagedObjectReference mor = null;
        if (taskMor != null) {
            mor = getMorFromProperty(serverConnection, "info.result", taskMor);
            if (mor != null) {
                return getSingleProperty(serverConnection, "config.uuid", mor);
            }
        }
        return null;
    }

    public static ManagedObjectReference getMorByDns(ServerConnection serverConnection, String hostname) throws VMWareAPIClientException {

        ManagedObjectReference hostMor = null;
        try {
            // A null datacenter searches all datacenters, and vmSearch false looks for a host
            // rather than a virtual machine. Returns null when nothing has that DNS name.
            hostMor = serverConnection.getService().findByDnsName(serverConnection.getServiceContent().getSearchIndex(), null, hostname, false);
        } catch (RuntimeFaultFaultMsg e) {
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtimefault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getMorByDns", ve);
            throw ve;
        } catch (SOAPFaultException e) {
            processSOAPFaultException(e, CLASSNAME, "getMorByDns");
        }
        // Reached only after a successful call, since processSOAPFaultException always throws.
        return hostMor;
    }

    /**
     * Get the folder mor for the target datacenter if it is not the same as that of the source;
     * If both Mors are from the same datacenter, return null.
     *
     * @param sourceChildMor The MOR of an entity from the source datacenter.
     * @param targetChildMor The MOR of an entity from the target datacenter
     * @return the MOR of the virtual machine folder of the target datacenter if it is different from the source datacenter; otherwise null
     */
    public static ManagedObjectReference folderMorofTargetDatacenter(ServerConnection serverConnection,
                                                                     ManagedObjectReference sourceChildMor,
                                                                     ManagedObjectReference targetChildMor) throws VMWareAPIClientException {
        ManagedObjectReference folderMor = null;
        // Datacenters are compared by reference value. Null is returned when either input is null,
        // when either datacenter cannot be found, or when both are the same.
        if (sourceChildMor != null && targetChildMor != null) {
            ManagedObjectReference sourceDCMor = findDatacenterMorByChildMor(serverConnection, sourceChildMor);
            ManagedObjectReference targetDCMor = findDatacenterMorByChildMor(serverConnection, targetChildMor);
            if (sourceDCMor != null && targetDCMor != null && !targetDCMor.getValue().equals(sourceDCMor.getValue())) {
                Log.getInstance().finest("The target datacenter is different from the source one");
                String datacenterName = getSingleProperty(serverConnection, "name", targetDCMor);
                Log.getInstance().finest("The target datacenter name is " + datacenterName);
                if (datacenterName != null) {
                    // "<datacenter name>/vm" is the inventory path of the datacenter's virtual
                    // machine folder. A path that does not resolve is treated as an error rather
                    // than returned as null.
                    folderMor = VMWareAPIClientUtils.getFolderMorByPath(serverConnection, datacenterName + "/vm");
                    if (folderMor == null) {
                        VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.error.getting.folder.id", datacenterName
                                                                                                                                  + "/vm");
                        throw ve;
                    }
                }
            }
        }
        return folderMor;
    }

    public static String[] listCommaSeperatedValues(String values) {
        String[] list = null;
        // Only space characters are removed, including those inside values; tabs stay. For
        // example, " a, b ,c" gives ["a","b","c"]. split drops trailing empty entries ("a,b,"
        // gives two) but keeps leading ones (",a" gives ["","a"]). Null or empty input returns
        // null.
        if (values != null && values.length() > 0) {
            values = values.replaceAll(" ", "");
            list = values.split(",");
        }
        return list;
    }

    public static boolean isLinuxGuest(ServerConnection serverConnection, ManagedObjectReference virtualMachineMor) throws VMWareAPIClientException {
        boolean isLinux = false;
        String family = VMWareAPIClientUtils.getGuestOsFamily(serverConnection, virtualMachineMor);
        String guestId = VMWareAPIClientUtils.getGuestOsId(serverConnection, virtualMachineMor);
        isLinux = isLinuxGuest(family, guestId);
        return isLinux;
    }

    public static boolean isLinuxGuest(String guestFamily, String guestOsId) {
        boolean isLinux = false;
        // A non-empty family decides on its own: any family other than linuxGuest gives false
        // without consulting the id. The id is used only when the family is null or empty.
        if (guestFamily != null && guestFamily.length() > 0) {
            isLinux = guestFamily.equals(VirtualMachineGuestOsFamily.LINUX_GUEST.value());
        } else {
            isLinux = isLinuxGuestId(guestOsId);
        }
        return isLinux;
    }

    /** The guest id's constant, or null when fromValue does not know the id. */
    private static VirtualMachineGuestOsIdentifier guestOsIdentifierOf(String guestOsId) {
        try {
            return VirtualMachineGuestOsIdentifier.fromValue(guestOsId);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isLinuxGuestId(String guestOsId) {
        boolean isLinux = false;
        if (guestOsId != null) {
            // fromValue expects an exact guest id. An unrecognised string gives false, as do
            // recognised ids not listed below.
            VirtualMachineGuestOsIdentifier id = guestOsIdentifierOf(guestOsId);
            if (id == VirtualMachineGuestOsIdentifier.ASIANUX_3_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.ASIANUX_3_GUEST
                || id == VirtualMachineGuestOsIdentifier.ASIANUX_4_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.ASIANUX_4_GUEST
                || id == VirtualMachineGuestOsIdentifier.CENTOS_64_GUEST || id == VirtualMachineGuestOsIdentifier.CENTOS_GUEST
                || id == VirtualMachineGuestOsIdentifier.DEBIAN_4_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.DEBIAN_4_GUEST
                || id == VirtualMachineGuestOsIdentifier.DEBIAN_5_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.DEBIAN_5_GUEST
                || id == VirtualMachineGuestOsIdentifier.DEBIAN_6_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.DEBIAN_6_GUEST
                || id == VirtualMachineGuestOsIdentifier.MANDRIVA_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.MANDRIVA_GUEST
                || id == VirtualMachineGuestOsIdentifier.NLD_9_GUEST || id == VirtualMachineGuestOsIdentifier.OES_GUEST
                || id == VirtualMachineGuestOsIdentifier.ORACLE_LINUX_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.ORACLE_LINUX_GUEST
                || id == VirtualMachineGuestOsIdentifier.OTHER_24_X_LINUX_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.OTHER_24_X_LINUX_GUEST
                || id == VirtualMachineGuestOsIdentifier.OTHER_26_X_LINUX_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.OTHER_26_X_LINUX_GUEST
                || id == VirtualMachineGuestOsIdentifier.OTHER_LINUX_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.OTHER_LINUX_GUEST || id == VirtualMachineGuestOsIdentifier.REDHAT_GUEST
                || id == VirtualMachineGuestOsIdentifier.RHEL_2_GUEST || id == VirtualMachineGuestOsIdentifier.RHEL_3_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.RHEL_3_GUEST || id == VirtualMachineGuestOsIdentifier.RHEL_4_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.RHEL_4_GUEST || id == VirtualMachineGuestOsIdentifier.RHEL_5_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.RHEL_5_GUEST || id == VirtualMachineGuestOsIdentifier.RHEL_6_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.RHEL_6_GUEST || id == VirtualMachineGuestOsIdentifier.SLES_10_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.SLES_10_GUEST || id == VirtualMachineGuestOsIdentifier.SLES_11_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.SLES_11_GUEST || id == VirtualMachineGuestOsIdentifier.SLES_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.SLES_GUEST || id == VirtualMachineGuestOsIdentifier.SUSE_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.SUSE_GUEST
                || id == VirtualMachineGuestOsIdentifier.TURBO_LINUX_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.TURBO_LINUX_GUEST
                || id == VirtualMachineGuestOsIdentifier.UBUNTU_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.UBUNTU_GUEST) {
                isLinux = true;
            }
        }
        return isLinux;
    }



    /**
     * Determine if a VM is a Windows guest.
     *
     * @param serverConnection may not be null.
     * @param virtualMachineMor may not be null.
     * @return A boolean indicating whether the virtual machine is a windows guest.
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static boolean isWindowsGuest(ServerConnection serverConnection, ManagedObjectReference virtualMachineMor) throws VMWareAPIClientException {
        boolean isWindows = false;
        String family = VMWareAPIClientUtils.getGuestOsFamily(serverConnection, virtualMachineMor);
        String guestId = VMWareAPIClientUtils.getGuestOsId(serverConnection, virtualMachineMor);
        isWindows = isWindowsGuest(family, guestId);
        return isWindows;
    }

    /**
     *
     * Determine if a VM is a Windows guest.
     *
     * @param guestFamily The guest family property for the VM.  May be null, an empty string, or an actual value, and should match the VMware API specification constants for guest family.
     * @param guestOsId The guest OS id property for the VM. This guest OS id may or may not be valid, meaning it could be null, a partial string, an empty string, or complete value.
     * If the guestOsId parameter value is valid and not null then, it should match the VMware API specification constants for guest OS id.
     *
     * Developer Notes:
     *   1. If the 'guestFamily' is null or empty, then the method will attempt to resolve whether the guest is a Windows guest by using the guest id instead.
     *   2. If the 'guestId' is null, then the method will return false.
     *
     * @return true if the VM is a Windows guest;  otherwise false.
     */
    public static boolean isWindowsGuest(String guestFamily, String guestOsId) {
        boolean isWindows = false;
        if (guestFamily != null && guestFamily.length() > 0) {
            // A non-empty family decides on its own, and the id is consulted only when the family
            // is null or empty.
            isWindows = guestFamily.equals(VirtualMachineGuestOsFamily.WINDOWS_GUEST.value());
        } else {
            isWindows = isWindowsGuestId(guestOsId);
        }

        return isWindows;
    }

    /**
     * Determine if a guest id is a Windows guest.
     *
     * @param guestOsId A String representing the guest os id and should match the VMware API specification constants for guest os id of interest.
     * @return true if the VM is a Windows guest;  otherwise false.
     */
    public static boolean isWindowsGuestId(String guestOsId) {
        boolean isWindows = false;
        if (guestOsId != null) {
            // As in isLinuxGuestId, an unrecognised id gives false here, as do recognised ids
            // not listed.
            VirtualMachineGuestOsIdentifier id = guestOsIdentifierOf(guestOsId);
            if (id == VirtualMachineGuestOsIdentifier.WIN_2000_ADV_SERV_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_2000_PRO_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_2000_SERV_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_31_GUEST || id == VirtualMachineGuestOsIdentifier.WIN_95_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_98_GUEST
                || id == VirtualMachineGuestOsIdentifier.WINDOWS_7_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.WINDOWS_7_GUEST
                || id == VirtualMachineGuestOsIdentifier.WINDOWS_7_SERVER_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.WINDOWS_8_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.WINDOWS_8_GUEST
                || id == VirtualMachineGuestOsIdentifier.WINDOWS_8_SERVER_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_LONGHORN_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_LONGHORN_GUEST || id == VirtualMachineGuestOsIdentifier.WIN_ME_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_BUSINESS_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_DATACENTER_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_DATACENTER_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_ENTERPRISE_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_ENTERPRISE_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_STANDARD_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_STANDARD_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_WEB_GUEST || id == VirtualMachineGuestOsIdentifier.WIN_NT_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_VISTA_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_VISTA_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_XP_HOME_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_XP_PRO_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_XP_PRO_GUEST) {
                isWindows = true;
            }
        }

        return isWindows;
    }

    /**
     * Determine if a guest id is a Windows 2000/2003 guest.
     *
     * @param guestOsId A String representing the guest os id and should match the VMware API specification constants for guest os id of interest.
     * @return true if the VM is a Windows 2000/2003 server guest;  otherwise false.
     */
    public static boolean isWindows200XGuestId(String guestOsId) {
        boolean isWindows200X = false;
        if (guestOsId != null) {
            // Combines the 2000 server ids with the WIN_NET ids checked as 2003.
            // WIN_2000_PRO_GUEST is not a server id and gives false.
            if (isWindows2000ServerGuestId(guestOsId) || isWindows2003ServerGuestId(guestOsId))
                isWindows200X = true;
        }
        return isWindows200X;
    }

    /**
     * Determine if a guest id is a Windows 2000 server guest.
     *
     * @param guestOsId A String representing the guest os id and should match the VMware API specification constants for guest os id of interest.
     * @return true if the VM is a Windows 2000 server guest;  otherwise false.
     */
    public static boolean isWindows2000ServerGuestId(String guestOsId) {
        boolean isWindows2000Server = false;
        if (guestOsId != null) {
            VirtualMachineGuestOsIdentifier id = guestOsIdentifierOf(guestOsId);
            if (id == VirtualMachineGuestOsIdentifier.WIN_2000_ADV_SERV_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_2000_SERV_GUEST) {
                isWindows2000Server = true;
            }
        }
        return isWindows2000Server;
    }

    /**
     * Determine if a guest id is a Windows 2003 guest.
     *
     * @param guestOsId A String representing the guest os id and should match the VMware API specification constants for guest os id of interest.
     * @return true if the VM is a Windows 2003 server guest;  otherwise false.
     */
    public static boolean isWindows2003ServerGuestId(String guestOsId) {
        boolean isWindows2003Server = false;
        if (guestOsId != null) {
            VirtualMachineGuestOsIdentifier id = guestOsIdentifierOf(guestOsId);
            if (id == VirtualMachineGuestOsIdentifier.WIN_NET_ENTERPRISE_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_ENTERPRISE_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_BUSINESS_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_DATACENTER_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_DATACENTER_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_STANDARD_64_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_STANDARD_GUEST
                || id == VirtualMachineGuestOsIdentifier.WIN_NET_WEB_GUEST) {
                isWindows2003Server = true;
            }
        }
        return isWindows2003Server;
    }

    /**
     * Get the name of a VM.
     * @return A String with the name of the virtual machine or the value of unknown.
     */
    public static String getVMName(ServerConnection serverConnection, ManagedObjectReference vmMOR) {
        // Starts with the localized "unknown", so a failed lookup still gives a displayable name.
        // A lookup that succeeds but finds no value gives getSingleProperty's literal "unknown"
        // instead.
        String vmName = MESSAGES.getString("unknown");
        try {
            vmName = VMWareAPIClientUtils.getSingleProperty(serverConnection, "name", vmMOR);
        } catch (VMWareAPIClientException e) {
            Log.getInstance().finest("Error getting virtual machine name: " + e.getLocalizedMessage());
        }
        return vmName;
    }

    /**
     * Method for getting the folder mor id using the path.
     * @return ManagedObjectReference for the folder.
     */
    public static ManagedObjectReference getFolderMorByPath(ServerConnection serverConnection, String path) throws VMWareAPIClientException {
        ManagedObjectReference fMor = null;
        try {
            // Uses the same MORID: convention as getDataStoreMorByName, producing a Folder
            // reference without a server call. Otherwise findByInventoryPath resolves the path and
            // returns null when nothing is there.
            if (path.indexOf("MORID:") >= 0) {
                fMor = new ManagedObjectReference();
                fMor.setValue(path.replaceFirst("MORID:", ""));
                fMor.setType("Folder");
            } else {
                fMor =
                    serverConnection.getService().findByInventoryPath(serverConnection.getServiceContent().getSearchIndex(), path);
            }
        } catch (RuntimeFaultFaultMsg e) {
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtimefault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getFolderMorByPath", ve);
            throw ve;
        } catch (SOAPFaultException e) {
            processSOAPFaultException(e, CLASSNAME, "getFolderMorByPath");
        }
        return fMor;

    }

    /**
     * Get the Guest OS Family for the specified VM.
     *
     * @return The Guest OS Family Property, or null if an error has occurred attempting to get the property.
     */
    public static String getGuestOsFamily(ServerConnection serverConnection, ManagedObjectReference virtualMachineMor) {

        String guestOsFamily = null;
        try {
            Log.getInstance().finest("VirtualMachine = " + virtualMachineMor);
            // Failures are logged as severe and null is returned, so isLinuxGuest and
            // isWindowsGuest fall back to the guest id. A non-String value also gives null.
            Object value = getObjectFromProperty(serverConnection, "guest.guestFamily", virtualMachineMor);
            Log.getInstance().finest("guest.guestFamily = " + value);

            if (value instanceof String) {
                guestOsFamily = (String) value;
            }
        } catch (VMWareAPIClientException ve) {
            String message = MESSAGES.getDetailedMessage("exception.retrieving.property", new Object[] { "guest.guestFamily", ve.getLocalizedMessage() });
            Log.getInstance().severe(message);
        }
        return guestOsFamily;
    }

    /**
     * Get the Guest OS Id for the specified VM.
     *
     * @return The Guest OS Id Property, or null if an error has occurred attempting to get the property.
     */
    public static String getGuestOsId(ServerConnection serverConnection, ManagedObjectReference virtualMachineMor) {

        String guestOsId = null;
        try {
            Log.getInstance().finest("VirtualMachine = " + virtualMachineMor);
            // Same contract as getGuestOsFamily: errors and non-String values give null.
            Object value = getObjectFromProperty(serverConnection, "config.guestId", virtualMachineMor);
            Log.getInstance().finest("config.guestId = " + value);

            if (value instanceof String) {
                guestOsId = (String) value;
            }
        } catch (VMWareAPIClientException ve) {
            String message = MESSAGES.getDetailedMessage("exception.retrieving.property", new Object[] { "config.guestId", ve.getLocalizedMessage() });
            Log.getInstance().severe(message);
        }
        return guestOsId;
    }

    /**
     * Find datacenter MOR by walking up the parents of a child MOR such as a ClusterComputeResource.
     *
     * @param cMor The child MOR.
     * @return the datacenter MOR the child belongs to
     */
    public static ManagedObjectReference findDatacenterMorByChildMor(ServerConnection serverConnection, ManagedObjectReference cMor) {
        if (cMor != null) {
            // Walks the parent chain until a reference value starting with "datacenter-" is found;
            // the match is on the value prefix, not on the type. Any exception on the way,
            // including the one raised once the chain runs out of parents, is logged at finest and
            // turns into null.
            String clusterMorId = cMor.getValue();
            try {
                ManagedObjectReference parentMor = cMor;
                String pMorId = null;

                // A do-while loop: cMor itself is never tested. Passing a datacenter reference
                // therefore looks only at its ancestors.
                do {
                    parentMor = getMorFromProperty(serverConnection, "parent", parentMor);
                    pMorId = parentMor.getValue();
                    Log.getInstance().finest("discovery parent mor " + pMorId);
                } while (pMorId == null || !pMorId.startsWith("datacenter-"));

                if (pMorId.startsWith("datacenter-")) {
                    Log.getInstance().finest("discovered the top entry " + pMorId);
                    return parentMor;
                } else {
                    Log.getInstance()
                        .finest(
                                "Failed to find the parent datacenter name for child with MOR ID: " + clusterMorId);
                    return null;
                }
            } catch (Exception e) {
                String msg =
                    "Child ID:" + clusterMorId + " failed during discovery with error" + e
                                                    + ". Exception can be found in the Deployment engine console.log";
                Log.getInstance().finest(msg);
                return null;
            }
        }
        return null;
    }

    /**
     * Discover the datacenters on the vCenter.
     *
     * @return The datacenters managed object references.
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static List<ManagedObjectReference> discoverDatacenters(ServerConnection serverConnection) throws VMWareAPIClientException {
        return getMorsFromProperty(serverConnection, "childEntity", serverConnection.getRootFolder());
    }

    /**
     * Get a single property for a given <code>ManagedObjectReference</code>.
     *
     * @param pname Property name
     * @param mor - A ManagedObjectReference; if null, "unknown" is returned.
     *
     * @return the <code>String</code> value of the requested property
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static String getSingleProperty(ServerConnection serverConnection, String pname, ManagedObjectReference mor) throws VMWareAPIClientException {
        // Returns the literal string "unknown" for a null mor, no content, or a null value.
        // Callers therefore cannot tell these cases apart from a property whose value really is
        // "unknown". Only the first property of the first content is read, converted with
        // toString().
        if (mor == null)
            return "unknown";
        PropertyFilterSpec spec = setPropertyFilterSpec(setPropertySpec(mor.getType(), pname), mor);

        ObjectContent oc = null;
        try {
            List<PropertyFilterSpec> specList = new ArrayList<PropertyFilterSpec>();
            specList.add(spec);
            List<ObjectContent> ocList = retrievePropertiesWithRetry(serverConnection, specList);
            if (ocList != null && ocList.size() > 0)
                oc = ocList.get(0);
        } catch (RuntimeFaultFaultMsg e) {
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtimefault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getSingleProperty", ve);
            throw ve;
        } catch (InvalidPropertyFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.invalidpropertyfault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getSingleProperty", ve);
            throw ve;
        } catch (SOAPFaultException e) {
            processSOAPFaultException(e, CLASSNAME, "getSingleProperty");
        }

        if (oc != null && oc.getPropSet() != null && oc.getPropSet().size() > 0) {
            DynamicProperty dp = oc.getPropSet().get(0);
            if (dp != null) {
                if (dp.getVal() != null) {
                    return dp.getVal().toString();
                }
            }
        }
        return "unknown";
    }

    /**
     * Get an entity's <code>ManagedObjectReference</code> by value.
     *
     * This method is used to search for the MOR of a specific entity such as a <code>Network</code> or a <code>VirtualMachine</code> that contains the given string.
     *
     * For example, for a <code>Network</code>, the property could be the <code>name</code> and the <code>value</code> could be the actual name of
     * the network.
     *
     * @param ptype Property type
     * @param pname Property Name
     * @param value Property Value
     * @return the <code>ManagedObjectReference</code>
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static ManagedObjectReference getMorByValue(ServerConnection serverConnection, String ptype, String pname, String value)
                                    throws VMWareAPIClientException {
        // Fetches pname for every ptype object under the root. It then returns the first object
        // whose value contains value as a substring, skipping array values. Matching is not exact:
        // "vm-1" also matches "vm-10", and an empty value matches the first object that has any
        // non-array value. Which object counts as first follows the server's order.
        List<ObjectContent> ocary = null;
        ocary = getObjectContent(serverConnection, ptype, pname);

        if (ocary != null) {
            for (ObjectContent oc : ocary) {
                if (oc != null) {
                    List<DynamicProperty> pcary = oc.getPropSet();
                    if (pcary != null) {
                        for (DynamicProperty pc : pcary) {
                            if (pc != null && pc.getVal() != null) {
                                if (!pc.getVal().getClass().isArray()) {
                                    if (pc.getVal().toString().indexOf(value) > -1)
                                        return oc.getObj();
                                }
                            }
                        }
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Same substring rule as the overload above, applied to content the caller has already
     * retrieved. Null or no match returns null.
     */
    public static ManagedObjectReference getMorByValue(List<ObjectContent> ocary, String value) throws VMWareAPIClientException {

        if (ocary != null) {
            for (ObjectContent oc : ocary) {
                if (oc != null) {
                    List<DynamicProperty> pcary = oc.getPropSet();
                    if (pcary != null) {
                        for (DynamicProperty pc : pcary) {
                            if (pc != null && pc.getVal() != null) {
                                if (!pc.getVal().getClass().isArray()) {
                                    if (pc.getVal().toString().indexOf(value) > -1)
                                        return oc.getObj();
                                }
                            }
                        }
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Same matching as getMorByValue, but returns the whole ObjectContent so the caller can read
     * its other properties without another server call.
     */
    public static ObjectContent getObjectContentByValue(List<ObjectContent> ocary, String value) throws VMWareAPIClientException {

        if (ocary != null) {
            for (ObjectContent oc : ocary) {
                if (oc != null) {
                    List<DynamicProperty> pcary = oc.getPropSet();
                    if (pcary != null) {
                        for (DynamicProperty pc : pcary) {
                            if (pc != null && pc.getVal() != null) {
                                if (!pc.getVal().getClass().isArray()) {
                                    if (pc.getVal().toString().indexOf(value) > -1)
                                        return oc;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Get MOR property based on specified type and property.
     *
     * @param ptype Property type
     * @param pname Property name
     * @return List<String> of property
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static List<String> getMorPropertyByType(ServerConnection connection, String ptype, String pname) throws VMWareAPIClientException {

        List<ObjectContent> ocary = getObjectContent(connection, ptype, pname);
        List<String> resultList = new ArrayList<String>();
        // Null means the retrieval returned nothing. An empty list means objects were found but
        // none had a non-array value. Values are collected as toString() text in server order.
        if (ocary != null) {
            for (ObjectContent oc : ocary) {
                List<DynamicProperty> pcary = oc.getPropSet();
                if (pcary != null) {
                    for (DynamicProperty pc : pcary) {
                        if (pc != null && pc.getVal() != null && !pc.getVal().getClass().isArray()) {
                            resultList.add(pc.getVal().toString());
                        }
                    }
                }
            }
            return (resultList);
        } else {
            Log.getInstance().fine("No entities were found");
            return null;
        }

    }

    /**
     * Get the MORs of all entities of the specified type.
     *
     * @param ptype Property type
     * @return List of type
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static List<ManagedObjectReference> getMorByType(ServerConnection connection, String ptype) throws VMWareAPIClientException {
        // "name" is requested only so that every object of ptype appears in the result; the values
        // themselves are not used. Never returns null.
        List<ObjectContent> ocary = getObjectContent(connection, ptype, "name");

        List<ManagedObjectReference> resultList = new ArrayList<ManagedObjectReference>();
        if (ocary != null) {
            for (ObjectContent oc : ocary) {
                if (oc != null) {
                    resultList.add(oc.getObj());
                }

            }
            return resultList;
        } else {
            return resultList;
        }
    }

    /**
     * Get the <code>ManagedObjectReference</code>s for a property.
     *
     * @param pname Property Name
     * @param mor The MOR of the entity to search for.
     * @return the <code>List<ManagedObjectReference></code>
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static List<ManagedObjectReference> getMorsFromProperty(ServerConnection serverConnection, String pname, ManagedObjectReference mor)
                                    throws VMWareAPIClientException {
        if (mor == null)
            return null;
        PropertyFilterSpec spec = setPropertyFilterSpec(setPropertySpec(mor.getType(), pname), mor);

        ObjectContent oc = null;
        try {
            List<PropertyFilterSpec> specList = new ArrayList<PropertyFilterSpec>();
            specList.add(spec);
            List<ObjectContent> ocList = retrievePropertiesWithRetry(serverConnection, specList);
            if (ocList != null && ocList.size() > 0)
                oc = ocList.get(0);
        } catch (RuntimeFaultFaultMsg e) {
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtimefault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getMorsFromProperty", ve);
            throw ve;
        } catch (InvalidPropertyFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.invalidpropertyfault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getMorsFromProperty", ve);
            throw ve;
        } catch (SOAPFaultException e) {
            processSOAPFaultException(e, CLASSNAME, "getMorsFromProperty");
        }

        if (oc != null && oc.getPropSet() != null && oc.getPropSet().size() > 0 && oc.getPropSet().get(0) != null) {
            if (oc.getPropSet().get(0).getVal() != null) {
                // The property must be an array of references, such as datastore or childEntity;
                // any other value type throws ClassCastException. Null, not an empty list, is
                // returned when there is no value.
                return ((ArrayOfManagedObjectReference) oc.getPropSet().get(0).getVal()).getManagedObjectReference();
            }
        }
        return null;
    }

    /**
     * Get the <code>ManagedObjectReference</code> held by a property.
     *
     * @param pname
     * @param mor The MOR of the entity to search for.
     * @return the <code>ManagedObjectReference</code>
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static ManagedObjectReference getMorFromProperty(ServerConnection serverConnection, String pname, ManagedObjectReference mor)
                                    throws VMWareAPIClientException {

        if (mor == null)
            return null;
        PropertyFilterSpec spec = setPropertyFilterSpec(setPropertySpec(mor.getType(), pname), mor);

        ObjectContent oc = null;
        try {
            List<PropertyFilterSpec> specList = new ArrayList<PropertyFilterSpec>();
            specList.add(spec);
            List<ObjectContent> ocList = retrievePropertiesWithRetry(serverConnection, specList);

            if (ocList != null && ocList.size() > 0)
                oc = ocList.get(0);
        } catch (RuntimeFaultFaultMsg e) {
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtimefault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getMorFromProperty", ve);
            throw ve;
        } catch (InvalidPropertyFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.invalidpropertyfault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getMorFromProperty", ve);
            throw ve;
        } catch (SOAPFaultException e) {
            processSOAPFaultException(e, CLASSNAME, "getMorFromProperty");
        }

        if (oc != null && oc.getPropSet() != null && oc.getPropSet().size() > 0 && oc.getPropSet().get(0) != null) {
            Object value = oc.getPropSet().get(0).getVal();

            ManagedObjectReference retVal = null;
            // A property such as a task's info.result may hold an ApplyStorageRecommendationResult
            // instead of a bare reference. In that case its vm is returned, so callers always get
            // a ManagedObjectReference or null. Any other non-reference value makes the cast below
            // throw ClassCastException.
            if (value instanceof ApplyStorageRecommendationResult) {
                retVal = ((ApplyStorageRecommendationResult) value).getVm();
            } else {
                retVal = (ManagedObjectReference) value;
            }

            return retVal;
        }
        return null;
    }

    /**
     * Get an Object from a property.
     *
     * @param pname The property name
     * @param mor The MOR of the entity to search for.
     * @return the <code>Object</code> for the requested property
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static Object getObjectFromProperty(ServerConnection serverConnection, String pname, ManagedObjectReference mor) throws VMWareAPIClientException {
        if (mor == null)
            return null;
        PropertyFilterSpec spec = setPropertyFilterSpec(setPropertySpec(mor.getType(), pname), mor);

        ObjectContent oc = null;
        try {
            List<PropertyFilterSpec> specList = new ArrayList<PropertyFilterSpec>();
            specList.add(spec);
            List<ObjectContent> ocList = retrievePropertiesWithRetry(serverConnection, specList);

            if (ocList != null && ocList.size() > 0)
                oc = ocList.get(0);
        } catch (RuntimeFaultFaultMsg e) {
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtimefault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getObjectFromProperty", ve);
            throw ve;
        } catch (InvalidPropertyFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.invalidpropertyfault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getObjectFromProperty", ve);
            throw ve;
        } catch (SOAPFaultException e) {
            processSOAPFaultException(e, CLASSNAME, "getObjectFromProperty");
        }

        if (oc != null && oc.getPropSet() != null && oc.getPropSet().size() > 0 && oc.getPropSet().get(0) != null) {
            return oc.getPropSet().get(0).getVal();
        }
        return null;
    }

    /**
     * Get the Objects for several properties.
     *
     * @param pnames The property names
     * @param mor The MOR of the entity to search for.
     * @return the <code>Object</code>s for the requested properties, in the order of the names
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static Object[] getObjectsFromProperties(ServerConnection serverConnection, String pnames[], ManagedObjectReference mor)
                                    throws VMWareAPIClientException {
        Object[] objs = null;
        if (mor == null)
            return objs;
        // One filter spec per name, all on the same object. For example, pnames {"name",
        // "config.uuid"} still land at index 0 and 1 whichever order the server returns them in.
        PropertyFilterSpec[] specs = new PropertyFilterSpec[pnames.length];
        for (int i = 0; i < pnames.length; i++) {
            specs[i] = setPropertyFilterSpec(setPropertySpec(mor.getType(), pnames[i]), mor);
        }

        ObjectContent oc = null;
        try {
            List<ObjectContent> ocList = retrievePropertiesWithRetry(serverConnection, Arrays.asList(specs));
            if (ocList != null && ocList.size() > 0)
                oc = ocList.get(0);
        } catch (RuntimeFaultFaultMsg e) {
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtimefault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getObjectsFromProperties", ve);
            throw ve;
        } catch (InvalidPropertyFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.invalidpropertyfault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getObjectsFromProperties", ve);
            throw ve;
        } catch (SOAPFaultException e) {
            processSOAPFaultException(e, CLASSNAME, "getObjectsFromProperties");
        }

        // The array is built only if exactly one value came back per name. Otherwise null is
        // returned, never a partial array. Only the first ObjectContent is read.
        if (oc != null && oc.getPropSet() != null && oc.getPropSet().size() == pnames.length) {
            objs = new Object[pnames.length];

            for (DynamicProperty dp : oc.getPropSet()) {
                if (dp != null) {
                    int index = getPropIndex(pnames, dp.getName());
                    if (index != -1) {
                        objs[index] = dp.getVal();
                    }
                }
            }
            return objs;
        }
        return objs;
    }

    public static ObjectContent getObjectContentFromProperties(ServerConnection serverConnection, String pnames[], ManagedObjectReference mor)
                                    throws VMWareAPIClientException {
        if (mor == null)
            return null;
        // Makes the same request as getObjectsFromProperties but returns the raw first
        // ObjectContent, for use with getPropertyValuesByName or getPropertyValueByName. Null
        // comes back for a null mor or no content.
        PropertyFilterSpec[] specs = new PropertyFilterSpec[pnames.length];
        for (int i = 0; i < pnames.length; i++) {
            specs[i] = setPropertyFilterSpec(setPropertySpec(mor.getType(), pnames[i]), mor);
        }

        ObjectContent oc = null;
        try {
            List<ObjectContent> ocList = retrievePropertiesWithRetry(serverConnection, Arrays.asList(specs));
            if (ocList != null && ocList.size() > 0)
                oc = ocList.get(0);
        } catch (RuntimeFaultFaultMsg e) {
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtimefault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getObjectContentFromProperties", ve);
            throw ve;
        } catch (InvalidPropertyFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.invalidpropertyfault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getObjectContentFromProperties", ve);
            throw ve;
        } catch (SOAPFaultException e) {
            processSOAPFaultException(e, CLASSNAME, "getObjectContentFromProperties");
        }

        return oc;
    }

    public static Object[] getPropertyValuesByName(ObjectContent oc, String pnames[]) {
        Object[] objs = null;

        // Same rule as getObjectsFromProperties: the array is built only when the property count
        // equals pnames.length, and null is returned otherwise.
        if (oc != null && oc.getPropSet() != null && oc.getPropSet().size() == pnames.length) {
            objs = new Object[pnames.length];

            for (DynamicProperty dp : oc.getPropSet()) {
                if (dp != null) {
                    int index = getPropIndex(pnames, dp.getName());
                    if (index != -1) {
                        objs[index] = dp.getVal();
                    }
                }
            }
            return objs;
        }
        return objs;
    }

    public static Object getPropertyValueByName(ObjectContent oc, String pname) {
        Object propertyValue = null;
        // Returns the value of the first property with exactly this name. Null comes back when the
        // property is absent, when its value is null, or when pname is null or empty.
        if (oc != null && oc.getPropSet() != null && pname != null && pname.length() > 0) {
            for (DynamicProperty property : oc.getPropSet()) {
                if (property != null) {
                    if (pname.equals(property.getName())) {
                        propertyValue = property.getVal();
                        break;
                    }
                }
            }
        }
        return propertyValue;
    }

    private static int getPropIndex(String[] pnames, String name) {
        // Gives the first position of name in pnames, or -1 when name is null or absent. With
        // duplicate names, only the first slot is ever filled.
        int index = -1;
        if (name != null) {
            for (int i = 0; i < pnames.length; i++) {
                if (name.equals(pnames[i])) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Get a <code>ManagedObjectReference</code> for a Id and Type.
     *
     * @param serverConnection
     * @param type
     * @param id
     * @return the <code>ManagedObjectReference</code>
     */
    public static ManagedObjectReference getMorById(ServerConnection serverConnection, String type, String id) {
        // Built locally without a server call; nothing checks that an object with this type and id
        // exists.
        ManagedObjectReference mor = new ManagedObjectReference();
        mor.setType(type);
        mor.setValue(id);

        return mor;
    }

    /**
     * Get a list of <code>DynamicData</code> objects for a property.
     *
     * @param pname
     * @param mor The MOR of the entity to search for.
     * @return the <code>List<DynamicData></code> object.
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static List<DynamicData> getValsFromProperty(ServerConnection serverConnection, String pname, ManagedObjectReference mor)
                                    throws VMWareAPIClientException {
        // Dereferences mor before anything else, so a null mor throws NullPointerException here,
        // whereas the four-argument form returns null.
        return getValsFromProperty(serverConnection, mor.getType(), pname, mor);
    }

    /**
     * Build the inventory path of an entity by walking up its parents.
     */
    public static String getInventoryPath(ServerConnection serverConnection, ManagedObjectReference theMOR) throws VMWareAPIClientException {

        // Walks parents up to the root, prepending "/" and each name. The root has no parent, so
        // its own name is never added. For example, web1 in folder vm of datacenter DC1 yields
        // "/DC1/vm/web1". Each level costs three server calls, and an object with no parent yields
        // "".
        String inventoryPath = "";
        ManagedObjectReference mor = theMOR;
        while (getMorFromProperty(serverConnection, "parent", mor) != null) {
            inventoryPath = "/" + getSingleProperty(serverConnection, "name", mor) + inventoryPath;
            mor = getMorFromProperty(serverConnection, "parent", mor);
        }

        return inventoryPath;
    }

    /**
     * Get a list of <code>DynamicData</code> objects for a property.
     *
     * @param pname - The property name
     * @param mor - The MOR of the entity to search for.
     * @return the <code>List<DynamicData></code> object.
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static List<DynamicData> getValsFromProperty(ServerConnection serverConnection, String ptype, String pname, ManagedObjectReference mor)
                                    throws VMWareAPIClientException {
        // ptype is used as the PropertySpec type exactly as given; the three-argument overload
        // passes mor.getType(). Only the first returned property is examined. A null mor returns
        // null.
        if (mor == null)
            return null;

        List<DynamicProperty> dynamicProperties = getOCFromProperty(serverConnection, ptype, pname, mor);
        if (dynamicProperties != null && dynamicProperties.size() > 0) {
            DynamicProperty dp = dynamicProperties.get(0);

            if (dp != null) {
                Object dpv = dp.getVal();
                // Value classes named like ArrayOfXxx hold their list behind a getter named after
                // the element type. For example, com.vmware.vim25.ArrayOfVirtualDevice gives mName
                // VirtualDevice and the getter getVirtualDevice().
                String dpName = (dpv.getClass()).getName();
                if (dpName.indexOf("ArrayOf") > -1) {
                    String mName = dpName.substring(dpName.indexOf("ArrayOf") + "ArrayOf".length(), dpName.length());
                    try {
                        // Class.getMethod throws NoSuchMethodException instead of returning null
                        // when getXxx does not exist. That exception is logged below and null is
                        // returned.
                        if (dpv.getClass().getMethod("get" + mName) != null) {
                            // An actual getXYZ method exists on the object (i.e getLml())
                            mName = "get" + mName;
                        } else {
                            // Otherwise assume it is a get_xyz()
                            mName = "get_" + mName.toLowerCase();
                        }
                        // getDeclaredMethod finds only methods declared on the value class itself,
                        // not inherited ones.
                        Method getMorMethod = dpv.getClass().getDeclaredMethod(mName, null);
                        @SuppressWarnings("unchecked")
                        List<DynamicData> dataList = (List<DynamicData>) getMorMethod.invoke(dpv, null);

                        return dataList;
                    } catch (NoSuchMethodException e) {
                        Log.getInstance().throwing(CLASSNAME, "getValsFromProperty", e);
                        return null;
                    } catch (IllegalAccessException e) {
                        Log.getInstance().throwing(CLASSNAME, "getValsFromProperty", e);
                        return null;
                    } catch (InvocationTargetException e) {
                        // Only a failure inside the invoked getter is reported as an exception. A
                        // missing or inaccessible getter yields null instead.
                        VMWareAPIClientException ve =
                            new VMWareAPIClientException(e, MESSAGES, "exception.connection.failure.has.occurred", BrandingInfo.getInstance().getVCenterName());
                        Log.getInstance().throwing(CLASSNAME, "getValsFromProperty", ve);
                        throw ve;
                    }
                } else {
                    // For plain values, an array is exposed as a fixed-size list view and a single
                    // DynamicData as a one-element list.
                    if (dpv.getClass().isArray()) {
                        return Arrays.asList((DynamicData[]) dpv);
                    } else {
                        return Arrays.asList((DynamicData) dpv);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get a list of <code>DynamicProperty</code> objects for a property.
     *
     * @param pname
     * @param mor The MOR of the entity to search for.
     * @return the <code>List<DynamicProperty></code> object.
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static List<DynamicProperty> getOCFromProperty(ServerConnection serverConnection, String ptype, String pname, ManagedObjectReference mor)
                                    throws VMWareAPIClientException {
        if (mor == null)
            return null;
        PropertyFilterSpec spec = setPropertyFilterSpec(setPropertySpec(ptype, pname), mor);

        ObjectContent oc = null;
        try {
            List<PropertyFilterSpec> specList = new ArrayList<PropertyFilterSpec>();
            specList.add(spec);
            List<ObjectContent> ocList = retrievePropertiesWithRetry(serverConnection, specList);
            if (ocList != null && ocList.size() > 0)
                oc = ocList.get(0);
        } catch (RuntimeFaultFaultMsg e) {
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtimefault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getOCFromProperty", ve);
            throw ve;
        } catch (InvalidPropertyFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.invalidpropertyfault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getOCFromProperty", ve);
            throw ve;
        } catch (SOAPFaultException e) {
            processSOAPFaultException(e, CLASSNAME, "getOCFromProperty");
        }

        // Returns the first content's property list as is, which may be empty. Null comes back
        // only for a null mor or no content.
        if (oc != null) {
            return oc.getPropSet();
        }
        return null;
    }

    /**
     * Get the <code>List<ObjectContent></code> of all entities of the specified type below the root folder.
     *
     * @param ptype
     * @param properties The names of the properties to retrieve.
     * @return the <code>List<ObjectContent></code>
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static List<ObjectContent> getObjectContent(ServerConnection connection, String ptype, String properties[])
                                    throws VMWareAPIClientException {

        // Build up a traversal specification to use for searching.
        TraversalSpec resourcePoolTraversalSpec = new TraversalSpec();
        // The traversal specs form a graph that starts at the root folder. Folders lead to their
        // children, and datacenters lead to their host and vm folders. Compute resources lead to
        // their hosts and root resource pool, and resource pools lead to their child pools. Only
        // objects of ptype are reported; everything else is just walked through. Paths not listed
        // here, such as a datacenter's datastoreFolder or networkFolder, are not followed, so
        // objects reachable only through them are not found.
        resourcePoolTraversalSpec.setName("resourcePoolTraversalSpec");
        resourcePoolTraversalSpec.setType("ResourcePool");
        resourcePoolTraversalSpec.setPath("resourcePool");
        resourcePoolTraversalSpec.setSkip(new Boolean(false));

        TraversalSpec computeResourceRpTraversalSpec = new TraversalSpec();
        computeResourceRpTraversalSpec.setName("computeResourceRpTraversalSpec");
        computeResourceRpTraversalSpec.setType("ComputeResource");
        computeResourceRpTraversalSpec.setPath("resourcePool");
        computeResourceRpTraversalSpec.setSkip(new Boolean(false));
        // A SelectionSpec that holds only a name refers to the TraversalSpec of that name in the
        // same filter. The names here and in setName must stay identical, or the reference no
        // longer resolves.
        computeResourceRpTraversalSpec.getSelectSet().add(getSelectionSpec("resourcePoolTraversalSpec"));

        TraversalSpec computeResourceHostTraversalSpec = new TraversalSpec();
        computeResourceHostTraversalSpec.setName("computeResourceHostTraversalSpec");
        computeResourceHostTraversalSpec.setType("ComputeResource");
        computeResourceHostTraversalSpec.setPath("host");
        computeResourceHostTraversalSpec.setSkip(new Boolean(false));

        TraversalSpec datacenterHostTraversalSpec = new TraversalSpec();
        datacenterHostTraversalSpec.setName("datacenterHostTraversalSpec");
        datacenterHostTraversalSpec.setType("Datacenter");
        datacenterHostTraversalSpec.setPath("hostFolder");
        datacenterHostTraversalSpec.setSkip(new Boolean(false));
        datacenterHostTraversalSpec.getSelectSet().add(getSelectionSpec("folderTraversalSpec"));

        TraversalSpec datacenterVmTraversalSpec = new TraversalSpec();
        datacenterVmTraversalSpec.setName("datacenterVmTraversalSpec");
        datacenterVmTraversalSpec.setType("Datacenter");
        datacenterVmTraversalSpec.setPath("vmFolder");
        datacenterVmTraversalSpec.setSkip(new Boolean(false));
        datacenterVmTraversalSpec.getSelectSet().add(getSelectionSpec("folderTraversalSpec"));

        TraversalSpec folderTraversalSpec = new TraversalSpec();
        folderTraversalSpec.setName("folderTraversalSpec");
        folderTraversalSpec.setType("Folder");
        folderTraversalSpec.setPath("childEntity");
        folderTraversalSpec.setSkip(new Boolean(false));

        List<SelectionSpec> sspeclistvf = new ArrayList<SelectionSpec>();
        // The folder spec lists itself by name, so nested folders are walked to any depth.
        sspeclistvf.add(getSelectionSpec("folderTraversalSpec"));
        sspeclistvf.add(datacenterHostTraversalSpec);
        sspeclistvf.add(datacenterVmTraversalSpec);
        sspeclistvf.add(computeResourceRpTraversalSpec);
        sspeclistvf.add(computeResourceHostTraversalSpec);
        sspeclistvf.add(resourcePoolTraversalSpec);
        folderTraversalSpec.getSelectSet().addAll(sspeclistvf);

        // The three-argument setPropertyFilterSpec attaches the traversal, with the root folder as
        // the starting object.
        PropertyFilterSpec spec =
            setPropertyFilterSpec(setPropertySpec(ptype, properties), connection.getRootFolder(), folderTraversalSpec);

        List<ObjectContent> ocary = null;
        try {
            List<PropertyFilterSpec> specList = new ArrayList<PropertyFilterSpec>();
            specList.add(spec);
            // Callers in this class treat a null result as no entities found.
            ocary = retrievePropertiesWithRetry(connection, specList);
        } catch (RuntimeFaultFaultMsg e) {
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtimefault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getObjectContent", ve);
            throw ve;
        } catch (InvalidPropertyFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.invalidpropertyfault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "getObjectContent", ve);
            throw ve;
        } catch (SOAPFaultException e) {
            processSOAPFaultException(e, CLASSNAME, "getObjectContent");
        }
        return ocary;
    }

    /**
     * getSelectionSpec.
     *
     * @param name A String with the selection spec name.
     * @return A SelectionSpec instance.
     */
    private static SelectionSpec getSelectionSpec(String name) {
        SelectionSpec genericSpec = new SelectionSpec();
        genericSpec.setName(name);
        return genericSpec;
    }

    /**
     * Get the <code>List<ObjectContent></code> of all entities of the specified type for a single property.
     *
     * @param propertyType
     * @param property
     * @return
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static List<ObjectContent> getObjectContent(ServerConnection connection, String propertyType, String property) throws VMWareAPIClientException {
        return getObjectContent(connection, propertyType, new String[] {property});
    }

    /**
     * Set the property specification.
     *
     * @param ptype Property type
     * @param pname Property Name
     * @return the PropertySpec list
     */
    public static List<PropertySpec> setPropertySpec(String ptype, String pname) {
        List<PropertySpec> propspecary = new ArrayList<PropertySpec>();
        propspecary.add(new PropertySpec());
        // all=false restricts retrieval to the listed paths; true would fetch every property of
        // the type.
        propspecary.get(0).setAll(new Boolean(false));
        propspecary.get(0).getPathSet().add(pname);
        propspecary.get(0).setType(ptype);

        return propspecary;
    }

    /**
     * Set the property specification.
     *
     * @param ptype Property type
     * @param pnames Property Names
     * @return the PropertySpec list
     */
    public static List<PropertySpec> setPropertySpec(String ptype, String[] pnames) {
        List<PropertySpec> propspecary = new ArrayList<PropertySpec>();
        propspecary.add(new PropertySpec());
        // all=false, as in the single-name form, so only the listed paths come back.
        propspecary.get(0).setAll(new Boolean(false));
        propspecary.get(0).getPathSet().addAll(Arrays.asList(pnames));
        propspecary.get(0).setType(ptype);
        return propspecary;
    }

    /**
     * Set the property filter specification.
     *
     * @param propspecary The Property specific list
     * @param mor The MOR of the entity to search for.
     * @return PropertyFilter specification
     */
    public static PropertyFilterSpec setPropertyFilterSpec(List<PropertySpec> propspecary, ManagedObjectReference mor, TraversalSpec folderTraversalSpec) {
        PropertyFilterSpec spec = new PropertyFilterSpec();
        spec.getPropSet().addAll(propspecary);
        spec.getObjectSet().add(new ObjectSpec());
        spec.getObjectSet().get(0).setObj(mor);
        // skip=false includes the starting object itself in the results when it matches the
        // PropertySpec type.
        spec.getObjectSet().get(0).setSkip(new Boolean(false));
        spec.getObjectSet().get(0).getSelectSet().add(folderTraversalSpec);
        return spec;
    }

    /**
     * Set property filter specification.
     *
     * @param propspecary The Property specific list
     * @param mor The MOR of the entity to search for.
     * @return PropertyFilter specification
     */
    public static PropertyFilterSpec setPropertyFilterSpec(List<PropertySpec> propspecary, ManagedObjectReference mor) {
        PropertyFilterSpec spec = new PropertyFilterSpec();
        spec.getPropSet().addAll(propspecary);
        spec.getObjectSet().add(new ObjectSpec());
        spec.getObjectSet().get(0).setObj(mor);
        // skip=false is what makes the single-object reads in this class return the object's own
        // properties.
        spec.getObjectSet().get(0).setSkip(new Boolean(false));

        return spec;
    }

    /**
     * Reconfigure the virtual machine.
     *
     * @return The taskMOR for the operation.
     * @throws VMWareAPIClientException - if a Connection failure has occurred to the vCenter Server
     */
    public static ManagedObjectReference reconfigVM(VMWareReplicator replicator, ManagedObjectReference virtualMachine, VirtualMachineConfigSpec vmConfigSpec)
                                    throws VMWareAPIClientException {

        ManagedObjectReference taskMor = null;
        ServerConnection serverConnection = replicator.getServerConnection();
        // The name is read before the task starts so it is available for the error message.
        String vmName = VMWareAPIClientUtils.getSingleProperty(serverConnection, "name", virtualMachine);
        try {
            taskMor = serverConnection.getService().reconfigVMTask(virtualMachine, vmConfigSpec);
            if (taskMor != null) {
                // Waits up to the number of minutes in
                // com.ibm.vmware.client.reconfigure.timeout.in.minutes, 240 by default. A timeout
                // cancels the task and throws.
                TaskInfo taskInfo = waitForTask(replicator, taskMor, Constants.RECONFIGURE_OPERATION, Constants.RECONFIGURE_TIMEOUT_PROPERTY, Constants.DEFAULT_RECONFIGURE_TIMEOUT_IN_MINUTES);
                // A task that ends in ERROR becomes an exception naming the fault class. On
                // success, the task reference is returned.
                if (taskInfo != null && taskInfo.getState() == TaskInfoState.ERROR){
                    LocalizedMethodFault mf = taskInfo.getError();
                    String errorType = mf.getFault().getClass().getName();
                    String errorMsg = mf.getLocalizedMessage();
                    VMWareAPIClientException ve =
                        new VMWareAPIClientException(MESSAGES, "error.reconfiguring.vm", errorType, vmName, errorMsg, BrandingInfo.getInstance().getVCenterName());
                    Log.getInstance().throwing(CLASSNAME, "reconfigVM", ve);
                    throw ve;
                }
            }
        } catch (ConcurrentAccessFaultMsg e) {
            // Every fault the reconfigure call declares maps to the same connection-failure
            // message, with the cause attached.
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.connection.failure.has.occurred", BrandingInfo.getInstance().getVCenterName());
            Log.getInstance().throwing(CLASSNAME, "reconfigVM", ve);
            throw ve;
        } catch (DuplicateNameFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.connection.failure.has.occurred", BrandingInfo.getInstance().getVCenterName());
            Log.getInstance().throwing(CLASSNAME, "reconfigVM", ve);
            throw ve;
        } catch (FileFaultFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.connection.failure.has.occurred", BrandingInfo.getInstance().getVCenterName());
            Log.getInstance().throwing(CLASSNAME, "reconfigVM", ve);
            throw ve;
        } catch (InsufficientResourcesFaultFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.connection.failure.has.occurred", BrandingInfo.getInstance().getVCenterName());
            Log.getInstance().throwing(CLASSNAME, "reconfigVM", ve);
            throw ve;
        } catch (InvalidDatastoreFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.connection.failure.has.occurred", BrandingInfo.getInstance().getVCenterName());
            Log.getInstance().throwing(CLASSNAME, "reconfigVM", ve);
            throw ve;
        } catch (InvalidNameFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.connection.failure.has.occurred", BrandingInfo.getInstance().getVCenterName());
            Log.getInstance().throwing(CLASSNAME, "reconfigVM", ve);
            throw ve;
        } catch (InvalidStateFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.connection.failure.has.occurred", BrandingInfo.getInstance().getVCenterName());
            Log.getInstance().throwing(CLASSNAME, "reconfigVM", ve);
            throw ve;
        } catch (RuntimeFaultFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.connection.failure.has.occurred", BrandingInfo.getInstance().getVCenterName());
            Log.getInstance().throwing(CLASSNAME, "reconfigVM", ve);
            throw ve;
        } catch (TaskInProgressFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.connection.failure.has.occurred", BrandingInfo.getInstance().getVCenterName());
            Log.getInstance().throwing(CLASSNAME, "reconfigVM", ve);
            throw ve;
        } catch (VmConfigFaultFaultMsg e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.connection.failure.has.occurred", BrandingInfo.getInstance().getVCenterName());
            Log.getInstance().throwing(CLASSNAME, "reconfigVM", ve);
            throw ve;
        } catch (SOAPFaultException e) {
            processSOAPFaultException(e, CLASSNAME, "reconfigVM");
        } catch (VMWareAPIClientException e) {
            // Rethrown unchanged, so the timeout and task-error exceptions above are not rewrapped
            // by the generic catch below.
            throw e;
        } catch (Exception e) {
            VMWareAPIClientException ve =
                new VMWareAPIClientException(e, MESSAGES, "exception.connection.failure.has.occurred", BrandingInfo.getInstance().getVCenterName());
            Log.getInstance().throwing(CLASSNAME, "reconfigVM", ve);
            throw ve;
        }
        return taskMor;
    }

    /**
     * Get the requested virtual machine by its UUID.
     *
     * @param serverConnection The connection to the vCenter Server to execute the commands.
     * @param vmUUID The UUID of the virtual machine to return the ManagedObjectReference for
     * @return The ManagedObjectReference for the requested virtual machine.
     * @throws VMWareAPIClientException - If an error has occurred while attempting to get the virtual machine by its UUID.
     */
    public static ManagedObjectReference getVirtualMachineByUUID(ServerConnection serverConnection, String vmUUID) throws VMWareAPIClientException {

        // Relies on getMorByValue's substring match on config.uuid, so a partial UUID returns the
        // first virtual machine whose UUID contains it. No match is turned into an exception
        // rather than null.
        ManagedObjectReference vmMOR = VMWareAPIClientUtils.getMorByValue(serverConnection, "VirtualMachine", "config.uuid", vmUUID);
        if (vmMOR == null) {
            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", vmUUID);
            Log.getInstance().throwing(CLASSNAME, "getVirtualMachineByUUID", ve);
            throw ve;
        }
        return vmMOR;
    }

    public static List<VMwarePropertyInfo> convertToVMwareProperties(List<VAppPropertyInfo> vAppProperties) {
        Log.getInstance().entering(CLASSNAME, "convertToVMwareProperties");
        List<VMwarePropertyInfo> vmwareProperties = null;
        // Null or empty input returns null, not an empty list. Fields are copied one to one,
        // keeping input order.
        if (vAppProperties != null && vAppProperties.size() > 0) {
            vmwareProperties = new ArrayList<VMwarePropertyInfo>(vAppProperties.size());
            for (VAppPropertyInfo vAppProperty : vAppProperties) {
                VMwarePropertyInfo propertyInfo = new VMwarePropertyInfo();
                propertyInfo.setCategory(vAppProperty.getCategory());
                propertyInfo.setClassId(vAppProperty.getClassId());
                propertyInfo.setDefaultValue(vAppProperty.getDefaultValue());
                propertyInfo.setDescription(vAppProperty.getDescription());
                propertyInfo.setId(vAppProperty.getId());
                propertyInfo.setInstanceId(vAppProperty.getInstanceId());
                propertyInfo.setKey(vAppProperty.getKey());
                propertyInfo.setLabel(vAppProperty.getLabel());
                propertyInfo.setType(vAppProperty.getType());
                propertyInfo.setUserConfigurable(vAppProperty.isUserConfigurable());
                propertyInfo.setValue(vAppProperty.getValue());
                vmwareProperties.add(propertyInfo);
            }
        }
        Log.getInstance().exiting(CLASSNAME, "convertToVMwareProperties", vmwareProperties);
        return vmwareProperties;
    }

    public static List<VirtualDisk> getVirtualDiskForVM(ServerConnection serverConnection, ManagedObjectReference vmMOR) throws VMWareAPIClientException {
        // Never returns null; an empty list stands for no config, no hardware, or no disks.
        List<VirtualDisk> virtualDisks = new ArrayList<VirtualDisk>();
        List<DynamicProperty> dynamicProperty = VMWareAPIClientUtils.getOCFromProperty(serverConnection, "VirtualMachine", "config", vmMOR);
        if (dynamicProperty != null && dynamicProperty.size() > 0 && dynamicProperty.get(0) != null) {
            // The config property holds a VirtualMachineConfigInfo, and the cast fails on anything
            // else.
            VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) dynamicProperty.get(0).getVal();
            if (vmConfigInfo != null && vmConfigInfo.getHardware() != null) {
                List<VirtualDevice> virtualDevices = vmConfigInfo.getHardware().getDevice();
                if (virtualDevices != null) {
                    virtualDisks = getVirtualDiskFromDeviceList(virtualDevices);
                }
            }
        }
        return virtualDisks;
    }

    public static List<VirtualDisk> getVirtualDiskFromDeviceList(List<VirtualDevice> virtualDevices) {
        List<VirtualDisk> disks = new ArrayList<VirtualDisk>();
        for (VirtualDevice virtualDevice : virtualDevices) {
            // isInstance also accepts subclasses of VirtualDisk, and device order is kept.
            if (VirtualDisk.class.isInstance(virtualDevice)) {
                disks.add((VirtualDisk) virtualDevice);
            }
        }
        return disks;
    }

    /**
     * This method re-tries calls to the vSphere API once so that a transient failure does not reach the caller.
     *
     * @param serverConnection The vCenter server connection.
     * @param specs The filter specifications of the properties to retrieve.
     *
     * @return The VMware object content.
     *
     * @throws InvalidPropertyFaultMsg
     * @throws RuntimeFaultFaultMsg
     */
    private static List<ObjectContent> retrievePropertiesWithRetry(ServerConnection serverConnection, List<PropertyFilterSpec> specs)
                                    throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        // Every property read in this class goes through here. Any exception from the first call,
        // including the declared faults and SOAPFaultException, earns exactly one retry after
        // RETRY_DELAY_IN_MILLISECONDS (2.5 seconds). The second call is not guarded, so its
        // exception reaches the caller, whose catch blocks wrap it.
        List<ObjectContent> retObjectContents = null;
        try {
            retObjectContents =
                serverConnection.getService().retrieveProperties(serverConnection.getPropertyCollector(), specs);
        } catch (Exception e) {

            Log.getInstance().finest(
                                     "Retrieve properties call to vSphere failed. Retrying in " + RETRY_DELAY_IN_MILLISECONDS + " milliseconds. " + "Error:"
                                                                     + e.getLocalizedMessage());

            // we failed wait a little bit and retry
            try {
                // An interrupt ends the sleep early, and the retry is made anyway.
                Thread.sleep(RETRY_DELAY_IN_MILLISECONDS);
            } catch (InterruptedException e1) {}

            // a second failure is passed on to the caller
            retObjectContents =
                serverConnection.getService().retrieveProperties(serverConnection.getPropertyCollector(), specs);
        }

        return retObjectContents;
    }

    /**
     * processSOAPFaultException.
     *
     * @param sfe A SOAPFaultException instance.
     * @param className A String with the name of the class where the SOAPFault occured.
     * @param methodName A String with the name of the method where the SOAPFault occurred.
     * @throws VMWareAPIClientException Always, wrapping the SOAP fault.
     */
    public static void processSOAPFaultException(SOAPFaultException sfe, String className, String methodName) throws VMWareAPIClientException {

        // Always throws. The fault string from the SOAP body is preferred over the exception's own
        // message. Callers rely on the throw, so code after their catch runs only on success.
        String faultMsg = logSOAPFaultException(Level.FINE, sfe);
        VMWareAPIClientException ve =
            new VMWareAPIClientException(sfe, MESSAGES, "exception.unexpected.failure.has.occurred",
                                         ((faultMsg != null) ? faultMsg : sfe.getLocalizedMessage()));
        Log.getInstance().throwing(className, methodName, ve);
        throw ve;
    }

    public static String logSOAPFaultException(Level level, SOAPFaultException sfe) {
        String faultMsg = null;

        // log the SOAP Fault as data to aid troubleshooting..
        try {
            // Builds a prefix, the fault type from the first child of the detail, and the fault
            // string on its own line. Any failure while formatting is swallowed. The return value
            // is the fault string or null, whether or not logging succeeded.
            StringBuilder msg = new StringBuilder();
            msg.append(MESSAGES.getString("soap.fault.error.prefix"));
            msg.append(" ");
            if (sfe.getFault().hasDetail()) {
                msg.append(sfe.getFault().getDetail().getFirstChild().getLocalName());
            }

            if (sfe.getFault().getFaultString() != null) {
                faultMsg = sfe.getFault().getFaultString();
                msg.append("\n ");
                msg.append(MESSAGES.getString("soap.fault.message.prefix"));
                msg.append(" ");
                msg.append(faultMsg);
                msg.append("\n");
            }

            Log.getInstance().log(level, msg.toString(), sfe);
        } catch (Exception e) {
            // Logging is best effort
        }
        return faultMsg;
    }

    /**
     * The static method to wait for the task to complete before continuing. It registers a property filter to be notified of updates
     * to the tasks info properties and then it enters a loop and waits for those updates.
     *
     * @param replicator The VMWareReplicator the task is to be processed on
     * @param taskMOR The MOR of the task to wait for
     * @param operation An <code>String</code> value representing the operation being processed
     * @return TaskInfo The final task information.
     */
    public static TaskInfo waitForTask(VMWareReplicator replicator, ManagedObjectReference taskMOR, String operation, String timeoutPropertyKey, long defaultTimeoutInMinutes) throws VMWareAPIClientException {

        // Converts the raw faults from waitForTaskComplete into VMWareAPIClientException. A
        // VMWareAPIClientException from the wait, such as the timeout, passes through unchanged.
        TaskInfo taskInfo = null;
        try {
            taskInfo = waitForTaskComplete(replicator, taskMOR, operation, timeoutPropertyKey, defaultTimeoutInMinutes);
        } catch (RuntimeFaultFaultMsg e) {
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtimefault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "waitForTask", ve);
            throw ve;
        } catch (InvalidPropertyFaultMsg e) {
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.invalidpropertyfault.error.has.occurred", e.getLocalizedMessage());
            Log.getInstance().throwing(CLASSNAME, "waitForTask", ve);
            throw ve;
        } catch (SOAPFaultException e) {
            processSOAPFaultException(e, CLASSNAME, "waitForTask");
        }
        return taskInfo;
    }

    /**
     * waitForTaskComplete.
     *
     * @param replicator The VMWareReplicator the task is to be processed on
     * @param taskMOR
     * @param operation
     * @param timeoutPropertyKey
     * @param defaultTimeoutInMinutes
     * @return
     * @throws VMWareAPIClientException
     * @throws RuntimeFaultFaultMsg
     * @throws InvalidPropertyFaultMsg
     */
    private static TaskInfo waitForTaskComplete(VMWareReplicator replicator, ManagedObjectReference taskMOR, String operation, String timeoutPropertyKey, long defaultTimeoutInMinutes) throws VMWareAPIClientException, RuntimeFaultFaultMsg, InvalidPropertyFaultMsg {

        String version = "";
        TaskInfo taskInfo = null;

        ObjectSpec objSpec = new ObjectSpec();
        objSpec.setObj(taskMOR);
        objSpec.setSkip(Boolean.FALSE);

        List<String> filterProperties = new ArrayList<String>();
        filterProperties.add("info");
        PropertyFilterSpec spec = new PropertyFilterSpec();
        spec.getObjectSet().add(objSpec);

        PropertySpec propSpec = new PropertySpec();
        propSpec.getPathSet().add("info");
        propSpec.setType(taskMOR.getType());
        spec.getPropSet().add(propSpec);

        ServerConnection serverConnection = replicator.getServerConnection();
        // A private collector is created from the session's collector, so this filter and its
        // version sequence stay apart from updates other callers receive. The filter is created
        // with partialUpdates true. Changes can therefore arrive as a whole info value or as
        // single info.* paths, and updateTaskInfo handles both.
        ManagedObjectReference propCollectorRef =
            serverConnection.getService().createPropertyCollector(serverConnection.getPropertyCollector());
        ManagedObjectReference filterSpecRef =
            serverConnection.getService().createFilter(propCollectorRef, spec, true);

        // 1 minute timeout
        WaitOptions waitOptions = new WaitOptions();
        // WaitForUpdatesEx returns after at most 60 seconds even without a change, so the timeout
        // check runs about once a minute while the calls succeed.
        waitOptions.setMaxWaitSeconds(ONE_MINUTE_IN_SECONDS);

        // Get the operation wait start time
        long waitStartTime = new Date().getTime();

        // Read once per wait. The wait allows at most maxRetryCount consecutive failed waits
        // (default 20), sleeping retryDelayInSeconds (default 30) between them. With the defaults,
        // the 20th failure throws before sleeping, so 19 sleeps add up to 570 seconds of back-off.
        // A successful wait resets the count to zero.
        long maxRetryCount = getTimeoutPropertyValue(Constants.WAIT_FOR_RETRY_COUNT_PROPERTY, Constants.WAIT_FOR_RETRY_COUNT_DEFAULT);
        long retryDelayInSeconds = getTimeoutPropertyValue(Constants.WAIT_FOR_RETRY_DELAY_PROPERTY, Constants.WAIT_FOR_RETRY_DELAY_DEFAULT);

        try {
            boolean reached = false;
            while (!reached) {
                boolean retry = true;
                int retryCount = 0;
                UpdateSet updateset = null;
                while (retry) {

                    // Re-read on every pass, so a reloadProperties() call can lengthen or shorten
                    // a wait that is already running. The timeout is measured from waitStartTime,
                    // taken before the first wait, not from the last update received.
                    long timeoutInMinutes = getTimeoutPropertyValue(timeoutPropertyKey, defaultTimeoutInMinutes);

                    // Check if the task wait timeout expired
                    if (isTaskWaitTimedOut(waitStartTime, timeoutInMinutes)) {
                        // Cancel the task before throwing the timeout exception.
                        cancelTask(serverConnection, taskMOR);
                        // The task is cancelled before the exception is built, so it does not keep
                        // running on the server after the caller gives up. cancelTask never
                        // throws, so this timeout exception is always the one that reaches the
                        // caller.
                        VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.operation.timeout", operation, Long.valueOf(timeoutInMinutes));
                            Log.getInstance().log(Level.SEVERE, e.getDetailedMessage(Locale.getDefault()), e);
                        throw e;
                    }

                    try {
                        ServerConnection currentConnection = replicator.getServerConnection();
                        // The replicator can hand out a new connection between passes. Collector
                        // and filter references belong to the session that created them, so both
                        // are rebuilt on the new connection. The version is reset to empty,
                        // because a version from the old collector means nothing to the new one.
                        if (serverConnection != currentConnection){
                            version = "";
                            serverConnection = currentConnection;
                            propCollectorRef = serverConnection.getService().createPropertyCollector(serverConnection.getPropertyCollector());
                            filterSpecRef =serverConnection.getService().createFilter(propCollectorRef, spec, true);
                        }

                        // Blocks for up to maxWaitSeconds (60) until the task's info changes. The
                        // first call passes an empty version, which asks for the full current
                        // state. Each later call passes the version from the previous UpdateSet,
                        // so only newer changes arrive. A null UpdateSet means the wait ran out
                        // with no change; the outer loop then checks the timeout again and waits
                        // once more.
                        updateset = serverConnection.getService().waitForUpdatesEx(propCollectorRef, version, waitOptions);
                        retry = false;
                        retryCount = 0;
                    } catch (SOAPFaultException sfe) {
                        // increment the retry count
                        retryCount++;
                        Log.getInstance().finer("retryCount = " + retryCount);
                        logSOAPFaultException(Level.SEVERE, sfe);
                        // The first child of the fault detail is named after the fault type. A
                        // missing object will not reappear by waiting, so
                        // ManagedObjectNotFoundFault is rethrown at once. Other SOAP faults are
                        // retried until maxRetryCount is reached.
                        String faultName = null;
                        try {
                            if (sfe.getFault().hasDetail()) {
                                faultName = sfe.getFault().getDetail().getFirstChild().getLocalName();
                            }
                        } catch (Exception e) {
                            // Ignore
                        }

                        // Rethrow the exception if this is a ManagedObjectNotFoundFault.. and there is not
                        // much we can do about this anyway....
                        if (faultName != null && faultName.equals("ManagedObjectNotFoundFault"))
                            throw sfe;
                        // Rethrow the exception if the max number of retries has been reached.
                        if (retryCount >= maxRetryCount)
                            throw sfe;
                    } catch (Exception e) {
                        // increment the retry count
                        retryCount++;
                        Log.getInstance().finer("retryCount = " + retryCount);
                        Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
                        // Non-SOAP failures are retried the same way. After the last attempt, the
                        // cause is only logged above, and a generic connection-failure exception
                        // is thrown without it.
                        if (retryCount >= maxRetryCount){
                            VMWareAPIClientException ve =
                                new VMWareAPIClientException(MESSAGES, "exception.connection.failure.has.occurred", BrandingInfo.getInstance().getVCenterName());
                            throw ve;
                        }

                    }

                    // wait on on sleeping before attempting another retry.
                    if (retry) {
                        try {
                            // Sleeps only after a failed wait; the default of 30 seconds becomes
                            // 30,000 ms. An interrupt cuts the sleep short and the next attempt
                            // follows immediately.
                            Thread.sleep(retryDelayInSeconds * 1000);
                        } catch (InterruptedException e) {
                            // Ignore interrupted exception...
                        }
                    }
                }

                if (updateset != null) {
                    // The version is saved even when the set carries no filter updates, so the
                    // next wait does not replay changes already seen.
                    version = updateset.getVersion();
                    if (updateset.getFilterSet() == null) {
                        // Nothing to apply; the next wait starts with the new version.
                        continue;
                    }
                    List<PropertyFilterUpdate> filterUpdates = updateset.getFilterSet();
                    for (PropertyFilterUpdate filterUpdate : filterUpdates) {
                        if (filterUpdate != null) {
                            List<ObjectUpdate> objectUpdates = filterUpdate.getObjectSet();
                            if (objectUpdates != null) {
                                for (ObjectUpdate objectUpdate : objectUpdates) {
                                    if (objectUpdate != null && objectUpdate.getKind() == ObjectUpdateKind.MODIFY
                                                                    || objectUpdate.getKind() == ObjectUpdateKind.ENTER
                                                                    || objectUpdate.getKind() == ObjectUpdateKind.LEAVE) {
                                        List<PropertyChange> propertyChanges = objectUpdate.getChangeSet();
                                        if (propertyChanges != null) {
                                            for (PropertyChange propertyChange : propertyChanges) {
                                                // Changes are applied in the order the server lists
                                                // them. A whole info value replaces the running
                                                // TaskInfo, and later info.* changes patch it.
                                                taskInfo = updateTaskInfo(taskInfo, propertyChange);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (taskInfo != null) {
                        TaskInfoState taskInfoState = taskInfo.getState();
                        XMLGregorianCalendar completeTime = taskInfo.getCompleteTime();
                        // Done only when the state is SUCCESS or ERROR and completeTime is also
                        // set. A final state that arrives before completeTime keeps the loop
                        // waiting for the next update.
                        reached =
                            taskInfoState != null && completeTime != null
                                                            && (TaskInfoState.SUCCESS == taskInfoState || TaskInfoState.ERROR == taskInfoState);
                    }
                }
            }
            // Returns the last assembled TaskInfo. Callers must check getState() for ERROR
            // themselves, as reconfigVM does.
            return taskInfo;
        } finally {
            // Runs on every exit, including timeouts and rethrown faults. It removes the filter
            // and collector created last, on the connection held at that point.
            serverConnection.getService().destroyPropertyFilter(filterSpecRef);
            serverConnection.getService().destroyPropertyCollector(propCollectorRef);
        }
    }

    private static TaskInfo updateTaskInfo(TaskInfo taskInfo, PropertyChange propertyChange) {
        // Folds one property change into the TaskInfo being built and returns the result. A change
        // to info replaces the object. A change to one of the listed info.* paths patches it, but
        // only after a full info has been seen, since before that there is nothing to patch. Other
        // info.* paths are ignored, and a null change returns the input unchanged.
        if (propertyChange != null) {

            try {
                String name = propertyChange.getName();
                PropertyChangeOp op = propertyChange.getOp();
                Object val = propertyChange.getVal();
                // a removed property has no value
                if (op == PropertyChangeOp.REMOVE) {
                    // A REMOVE carries no value, so the field is cleared. A REMOVE of info itself
                    // sets the TaskInfo back to null.
                    val = null;
                }

                if (name.equals("info")) {
                    // The cast expects a TaskInfo. Any other value type raises ClassCastException,
                    // which the catch below logs, and the previous TaskInfo is returned.
                    taskInfo = (TaskInfo) val;
                } else if (name.startsWith("info") && taskInfo != null) {

                    if (name.equals("info.state")) {
                        taskInfo.setState((TaskInfoState) val);
                    } else if (name.equals("info.error")) {
                        taskInfo.setError((LocalizedMethodFault) val);
                    } else if (name.equals("info.result")) {
                        taskInfo.setResult(val);
                    } else if (name.equals("info.completeTime")) {
                        taskInfo.setCompleteTime((XMLGregorianCalendar) val);
                    } else if (name.equals("info.startTime")) {
                            taskInfo.setStartTime((XMLGregorianCalendar) val);
                    } else if (name.equals("info.queueTime")) {
                        taskInfo.setQueueTime((XMLGregorianCalendar) val);
                    }
                }
            } catch (Exception e) {
                // A change that cannot be applied is logged and skipped rather than ending the
                // wait.
                Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
            }
        }

        return taskInfo;
    }

    /**
     * Cancel the task associated with the taskMOR
     *
     * @param serverConnection The vcenter server connection.
     * @param taskMOR The task MOR that needs to be cancelled
     */
    public static void cancelTask(ServerConnection serverConnection, ManagedObjectReference taskMOR) {
        try {
            // Reads the task's info first and cancels only when the task reports itself
            // cancelable. Every error is logged and swallowed, so the caller's own exception, such
            // as the wait timeout, is still the one thrown.
            Object obj = getObjectFromProperty(serverConnection, "info", taskMOR);
            if (obj instanceof TaskInfo){
                TaskInfo taskInfo = (TaskInfo)obj;
                if (taskInfo.isCancelable()){
                    serverConnection.getService().cancelTask(taskMOR);
                }
            }
        } catch (Exception e) {
            Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
    }


    /**
     * isTaskWaitTimedOut.
     *
     * @param waitStartTime The time the wait started, in milliseconds
     * @param timeoutInMinutes The timeout value to compare with
     * @return A boolean result for the comparison
     */
    private static boolean isTaskWaitTimedOut(long waitStartTime, long timeoutInMinutes) {
        // A zero or negative timeout means the wait never times out
        if (timeoutInMinutes > 0) {
            // Check if the task wait timeout expired
            if ((new Date().getTime() - waitStartTime) >= (timeoutInMinutes * MILLISECONDS_PER_MINUTE)) {
                // For example, with 240 minutes the limit is 240 × 60,000 = 14,400,000 ms after
                // waitStartTime.
                return true;
            }
        }
        return false;
    }

    /**
     * getTimeoutPropertyValue.
     *
     * @param key A String with the key of the timeout property
     * @param defaultValue The default value to use incase conversion exceptions occur
     * @return An long containing the timeout property value
     */
    public static long getTimeoutPropertyValue(String key, long defaultValue) {
        long value = defaultValue;
        try {
            // The value must parse as a whole decimal long. "45" gives 45, and a missing key gives
            // defaultValue. "1.5" or "ten" logs a warning and also gives defaultValue. Zero or a
            // negative value turns the task timeout off in isTaskWaitTimedOut. For the retry
            // count, 0 makes the first failed wait final.
            value = new Long(properties.getProperty(key, new Long(defaultValue).toString()));
        } catch (NumberFormatException e) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.invalid.timeout.value", new Object[] { "vmware.properties", key, properties.getProperty(key), Long.valueOf(defaultValue)}));
        }
        return value;
    }

    /**
     * getStringPropertyValue.
     *
     * @param key A String with the property key
     * @param defaultValue The default value to supply
     * @return A String with the property value or the default passed in
     */
    public static String getStringPropertyValue(String key, String defaultValue) {
        // An empty value in the file is returned as is; only a missing key falls back to
        // defaultValue.
        String value = properties.getProperty(key);

        if(value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * reloadProperties.
     */
    public static void reloadProperties() {
        // Swaps the whole table. A running wait re-reads its timeout on each pass and so sees the
        // new table, but its retry count and delay were read when the wait began.
        properties = FileUtils.readPropertiesFile("vmware.properties");
    }

    /**
     * isVMwareToolsInstalled
     *
     * @param toolsVersionStatus The status
     * @return
     */
	public static boolean isVMwareToolsInstalled(String toolsVersionStatus) {
		// Null or empty gives false. Any other status, including ones this code does not know,
		// counts as installed.
		boolean isVMwareToolsInstalled = false;
		if (toolsVersionStatus != null && toolsVersionStatus.length() > 0) {
			// assume true if it is not guestToolsNotInstalled
			isVMwareToolsInstalled = !toolsVersionStatus.equals(VirtualMachineToolsVersionStatus.GUEST_TOOLS_NOT_INSTALLED.value());
		}

		return isVMwareToolsInstalled;
	}

}
