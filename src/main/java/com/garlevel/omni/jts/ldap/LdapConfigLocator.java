/*
 * Finds a configuration directory. The single instance reads Omni_Configurations.xml from the
 * folder that holds this class's jar or class directory, then sets the shared static ini_path from
 * each Location entry in turn. Each entry overwrites ini_path, so the last one processed wins.
 * getiniLocation returns null until getInstance has built the instance, because loading happens
 * only in the constructor. getStatus is true only when the file was read and every Location was
 * handled without an exception.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

public final class LdapConfigLocator {
	 static final String PROPS_PATH = "Omni_Configurations.xml";

	 private static  boolean status_ConfigLocator=false;

	 private static LdapConfigLocator configInstance = null;

	 static String ini_path;
	 static String file_Path;
	 static URL file_Url;
	 static final Logger hookLogger=Logger.getLogger("HookLog");
	 
	 /**
	  * Private constructor for singleton class
	  */

	 private LdapConfigLocator() {
		 status_ConfigLocator=false;
		 try{
			 loadProperty();
	     }
		 catch(Exception ex){
			 hookLogger.error("",ex);
		 }
		 
	 }

	 public static synchronized LdapConfigLocator getInstance() {
		 hookLogger.info("inside get instance");
		 if (configInstance == null)
			 configInstance = new LdapConfigLocator();
		 return configInstance;
	 }
	 
	 private static void loadProperty(){

		 // Starts from the code source location so that the configuration file is looked up beside
		 // the deployed code.
		 URL url = LdapConfigLocator.class.getProtectionDomain().getCodeSource().getLocation();
		 file_Path = url.getPath();
		 if(file_Path.indexOf("file:")!=-1)
			 file_Path=file_Path.substring((file_Path.indexOf("file:")+5));
		 // Drops anything after the jar name. For example, /opt/app/lib/hook.jar!/pkg becomes
		 // /opt/app/lib/hook.jar.
		 if(file_Path.indexOf(".jar")!=-1)
			 file_Path=file_Path.substring(0,(file_Path.indexOf(".jar")+4)	);

		 // Keeps the parent folder with its trailing slash. On Windows it also drops the leading
		 // slash, so /C:/app/lib/x.jar gives C:/app/lib/.
		 if(File.separatorChar=='/')
			 file_Path=file_Path.substring(0,(file_Path.lastIndexOf('/')+1));
		 else
			 file_Path=file_Path.substring(1,(file_Path.lastIndexOf('/')+1));
		 // Only encoded spaces are decoded; other percent escapes stay as they are.
		 file_Path = file_Path.replaceAll("%20"," ");
		 hookLogger.info("The file path is "+file_Path+"\n\n\n");
		 StringBuilder propPathXML	=	new StringBuilder();
		 File file = new File(file_Path+PROPS_PATH);
		 if(file.exists()){

			 try{	
				 file_Url = new URL("File:///"+file_Path+PROPS_PATH);
				 URLConnection con = null;
				 InputStream conIS = null;
				 con = file_Url.openConnection();  
				 con.setDoInput(true);  
				 conIS = con.getInputStream();

				 InputStreamReader oINSR =null;
				 BufferedReader oBR =null;
				 oINSR = new InputStreamReader(conIS);
				 oBR = new BufferedReader(oINSR);
				 String line = null;
				 // Lines are joined with no newline between them, so the parser sees a single line
				 // of XML.
				 while( (line = oBR.readLine()) != null)
				 {
					 propPathXML.append(line);
				 }
				 conIS.close();
				 XMLParser	toparse = new XMLParser(propPathXML.toString());
				 // The first Location is read with getFirstValueOf and each later one with
				 // getNextValueOf. With three entries the loop below runs twice.
				 int noofpaths=toparse.getNoOfFields("Location");//gets the number of Paths 
				 String strpath=toparse.getFirstValueOf("Location");
				 hookLogger.info("The file path is "+file_Path+"\n\n\n");
				 setconfigInstance(strpath);
				 while ((noofpaths>1)) {
					 strpath=toparse.getNextValueOf("Location");
					 setconfigInstance(strpath);
					 noofpaths--;
				 }
				 status_ConfigLocator=true;

			 }catch(IOException ex)
			 {
				 hookLogger.error("",ex);
			 } 
			 catch(Exception exp){
				 hookLogger.error("",exp); 
			 }
		 }
		 else{
			 hookLogger.error(file_Path+PROPS_PATH+" does not exist");
		 }
	 }


	 public String getiniLocation() { 
		 hookLogger.info("path is "+ini_path);
		 return (ini_path);
	 }


	 /**
	  * Derives ini_path from one Location element. It takes the Path, or the working directory
	  * when Path is empty. When CustomProperty names a system property, a separator and that
	  * property's value are appended. For example, Path /etc/omni with CustomProperty env and
	  * -Denv=prod gives /etc/omni/prod.
	  */
	 private static void setconfigInstance(String strprop){

		 
		 XMLParser tparser = new XMLParser(strprop);
		 tparser.getValueOf("Name");
		 String propPath = tparser.getValueOf("Path");
		 String custProp = tparser.getValueOf("CustomProperty");
		 ini_path=propPath;
		 try{


			 // An empty Path also rewrites the whole configuration file as a single Location that
			 // holds this entry's Name and the working directory, so any other entries in the file
			 // are replaced.
			 if(propPath.equals("") )
			 {
				
				 StringBuilder outputXML	=	new StringBuilder();
				 XMLGenerator generator = new XMLGenerator();	
				 outputXML.append("<?xml version=\"1.0\"?>\n");
				 outputXML.append("<!-- ===================================================================== -->\n");		
				 outputXML.append("<!--  OmniDocs Server Configuration                                        -->\n");
				 outputXML.append("<!-- ===================================================================== -->\n");
				 outputXML.append("<PathInfo>\n");
				 outputXML.append("\t<Location>\n\t\t");
				 outputXML.append(generator.writeValueOf("Name",tparser.getValueOf("Name")));
				 outputXML.append("\n\t\t");
				 outputXML.append(generator.writeValueOf("Path",System.getProperty("user.dir")));
				 outputXML.append("\n\t</Location>\n");
				 outputXML.append("</PathInfo>\n");
				 setConfigXML(outputXML.toString());
				 propPath = System.getProperty("user.dir");
				 ini_path = propPath;
				 hookLogger.info("the path is "+ini_path+"or"+propPath+"\n\n\n");
			 }

		 }
		 catch(Exception ex){
			 hookLogger.error("",ex);
		 }

		 
		 if(custProp!=null && custProp.length()>0){
			 propPath = propPath + File.separator + System.getProperty(custProp);
		 }

		 try{
			 ini_path=propPath;
		 }
		 catch(NoSuchElementException  exp){
			 hookLogger.error("Location Name or Path not found");
		 }

	 }
	 
	 public boolean getStatus(){
		 hookLogger.info("In LdapconfigLocator , status is "+status_ConfigLocator);
		 return status_ConfigLocator;
	 }
	 
	 
	 /**
	  * Turns double slashes, single slashes and backslashes into the platform separator. On
	  * Windows the replacement is an escaped backslash, because replaceAll treats a backslash in
	  * the replacement text as an escape.
	  */
	 public  String setFileSeprator(String file_path){
		 String replacementStr ;
		 if(File.separatorChar=='/')
		 {
			 replacementStr = File.separatorChar + "";
		 }
		 else
		 {
			 replacementStr = "\\" + File.separatorChar;
		 }
		 return file_path.replaceAll("//", replacementStr).replaceAll("/", replacementStr).replaceAll("\\\\", replacementStr);
	 }
	 /**
	  * Overwrites the configuration file as UTF-8 in the folder found by loadProperty. file_Path
	  * must already be set, so loading has to come first.
	  */
	 public static synchronized void setConfigXML(String NewConfigXML) 
	 throws IOException, FileNotFoundException 
	 {
		 new StringBuffer(NewConfigXML);
		 FileOutputStream fout = new FileOutputStream(file_Path+PROPS_PATH);    


		 fout.write(NewConfigXML.getBytes("UTF-8"));
		 fout.flush();
		 fout.close();        
		 fout = null;
	 }
}
