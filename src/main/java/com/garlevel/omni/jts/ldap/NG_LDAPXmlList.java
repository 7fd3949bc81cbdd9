package com.garlevel.omni.jts.ldap;

import org.apache.log4j.Logger;

/**
 * A cursor over repeated <listTag> elements inside xmlString between startPos and endPos, working
 * by plain text search without a real XML parser.
 */
public class NG_LDAPXmlList
{
    public String xmlString=null;
    public String listTag=null;
    int startPos=0;
    int endPos=0;
    int elementStart=0;
    int elementEnd=0;
    static final Logger BeansLogger=Logger.getLogger("BeansLog");
    
    
    public NG_LDAPXmlList()
    {
        xmlString="";
        listTag="";
        startPos=0;
        endPos=0;
        elementStart=startPos;
        elementEnd=startPos;
    }
    
    public NG_LDAPXmlList(String outXml, String tag, int startPos, int endPos)
    {
        xmlString=outXml;
        listTag=tag;
        this.startPos=startPos;
        this.endPos=endPos;
        elementStart=this.startPos;
        // elementEnd points just past the first closing tag; the 3 added below covers the "</" and
        // ">" characters, so for tag "User" it moves 7 past the match.
        elementEnd=xmlString.indexOf("</" + listTag + ">",elementStart);
        
        //supports multiple elements in the list:
        //if there is no closing tag found then other elements cannot be obtained from the list
        //so just return the list.
        
        if (elementEnd!=-1)
        	elementEnd += (listTag.length() + 3);

    }
    
    public void copy(NG_LDAPXmlList tmpList)
    {
        xmlString=tmpList.xmlString;
        listTag=tmpList.listTag;
        startPos=tmpList.startPos;
        endPos=tmpList.endPos;
        elementStart=tmpList.elementStart;
        elementEnd=tmpList.elementEnd;
    }
    
    public void reInitialize()
    {
        //resets the list so that we can start enumerating from the starting
        //of the list again
        elementStart=startPos;
        elementEnd=xmlString.indexOf("</" + listTag + ">",elementStart);
        if (elementEnd!=-1)
        	elementEnd += (listTag.length() + 3);
    }
    public void reInitialize(boolean isAscending)
    {
        //resets the list so that we can start enumerating from the starting
        //of the list again
    	if(isAscending)
    	{
	        elementStart=startPos;
	        elementEnd=xmlString.indexOf("</" + listTag + ">",elementStart);
	        if (elementEnd!=-1)
	        	elementEnd += (listTag.length() + 3);
    	}
    	else 
    		reInitializeDesc() ;
    }
    boolean reInitializeDesc()
    {
        //resets the list so that we can start enumerating from the Last
        //of the list
        elementEnd=xmlString.lastIndexOf("</" + listTag + ">",endPos);
        if (elementEnd==-1)
        	return false;
        else
        	elementEnd += (listTag.length() + 3);
        // Searches backwards from the end of the last closing tag to find the start of that same
        // element.
        elementStart=xmlString.lastIndexOf("<" + listTag + ">",elementEnd);
        BeansLogger.debug("reinit........elementEnd : " + elementEnd);
        BeansLogger.debug("reinit........elementStart : " + elementStart);
        return true;
    }
    public NG_LDAPXmlList createList(String listStartTag, String elementTag)
    {
        //gets the list with the specified listtag to the list containing the
        //the elements with tag elementTag
        int initPos=xmlString.indexOf("<" + listStartTag + ">",elementStart);
        if (initPos==-1)
        {
            NG_LDAPXmlList subList=new NG_LDAPXmlList("",elementTag,0,0);
            return subList;
        }
        // initPos moves past "<" + tag + ">", so for "Users" it is 7 past the match, giving the
        // start of the list body.
        initPos += (2+listStartTag.length());
        // If there is no closing list tag, lastPos is -1 and toString on the sub-list will throw.
        int lastPos=xmlString.indexOf("</" + listStartTag + ">",initPos);
        NG_LDAPXmlList subList= new NG_LDAPXmlList(xmlString,elementTag,initPos,lastPos);
        return subList;
    }
    
    public String toString()
    {
        return xmlString.substring(startPos, endPos);
    }
    
    public boolean hasMoreElements()
    {
        // An element only counts if its opening tag starts before endPos, which keeps the search
        // inside this list.
        int index=xmlString.indexOf("<" + listTag + ">",elementStart);
        if (index==-1 || (index >= endPos))
            return false;
        else
            return true;
    }
   
    public boolean hasMoreElements(boolean isAscending)
    {
    	 // elementEnd is -1 when the previous search found no closing tag or a descending walk ran
    	 // out.
    	 if(elementEnd==-1)
    	 	return false;
    	int index;
    	if(isAscending)
    	{
	        index=xmlString.indexOf("<" + listTag + ">",elementStart);
	        if (index==-1 || (index >= endPos))
	            return false;
	        else
	            return true;
    	}
    	else 
    	{
    		return hasMoreElementsDesc();
    	}
    }
    boolean hasMoreElementsDesc()
    {
    	//Supports descending searching.
    	//Checks for a previous element in the descending list.
    	int index;
        index=xmlString.lastIndexOf("<" + listTag + ">",elementStart);
        	
        // Elements that start before startPos belong to text outside the list, so they are not
        // counted.
        if (index==-1 || (index < startPos))
            return false;
        else
            return true;
    	
    }
    
    public void skip()
    {
        //skips the current element in the list
        elementStart=elementEnd;
        // Unlike skip(boolean), a missing closing tag is not checked here; it leaves elementEnd at
        // listTag.length()+2 instead of -1.
        elementEnd=xmlString.indexOf("</" + listTag + ">",elementStart) + (listTag.length() + 3);
    }

    public void skip(boolean isAscending)
    {
        //skips the current element in the list
    	if(isAscending)
    	{
	        elementStart=elementEnd;
	        elementEnd=xmlString.indexOf("</" + listTag + ">",elementStart);
			if (elementEnd!=-1)
				elementEnd += (listTag.length() + 3);
    	}
    	else	
    	{
    		skipDesc();
    	}
    }
    
    void skipDesc()
    {
    	//supports descending searching in the XmlList.
        //skips the current element in the list
        elementEnd= elementStart;
        // Searching from elementEnd-1 skips the element just left and finds the one before it.
        elementStart=xmlString.lastIndexOf("<" + listTag + ">",elementEnd-1);
        if ( elementStart == -1)
        		elementEnd=-1;
    }
    public String getValue(String tag)
    {
        //gets the value of the element having tag specified by tag
        if (elementStart==-1 || elementEnd==-1)
        {
            BeansLogger.debug("Problem in call sequence.");
            return "";
        }
        int startIndex=xmlString.indexOf("<" + tag + ">",elementStart);
        if((tag).equalsIgnoreCase("UserLoginName")){
        	BeansLogger.debug(" XML BEING USED "+ xmlString);
        }
        // A tag found at or after elementEnd belongs to a later element, so an empty string is
        // returned.
        if (startIndex==-1 || ( startIndex >= elementEnd))
            return "";
        else
            return xmlString.substring(startIndex + tag.length() + 2, xmlString.indexOf("</" + tag + ">",elementStart));
    }
}
