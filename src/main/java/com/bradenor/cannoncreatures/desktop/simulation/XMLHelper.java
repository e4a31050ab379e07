/*
 * Static readers that take the text of the first descendant element with a given tag name and
 * convert it, falling back to the caller's default. A missing tag, or an element with no child
 * node, shows up as a NullPointerException inside each method, which is swallowed so that the
 * default is returned.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLHelper {
	
	public static String getTagString(String sTag, Element eElement, String deflt) {
		String rtn = deflt;
		try
		{
			// item(0) is null when no tag matches, and the child item(0) is null for an empty
			// element; either makes the chain throw and leaves rtn at deflt.
			Node nValue = eElement.getElementsByTagName(sTag).item(0).getChildNodes().item(0);
			rtn = nValue.getNodeValue();
		} 
		catch (NullPointerException e)
		{
		}
		return rtn;
	}
	
	public static boolean getTagBoolean(String sTag, Element eElement, boolean deflt) {
		boolean rtn = deflt;
		try
		{
			Node nValue = eElement.getElementsByTagName(sTag).item(0).getChildNodes().item(0);
			// Any text other than true, in any letter case, parses to false rather than to the
			// default.
			rtn = Boolean.parseBoolean(nValue.getNodeValue());
		} 
		catch (NullPointerException e)
		{
		}
		return rtn;
	}
	
	public static int getTagInt(String sTag, Element eElement, int deflt) {
		int rtn = deflt;
		try
		{
			Node nValue = eElement.getElementsByTagName(sTag).item(0).getChildNodes().item(0);
			// Non-numeric text such as 4.5 throws NumberFormatException, which this catch does not
			// handle, so it reaches the caller.
			rtn = Integer.parseInt(nValue.getNodeValue());
		} 
		catch (NullPointerException e)
		{
			
		}
		return rtn;
	}
	
	public static Integer getTagInteger(String sTag, Element eElement, Integer deflt) {
		Integer rtn = deflt;
		try
		{
			Node nValue = eElement.getElementsByTagName(sTag).item(0).getChildNodes().item(0);
			rtn = Integer.parseInt(nValue.getNodeValue());
		} 
		catch (NullPointerException e)
		{
			
		}
		return rtn;
	}
	
	public static String getTagValue(String sTag, Element eElement, String Default) {
		String rtn = Default;
		try
		{
			Node nValue = eElement.getElementsByTagName(sTag).item(0).getChildNodes().item(0);
			rtn = nValue.getNodeValue();
		} 
		catch (NullPointerException e)
		{
			
		}
		return rtn;
	}
	
	public static float getTagFloat(String sTag, Element eElement, float Default) {
		float rtn = Default;
		try
		{
			Node nValue = eElement.getElementsByTagName(sTag).item(0).getChildNodes().item(0);
			rtn = Float.parseFloat(nValue.getNodeValue());
		} 
		catch (NullPointerException e)
		{
		}
		return rtn;
	}
}
