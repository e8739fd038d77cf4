/*
 * Turns the properties of a VirtualMachine into DeploymentProperty objects.
 * getVAppDeploymentProperties copies each property's category, label, id, unique identifier and
 * value, hides those that are not user configurable, and classifies all of them as software.
 * convertType then maps the type string to a PropertyType. It adds min/max rules for ranged types,
 * using createLengthRules for strings, and options for selections through parseSelection. Every
 * member is static and nothing is kept between calls.
 */
package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.vmware.client.resources.VMwarePropertyInfo;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

public class VAppCustomizer
{
    private static final String BOOLEAN = "boolean";
    private static final String CLASS_NAME = VAppCustomizer.class.getName();
    private static final String FLOAT_INCREMENT_VALUE = "0.01";
    private static final String INT = "int";
    private static final String INT_RANGE_PREFIX = "int(";
    private static final String LINEAR_RULE = "LINEAR"; 
    private static final String LONG_INCREMENT_VALUE = "1";
    private static final String RANGE_DELIMITER = "..";
    private static final String RANGE_SUFFIX = ")";
    private static final String REAL = "real";
    private static final String REAL_RANGE_PREFIX = "real(";
    private static final String STRING = "string";
    private static final String STRING_RANGE_PREFIX = "string(";
    private static final String STRING_SELECTION_PREFIX = "string[";
    private static final String STRING_SELECTION_SUFFIX = "]";
    
    
    private static Logger logger = Log.getInstance();
    
    /**
     * Prefixes are tested in order with startsWith, so each ranged form must be checked before its
     * bare form, since "int(1..10)" also starts with "int". A null type means setType is never
     * called. Any unmatched type, such as "password", is logged and becomes STRING.
     */
    private static void convertType( DeploymentProperty deploymentProperty, VMwarePropertyInfo property )
    {
    	String type = property.getType();
    	logger.entering(CLASS_NAME, "convertType", property);
    	if ( type != null )
    	{	
    		if ( type.startsWith( BOOLEAN ) )
    		{
                deploymentProperty.setType( DeploymentProperty.PropertyType.BOOLEAN );
    		}
    		else if ( type.startsWith( INT_RANGE_PREFIX ))
    		{
    			deploymentProperty.setType( DeploymentProperty.PropertyType.LONG );
        		// For "int(1..10)" min is "1" and max is "10", with a LINEAR increment of 1.
        		String minString = type.substring( INT_RANGE_PREFIX.length(), type.indexOf( RANGE_DELIMITER ) );
                String maxString = type.substring( type.indexOf( RANGE_DELIMITER ) + RANGE_DELIMITER.length(), type.indexOf( RANGE_SUFFIX ) );
                DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
                rules.setMin( minString );
                rules.setMax( maxString );
                rules.setIncrementType( LINEAR_RULE );
                rules.setIncrement( LONG_INCREMENT_VALUE );
                deploymentProperty.setRules( rules );
    		}
    	    else if ( type.startsWith( INT ) )
    	    {
    	        deploymentProperty.setType( DeploymentProperty.PropertyType.LONG );
    	    }
    	    else if ( type.startsWith( REAL_RANGE_PREFIX ))
    	    {
    	    	deploymentProperty.setType( DeploymentProperty.PropertyType.FLOAT );
        		// "real(0.5..2.5)" gives min "0.5" and max "2.5" with increment 0.01; unlike the
        		// int branch, no increment type is set.
        		String minString = type.substring( REAL_RANGE_PREFIX.length(), type.indexOf( RANGE_DELIMITER ) );
                String maxString = type.substring( type.indexOf( RANGE_DELIMITER ) + RANGE_DELIMITER.length(), type.indexOf( RANGE_SUFFIX ) );
                DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
                rules.setMin( minString );
                rules.setMax( maxString );
                rules.setIncrement( FLOAT_INCREMENT_VALUE );
                deploymentProperty.setRules( rules );
    		}
    		else if ( type.startsWith( REAL ) )
    		{
    			deploymentProperty.setType( DeploymentProperty.PropertyType.FLOAT );
        	}
    		else if ( type.startsWith( STRING_RANGE_PREFIX ) )
    		{
    			deploymentProperty.setType( DeploymentProperty.PropertyType.STRING );
    			// The text between "string(" and the first ")" is the length range, for example
    			// "5..20"; without ".." no rules are set.
    			String length = type.substring( STRING_RANGE_PREFIX.length(), type.indexOf(  RANGE_SUFFIX ) );
    			DeploymentProperty.Rules rules = createLengthRules( length );
    			if ( rules != null )
    				deploymentProperty.setRules( rules );
    		}
        	else if ( type.startsWith( STRING_SELECTION_PREFIX ) )
    		{
        		deploymentProperty.setType( DeploymentProperty.PropertyType.SINGLE_SELECTION );
        		// For string["a","b"] the text up to the first ] is parsed, and each option is
        		// added with the same text as both label and value.
        		String string = type.substring( STRING_SELECTION_PREFIX.length(), type.indexOf( STRING_SELECTION_SUFFIX ) );
        		List< String > options = parseSelection( string );
        		for ( String option : options )
        		{
        			deploymentProperty.addOption( option, option );
        		}
    		}
    		else if ( type.startsWith( STRING ) )
    		{
    			deploymentProperty.setType( DeploymentProperty.PropertyType.STRING );
    		}
    		else
    		{
    			logger.fine( "Unrecognized type: " + type );
    			deploymentProperty.setType( DeploymentProperty.PropertyType.STRING );
    		}
    	}
    	logger.exiting(CLASS_NAME, "convertType");
    }
    
