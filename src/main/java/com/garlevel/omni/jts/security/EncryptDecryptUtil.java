/*
 * Encrypts and decrypts text values for one cabinet with a data encryption key that
 * KeyManagementServiceProvider supplies on first use and that is then cached for the life of the
 * instance. The convenience overloads all funnel into encryptText(String, Connection, String) and
 * decryptText(String, boolean, Connection, String). These open a database connection only when the
 * key is not cached yet and the caller passed none, and they close only a connection they opened
 * themselves. The cipher work is delegated to JTSSecurity with the server's encodeDecodecharSet.
 * Decryption is gated by a rights flag, and failures are logged and rethrown as
 * KeyManagementServiceException.
 */
package com.garlevel.omni.jts.security;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.kms.EncryptionUtil;
import com.garlevel.omni.jts.kms.KeyManagementServiceProvider;
import com.garlevel.omni.jts.kms.exception.KeyManagementServiceException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGDBConnection;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;

public class EncryptDecryptUtil
{
	/**
	 * Cabinet that is used to open connections, look up the key, pick the database type when
	 * closing, and tag error log entries.
	 */
	private String cabinetName = null;
	/**
	 * Stays null until the first successful key fetch and is never fetched again after that, so
	 * later encryptionIdentifier arguments are ignored and an instance keeps using its first key.
	 */
	private byte[] encryptionKey = null;
	/**
	 * Identifier of the cached key, overwritten by every key fetch.
	 */
	private String encryptionId = null;
    
	/**
	 * No key is fetched here; the first encrypt or decrypt call that needs one does the lookup.
	 */
	public EncryptDecryptUtil(String cabinetName)
	{
		setCabinetName(cabinetName);
	}
	
	public String getCabinetName()
	{
		return cabinetName;
	}
	
	public void setCabinetName(String cabinetName)
	{
		this.cabinetName = cabinetName;
	}
	
	/**
	 * Only changes what getEncryptionId reports; the key lookup uses the method argument rather
	 * than this field, and the next fetch overwrites the value.
	 */
	public void setEncryptionId(String encryptionId)
	{
		this.encryptionId = encryptionId;
	}
	
	/**
	 * Passes null for both the connection and the identifier, so a connection is opened here if
	 * the key still has to be fetched.
	 */
	public String encryptText(String originalText) throws KeyManagementServiceException, UnsupportedEncodingException
    {
		String encryptedText = encryptText(originalText, null, null);
    	return encryptedText;
    }
	
	public String encryptText(String originalText, String encryptionIdentifier) throws KeyManagementServiceException, UnsupportedEncodingException
    {
		String encryptedText = encryptText(originalText, null, encryptionIdentifier);
    	return encryptedText;
    }
    
	public String encryptText(String originalText, Connection connection) throws KeyManagementServiceException, UnsupportedEncodingException
    {
    	String encryptedText = encryptText(originalText, connection, null);
    	return encryptedText;
    }
    
    /**
     * Core encryption path, which every other encryptText overload calls.
     */
    public String encryptText(String originalText, Connection connection, String encryptionIdentifier) throws KeyManagementServiceException, UnsupportedEncodingException
    {
    	// Records whether this call owns the connection, so the finally block closes only a
    	// connection opened here and never one the caller passed in.
    	boolean connectionCreated = false;
    	String encryptedText = originalText;
    	// Null and "" are returned unchanged without fetching a key. Whitespace-only text such as
    	// "  " is not empty at this point, so it is trimmed to "" and still encrypted.
    	if (encryptedText != null && !encryptedText.equals(""))
    	{
    		try
    		{
    			// Fetch the data encryption key once and cache it for later calls
    			if (encryptionKey == null)
    			{
    				if (connection == null)
    				{
    					// Opened here only because the key is missing and the caller supplied no
    					// connection; it is released in the finally block.
    					connection = NGDBConnection.getDBConnection(cabinetName, "");
        				connectionCreated = true;
    				}
    				
    				EncryptionUtil encryptionUtil = KeyManagementServiceProvider.getReference().getDataEncryptionKey(cabinetName, connection, encryptionIdentifier);
    				encryptionKey = encryptionUtil.getEncryptionKey();
    				encryptionId = encryptionUtil.getEncryptionKeyIdentifier();
    			}

    			// Surrounding spaces are dropped before encryption, so " abc " is stored encrypted
    			// as "abc" and decrypts back to "abc".
    			encryptedText = encryptedText.trim();
    			encryptedText = JTSSecurity.encryptText(encryptedText, DatabaseTransactionServer.encodeDecodecharSet, encryptionKey);
    		}
    		catch (JTSException e)
    		{
    			// JTSException and every other exception are handled the same way: logged against
    			// the cabinet and wrapped with the original as the cause.
    			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
	    		throw new KeyManagementServiceException(e.getMessage(), e);
    		}
    		catch (Exception e)
    		{
    			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
    			throw new KeyManagementServiceException(e.getMessage(), e);
    		}
    		finally
    		{
		    	// A failure while closing is logged and swallowed, so it cannot replace the
		    	// encrypted result or the exception already being thrown.
		    	try
				{
					if (connectionCreated)
					{
						if (connection != null)
						{
							NGDBConnection.closeDBConnection(connection, "", ServerProperty.getReference().getDatabaseType(cabinetName));
							connection = null;
						}
					}
				}
				catch (Exception e)
				{
					DatabaseTransactionServer.writeErrorLog(cabinetName, null, "ignored", e);
				}
    		}
    	}
    	
    	return encryptedText;
    }
    /**
     * Grants access when the rights character at rightsBitPosition is '1'. For example, rights
     * "0101" at position 1 grants access, while position 4 is out of range (length 4 is not
     * greater than 4) and denies it. Null rights also deny.
     */
    public String decryptText(String encryptedText, String loginUserRights, short rightsBitPosition, Connection connection, String encryptionIdentifier) throws KeyManagementServiceException
    {
    	boolean hasSecureRights = (loginUserRights != null && loginUserRights.length() > rightsBitPosition && loginUserRights.charAt(rightsBitPosition) == '1') ? true : false;
        return decryptText(encryptedText, hasSecureRights, connection, encryptionIdentifier);
    }
    
