/*
 * Qualified XML names for OVF elements and attributes, grouped by the ovf, rasd and vssd prefixes,
 * plus the OVF envelope namespace URI and bare local names. The qualified names include their
 * prefix. Lookups by these strings, such as getElementsByTagName in OVFCustomizer, therefore match
 * only documents that use these exact prefixes, not other prefixes bound to the same namespaces.
 */
package com.ibm.cfs.ovf.io;

public class Constants
{
    /* Elements */
    public static final String NETWORK_SECTION_ELEMENT = "ovf:NetworkSection";
    public static final String NETWORK_ELEMENT = "ovf:Network";
    public static final String VIRTUAL_SYSTEM_COLLECTION_ELEMENT = "ovf:VirtualSystemCollection";
    public static final String VIRTUAL_SYSTEM_ELEMENT = "ovf:VirtualSystem";
    public static final String OPERATING_SYSTEM_SECTION_ELEMENT = "ovf:OperatingSystemSection";
    public static final String VIRTUAL_HARDWARE_SECTION_ELEMENT = "ovf:VirtualHardwareSection";
    public static final String PRODUCT_SECTION_ELEMENT = "ovf:ProductSection";
    public static final String PRODUCT_ELEMENT = "ovf:Product";
    public static final String PROPERTY_ELEMENT = "ovf:Property";
    public static final String ITEM_ELEMENT = "ovf:Item";
    public static final String NAME_ELEMENT = "ovf:Name";
    public static final String DESCRIPTION_ELEMENT = "ovf:Description";
    public static final String INFO_ELEMENT = "ovf:Info";
    public static final String SYSTEM_ELEMENT = "ovf:System";
    public static final String LABEL_ELEMENT = "ovf:Label";
    public static final String VERSION_ELEMENT = "ovf:Version";
    public static final String REFERENCES_ELEMENT = "ovf:References";
    public static final String FILE_ELEMENT = "ovf:File";
    public static final String DISK_SECTION_ELEMENT = "ovf:DiskSection";
    public static final String DISK_ELEMENT = "ovf:Disk";
    /**
     * The rasd names are child elements of a hardware Item. Customization writes ADDRESS_ELEMENT
     * for Ethernet adapters and VIRTUAL_QUANTITY_ELEMENT for every other resource type, creating
     * the element when the Item lacks it.
     */
    public static final String ADDRESS_ELEMENT = "rasd:Address";
    public static final String ADDRESS_ON_PARENT_ELEMENT = "rasd:AddressOnParent";
    public static final String ALLOCATION_UNITS_ELEMENT = "rasd:AllocationUnits";
    public static final String CONNECTION_ELEMENT = "rasd:Connection";
    public static final String ELEMENT_NAME_ELEMENT = "rasd:ElementName";
    /**
     * Same local name as the rasd constant above but with the vssd prefix, so a lookup with one
     * never matches elements written with the other.
     */
    public static final String ELEMENT_NAME_ELEMENT_VSSD = "vssd:ElementName";
    public static final String HOST_RESOURCE_ELEMENT = "rasd:HostResource";
    public static final String INSTANCE_ID_ELEMENT = "rasd:InstanceID";
    public static final String INSTANCE_ID_ELEMENT_VSSD = "vssd:InstanceID";
    public static final String RESOURCE_TYPE_ELEMENT = "rasd:ResourceType";
    public static final String RESOURCE_SUB_TYPE_ELEMENT = "rasd:ResourceSubType";
    public static final String VIRTUAL_QUANTITY_ELEMENT = "rasd:VirtualQuantity";
    public static final String VIRTUAL_SYSTEM_TYPE_ELEMENT = "vssd:VirtualSystemType";
    public static final String LIMIT_ELEMENT = "rasd:Limit";
    public static final String RESERVATION_ELEMENT = "rasd:Reservation";
    public static final String RASD_DESCRIPTION_ELEMENT = "rasd:Description";
    /**
     * Holds the same text as VIRTUAL_SYSTEM_TYPE_ELEMENT, so either constant yields an equal
     * string.
     */
    public static final String VSSD_VIRTUAL_SYSTEM_TYPE_ELEMENT = "vssd:VirtualSystemType";

    /* Attributes */
    public static final String NAME_ATTRIBUTE = "ovf:name";
    public static final String ID_ATTRIBUTE = "ovf:id";
    public static final String INSTANCE_ATTRIBUTE = "ovf:instance";
    public static final String VERSION_ATTRIBUTE = "ovf:version";
    public static final String CLASS_ATTRIBUTE = "ovf:class";
    public static final String KEY_ATTRIBUTE = "ovf:key";
    public static final String LABEL_ATTRIBUTE = "ovf:label";
    public static final String TYPE_ATTRIBUTE = "ovf:type";
    public static final String USER_CONFIGURABLE_ATTRIBUTE = "ovf:userConfigurable";
    /**
     * OVFCustomizer writes a property's new value into this attribute of the Property element that
     * matches the key.
     */
    public static final String VALUE_ATTRIBUTE = "ovf:value";
    public static final String HREF_ATTRIBUTE = "ovf:href";
    public static final String SIZE_ATTRIBUTE = "ovf:size";
    public static final String CAPACITY_ATTRIBUTE = "ovf:capacity";
    public static final String CAPACITY_ALLOCATION_UNITS_ATTRIBUTE = "ovf:capacityAllocationUnits";
    public static final String DISKID_ATTRIBUTE = "ovf:diskId";
    public static final String FILEREF_ATTRIBUTE = "ovf:fileRef";
    public static final String FORMAT_ATTRIBUTE = "ovf:format";
    public static final String POPULATED_SIZE_ATTRIBUTE = "ovf:populatedSize";
    public static final String REQUIRED_ATTRIBUTE = "ovf:required";
    
    /* Other */
    public static final String OVF_NS_URI = "http://schemas.dmtf.org/ovf/envelope/1";
    public static final String ITEM = "Item";
    public static final String OPERATING_SYSTEM_SECTION = "OperatingSystemSection";
    public static final String PRODUCT_SECTION = "ProductSection";
    public static final String PROPERTY = "Property";
    public static final String VIRTUAL_SYSTEM = "VirtualSystem";
}
