package com.ibm.cfs.openstack.client.resources;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.impl.internal.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A compute flavor: memory in MB, disk sizes in GB, swap in MB, plus optional extra specs.
 */
public class Flavor extends OpenStackRESTResource {

	protected static final Logger  logger = Log.getInstance();
	

	private String  id               = null;
	private String  name             = null;
	private Long    memorySizeMB     = null;
	private Integer numCPUs          = null;
	private Long    diskSizeGB       = null;
	private Long	ephemeralDiskSizeGB = null;
	private Long    swapSpaceMB      = null;
	private FlavorExtraSpecs extraSpecs = null;

	public Flavor(){}

	/**
	 * Each boxed size gets a new wrapper, and the extra specs get their own FlavorExtraSpecs
	 * object, so the copy does not share those with the source. A field that is null in the source
	 * stays null.
	 */
	public Flavor(Flavor flavor){
		super(flavor);
		this.id           = flavor.getId();
		this.name         = flavor.getName();
		this.memorySizeMB = null;
		this.numCPUs      = null;
		this.diskSizeGB   = null;
		this.ephemeralDiskSizeGB = null;
		this.swapSpaceMB = null;
		this.extraSpecs = null;
		if( flavor.getMemorySizeMB() != null    ) this.memorySizeMB = new Long( flavor.getMemorySizeMB() );
		if( flavor.getNumCPUs() != null         ) this.numCPUs      = new Integer( flavor.getNumCPUs() );
		if( flavor.getDiskSizeGB() != null      ) this.diskSizeGB   = new Long( flavor.getDiskSizeGB() );
		if( flavor.getEphemeralDiskSizeGB() != null ) this.ephemeralDiskSizeGB = new Long( flavor.getEphemeralDiskSizeGB() );
		if( flavor.getSwapSpaceMB() != null ) this.swapSpaceMB = new Long( flavor.getSwapSpaceMB() );
		if( flavor.getExtraSpecs() != null ) this.extraSpecs = new FlavorExtraSpecs( flavor.getExtraSpecs() );
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public Long getMemorySizeMB() {
		return memorySizeMB;
	}

	/**
	 * The primitive parameter means a size cannot be set back to null here; only swap takes a
	 * boxed value.
	 */
	public void setMemorySizeMB(long memorySizeMB) {
		this.memorySizeMB = new Long(memorySizeMB);
	}

	/**
	 * @return the numCPUs
	 */
	public Integer getNumCPUs() {
		return numCPUs;
	}
	/**
	 * @param numCPUs the numCPUs to set
	 */
	public void setNumCPUs(int numCPUs) {
		this.numCPUs = new Integer(numCPUs);
	}

	/**
	 * @return the diskSizeGB
	 */
	public Long getDiskSizeGB() {
		return diskSizeGB;
	}
	/**
	 * @param diskSizeGB the diskSizeGB to set
	 */
	public void setDiskSizeGB(long diskSizeGB) {
		this.diskSizeGB = new Long(diskSizeGB);
	}

	/**
	 * @return the ephemeralDiskSizeGB
	 */
	public Long getEphemeralDiskSizeGB(){
		return ephemeralDiskSizeGB;
	}

	/**
	 * @param ephemeralDiskSizeGB the ephemeralDiskSizeGB to set
	 */
	public void setEphemeralDiskSizeGB(long ephemeralDiskSizeGB) {
		this.ephemeralDiskSizeGB = new Long(ephemeralDiskSizeGB);
	}

	/**
	 * @return the swapSpaceMB
	 */
	public Long getSwapSpaceMB(){
		return swapSpaceMB;
	}

	/**
	 * Unlike the other size setters, this takes a Long, so null clears the swap size.
	 */
	public void setSwapSpaceMB(Long swapSpaceMB){
		this.swapSpaceMB = swapSpaceMB;
	}

	/**
	 * Set the extra specs
	 */
	public void setExtraSpecs(FlavorExtraSpecs specs) {
		this.extraSpecs = specs;
	}
	
	/**
	 * Get the extra specs
	 * @return FlavorExtraSpecs
	 */
	public FlavorExtraSpecs getExtraSpecs() {
		return this.extraSpecs;
	}
	
	/**
	 * Add an extra spec to the flavor. 
	 * @param String key - the key of the extra spec
	 * @param String val - value of extra spec
	 * @return String - any existing value the key may have had
	 */
	public String putExtraSpec(String key, String val) {
		// The spec map is created on first use, so a flavor without specs keeps null there.
		if( this.extraSpecs == null) {
			this.extraSpecs = new FlavorExtraSpecs();
		}
		return this.extraSpecs.putExtraSpec(key, val);
	}
	
	/**
	 * Get the value of the extra spec for the given key.
	 * @param String key - the key of the extra spec
	 */
	public String getExtraSpecVal(String key) {
		if( this.extraSpecs == null) {
			return null;
		}
		return this.extraSpecs.getExtraSpecVal(key);
	}
	
	/**
	 * Remove the extra spec for the given key from the flavor.
	 * @param String key - the key of the extra spec
	 */
	public String removeExtraSpec(String key) {
		if( this.extraSpecs == null) {
			return null;
		}
		return this.extraSpecs.removeExtraSpec(key);
	}

	/**
	* Serialize this flavor to a JSON string.
	* @return JSON serialization of this flavor
	*/
	public String toJSONString(){
		JSONObject flavorJSON = new JSONObject();
	 
		try{
			// JSON put with a null value stores nothing, so unset fields are missing from the
			// output instead of appearing as null.
			flavorJSON.put("name", this.name);
			flavorJSON.put("ram", this.memorySizeMB);
			flavorJSON.put("vcpus", this.numCPUs);
			flavorJSON.put("disk", this.diskSizeGB);
			flavorJSON.put("OS-FLV-EXT-DATA:ephemeral", this.ephemeralDiskSizeGB);
			flavorJSON.putOpt("swap", this.swapSpaceMB);
			if( getExtraSpecs() != null ) {
				// Extra specs are written as top-level keys next to the fixed fields, so a spec
				// named "name" or "ram" replaces that field.
				for( String extraSpec : getExtraSpecs().getKeySet()) {
					flavorJSON.put(extraSpec, getExtraSpecVal( extraSpec ) );
				}
			}
		}catch(JSONException e){
			// On failure the error is logged and whatever was built so far is returned.
			logger.log( Level.WARNING,  e.getLocalizedMessage(),e );
		}
		return flavorJSON.toString();		
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(256);
		buffer.append(new StringBuilder( "[Flavor (" ).append( this.getId() ).append( ")\n" ).toString());
		buffer.append(new StringBuilder( "name:" ).append( this.getName() ).append( "\n" ).toString());
		buffer.append(new StringBuilder( "memory size in MB:" ).append( this.getMemorySizeMB() ).append( "\n" ).toString());
		buffer.append(new StringBuilder( "number of CPUs:" ).append( this.getNumCPUs() ).append( "\n" ).toString());
		buffer.append(new StringBuilder( "disk size in GB:" ).append( this.getDiskSizeGB() ).append( "\n" ).toString());
		// Sizes that were never set print as null.
		buffer.append(new StringBuilder( "swap size in MB:" ).append( this.getSwapSpaceMB() ).append( "\n" ).toString());
		buffer.append(new StringBuilder( "ephemeral disk size in GBs:" ).append( this.getEphemeralDiskSizeGB() ).append( "\n" ).toString());
		buffer.append(new StringBuilder( "extra specs:" ).append( this.getExtraSpecs() ).append( "]\n" ).toString());
		return buffer.toString();
	}
}