    /**
     * loginUserRights must not be null because equalsIgnoreCase is called on it; only the exact
     * value "1" grants access.
     */
    public String decryptText(String encryptedText, String loginUserRights, Connection connection, String encryptionIdentifier)throws KeyManagementServiceException
    {
    	boolean hasSecureRights = false;
    	if(loginUserRights.equalsIgnoreCase("1"))
    		 hasSecureRights = true;
    	else
    		 hasSecureRights = false;
    		
    	return decryptText(encryptedText, hasSecureRights, connection, encryptionIdentifier);		
    }
    
    public String decryptText(String encryptedText, boolean hasSecureRights) throws KeyManagementServiceException
    {
    	String decryptedText = decryptText(encryptedText, hasSecureRights, null, null);
    	return decryptedText;
    }
    
    public String decryptText(String encryptedText, boolean hasSecureRights, String encryptionIdentifier) throws KeyManagementServiceException
    {
    	String decryptedText = decryptText(encryptedText, hasSecureRights, null, encryptionIdentifier);
    	return decryptedText;
    }
    
    /**
     * Core decryption path, which every other decryptText overload calls; the key cache is shared
     * with encryptText.
     */
    public String decryptText(String encryptedText, boolean hasSecureRights, Connection connection, String encryptionIdentifier) throws KeyManagementServiceException
    {
    	boolean connectionCreated = false;
    	
    	try
		{
    		// Null becomes "" here, whereas encryptText returns null for null. Blank input returns
    		// early without a key fetch or a connection.
    		String decryptedText = (encryptedText == null) ? "" : encryptedText.trim();
    		if(decryptedText.equals(""))
            {
                    return decryptedText;
            }
            // Users without secure read rights get a masked value
            if (hasSecureRights)
            {
            	// Same lazy fetch as in encryptText; whichever method runs first fills the cache
            	// for both.
            	if (encryptionKey == null)
        		{
        			if (connection == null)
        			{
        				connection = NGDBConnection.getDBConnection(cabinetName, "");
        				connectionCreated = true;
        			}
        			
        			EncryptionUtil encryptionUtil = KeyManagementServiceProvider.getReference().getDataEncryptionKey(cabinetName, connection, encryptionIdentifier);
    				encryptionKey = encryptionUtil.getEncryptionKey();
    				encryptionId = encryptionUtil.getEncryptionKeyIdentifier();
        		}
        		
            	decryptedText = JTSSecurity.decryptText(decryptedText, DatabaseTransactionServer.encodeDecodecharSet, encryptionKey);
            }
            else
            {
            	// Callers without rights get a fixed mask, and no key or connection is touched.
            	decryptedText = "*****";
            }
            return decryptedText;
    	}
		catch (Exception e)
		{
			// Also catches the cipher exceptions from JTSSecurity.decryptText, such as a
			// BadPaddingException when the key does not match.
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
    		throw new KeyManagementServiceException(e.getMessage(), e);
		}
		finally
		{
	    	// Runs after the early return for blank input as well, where connectionCreated is
	    	// still false.
	    	try
			{
				if (connectionCreated)
				{
					if (connection != null)
					{
						NGDBConnection.closeDBConnection(connection, "", ServerProperty.getReference().getDatabaseType(cabinetName));
						connection = null;
					}
				}
			}
			catch (Exception e)
			{
				DatabaseTransactionServer.writeErrorLog(cabinetName, null, "ignored", e);
			}
		}
    }
    
    /**
     * Null until a key has been fetched or setEncryptionId has been called.
     */
    public String getEncryptionId()
	{
		return encryptionId;
	}
}
