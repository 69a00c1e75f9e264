/*
 * Page document that adds a list of skill strings under the "skills" key to what PageDoc holds.
 * addSkill creates the list on first use and then appends to the stored list itself.
 */
package com.sylatro.webjar.document;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AboutUs extends PageDoc {

	private static final long serialVersionUID = 1L;
	public static final String SKILLS = "skills";
	
	public AboutUs() {
		super();
	}
	
	public AboutUs(Map<String, Object> entity) {
		super(entity);
	}
	
	public AboutUs(String docId) {
		super(docId);
	}
	
	public List<String> skills() {
		return get(SKILLS) != null ? (List<String>)get(SKILLS) : null;
	}
	
	public void skills(List<String> skills) {
		put(SKILLS, skills);
	}
	
	public void addSkill(String skill) {
		if (skills() == null) {
			skills(new LinkedList<String>());
		}
		
		skills().add(skill);
	}
}
