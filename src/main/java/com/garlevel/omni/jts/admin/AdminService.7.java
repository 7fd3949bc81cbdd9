package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.admin.CabinetCreation.Create;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class AdminService
{
	int adminError = 0;
	String strErrorMessage = null;

	public String CreateCabinet(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();

    try
    {
			XMLParser cabParser = new XMLParser(strInputXML);
			int dbType = 0;
			String strDatabaseType = cabParser.getValueOf("DataBaseType");

			if(strDatabaseType.equalsIgnoreCase("mssql"))
				dbType = 1;
			else if(strDatabaseType.equalsIgnoreCase("oracle"))
				dbType = 2;
			else if(strDatabaseType.equalsIgnoreCase("postgres"))
                dbType=3;
			Create ceateDb = new Create(dbType);


			boolean finalStatus = ceateDb.createCab(cabParser.getValueOf("CabinetName").trim(), 
																				cabParser.getValueOf("CabinetType").trim().charAt(0),(cabParser.getValueOf("DatabaseSize").equals("")?0:Integer.parseInt(cabParser.getValueOf("DatabaseSize").trim())),
																				(cabParser.getValueOf("LogSize").equals("")?0:Integer.parseInt(cabParser.getValueOf("LogSize").trim())),
																				(cabParser.getValueOf("AutoVersion").equals("")? 'N' : cabParser.getValueOf("AutoVersion").trim().charAt(0)),
																				(cabParser.getValueOf("EnableFts").equals("")? 'N' : cabParser.getValueOf("EnableFts").trim().charAt(0)),
																				(cabParser.getValueOf("SecurityLevel").equals("")? 2 : Integer.parseInt(cabParser.getValueOf("SecurityLevel").trim())),
																				cabParser.getValueOf("IP").trim(),
																				(cabParser.getValueOf("Port").equals("")?0:Integer.parseInt(cabParser.getValueOf("Port").trim())),
																				cabParser.getValueOf("UserName").trim(),
																				cabParser.getValueOf("UserPassword").trim(),
																				cabParser.getValueOf("PhysicalLocation").trim(),
																				cabParser.getValueOf("Service").trim(),
																				cabParser.getValueOf("CDKey").trim(),
																				(cabParser.getValueOf("MaxNoOfLoginUsers").equals("")? 25 : Integer.parseInt(cabParser.getValueOf("MaxNoOfLoginUsers").trim())),cabParser.getValueOf("Comment").trim(),
                                                                                                                                                                                                                                (cabParser.getValueOf("RACFlag").equals("")? 'N' : cabParser.getValueOf("RACFlag").trim().charAt(0)),cabParser.getValueOf("TNSNAME").trim(),
                                                                                                                                (cabParser.getValueOf("PasswordAlgorithm").equals("")? "PC1" : cabParser.getValueOf("PasswordAlgorithm").toUpperCase()),(cabParser.getValueOf("CabinetUserName").trim().equals(""))? cabParser.getValueOf("CabinetName").trim(): cabParser.getValueOf("CabinetUserName").trim(),
                                                                                                                                (cabParser.getValueOf("CabinetUserPassword").trim().equals("")) ? cabParser.getValueOf("CabinetName").trim(): cabParser.getValueOf("CabinetUserPassword"),cabParser.getValueOf("SupervisorPassword").trim());

			if(!finalStatus)
			{
				adminError = -1001;
				strErrorMessage = ceateDb.getErrorLog();
				if(strErrorMessage.equalsIgnoreCase("Cannot create cabinet. The database in which cabinet is being created is not the same as the database specified for the cabinet."))
				{
					adminError = -1002;
				}
			}
    	}
    catch ( JTSException e )
    	{
    	throw e;
    	}
    catch ( Exception e )
    	{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
    	}
		finally
		{
			if(adminError != 0)
			{
				if(adminError != -1001 && adminError != -1002)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("CreateCabinet");
	}

	public String DeleteCabinet(String strInputXML) throws JTSException
	{
		return generateXML("DeleteCabinet");
	}

	public String AssociateCategory(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();
		XMLParser cabparser = new XMLParser(strInputXML);

   	try
   	{
			String categoryName = cabparser.getValueOf("CategoryName").trim();
			StringBuffer svrXml = new StringBuffer();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			int ch = 0;
			String str;
			do
			{
				str = br.readLine();
				if(str != null)
				{
					for(int i = 0; i < str.length(); i++)
						svrXml.append((char)str.charAt(i));
				}
				svrXml.append('\n');
			}while(str != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			String existingCategory;
			do
			{
				startIndex = toParse.getStartIndex("Category", startIndex, 0);
				existingCategory = toParse.getValueOf("CategoryName", startIndex, 0);
			}while(!categoryName.equalsIgnoreCase(existingCategory) && startIndex != -1);
			if(startIndex != -1)
			{
				adminError = -1022;
			}
			else
			{
				int endIndex = toParse.getEndIndex("CategoryList", 0, 0);
				strInputXML = cabparser.getValueOf("Category").trim();
				strInputXML = "<Category>\n\t\t\t" + strInputXML + "\n\t\t</Category>\n";
				svrXml.insert(endIndex, strInputXML);
				FileWriter fileWriter = new FileWriter("ObjectPool.xml");
				fileWriter.write(svrXml.toString());
				fileWriter.flush();
				fileWriter.close();
				fileWriter = null;
			}
   	}
   	catch ( FileNotFoundException e )
   	{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
   	}
   	catch (IOException e)
   	{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
   	}
   	catch (Exception e)
   	{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
   	}
		finally
		{
			if(adminError != 0)
			{
				if(adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("AssociateCategory");
	}

	public String DissociateCategory(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);

		try
		{
			String strCategoryName = cabparser.getValueOf("CategoryName").trim();
			StringBuffer svrXml = new StringBuffer();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			int ch = 0;
			String str;
			do
			{
				str = br.readLine();
				if(str != null)
				{
					for(int i = 0; i < str.length(); i++)
						svrXml.append((char)str.charAt(i));
				}
				svrXml.append('\n');
			} while(str != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			int noOfCategory = toParse.getNoOfFields("Category");
			int currentCategory = 0;
			String strExistingCategory;
			do
			{
				startIndex = toParse.getStartIndex("Category", startIndex, 0);
				strExistingCategory = toParse.getValueOf("CategoryName", startIndex, 0);
				++currentCategory;
			}while(!strCategoryName.equalsIgnoreCase(strExistingCategory) && currentCategory <= noOfCategory);
			if(currentCategory > noOfCategory)
			{
				adminError = -1023;
			}
			else
			{
				int endIndex = toParse.getEndIndex("Category", startIndex, 0);
				String newXML = svrXml.toString();
				// 10 and 11 skip the <Category> and </Category> tags around the removed entry
				if(noOfCategory == 1 || currentCategory == noOfCategory)
					newXML = newXML.substring(0, startIndex - 10).trim() + "\n" + newXML.substring(endIndex + 11).trim();
				else
					newXML = newXML.substring(0, startIndex - 10).trim() + "\n\t\t" + newXML.substring(endIndex + 11).trim();
				FileWriter fileWriter = new FileWriter("ObjectPool.xml");
				fileWriter.write(newXML);
				fileWriter.flush();
				fileWriter.close();
				fileWriter = null;
			}
		}
		catch ( FileNotFoundException e )
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch (IOException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		finally
		{
			if(adminError != 0)
			{
				if(adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("DissociateCategory");
	}

	public String GetCategoryList(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();

		try
		{
			StringBuffer svrXml = new StringBuffer();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			String str;
			do
			{
				str = br.readLine();
				if(str != null)
				{
					for(int i = 0; i < str.length(); ++i)
						svrXml.append((char)str.charAt(i));
				}
				svrXml.append('\n');
			}while(str != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			String existingCategory = null;
			do
			{
				startIndex = toParse.getStartIndex("Category", startIndex, 0);
				existingCategory = toParse.getValueOf("CategoryName", startIndex, 0);
			}while(!existingCategory.equalsIgnoreCase("Reserved") && startIndex != -1);
			if(startIndex == -1)
				adminError = -1023;
			if(adminError == 0)
			{
				int endIndex = toParse.getEndIndex("Category", startIndex, 0);
				String newXML = svrXml.toString();
				newXML = newXML.substring(0, startIndex - 10).trim() + "\n" + newXML.substring(endIndex + 11).trim();
				toParse.setInputXML(newXML);
				XMLGenerator generator = new XMLGenerator();
				outputXML.append(generator.createOutputFile("GetCategoryList", 'A'));
				outputXML.append('\n' + generator.writeValueOf("Status", String.valueOf(0)) + '\n');
				outputXML.append("<CategoryList>");
				outputXML.append(toParse.getValueOf("CategoryList"));
				outputXML.append("</CategoryList>");
				outputXML.append(generator.closeOutputFile("GetCategoryList"));
			}
		}
		catch(FileNotFoundException fileNotFoundException)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", fileNotFoundException);
			adminError = -1001;
			strErrorMessage = fileNotFoundException.getMessage();
		}
		catch(IOException iOException)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", iOException);
			adminError = -1001;
			strErrorMessage = iOException.getMessage();
		}
		catch(Exception exception)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", exception);
			adminError = -1001;
			strErrorMessage = exception.getMessage();
		}
		finally
		{
			if(adminError != 0)
			{
				if(adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return outputXML.toString();
	}

	public String GetCategoryProperty(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();

		try
		{
			XMLParser cabparser = new XMLParser(strInputXML);
			String strCategoryName = cabparser.getValueOf("CategoryName").trim();
			StringBuffer svrXml = new StringBuffer();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			String str;
			do
			{
				str = br.readLine();
				if(str != null)
				{
					for(int i = 0; i < str.length(); ++i)
						svrXml.append((char)str.charAt(i));
				}
				svrXml.append('\n');
			}while(str != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			String strExistingCategory;
			do
			{
				startIndex = toParse.getStartIndex("Category", startIndex, 0);
				strExistingCategory = toParse.getValueOf("CategoryName", startIndex, 0);
			}while(!strCategoryName.equalsIgnoreCase(strExistingCategory) && startIndex != -1);
			if(startIndex == -1)
			{
				adminError = -1023;
			}
			else
			{
				startIndex -= 10;
				XMLGenerator generator = new XMLGenerator();
				outputXML.append(generator.createOutputFile("GetCategoryProperty", 'A'));
				outputXML.append(generator.writeValueOf("Status", String.valueOf(0)) + '\n');
				outputXML.append("\t\t<Category>");
				outputXML.append(toParse.getFirstValueOf("Category", startIndex));
				outputXML.append("</Category>");
				outputXML.append(generator.closeOutputFile("GetCategoryProperty"));
			}
		}
		catch (FileNotFoundException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch (IOException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		finally
		{
			if(adminError != 0)
			{
				if(adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return outputXML.toString();
	}

	public String ChangeCategoryProperty(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);
		strInputXML = cabparser.getValueOf("Category").trim();
		strInputXML = "<Category>\n\t\t\t" + strInputXML + "\n\t\t</Category>";

		try
		{
			String strCategoryName = cabparser.getValueOf("CategoryName").trim();
			StringBuffer svrXml = new StringBuffer();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			int ch = 0;
			String str;
			do
			{
				str = br.readLine();
				if(str != null)
				{
					for(int i = 0; i < str.length(); ++i)
						svrXml.append((char)str.charAt(i));
				}
				svrXml.append('\n');
			}while(str != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			String strExistingCategory;
			do
			{
				startIndex = toParse.getStartIndex("Category", startIndex, 0);
				strExistingCategory = toParse.getValueOf("CategoryName", startIndex, 0);
			}while(!strCategoryName.equalsIgnoreCase(strExistingCategory) && startIndex != -1);
			if(startIndex == -1)
			{
				adminError = -1023;
			}
			else
			{
				int endIndex = toParse.getEndIndex("Category", startIndex, 0);
				int endCatIndex = cabparser.getEndIndex("Category", 0, 0);
				strInputXML = strInputXML.substring(0, endCatIndex) + "<Transactions>" + toParse.getValueOf("Transactions", startIndex, endIndex) + strInputXML.substring(endCatIndex + 1);
				svrXml.insert(startIndex - 10, strInputXML);
				FileWriter fileWriter = new FileWriter("ObjectPool.xml");
				fileWriter.write(svrXml.toString());
				fileWriter.flush();
				fileWriter.close();
				fileWriter = null;
			}
		}
		catch (FileNotFoundException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch (IOException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		finally
		{
			if(adminError != 0)
			{
				if(adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("ChangeCategoryProperty");
	}
}
