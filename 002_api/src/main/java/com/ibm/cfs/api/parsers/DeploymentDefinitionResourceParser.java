/*
 * Builds a DeploymentDefinitionResource from a JSON body that holds an optional target id and an
 * optional properties array. Each property entry supplies a name, an optional basic flag, and
 * either a single value or a list of values. These are stored on the DeploymentDefinition in array
 * order.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.DeploymentDefinitionResource;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

import java.util.ArrayList;
import java.util.List;

public class DeploymentDefinitionResourceParser implements Parser< DeploymentDefinitionResource >
{
    public DeploymentDefinitionResource parse( String jsonString ) throws ParserException
    {
        JSONObject jsonDeploymentDefinition = null;

        try
        {
            jsonDeploymentDefinition = new JSONObject( jsonString );
        }
        catch ( JSONException e )
        {
            throw new ParserException( e, Messages.getInstance(), "error.parsing.json.request", new Object[]{jsonString} );
        }

        DeploymentDefinition deploymentDefinition = new DeploymentDefinition();

        String targetId = jsonDeploymentDefinition.optString( "target", null );
        // Only a missing target is skipped; an empty string still creates a DeploymentTarget with
        // an empty id.
        if (targetId!=null){
        	deploymentDefinition.setTarget( new DeploymentTarget( targetId ) );
        }

        JSONArray properties = jsonDeploymentDefinition.optJSONArray( "properties" );
        try {
	        if ( properties != null )
	        {
	            for ( int i = 0; i < properties.length(); i++ )
	            {
	                JSONObject property = properties.getJSONObject( i );
	
	                String basic= property.optString("basic", null);
	                // isBasic stays null when the entry has no basic key. Otherwise parseBoolean
	                // maps "true" in any case to true and every other text to false.
	                Boolean isBasic=null;
	                if (basic!= null){
	                	isBasic=Boolean.parseBoolean(basic);
	                }
	                // The name is required: a missing name throws JSONException, which the outer
	                // catch turns into a malformed-JSON ParserException.
	                String name = property.getString( "name" );
	                String value = property.optString( "value", null );
	                // A single value takes priority over a values array, and an entry with neither
	                // is dropped without error.
	                if ( value != null )
	                {
	                    deploymentDefinition.setDeploymentProperty( name, value, isBasic );
	                }
	                else
	                {
	                    JSONArray values = property.optJSONArray( "values" );
	
	                    if ( values != null )
	                    {
	                        List< String > stringValues = new ArrayList< String >();
	
	                        for ( int j = 0; j < values.length(); j++ )
	                            stringValues.add( values.getString( j ) );
	
	                        deploymentDefinition.setDeploymentProperty( name, stringValues, isBasic );
	                    }
	                }
	            }
	        }
        } catch (JSONException e){
            // The error carries the properties array, not the whole request, as its message
            // argument.
            throw new ParserException( e, Messages.getInstance(), "error.parsing.json.malformed", new Object[]{properties} );
        }
        return new DeploymentDefinitionResource( deploymentDefinition );
    }
}
