/*
 * Reports the server version as a string and as a number, and builds an XML fragment describing
 * the service.
 */
package com.garlevel.omni.jts.srvr;

public class NGOFindService {

    String strVersionNo = "10.1.00";
    int isrvrVersionNo = 0;

    public NGOFindService() {
        int intStartDotPos = strVersionNo.indexOf(".");
        int intLastDotPos = strVersionNo.lastIndexOf(".");
        // Drops the first and last dots, so "10.1.00" becomes "10100" and parses to 10100. A
        // version with no dot makes substring throw, and one with a middle dot makes parseInt
        // throw.
        String strReplacedVersion = strVersionNo.substring(0, intStartDotPos) + strVersionNo.substring(intStartDotPos + 1, intLastDotPos) + strVersionNo.substring(intLastDotPos + 1);
        isrvrVersionNo = Integer.parseInt(strReplacedVersion);
    }

    public String getVersionNo() {
        return strVersionNo;
    }

    public int getIsrvrVersionNo() {
        return isrvrVersionNo;
    }

    public String getServiceInfo() {
        // The elements are siblings with no enclosing root element.
        StringBuilder svrXml = new StringBuilder();
        svrXml.append("<ServiceType>JTS</ServiceType>");
        svrXml.append("<ServiceVersion>" + strVersionNo + "</ServiceVersion>");
        svrXml.append("<ServiceSupport>support@service-desk.example</ServiceSupport>");
        svrXml.append("<DataBaseSupport>ORACLE, SQL SERVER, POSTGRES</DataBaseSupport>");
        return svrXml.toString();
    }

}
