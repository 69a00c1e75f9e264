/*
 * Holds one HTML form field as a map document, with a reader and writer pair over each of the keys
 * name, type, elem, text and value. Readers return null when a key is absent and turn scalar
 * values into text with toString.
 */
package com.sylatro.webjar.web.rest;

import com.sylatro.webjar.document.MapDoc;

import java.util.List;
import java.util.Map;

/**
 * Form field represents a field of a HTML form
 */
public class FormField extends MapDoc {

  private static final long serialVersionUID = 1L;
  
  private static final String NAME = "name";

  private static final String TYPE = "type";

  private static final String ELEM = "elem";

  private static final String TEXT = "text";

  private static final String VALUE = "value";

  public FormField() { super(); }
  public FormField(Map<String, Object> entity) { super(entity); }
  public FormField(String docId) { super(docId); }
  
  public String name() { return get(NAME) != null ? get(NAME).toString() : null; }
    
  public void name(String name) { put(NAME, name); }
    
  public String type() { return get(TYPE) != null ? get(TYPE).toString() : null; }
    
  public void type(String type) { put(TYPE, type); }
   
  public String elem() { return get(ELEM) != null ? get(ELEM).toString() : null; }
    
  public void elem(String elem) { put(ELEM, elem); }
  
  public String text() { return get(TEXT) != null ? get(TEXT).toString() : null; }
    
  public void text(String text) { put(TEXT, text); }
 
  @SuppressWarnings("unchecked")
  public List<String> value() {
        return get(VALUE) != null ? (List<String>) get(VALUE) : null;
    }
    
    public void value(List<String> value) { put(VALUE, value); }

}
