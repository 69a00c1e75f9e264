package com.sylatro.webjar.web.bean;

import java.util.HashMap;

/**
 * Search criteria live as map entries under the TITLE and CATEGORY keys. The two-argument
 * constructor always stores both keys, even when a value is null.
 */
public class BlogSearch extends HashMap<String, Object>
{
	private static final long serialVersionUID = 1L;
	
	private static final String TITLE = "title";
	private static final String CATEGORY = "category";
	
	/**
	 * BlogSearch object instantiator
	 */
	public BlogSearch()
	{
	}
	
	/**
	 * BlogSearch object instantiator for the supported dynamic query parameter(s).
	 * 
	 * @param title	A title value to be queried by or null
	 * @param category	A category value to be queried by or null
	 */
	public BlogSearch(String title, String category)
	{
	  this();
	  this.put(TITLE, title);
	  this.put(CATEGORY, category);
	}
	
	/**
	 * The title dynamic query parameter
	 * 
	 * @return A String title dynamic query parameter object or null
	 */
	public String title()
	{
	  // A non-String value stored under this key through the Map API makes this cast throw
	  // ClassCastException.
	  return this.get(TITLE) != null ? (String)this.get(TITLE) : null;
	}
	
	public void title(String title)
	{
		this.put(TITLE, title);
	}
	
	/**
	 * The category dynamic query parameter
	 * 
	 * @return A String category dynamic query parameter object or null
	 */
	public String category()
	{
	  return this.get(CATEGORY) != null ? (String)this.get(CATEGORY) : null;
	}
	
	public void category(String category)
	{
		this.put(CATEGORY, category);
	}
}
