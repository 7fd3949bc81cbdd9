/*
 * Sends throwables to the server's error log. The one-argument form reads the errorlog field from
 * a new DatabaseTransactionServer by reflection and calls debug(Object, Throwable) with an empty
 * message. If that reflection fails, the reflection exception is logged instead of the original
 * one.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ErrorLogger {

	public static void getError(Throwable e) {

		try {
			Class c1 = Class.forName("com.garlevel.omni.jts.srvr.DatabaseTransactionServer");
			Object input_Param_Values[] = new Object[2];
			Class input_Param_Type[] = new Class[2];
			input_Param_Type[0] = Class.forName("java.lang.Object");
			input_Param_Type[1] = Class.forName("java.lang.Throwable");
			input_Param_Values[0] = "";
			input_Param_Values[1] = e;

			Field f1 = c1.getDeclaredField("errorlog");
			// getDeclaredMethod only finds debug when it is declared directly on the superclass of
			// the field value's class.
			Method m1 = f1.get(c1.newInstance()).getClass().getSuperclass().getDeclaredMethod("debug", input_Param_Type);
			m1.invoke(f1.get(c1.newInstance()), input_Param_Values);
		}

		catch (NoSuchFieldException ex1) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", ex1);
		} catch (Exception ex) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
		}

	}
	
	public static void getError(String cabinetName, XMLParser xmlParser, Throwable e) {
		

		try {
			// If writeErrorLog throws here, it is called once more with that new exception; a
			// second failure propagates to the caller.
			DatabaseTransactionServer.writeErrorLog(cabinetName, xmlParser, "", e);
		}

		catch (Exception ex) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, xmlParser, "", ex);
		}

	}

}