    /**
     * "5..20" sets both bounds, "5.." only the minimum, "..20" only the maximum, and text without
     * ".." returns null. A bare ".." or blank bounds give an empty Rules object rather than null.
     * If a setter throws NumberFormatException, the warning is logged and the rules set so far are
     * still returned.
     */
    private static DeploymentProperty.Rules createLengthRules( String string )
    {
    	logger.entering(CLASS_NAME, "createLengthRules");
    	DeploymentProperty.Rules rules = null;
    	if ( string != null )
    	{
    		int delimiter = string.indexOf( RANGE_DELIMITER );
    		if ( delimiter != -1 )
    		{
    			String minLength = null;
    			String maxLength = null;
    			if ( delimiter + RANGE_DELIMITER.length() == string.length() )
    			{
    				minLength = string.substring( 0, delimiter );
    			}
    			else if ( delimiter == 0 )
    			{
    				maxLength = string.substring( RANGE_DELIMITER.length() , string.length() );
    			}
    			else
    			{
    				minLength = string.substring( 0, delimiter );
    				maxLength = string.substring( delimiter + RANGE_DELIMITER.length() , string.length() );
    			}
    			rules = new DeploymentProperty.Rules();
    			try
    			{
	    			if ( minLength != null && minLength.trim().length() > 0 ) 
	    			{
	    				// The notation for a length range is of the form [ minLength ] .. [ maxLength ]
	    			  	rules.setMinLen( minLength );
	    			}
	    			if ( maxLength != null && maxLength.trim().length() > 0 ) 
	    			{
	    				rules.setMaxLen( maxLength );
	    			}
    			}
    			catch ( NumberFormatException nfe )
    			{
    				logger.warning( nfe.getLocalizedMessage() );
    			}
    		}
    	}
    	logger.exiting(CLASS_NAME, "createLengthRules", rules);
    	return rules;
    }
    
    /**
     * Never returns null: a null machine or a null property list gives an empty list. convertType
     * runs before the value is set, and a null or blank value is replaced by the property's
     * default value.
     */
    public static List< DeploymentProperty > getVAppDeploymentProperties( VirtualMachine vm, Locale locale )
    {
        logger.entering(CLASS_NAME, "getVAppDeploymentProperties", vm);
    	List< DeploymentProperty > deploymentProperties = new ArrayList< DeploymentProperty >();    
    	if ( vm != null )
    	{
	        List< VMwarePropertyInfo > properties = vm.getProperties();
	        if ( properties != null )
	        {
	            for ( VMwarePropertyInfo property : properties )
	            {
	                DeploymentProperty deploymentProperty = new DeploymentProperty();
	                deploymentProperty.setBasic( false );
	                String category = property.getCategory();
	                deploymentProperty.setCategory( category );
	                deploymentProperty.setClassification( DeploymentProperty.Classification.SOFTWARE );
	                String description = property.getLabel();
	                deploymentProperty.setDescription( description );
	                deploymentProperty.setHidden( ! property.isUserConfigurable() );
	                String id = property.getId();
	                deploymentProperty.setId( id );
	                deploymentProperty.setName( property.getUniqueIdentifier() );
	                convertType( deploymentProperty, property );
	                String value = property.getValue();
	                if ( value == null || value.trim().length() == 0 )
	                {
	                	value = property.getDefaultValue();
	                }
	                // The match is exact, so the PASSWORD subtype is added on top of the STRING
	                // type that convertType already gave this unrecognized type.
	                if( "password".equals( property.getType() )) {
	                	deploymentProperty.setSubtype( DeploymentProperty.SubType.PASSWORD.toString());
	                }
	                deploymentProperty.setValue( value );
	                deploymentProperties.add( deploymentProperty );
	            }
	        }
    	}
    	logger.exiting(CLASS_NAME, "getVAppDeploymentProperties", deploymentProperties);
        return deploymentProperties;
    }
    
    /**
     * Collects each double-quoted token in order and ignores the text between them, such as
     * commas. A quote preceded by a backslash does not end a token, and the backslash is kept, so
     * "a","b\"c" yields a and b\"c. An unterminated quote stops parsing with the tokens found so
     * far, and null input returns null.
     */
    private static List< String > parseSelection( String string )
    {
    	logger.entering(CLASS_NAME, "parseSelection");
    	List< String > tokens = null;
    	if ( string != null )
    	{
    		tokens = new ArrayList< String >();
    		int length = string.length();
    		int index = 0;
    		while ( index < length )
    		{
    			int start = string.indexOf( '\"', index );
    			if ( start == -1 )
    			{
    				break;
    			}
    			else
    			{
    				// skip quotes escaped with a backslash
    				int end = string.indexOf( '\"', start + 1 );
    				while ( end > 0 )
    				{
    					if ( string.charAt( end - 1 ) == '\\' )
    					{
    						end = string.indexOf( '\"', end + 1 );
    					}
    					else
    					{
    						break;
    					}
    				}
    				if ( end == -1 )
    				{
    					break;
    				}
    				else
    				{
    					String token = string.substring( start + 1, end );
    					tokens.add( token );
    					index = end + 1;
        			}
    			}
    		}
    	}
    	logger.exiting(CLASS_NAME, "parseSelection", tokens);
    	return tokens;
    }

}
