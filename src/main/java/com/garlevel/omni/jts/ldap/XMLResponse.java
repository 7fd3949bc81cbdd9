package com.garlevel.omni.jts.ldap;

public class XMLResponse 
{
	XMLParse m_XMLParse = null;
	
	//Constructor
	public XMLResponse() 
	{
		m_XMLParse = new XMLParse();
	}

	/**
	 * Member Name : AppendOutputXml
	 * Parameter : strXml		XML to be modified.
	 * 			 : strTag 		Append after this tag
	 * 			 : strAppendTag Tag to be appended
	 * 			 : strValue 	Value of Tag to be appended
	 * 			 : nSibling 	Level on strTag
	 */ 
	public String AppendOutputXml(String strXml,String strTag,String strAppendTag,
			String strValue,int nSibling) 
	{
		int nTagPosition = 0;
		String strAppendXml = new String();
		String strOutputXml = new String();
		// To append strAppendTag after  strTag
		nTagPosition = m_XMLParse.getTagPosition(strXml,strTag,nSibling);
		
		// To position insertion just before Closing Tag
		nTagPosition -= strTag.length()+1;
		// Make XMl Tag to be appended.
		strAppendXml = "<"+strAppendTag+">"+strValue+"</"+strAppendTag+">";
		strOutputXml = strXml.substring(0,nTagPosition)+strAppendXml+strXml.substring(nTagPosition,strXml.length());
		return strOutputXml;
	}
	
	/**
	 * Member Name : changeValueInXml
	 * Parameter : 	strXml		XML to be modified.
	 * 			 : 	strTag 		Tag Name of value to be changed
	 * 			 : 	strNewValue	Value to be replaced with
	 */ 
	public String changeValueInXml(String strXml,String strTag,String strNewValue,int nSibling) 
	{
		String strOutputXml = new String();
		String strEndTag = new String();
		int nStartPos = 0 , nEndPos = 0 ;
		String strStartTag  = "<"+strTag+">" ;
		strEndTag  = "</"+strTag+">" ;
		nStartPos = m_XMLParse.getTagPosition(strXml,strStartTag,nSibling);
		nEndPos = m_XMLParse.getTagPosition(strXml,strEndTag,nSibling);
		// To position insertion just before Closing Tag
		nEndPos -= strEndTag.length();
		strOutputXml = strXml.substring(0,nStartPos) + strNewValue + strXml.substring(nEndPos);
		return strOutputXml;
	}
	
	/** 
	 * Member Name : generateXML 
	 * Parameter :	strTag	: Tag to be appended
	 * 				strValue  :  Value for strTag 
	 */
	public void generateXML(StringBuffer szBuf , String strTag , String strValue)
	{
		String strTmp = null;
		String szOpenTag = null, szCloseTag = null;
		
		szOpenTag = "<" +strTag + ">";
		szCloseTag = "</" + strTag + ">";
		strTmp = szOpenTag + strValue + szCloseTag;

		szBuf.append(strTmp);
	}	

	/**
	 * Member Name : getDISAddUserXml
	 * Parameter : 	strUsername	  Name of the user to be added
	 * 			 : 	strPassword   password of the user to be added
	 * 			 :   strDomain    domain name on which user to be added
	 */ 	
	public String getDISAddUserXml(String strUsername,String strPassword,String strDomain)
	{
		String strInputXml = new String();
		strInputXml = "<? Xml Version = 1.0 /><NGODSAddUser_Input>\n";
		strInputXml += "<option>NGOAddUser</option>"+
			"<UserName>"+strUsername+"</UserName>"+
			"<UserPassword>"+strPassword+"</UserPassword>"+
			"<DomainName>"+strDomain+"</DomainName>"+
			"</NGODSAddUser_Input>";
		return strInputXml;
	}
	
	/**
	 * Member Name : getConnectDISXml
	 */ 
	public String getConnectDISXml()
	{
		String strInputXml = new String();
		strInputXml = "<? Xml Version = 1.0 /><NGOConnectDS_Input>\n";
		strInputXml += "<option>NGOConnectDS</option>"+
		"</NGOConnectDS_Input>";
		return strInputXml;
	}

	/**
	 * Member Name : getDisConnectDISXml
	 * Parameter : 		strConnectionID ID of connection
	 */ 
	public String getDisConnectDISXml(String strConnectionID)
	{
		String strInputXml = new String();
		strInputXml = "<? Xml Version = 1.0 /><NGODisConnectDS_Input>\n";
		strInputXml += "<option>NGODisConnectDS</option>"+
		"<ConnectionID>"+strConnectionID+"</ConnectionID>"+
		"</NGODisConnectDS_Input>";
		return strInputXml;
	}

