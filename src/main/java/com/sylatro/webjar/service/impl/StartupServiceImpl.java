/*
 * Runs one-time setup when the merged configuration has app.initialized set to false. It loads the
 * bundled default properties and then the local app-config.properties, creating the admin account
 * only if none exists with the configured username. It creates the site and dyna content documents
 * from JSON files only if fetching them returns nothing, and then syncs the database tables.
 * Finally it rewrites the config file so that later starts skip this block. Every account and
 * content call goes through BasicsService, and each is checked by whether its Result holds a null
 * value.
 */
package com.sylatro.webjar.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatro.webjar.document.DynaContent;
import com.sylatro.webjar.document.SiteContent;
import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.entity.UserAccount;
import com.sylatro.webjar.service.api.BasicsService;
import com.sylatro.webjar.service.api.StartupService;
import com.sylatro.webjar.service.util.SimpleJson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Methods default to a read-only transaction that joins an existing one if present; initialize
 * overrides this with REQUIRED so that its writes run inside a transaction.
 */
@Service
@Transactional(propagation=Propagation.SUPPORTS, readOnly=true)
public class StartupServiceImpl implements StartupService {

    private static final Logger LOG = LoggerFactory.getLogger(StartupServiceImpl.class);
    
    @Autowired
    private BasicsService basicsService;
    
    @Value("${app.name}")
    private String appName;
 
    /**
     * Holds the merged configuration; it is null until initialize runs, and each call to
     * initialize replaces it.
     */
    private Properties props = null;
    
    @Override
    @Transactional(propagation=Propagation.REQUIRED)
    public void initialize() {
        props = new Properties();
        //load properties file(s)
        try (InputStream defaults = this.getClass().getResourceAsStream("/config/app-default.properties");
                FileReader config = new FileReader(new File("app-config.properties"))) {
            // Load order matters: keys in the local config file override the bundled defaults
            // because they are loaded second.
            props.load(defaults);
            props.load(config);
            
        } catch (IOException e) {
            // A missing app-config.properties in the working directory surfaces here as a
            // FileNotFoundException, which stops startup with the RuntimeException below.
            LOG.error(e.getMessage());
            throw new RuntimeException(
                    "could not locate properties file to intialize application",
                    e);
        }
        
        // Setup runs only when the value is exactly the string false; if the key is absent or has
        // any other value, the whole block is skipped.
        if("false".equals(props.getProperty("app.initialized"))) {
            // is application installed
            UserAccount account = getUserAccount(props.getProperty("app.admin.username"));
            // A null account means the lookup found no user with the configured admin username.
            if(account == null) {
                // not yet installed locally, create the local admin account
                account = new UserAccount();
                account.setUsername(props.getProperty("app.admin.username"));
                account.setEmailAddr(props.getProperty("app.admin.email"));
                account.setFirstName(props.getProperty("app.admin.firstname"));
                account.setLastName(props.getProperty("app.admin.lastname"));
                // Startup blocks on console input here, so first-time initialization needs an
                // interactive terminal.
                try (Scanner in = new Scanner(System.in)) {
                    System.out.print("Enter password for thhe default admin: ");
                    String password = in.nextLine();
                    account.setPassword(password); 
                }
                
                Result<UserAccount> created = basicsService.registerAccount(account);
                account = created.get();
                // Registration and the role/status change are two separate calls; a null from
                // either one aborts startup with an Error rather than continuing without an admin.
                if(account != null) {
                    account.setRole("admin");
                    account.setStatus("active");
                    Result<UserAccount> updated = basicsService.updateUserInfo(account);
                    account = updated.get();
                    if(account == null) {
                        throw new Error("Could not create default admin");
                    }
                    LOG.info("new '{}' account registered",updated.get().getUsername());
                } else {
                    throw new Error("Could not create default admin: " + created.message());
                }
            }
            
            //check for default site-content
            Result<SiteContent> site = basicsService.fetchSiteContent("site_content");
            // Content is seeded only when no document exists under the key site_content, so
            // existing content is never overwritten. The JSON file is resolved against the working
            // directory.
            if(site.get() == null) {
                ObjectMapper om = new ObjectMapper();
                try {
                    SiteContent content = om.readValue(Files.newBufferedReader(Paths.get("site-content.json")), SiteContent.class);
                    Result<SiteContent> result = basicsService.createSiteContent(content);
                    if(result.get() == null) {
                        throw new Error("Could not create site content");
                    }
                    LOG.info("created new site-content successfully, {}",result.get().getDocId());
                } catch (IOException e) {
                    throw new Error("Could not create site content", e);
                }
            }
            
            //check for default dyna-content
            Result<DynaContent> dyna = basicsService.fetchDynaContent("dyna_content");
            // Same rule as the site content: dyna-content.json is read only when no dyna_content
            // document exists.
            if(dyna.get() == null) {
                ObjectMapper om = new ObjectMapper();
                try {
                    DynaContent content = om.readValue(Files.newBufferedReader(Paths.get("dyna-content.json")), DynaContent.class);
                    Result<DynaContent> result = basicsService.createDynaContent(content);
                    if(result.get() == null) {
                        throw new Error("Could not create dyna content");
                    }
                    LOG.info("created new dyna-content successfully, {}",result.get().getDocId());
                } catch (IOException e) {
                    throw new Error("Could not create dyna content", e);
                }
            }
            
            // synchronize database entity tables to dynamic content configuration
            Result<Map<String, Map<String, Object>>> synchedTables = basicsService.syncAllDynaTables();
            // Unlike the steps above, a failed sync is only logged and does not stop
            // initialization; onInitialized still runs afterwards.
            if(synchedTables.get() != null) {
                LOG.info("synced database tables to dynamic configuration successfully\n{}",SimpleJson.toJson(synchedTables.get()));
            } else {
                LOG.info("syncing database tables to dynamic configuration failed: {}", synchedTables.message());
            }
            
            // Marks setup as done in the file, so the next start sees true and skips this block.
            onInitialized();
        }
    }
    
    @Override
    public UserAccount getUserAccount(String username) {
        // Returns the Result's value directly; initialize treats a null here as the user not
        // existing.
        return basicsService.findByUsername(username).get();
    }
    
    @Override
    public void onInitialized() {
        try {
            Path configFilePath = Paths.get("app-config.properties");
            List<String> fileContent = new ArrayList<>(Files.readAllLines(configFilePath, StandardCharsets.UTF_8));
            // Only the first line beginning with app.initialized is replaced. If there is no such
            // line, the file is written back unchanged, and the next start runs setup again.
            for(int i = 0; i < fileContent.size(); i ++) {
                if(fileContent.get(i).startsWith("app.initialized")) {
                    fileContent.set(i, "app.initialized=true");
                    break;
                }
            }
            
            Files.write(configFilePath, fileContent, StandardCharsets.UTF_8);
            LOG.info("app-config.properties: 'initialized' property updated");
        } catch (IOException e) {
            throw new Error("Application was initialized but could not update the initialized property. Consider doing this manually and then restart");
        }
    }
    
}
