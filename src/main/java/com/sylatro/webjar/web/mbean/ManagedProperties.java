/*
 * Holds one shared Properties instance. getProprties fills it from a list of files, and
 * getProperty and setProperty then read and change it in memory.
 */
package com.sylatro.webjar.web.mbean;

import com.sylatro.webjar.web.util.InitException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ManagedProperties implements ManagedPropertiesMBean {
	
    private static final Logger LOG = LoggerFactory.getLogger(ManagedProperties.class);
    
    private Properties properties = new Properties();
    
    @Override
    public Properties getProprties(@Value("app.managed.properties") String[] files) {
    	// Files load in order into the same instance, so a key in a later file overrides one from
    	// an earlier file. An empty array returns the current contents unchanged. A failing file
    	// stops the loop but leaves the keys already loaded, and the failure surfaces as
    	// InitException.
    	try {
    		for (String file : files) {
    			try (FileReader reader = new FileReader(new File(file))) {
    				properties.load(reader);
    			}
    		}
    	} catch (IOException ex) {
    		LOG.error(ex.getMessage());
    		throw new InitException("could not locate menaged properties file", ex);
    	}

    	return properties;
    }

    @Override
    public String getProperty(String key) {
    	return properties.getProperty(key);
    }
    
    @Override
    public void setProperty(String key, String value) {
    	// Changes only the in-memory copy; nothing is written back to the files.
    	properties.setProperty(key, value);
    }
}