	/**
	 * Member Name : getJTSUserProperty
	 * Parameter : strCabinet
	 * 			:  strUserDBId
	 * 			:  strUserIndex
	 */ 
	public String getJTSUserProperty(String strCabinet,String strUserDBId,String strUserIndex)
	{
		String strInputXml = new String();
		strInputXml = "<?xml version=1.0?><NGOGetUserProperty_Input><Option>NGOGetUserProperty</Option><CabinetName>"+strCabinet+"</CabinetName>";
		strInputXml += "<UserDBId>"+strUserDBId+"</UserDBId>";
		strInputXml += "<UserIndex>"+strUserIndex+"</UserIndex>";
		strInputXml += "</NGOGetUserProperty_Input>";

		return strInputXml;
	}


	/**
	 * Member Name : getDISDeleteUser
	 * Parameter : 		 strDomain : domain of user deleted
	 * 				  strUsername : user name
	 */ 
	public String getDISDeleteUser(String strDomain,String strUsername)
	{
		String strInputXml = new String();
		strInputXml = "<?xml version=1.0?><NGODeleteUser_Input><Option>NGODeleteUser</Option><DomainName>"+strDomain+"</DomainName>";
		strInputXml += "<UserName>"+strUsername+"</UserName>";
		strInputXml += "</NGODeleteUser_Input>";

		return strInputXml;
	}

	/**
	 * Member Name : getJTSDeleteUser
	 * Parameter : 	  strCabinet  : cabinet name
	 * 				  strUserDBID  : Database User Index
	 * 				  strUserIndex  : User Index
	 */ 
	public String getJTSDeleteUser(String strCabinet, String strUserDBID, String strUserIndex)
	{
		String strInputXml = new String();
		strInputXml = "<?xml version=1.0?><NGODeleteUser_Input><Option>NGODeleteUser</Option><Hook>No</Hook><CabinetName>"+strCabinet+"</CabinetName>";
		strInputXml += "<UserDBId>"+strUserDBID+"</UserDBId>";
		strInputXml += "<UserIndex>"+strUserIndex+"</UserIndex>";
		strInputXml += "<TransferSysDocuments>Y</TransferSysDocuments>";
		strInputXml += "</NGODeleteUser_Input>";

		return strInputXml;
	}

	/**
	 * Member Name : getJTSGroupProperty
	 * Parameter : 		strCabinet		Cabinet name
	 * 				 	strUserDBId     Database User Index
	 * 				  	strGroupIndex   Group Index
	 */ 
	public String getJTSGroupProperty(String strCabinet,String strUserDBId,String strGroupIndex)
	{
		String strInputXml = new String();
		strInputXml = "<?xml version=1.0?><NGOGetGroupProperty_Input><Option>NGOGetGroupProperty</Option><CabinetName>"+strCabinet+"</CabinetName>";
		strInputXml += "<UserDBId>"+strUserDBId+"</UserDBId>";
		strInputXml += "<GroupIndex>"+strGroupIndex+"</GroupIndex>";
		strInputXml += "</NGOGetGroupProperty_Input>";

		return strInputXml;
	}

	/**
	 * Member Name : getDISDeleteGroup
	 * Parameter : 		strDomain			domain name
	 * 				  	strGroupname  	    group name
	 */ 
	public String getDISDeleteGroup(String strDomain,String strGroupname) 
	{
		String strInputXml = new String();
		strInputXml = "<?xml version=1.0?><NGODeleteGroup_Input><Option>NGODeleteGroup</Option><DomainName>"+strDomain+"</DomainName>";
		strInputXml += "<GroupName>"+strGroupname+"</GroupName>";
		strInputXml += "</NGODeleteGroup_Input>";
		return strInputXml;
	}

	/**
	 * Member Name : getJTSDeleteGroup
	 * Parameter : 		strCabinetname	  cabinet name
	 * 				 	strUserDBID       Database User Index
	 * 				 	strGroupIndex  	  Group Index
	 */ 
	public String getJTSDeleteGroup(String strCabinetname,String strUserDBID,String strGroupIndex)
	{
		String strInputXml = new String();
		strInputXml = "<?xml version=1.0?><NGODeleteGroup_Input><Option>NGODeleteGroup</Option><Hook>No</Hook><CabinetName>"+strCabinetname+"</CabinetName>";
		strInputXml += "<UserDBId>"+strUserDBID+"</UserDBId>";
		strInputXml += "<GroupIndex>"+strGroupIndex+"</GroupIndex>";
		strInputXml += "</NGODeleteGroup_Input>";
		return strInputXml;
	}

