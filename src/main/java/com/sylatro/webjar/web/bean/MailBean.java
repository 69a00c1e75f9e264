package com.sylatro.webjar.web.bean;

/**
 * A contact message: the sender's name and email address, a subject and the message text.
 */
public class MailBean
{
	private String name;
	
	private String email;
	
	private String subject;
	
	private String message;
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public String getSubject()
	{
		return subject;
	}
	
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}
}
