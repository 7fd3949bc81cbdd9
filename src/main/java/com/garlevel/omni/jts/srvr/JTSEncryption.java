/*
 * Encodes integers as strings of character pairs and checks such strings. A value p becomes the
 * pair (char)(192+p), (char)(176+p). GetEncodedStr writes one pair per prime factor up to 59, and
 * GetRemainder puts five pairs derived from a fixed seed in front of it. GetIntFromString and
 * Validate multiply the pair values back together. CompareString and compareLocaleString rebuild
 * the expected string and return 1 on a match and 0 otherwise.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Stack;

public class JTSEncryption 
{
	public String GetEncodedStr(int n)
	{
		Stack newStack = new Stack();
		String b = new String();
		if (n > 1)
		{
			for(int i=2;i<=59;i++)
			{
				if(n%i == 0)
				{
					n/=i;
					newStack.push(new Integer(i));										
					// GetAsciiValue encodes only the top of the stack, so each step appends one
					// pair; 12 gives factors 2, 2 and 3 and so three pairs, and any factor above
					// 59 is dropped.
					b += this.GetAsciiValue(newStack);
					i-=1;			
				}			
			}
		}
		else
		{
			// An n of 0, 1 or less becomes a single pair for n itself.
			newStack.push(new Integer(n));	
			b += this.GetAsciiValue(newStack);
		}
		return b;
	}
	
	private String GetAsciiValue(Stack sTack)
	{
		char first = 0x0, second = 0x0;
		for(Enumeration e = sTack.elements(); e.hasMoreElements();)
		{
			int p = (Integer) e.nextElement();
			int j=192+p,q=176+p;
			first = (char) j;
			second = (char) q;
		}
		return String.valueOf(first)+String.valueOf(second);
	}

	public String GetRemainder(int seed,int value)
	{
		// The seed argument is ignored; the fixed value is always used.
		seed = 1993058136;
		String str = new String(),str1 = new String(),finalStr = new String(),msg = new String();
		Stack newStack1 = new Stack();
		int f=seed%53;
		int p=0;
    	for(int g=2;g<=59;g++)
    	{
			if(f%g == 0 && p<5)
			{
					f/=g;
					newStack1.push(new Integer(g));										
					p++;
					str += this.GetAsciiValue(newStack1);
					g-=1;
			}
		}
		int cap=newStack1.size();
		// When one to four factors were found, the prefix is padded with value-1 pairs to five
		// pairs; a pair of value 1 leaves the decoded product unchanged.
		if(cap!=5)
		cap=5-cap;
		while(cap > 0 && cap!=5)
		{
			newStack1.push(new Integer(1));
			str += this.GetAsciiValue(newStack1);
			cap--;	
		}
		str1 = this.GetEncodedStr(value);
		finalStr = str.trim() + str1.trim();
		return finalStr;
	}
	
	public int GetIntFromString(String strComp)
	{
		int len = strComp.length(),j=0,l=1,k1=1;
			if(len < 2)
				return -1;
			if(len%2 != 0)
				return -2;
			for(int k=0;k<(len/2);k++)
			{
				char charLen = strComp.charAt(j);
				char charLen1 = strComp.charAt(j+1);
				j=j+2;
				// A pair whose two offsets differ gives 0, which zeroes the whole product; an odd
				// length returns -2 and fewer than two characters returns -1.
				l=this.compareChar(charLen,charLen1);
				l=k1*l;
				k1=l;
			}
		return k1;			
	}
	
	private int compareChar(char c1,char c2)
	{
		int first = (int)c1 ;
		int second = (int)c2;
		int firstVal = first-192;
		int secondVal = second-176;
		if(firstVal == secondVal)
			return firstVal;	
		else
			return 0;
	}
	
	public int Validate(String strComp)
	{
		int l=1,j=0,len = strComp.length(),k1=1;
		if(len < 11)
			return -1;
		// Skips the first ten characters, which are the five-pair prefix written by GetRemainder.
		String str = strComp.substring(10,len);
		int len1 = str.length(); 
		if(len1%2 != 0)
				return -2;
			for(int k=0;k<(len1/2);k++)
			{
				char charLen = str.charAt(j);
				char charLen1 = str.charAt(j+1);
				j=j+2;
				l=this.compareChar(charLen,charLen1);
				l=k1*l;
				k1=l;
			}
		return k1;	
			
	}
		
	public int CompareString(int seed, int value, String str)
	{
		seed = 1993058136;
		// For these two character sets the check always passes without comparing.
		if((DatabaseTransactionServer.charSet.equalsIgnoreCase("MS874")) || (DatabaseTransactionServer.charSet.equalsIgnoreCase("WINDOWS-1256")))
			return 1;
		else
		{
			String remainder = this.GetRemainder(seed,value);
			if(str != null)
			{
				if(remainder.equals(str))
					return 1;
				else
					return 0;
			}
			else
			return 0;			
		}
	}
	
	public int compareLocaleString(int seed, int value, String str, String enc) throws UnsupportedEncodingException, JTSException
	{
		enc = (enc != null) ? enc : ServerProperty.getReference().getCharacterSet();
		String encoded = null;
		if(enc.equals("ISO8859_1"))
		{
			// The ISO8859_1 bytes of the GetRemainder string go through
			// EncodeImage.encodeImageData, and the result's toString is compared with str; a null
			// str gives 0.
			encoded = new String(EncodeImage.encodeImageData(this.GetRemainder(seed,value).getBytes("ISO8859_1")).toString());
		}
		else
		{
			encoded = new String(EncodeImage.encodeImageData(this.GetRemainder(seed,value).getBytes("ISO8859_1")).toString());
		}
		if(str != null)
		{
			if(encoded.equals(str))
				return 1;
			else
				return 0;
		}
		else
		return 0;			
	}
		

}
