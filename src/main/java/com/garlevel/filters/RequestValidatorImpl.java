/*
 * Validates the JSON body of incoming servlet requests against per-endpoint JSON Schema files. It
 * returns a status map whose "status" entry is "200" on success, or "541" on failure with the
 * session invalidated. validateRequest takes an endpoint key from the request, skips JSP keys and
 * a fixed list of keys, reads the body once and stores it in the JSONRequest attribute, then hands
 * it to ValidateRequestImpl. Depending on the application's whitelisting mode, ValidateRequestImpl
 * either records the body as a .json file or validates it against a .schema file. Each schema is
 * parsed once per key and cached in a static map shared by all instances.
 */
package com.garlevel.filters;

import com.garlevel.ibps.security.xss.SECApplication;
import com.garlevel.ibps.security.xss.SECCustomValidator;
import com.garlevel.ibps.security.xss.SECUtility;
import com.garlevel.omni.jts.ofweb.util.OFConfigurationLocator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.everit.json.schema.Schema;
import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestValidatorImpl  implements SECCustomValidator{

	/**
	 * Parsed schemas keyed by endpoint key, shared by every instance and thread; nothing removes
	 * an entry, so a schema file is not re-read once its key is cached.
	 */
	static ConcurrentHashMap<String,Schema> hsmapSchemas = new ConcurrentHashMap<String,Schema>();
	
	/**
	 * Keys whose bodies are never validated; populateEscapedURLs fills this list on first use.
	 */
	ArrayList<String> listEscapedURLs=new ArrayList<String>();
	
	/**
	 * Module name taken from the SECApplication of the latest validateRequest call and used as the
	 * log tag.
	 */
	String strModuleName = "";

	public HashMap<String, String> validateRequest(HttpServletRequest req, HttpServletResponse resp, SECApplication secApplication) {
		HashMap<String,String> status = new HashMap<String, String>();
		try{
			status.put("status","200");
			StringBuffer inputJsonString = new StringBuffer();
			
			 strModuleName = secApplication.getM_strModuleName();
			 
			String line = null;
			String url = getRequestURI(req);

			SECUtility.printConsole("RequestValidatorImpl Custom URL received from request::"+url,strModuleName);
			
			// Example: URI /app/svc/GetUser gives key GetUser, and a URI without a slash gives an
			// empty key.
			String strUrlKey = getPropFileName(url);
			
			// For front-controller calls the key is the part of requestCall after its last dot, so
			// com.x.GetUser becomes GetUser; a missing parameter throws here and the outer catch
			// reports 541.
			if(strUrlKey.indexOf("ControllerServlet")!=-1){
				strUrlKey = req.getParameter("requestCall");
				strUrlKey = strUrlKey.substring(strUrlKey.lastIndexOf(".")+1);
			}
			SECUtility.printConsole("RequestValidatorImpl Custom strUrlKey:"+strUrlKey,strModuleName);

			String jsonString = "";
			// Any key containing .jsp passes as 200 without its body being read.
			if(strUrlKey.contains(".jsp")){
				return status;
			}
			populateEscapedURLs(req);
			if(listEscapedURLs.contains(strUrlKey)){
				return status;
			}

			// A request body can be read only once, so a body read earlier is taken from the
			// JSONRequest attribute, and a freshly read body is stored there for later readers.
			if(req.getAttribute("JSONRequest") != null){
				jsonString = (String) req.getAttribute("JSONRequest");
				SECUtility.printConsole("RequestValidatorImpl Custom Already Found - JSONRequest::"+jsonString,strModuleName);
			}else{
				try{
					BufferedReader reader = req.getReader();
					while((line = reader.readLine()) != null){
						inputJsonString.append(line);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				jsonString = inputJsonString.toString();
				SECUtility.printConsole("RequestValidatorImpl Custom Read from Reuqest Reader - JSONRequest::"+jsonString,strModuleName);
				req.setAttribute("JSONRequest",jsonString);
			}
			String strApplicationPath = getConfigPath();
			
			// An empty body, such as a plain GET, is not validated and keeps status 200.
			if ((jsonString != null) && !"".equals(jsonString)){
				SECUtility.printConsole("RequestValidatorImpl Custom File Path::"+
						(strApplicationPath + "seconfig" + File.separator  + strModuleName + File.separator + strUrlKey)
						,strModuleName);
				status = this.ValidateRequestImpl(jsonString, req,strUrlKey);
			}
		
		}catch(Exception e){
			// Any exception in key derivation or reading rejects the request and ends the session.
			status.put("status","541");
			req.getSession().invalidate();
			SECUtility.printConsole("RequestValidatorImpl Custom Validation Failed..! --->"+e.getMessage(),strModuleName);
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Returns the text after the last slash: /a/b/Login gives Login, /a/b/ gives an empty string,
	 * and a string without a slash gives an empty string.
	 */
	public String getPropFileName (String url) {
		String fileName = "";
		if(url.indexOf("/") > -1) {
			fileName = url.substring(url.lastIndexOf("/")+1, url.length());
		}
		return fileName;
	}
	
	/**
	 * Drops path parameters, so /app/Login;jsessionid=AB12 becomes /app/Login before the key is
	 * taken.
	 */
	public String getRequestURI(HttpServletRequest request) {
		String strURI = request.getRequestURI();
		if(strURI.indexOf(";") > -1) {
			String[] tempurl = strURI.split(";");
			strURI = tempurl[0].toString();
		}
		return strURI;
	}
		
	/**
	 * Returns the configured base folder with a trailing separator, or an empty string when it is
	 * unset or the literal text null, so callers can append seconfig directly; /opt/cfg becomes
	 * /opt/cfg/.
	 */
	public String getConfigPath(){
		OFConfigurationLocator config = OFConfigurationLocator.getReference();
		String strApplicationPath = config.getPath("SEC_Config_Location");

		if(strApplicationPath==null || strApplicationPath.equalsIgnoreCase("null"))
			strApplicationPath = "";
		else {
			strApplicationPath =  strApplicationPath.trim();
			if(!strApplicationPath.endsWith(File.separator) && strApplicationPath.length()!=0)
				strApplicationPath+=File.separator;
		}
		return strApplicationPath;
	}

	/**
	 * Overwrites the file at filePath with data; IO errors are only logged and not passed to the
	 * caller.
	 */
	public void writeToFile(String data, String filePath){
		File file = null ;
		OutputStream os = null;
		BufferedWriter bwr = null;
		try{
			file = new File(new File(filePath).getCanonicalPath());
			os = new FileOutputStream(file);
			os.write(data.getBytes(), 0, data.length()); 
			bwr = new BufferedWriter(new FileWriter(new File(filePath)));
			bwr.write(data);
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try{
				if(os != null)
					os.close();
				if(bwr != null){
					bwr.flush();
					bwr.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		SECUtility.printConsole("RequestValidatorImpl Custom json file is written.",strModuleName);
	}
	
/**
 * Mode D records the body as seconfig/<module>/<key>.json under the config path, modes PC and C
 * validate it against <key>.schema there, and any other mode returns 200 untouched. A schema
 * violation, a missing schema or unparsable JSON ends in the catch, giving 541 and an invalidated
 * session.
 */
public HashMap<String, String> ValidateRequestImpl(String jsonString, HttpServletRequest req, String strUrlKey){
		
		HashMap<String,String> status = new HashMap<String, String>();
		status.put("status","200");
		SECApplication secApplication = getApplicationRef(req.getSession().getServletContext());
		String strApplicationPath = getConfigPath();
		String filePath = "";
		
		String strModuleName = secApplication.getM_strModuleName();
		try{
			if("D".equals(secApplication.getM_strWhiteListingMode())){
				
				writeToFile(jsonString, strApplicationPath + "seconfig" +File.separator  + strModuleName + File.separator + strUrlKey + ".json");
				
			}else if( "PC".equals(secApplication.getM_strWhiteListingMode()) || "C".equals(secApplication.getM_strWhiteListingMode())){

			Schema schema = null;
			filePath = strApplicationPath + "seconfig" + File.separator  + strModuleName + File.separator + strUrlKey + ".schema";
			schema = retrieveOrLoadRequiredSchemas(filePath, strUrlKey);
	
			// DownloadSummary bodies are parsed as a top-level JSON array; every other key must be
			// a JSON object.
			if(strUrlKey.equals("DownloadSummary")){
				schema.validate(new JSONArray(jsonString));
			}else{
				schema.validate(new JSONObject(jsonString));
			}
			SECUtility.printConsole("RequestValidatorImpl Custom Valid Json....",strModuleName);
			}
		}catch(Exception e){
			status.put("status","541");
			req.getSession().invalidate();
			SECUtility.printConsole("RequestValidatorImpl Custom Validation Failed..! --->"+e.getMessage(),strModuleName);
			e.printStackTrace();
		}

		return status;
	}

/**
 * Returns the SECApplication stored under sECApplication in the servlet context, creating and
 * storing an empty one when none is there yet.
 */
public SECApplication getApplicationRef(ServletContext servletContext){
	
		SECApplication secApplication = (SECApplication) servletContext.getAttribute("sECApplication");
		if(secApplication == null){
			SECUtility.printConsole("SECUtility.getApplicationRef - secApplication is null issued new sECApplication with Context Path: " +servletContext.getContextPath()+ "||"+secApplication,
					strModuleName);
			secApplication = new SECApplication();
			servletContext.setAttribute("sECApplication",secApplication);
		}else{
			SECUtility.printConsole("SECUtility.getApplicationRef - secApplication exists for sECApplication with Context Path: "+servletContext.getContextPath()+ "||"+secApplication,
					strModuleName);
		}
		return secApplication;
	}

	
	/**
	 * Fills the list only while it is empty, so each instance tokenizes the comma-separated keys
	 * once.
	 */
	private void populateEscapedURLs(HttpServletRequest req){
		
		if(listEscapedURLs.size() == 0){
		
			String strEscapedURLs = "UploadDocument,CheckInDocument,UploadInstrument,AddCustomOperations,ModifyCustomOperations,AddCustomTab,ModifyCustomTab,RegisterStamp,bulkUpload,addBlkDocument,DownloadSummary,ChangePassword,GetIdFromName,WebApiRequestRedirection";
			
			if(strEscapedURLs != null || "".equals(strEscapedURLs)){
				StringTokenizer paramTokenizer = new StringTokenizer(strEscapedURLs, ",");			
				while(paramTokenizer.hasMoreElements()){
					listEscapedURLs.add((String) paramTokenizer.nextElement());
				}
				
			}
		}
	}
	
	// loads the schema for the given key once and caches it
		private Schema retrieveOrLoadRequiredSchemas(String strBasePath, String strUrlKey) throws Exception {
			
	
			// The cache key is the endpoint key alone, not the file path, so the first schema
			// loaded for a key is reused for that key under any module.
			Schema schema = hsmapSchemas.get(strUrlKey);
			if(schema == null) {
				File file = new File(new File(strBasePath).getCanonicalPath());
				// A missing schema file throws, which ValidateRequestImpl turns into a 541
				// rejection.
				if(!file.exists()) {
					SECUtility.printConsole("RequestValidatorImpl Schema does not exist.",strModuleName);
					throw new Exception("Schema does not exist");
				}
				
				InputStream inputStream = new FileInputStream(file);
				JSONObject rawSchema = new JSONObject(new JSONTokener(inputStream));
				schema = SchemaLoader.load(rawSchema);
				hsmapSchemas.put(strUrlKey, schema);
			
			}
			return schema;
		}

}
