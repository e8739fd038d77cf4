/*
 * Collects progress messages for a REST resource in an ordered list that starts empty. toString
 * prints the URI, then each message on its own "-- " line.
 */
package com.ibm.cfs.director.vmc.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

import java.util.ArrayList;
import java.util.List;

public class Progress extends RESTResource
{
	private List<String> messages;
	
	public Progress()
	{
		super();
		this.messages = new ArrayList<String>();
	}
	
	public List<String> getMessages()
	{
		return messages;
	}
	
	public void setMessages(List<String> messages)
	{
		this.messages = messages;
	}
	
	public void addMessage(String msg)
	{
		this.messages.add(msg);
	}
	
	public String toString()
	{
		String rep = "\n(Progress\n";
		rep += "uri:"+ getURI() + "\n";
		rep += "messages:[\n";
		// Messages "a" and "b" give "messages:[\n-- a\n-- b\n])\n"; an empty list gives
		// "messages:[\n])\n".
		for (String msg : getMessages())
		{
			rep += "-- " + msg + "\n";
		}
		
		rep += "])\n";

		return rep;		
	}
}