	/**
	 * Member Name : getAddMemberToGroupXml
	 * Parameter : 		strDomain				Domain name
	 * 				 	strGroupname			Group name
	 * 				 	nNoOfUsers  			No Of Users to Add
	 */ 
	public String getAddMemberToGroupXml(StringBuffer szBuf , String strDomain, String strGroupname, int nNoOfUsers)
	{
		String strInputXml = new String();
		strInputXml = "<?xml version=1.0?><NGOAddMemberToGroup_Input><Option>NGOAddMemberToGroup</Option><DomainName>"+strDomain+"</DomainName>";
		strInputXml += "<GroupName>"+strGroupname+"</GroupName>";
		strInputXml += "<NoOfUsers>"+nNoOfUsers+"</NoOfUsers>";
		strInputXml += szBuf.toString();

		strInputXml += "</NGOAddMemberToGroup_Input>";
		return strInputXml;
	}


	/**
	 * Member Name : getAddaMemberToGroupsXml
	 * Parameter : 		strDomain		domain name
	 * 				 	strUsername		 user name
	 * 					nNoOfGroups 	 No of groups
	 * 
	 */ 
	public String getAddaMemberToGroupsXml(StringBuffer szBuf , String strDomain, String strUsername, int nNoOfGroups)
	{
		String strInputXml = new String();
		strInputXml = "<?xml version=1.0?><NGOAddaMemberToGroups_Input><Option>NGOAddaMemberToGroups</Option><DomainName>"+strDomain+"</DomainName>";
		strInputXml += "<UserName>"+strUsername+"</UserName>";
		strInputXml += "<NoOfGroups>"+nNoOfGroups+"</NoOfGroups>";
		strInputXml += szBuf.toString();
		strInputXml += "</NGOAddaMemberToGroups_Input>";
		return strInputXml;
	}


	/**
	 * Member Name : getDeleteMemberFromGroupXml
	 * Parameter : 	strDomain			domain name
	 * 				strUsername         user name
	 * 				strGroupname        group name
	 */ 
	public String getDeleteMemberFromGroupXml(String strDomain,String strGroupname,String strUsername) 
	{
		String strInputXml = new String();
		strInputXml = "<?xml version=1.0?><NGODeleteMemberFromGroup_Input><Option>NGODeleteMemberFromGroup</Option><DomainName>"+strDomain+"</DomainName>";
		strInputXml += "<UserName>"+strUsername+"</UserName>";
		strInputXml += "<GroupName>"+strGroupname+"</GroupName>";
		strInputXml += "</NGODeleteMemberFromGroup_Input>";
		return strInputXml;
	}

	/**
	 * Member Name : getJTSDeleteMemberFromGroupXml
	 * Parameter : strCabinetname		cabinet name
	 * 				 strUserDBID		 Database User Index
	 * 				 strGroupIndex   	 Group Index
	 * 				 strUserIndex		 User Index
	 */ 
	public String getJTSDeleteMemberFromGroupXml(String strCabinetname,String strUserDBID,String strGroupIndex,String strUserIndex)
	{
		String strInputXml = new String();
		strInputXml = "<?xml version=1.0?><NGODeleteMemberFromGroup_Input><Option>NGODeleteMemberFromGroup</Option><Hook>No</Hook><CabinetName>"+strCabinetname+"</CabinetName>";
		strInputXml += "<UserDBId>"+strUserDBID+"</UserDBId>";
		strInputXml += "<GroupIndex>"+strGroupIndex+"</GroupIndex>";
		strInputXml += "<UserIndex>"+strUserIndex+"</UserIndex>";
		strInputXml += "</NGODeleteMemberFromGroup_Input>";
		return strInputXml;
	}

	/**
	 * Member Name : getGroupList
	 * Parameter : strCabinetName		Cabinet Name
	 * 				 strUserDBID   		User Database User Index
	 * 				 strGroupIndex	  	Group Index
	 * 				 strExcludeGroupList Groups not to display
	 * 				 bHook				when false, <Hook>No</Hook> is added
	 */ 
	public String getGroupList(String strCabinetName,String strUserDBID,String strGroupIndex,String strExcludeGroupList,boolean bHook)
	{
		String strXMLInput = new String();
		strXMLInput = "<?xml version=\"1.0\"?><NGOGetUserListExt_Input><Option>NGOGetUserListExt</Option><CabinetName>";
		strXMLInput += strCabinetName+"</CabinetName>";
		strXMLInput += "<UserDBId>"+strUserDBID+"</UserDBId>";
		if(bHook == false)	strXMLInput += "<Hook>No</Hook>";
		strXMLInput += "<GroupIndex>"+strGroupIndex+"</GroupIndex>";
		strXMLInput += "<NoOfRecordsToFetch>500</NoOfRecordsToFetch>";
		strXMLInput += "<OrderBy>2</OrderBy>";
		strXMLInput += "<PreviousIndex>0</PreviousIndex>";
		strXMLInput += "<SortOrder>A</SortOrder>";
		if (strExcludeGroupList != null)
			strXMLInput += "<ExcludeGroupList>" + strExcludeGroupList + "</ExcludeGroupList>";
		strXMLInput += "</NGOGetUserListExt_Input>";
		return strXMLInput;
	}

