/*
 * Builds a DeploymentResource from a JSON deployment request. It first assembles a
 * DeploymentDefinition from the target, appliance, instances and properties array. It then wraps
 * that definition in a Deployment and adds the description, name, workload id, priority,
 * expiration date, project and state. The priority is read back from the definition's properties,
 * so it depends on the properties being loaded first. Parse failures in the body, the properties
 * or the expiration days all surface as ParserException.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.DeploymentResource;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeploymentResourceParser implements Parser< DeploymentResource >
{
    public DeploymentResource parse( String jsonString ) throws ParserException
    {
        JSONObject jsonDeployment = null;

        try
        {
            jsonDeployment = new JSONObject( jsonString );
        }
        catch ( JSONException e )
        {
            throw new ParserException( e, Messages.getInstance(), "error.parsing.json.request", new Object[]{jsonString} );
        }

        DeploymentDefinition deploymentDefinition = new DeploymentDefinition();

        String targetId = jsonDeployment.optString( "target" , null);
        // A missing target and an empty target both leave the definition without a target.
        if (( targetId != null ) && ( targetId.length() > 0 )) {
        	deploymentDefinition.setTarget( new DeploymentTarget( targetId ) );
        }
        // An Image is always set, even when the appliance id is null; instances defaults to 1.
        deploymentDefinition.setImage( new Image( jsonDeployment.optString( "appliance", null ) ) );
        deploymentDefinition.setInstances( jsonDeployment.optInt( "instances", 1 ) );

        JSONArray properties = jsonDeployment.optJSONArray( "properties" );
        try {
	        if ( properties != null )
	        {
	            for ( int i = 0; i < properties.length(); i++ )
	            {
	                JSONObject property = properties.getJSONObject( i );
	
	                // An absent basic key keeps isBasic null, and a present value counts as true
	                // only for "true" in any case.
	                String basic= property.optString("basic", null);
	                Boolean isBasic=null;
	                if (basic!= null){
	                	isBasic=Boolean.parseBoolean(basic);
	                }
	                
	                // A property without a name throws JSONException, reported below as malformed
	                // with the properties array as argument. A value wins over values, and an
	                // entry with neither is ignored.
	                String name = property.getString( "name" );
	                String value = property.optString( "value", null );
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
            throw new ParserException( e, Messages.getInstance(), "error.parsing.json.malformed", new Object[]{properties} );
        }

        // hidden is never read from the request, so every parsed deployment gets a null hidden
        // flag.
        Boolean hidden = null;
        

        Deployment deployment = new Deployment( deploymentDefinition );
        deployment.setDescription( jsonDeployment.optString( "description", null ) );
        deployment.setName( jsonDeployment.optString( "name", null ) );
        // The workload field becomes the deployment id.
        deployment.setId( jsonDeployment.optString( "workload", null ) );
        deployment.setHidden( hidden );
                
        //set priority
        deployment.setPriority(deployment.getDeploymentDefinition().getDeploymentProperty("priority"));
                        
        //set expiredAfter
        String expiredDaysString = jsonDeployment.optString("expirationDays", null);
                
        if (expiredDaysString != null){
        	try{
        		// Fractional days are rounded to the nearest whole day. For example, "2.6" becomes
        		// 3, so the expiry is now plus 3 × 86,400,000 ms, while "0.4" rounds to 0 and is
        		// rejected.
        		float expiredDaysFloat = Float.parseFloat(expiredDaysString);
                	int expiredDaysInt = Math.round(expiredDaysFloat);
                
                	if(expiredDaysInt <= 0) {
                		throw new ParserException(Messages.getInstance(), "error.parsing.json.expired.days.not.valid");
                	}
                	
                	// The 24L factor makes the product a long, so large day counts do not overflow
                	// int arithmetic.
                	Date expiredDate =new Date(System.currentTimeMillis() + (expiredDaysInt * 24L * 60 * 60 * 1000L));
                	deployment.setExpiredAfter(expiredDate);
        	}
        	catch(NumberFormatException e){
        		// Non-numeric text such as "ten" fails in parseFloat and is reported with the same
        		// message key as a non-positive count.
        		throw new ParserException(e, Messages.getInstance(), "error.parsing.json.expired.days.not.valid");
        	}
        }
        
        //setProject
        String projectId = jsonDeployment.optString("project", null);
        if (projectId != null)		//project is optional; if there is no project related to the deployment, value will be null
        {
        	// Only the id is filled in on the new Project.
        	Project project = new Project();
        	project.setId(projectId);
        	deployment.setProject(project);
        }
        
        String state = jsonDeployment.optString("state");
        
        // State names match case-insensitively, so "ok" and "OK" both give State.OK. A value that
        // matches none of the branches leaves the state unset by this parser.
        if (state.equalsIgnoreCase("EXECUTING"))
        {
        	deployment.setState(Deployment.State.EXECUTING);
        }
        else if (state.equalsIgnoreCase("OK"))
        {
        	deployment.setState(Deployment.State.OK);
        }
        else if (state.equalsIgnoreCase("STOPPED"))
        {
        	deployment.setState(Deployment.State.STOPPED);
        }
        else if (state.equalsIgnoreCase("RESIZING"))
        {
        	deployment.setState(Deployment.State.RESIZING);
        }
        else if (state.equalsIgnoreCase("SHOW"))
        {
        	deployment.setState(Deployment.State.SHOW);
        }
        else if (state.equalsIgnoreCase("SUSPENDED"))
        {
        	deployment.setState(Deployment.State.SUSPENDED);
        }
        else if (state.equalsIgnoreCase("RESUMED"))
        {
        	deployment.setState(Deployment.State.RESUMED);
        }
        else if (state.equalsIgnoreCase("PIN"))
        {
        	deployment.setState(Deployment.State.PIN);
        } 
        else if (state.equalsIgnoreCase("UNPIN"))
        {
        	deployment.setState(Deployment.State.UNPIN);
        }
        else if (state.equalsIgnoreCase("UPDATE_PRIORITY"))
        {
        	deployment.setState(Deployment.State.UPDATE_PRIORITY);
        }
        else if(state.equalsIgnoreCase("PAUSED")){
        	deployment.setState(Deployment.State.PAUSED);
        }
        else if(state.equalsIgnoreCase("UNPAUSED")){
        	deployment.setState(Deployment.State.UNPAUSED);
        }
        // The resource wraps the deployment, which in turn holds the definition built above.
        return new DeploymentResource( deployment );
    }
}
