package com.ibm.cfs.license.sam.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 *
 * Generates and checks validation codes.
 */
public final class KeyValidator
{
    /**
     * Validates the validation code of a SKM key.
     * @param key the key to check.
     * @return true if it is valid.
     */
    public final static boolean checkValidationCode(SoftwareKey key, byte[] publicKeyEnc) throws KeyCorruptionException
    {
        try
        {
            String storedValidationCode = key.getValidationCode();

            //validate the signature first
            boolean match = StringSigner.verifySignature(publicKeyEnc, storedValidationCode, key.getSignature());
            if(!match)
            {
                return false;
            }

            //validate the validation code.
            return storedValidationCode.equals(generateValidationCode(key));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new KeyCorruptionException();
        }
    }
    
    /**
     * Generates a validation code based the following algorithm:
     * 1. Iterate across the attribtues of the key
     * 2. Add the hashcode of any string. 
     * 3. Add the integer value of all integers.
     *
     * @param key
     * @return
     * @throws Exception
     */
    private final static String generateValidationCode(SoftwareKey key) throws Exception
    {
        BeanInfo beaninfo = Introspector.getBeanInfo(SoftwareKey.class, Object.class);
        PropertyDescriptor[] beanprops = beaninfo.getPropertyDescriptors();
        int valcode = 0;
        for (PropertyDescriptor pd : beanprops)
        {
            //first check if it's one of the attributes we ignore
            if (isUsedForValCode(pd.getName()))
            {
                // if not then find it's value;
                Method m = pd.getReadMethod();
                Object o = m.invoke(key);

                //if it's a string then get it's hashcode
                if (o instanceof String)
                {
                    valcode += ((String) o).hashCode();
                }
                else
                // otherwise if it's an integer add it it.
                if (o instanceof Integer)
                {
                    valcode += ((Integer) o).intValue();
                }
                /**
                 * We never add objects to the valcode
                 */

            }
        }
        return String.valueOf(valcode);
    }
    
    /**
     * Checks if the attribute should be used in the validation code generation.
     * @param attribute the attribute of the keyID to check
     * @return true if it should not be ignored.
     */
    private static boolean isUsedForValCode(String attribute)
    {
        for (int i = 0; i < SoftwareKey.VALCODE_IGNORE.length; i++)
        {
            if (attribute.equals(SoftwareKey.VALCODE_IGNORE[i]))
            {
                return false;
            }
        }
        return true;
    }

}
