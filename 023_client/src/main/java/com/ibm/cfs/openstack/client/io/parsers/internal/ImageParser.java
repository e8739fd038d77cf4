package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.resources.Image;
import com.ibm.cfs.rest.client.Response;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Helper class to parse a {@link Image}.
 */
public class ImageParser extends OpenStackAbstractParser<Image> {

    /**
     * Initializes the Image parser with the response body.
     * 
     * @param response The response to parse.
     */
    public ImageParser(final Response response) {
        super(response);
    }

    /**
     * Initializes the Image parser with a JSON object.
     * 
     * @param json The {@link JSONObject} to parse.
     */
    public ImageParser(final JSONObject json) {
        super(json);
    }    
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#parseResource()
     */
    @Override
    protected void parseResource() throws JSONException {
        JSONObject imageJSON = json;
        // A single-image response nests its fields under "image", while ImagesParser passes bare
        // list entries. Unwrapping only when the key is present handles both.
        JSONObject tmpImageJSON = imageJSON.optJSONObject("image");
        if (tmpImageJSON != null) {
            imageJSON = tmpImageJSON;
        }
        
        resource.setId(imageJSON.optString("id"));
        resource.setName(imageJSON.optString("name"));
        resource.setUpdated(imageJSON.optString("updated"));
        resource.setCreated(imageJSON.optString("created"));
        resource.setStatus(Image.ImageStatus.getEnumValueFromString(imageJSON.optString("status")));
        resource.setProgress(imageJSON.optInt("progress"));
        resource.setMinDisk(imageJSON.optInt("minDisk"));
        resource.setMinRam(imageJSON.optInt("minRam"));
        // The size comes from an extension key and reads as zero when the key is absent.
        resource.setSize(imageJSON.optLong("OS-EXT-IMG-SIZE:size"));
        
        // The branch below treats a null result as an image with no metadata.
        Properties metadata = collectJSONProperties(imageJSON.optJSONObject("metadata"));
        // Handle the image configuration strategy
        if (metadata != null) {
            JSONObject configurationStrategyJSON = null;
            JSONArray userMetadataJSON = null;
            
            // Both keys are removed before the metadata is stored at the end. Their raw JSON
            // strings therefore never appear among the plain image properties.
            Object configurationStrategyObj = metadata.remove("configuration_strategy");
            Object userMetadataObj = metadata.remove("user_metadata");
            
            try {
                // Both values are JSON documents held in strings, and an empty string counts as
                // absent. The casts assume the properties hold strings.
                if (configurationStrategyObj != null && !((String)configurationStrategyObj).isEmpty()) {
                    configurationStrategyJSON = new JSONObject((String)configurationStrategyObj);
                }
                if (userMetadataObj != null && !((String)userMetadataObj).isEmpty()) {
                    userMetadataJSON = new JSONArray((String)userMetadataObj);
                }
                resource.setConfigurationStrategy(parseConfigurationStrategy(configurationStrategyJSON, userMetadataJSON));
            } catch (JSONException e) {
                //Handle the case when the image configuration strategy is defined but cannot be parsed.
                logger.log(Level.WARNING, MESSAGES.getDetailedMessage("log.warning.parse.image.configuration.strategy", new Object[]{resource.getName(), resource.getId(), e.getLocalizedMessage()}), e);
                // A malformed strategy or user_metadata only clears the strategy. The remaining
                // metadata and fields are still parsed.
                resource.setConfigurationStrategy(null);
            }
            
            // Extract the root disk size for the image
            String rootGBValue = metadata.getProperty("instance_type_root_gb");
            // The root size must be a decimal string; for example "20" sets 20 GB. A non-numeric
            // value is logged and leaves the root size unset.
            if (rootGBValue != null) {
                try {
                    resource.setInstanceTypeRootGB(new Integer(rootGBValue));
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING,  e.getLocalizedMessage(), e);
                }
            }
        } else {
            // Handle the case when the image configuration strategy is not defined
            resource.setConfigurationStrategy(null);
        }
        // The metadata is stored after the two strategy keys were removed. It is null when the
        // image carries no metadata.
        resource.setMetadata(metadata);
                
        
        // get the id of the server
        JSONObject jsonServerObj = imageJSON.optJSONObject("server");
        if (jsonServerObj != null) {
            // The server id is set only when a "server" object is present.
            resource.setServerId(jsonServerObj.optString("id"));
        }
    }

    /**
     * Loads the Image configuration strategy and any user configurable metadata.
     * @param configurationStrategyJSON is the configuration_strategy JSON object in the image metadata, which may be null.
     * @param userMetadataJSON is the user_metadata array of JSON objects in the image metadata, which may be null.
     * @return the image configuration strategy, or null when none is set or its type is not OVF or SYSPREP.
     * @throws JSONException when the configuration strategy cannot be parsed.
     */
    private Image.ConfigurationStrategy parseConfigurationStrategy(final JSONObject configurationStrategyJSON, final JSONArray userMetadataJSON) throws JSONException {
        if (configurationStrategyJSON == null) {
            // No configuration strategy set.  No metadata to parse.
            return null;
        }
        
        Image.ConfigurationStrategy configurationStrategy = resource.createConfigurationStrategy();
        // The type is read as a string and compared below with the enum constants.
        configurationStrategy.setType(configurationStrategyJSON.optString("type"));
        
        // Only OVF and SYSPREP strategies are returned. Any other type yields null, even though an
        // object was created above.
        if (Image.ConfigurationStrategyType.OVF == configurationStrategy.getType() || Image.ConfigurationStrategyType.SYSPREP == configurationStrategy.getType()) {
            //Handle properties to capture property name to source mapping
            HashMap<String,Image.ConfigurationMetadata> configurationMetadataMap = new HashMap<>();
            JSONObject propertiesJSON = configurationStrategyJSON.optJSONObject("properties");
            if (propertiesJSON != null) {
                JSONArray mappingJSON = propertiesJSON.optJSONArray("mapping");
                if (mappingJSON != null) {
                    for (int i = 0; i < mappingJSON.length(); i++) {                    
                        JSONObject tmpJSON = mappingJSON.getJSONObject(i);
                        String source = tmpJSON.optString("source", null);
                        // Only mappings whose source starts with "server.metadata." become
                        // metadata entries, keyed by the full source. A repeated source replaces
                        // the earlier entry.
                        if (source != null && source.startsWith("server.metadata.")) {
                            // Handle user specified properties
                            Image.ConfigurationMetadata configurationMetadata = resource.createConfigurationMetadata();
                            configurationMetadata.setName(source);
                            configurationMetadataMap.put(source, configurationMetadata);
                        }                    
                    }
                }
            }
            
            //Handle user_metadata for parameterized image
            if (userMetadataJSON != null) {
                for (int i = 0; i < userMetadataJSON.length(); i++) {
                    JSONObject tmpJSON = userMetadataJSON.getJSONObject(i);
                    String name = tmpJSON.optString("name", null);
                    if (name != null) {                    
                        // Match the user metadata to its source from the properties
                        // Attributes optional for user_metadata
                        Image.ConfigurationMetadata configurationMetadata = configurationMetadataMap.get("server.metadata." + name);
                        if (configurationMetadata != null) {
                            configurationMetadata.setType(tmpJSON.optString("type", null));
                            configurationMetadata.setSubtype(tmpJSON.optString("subtype", null));
                            configurationMetadata.setDescription(tmpJSON.optString("description", null));
                            // required defaults to false; the other attributes default to null
                            // when absent.
                            configurationMetadata.setRequired(tmpJSON.optBoolean("required", false));
                            configurationMetadata.setMin(tmpJSON.optString("min", null));
                            configurationMetadata.setMax(tmpJSON.optString("max", null));
                            configurationMetadata.setAllowedValues(tmpJSON.optString("allowed_values", null));
                            configurationMetadata.setDefaultValue(tmpJSON.optString("default_value", null));
                        }
                    }
                }
            }
        
            if (configurationMetadataMap.values() != null) {
                // HashMap gives no ordering, so the metadata order need not follow the mapping
                // array.
                configurationStrategy.addConfigurationMetadata(configurationMetadataMap.values());
            }
            
            return configurationStrategy;
        }
        
        return null;
    }
    
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#newResource()
     */
    @Override
    protected Image newResource() {
        return new Image();
    }
}