	/**
     * Member Name : getSynchOptions
     */ 
	public String getSynchOptions()
	{
		String strXMLInput = new String();
		strXMLInput = "<?xml version=\"1.0\"?><NGOGetSynchOptions_Input><Option>NGOGetSynchOptions</Option></NGOGetSynchOptions_Input>";
		return strXMLInput;
	}

	/**
     * Member Name : authenticateUser
     * Parameter : iStatus		Status code
     * 			 : strDomainName	Domain name
     * 			 : strUserName		User name
     * 			 : strDomain		Domain
     * 			 : strLDAPPort		LDAP Port
     */ 
	public String authenticateUser(int iStatus,String strDomainName,String strUserName,String strDomain,String strLDAPPort)
	{
		StringBuilder sbOutputXml = new StringBuilder();
		String strErrDescription  = getErrorDescription(iStatus);
		Integer intObject = new Integer(iStatus);
		intObject.toString();
		sbOutputXml.append("<? Xml Version = 1.0/>");
		
		sbOutputXml.append("<NGODSAuthenticateUser_Output>");
		sbOutputXml.append("<Option>"+"NGODSAuthenticateUser"+"</Option>");
		sbOutputXml.append("<Status>"+iStatus+"</Status>");
		sbOutputXml.append("<ErrorDescription>"+strErrDescription+"</ErrorDescription>");
		if ( iStatus == 0)
		{
			sbOutputXml.append("<DomainName>"+strDomainName+"</DomainName>");
			sbOutputXml.append("<UserName>"+strUserName+"</UserName>");
			sbOutputXml.append("<LDAPPort>"+strLDAPPort+"</LDAPPort>");
		}
		sbOutputXml.append("</NGODSAuthenticateUser_Output>");
		return sbOutputXml.toString();
	}

 	/**
     * Member Name : getErrorDescription
     * Parameter : iStatus	Status Code
     */ 
	public String getErrorDescription(int iStatus)
	{
		String strErr = null;
		switch(iStatus)
		{
			case 0:
				strErr = "Success";
				break;
			case 101:
				strErr = "Not able to bind with the server";
				break;
			case 102:
				strErr = "Synchronization time out";
				break;
			case 103:
				strErr = "Not able to synchronize the cabinet ";
				break;
			case 201: 
				strErr = "Invalid Connection ID";
				break;
			case 203:
				strErr = "Invalid Syntax";
				break;
			case 300:
				strErr = "Directory Server may be down , Please contact your system administrator";
				break;
			case 301:
				strErr = "User account might be disabled,Please contact your system administrator";
				break;
			case 302:
				strErr = "User account might be disabled.";
				break;
			case 303:
				strErr = "Invalid User Name or Password";
				break;
			case 304:
				strErr = "Invalid userName or Password";
				break;
			case 305:
				strErr = "Exception in creating dircontext.";
				break;
			case 306:
				strErr = "naming exception in creating dircontext.";
				break;
			case 307:
				strErr = "User Account expires.";
				break;
			case 310:
				strErr = "Invalid Username or Password.";
				break;
			case 312:
				strErr = "Invalid User or Distingished name";
				break;
			case 410:
				strErr = "Error in Database Operation, please contact your database administrator";
				break;
			case 411:
				strErr = "Error in Database Operation, please contact your database administrator";
				break;
			case 412:
				strErr = "Register Domain";
				break;
			case 420:
				strErr = "Unable to login, Kerberose authentication failure, check Domain name and Directory Server settings.";
				break;
			case 502:
				strErr = "User could not be created in domain";
				break;
			default:
				break;
		}
		return strErr;
	}

/***************************************************************************************/
	public NG_LDAPXmlList createList(String xmlString,String listStartTag,String elementTag  )
	{
		int startPos = xmlString.indexOf("<"+listStartTag+">");
		if(startPos == -1 )
		{
			return new NG_LDAPXmlList("",elementTag,0,0);
		}
		else
		{
			startPos += 2 + listStartTag.length();
			int endPos = xmlString.indexOf("</"+listStartTag+">",startPos );
			return new NG_LDAPXmlList(xmlString,elementTag,startPos,endPos);
		}
	}
}
