/*
 * Service layer behind BasicsService that forwards user, category, media, subscriber, blog, site
 * content, email and database-metadata requests to injected DAOs. Most methods catch any exception
 * and return a Result built from the message and exception, so callers test result.get() for null
 * instead of catching. Beyond forwarding, it hashes and verifies passwords, picks the last three
 * blogs as featured, and edits one shared "dyna_content" document. Each edit loads that document,
 * changes its "pages", "tables" or "queries" map in memory and writes the whole document back with
 * updateContent. The table tools join the live schema to that document: a table is created and
 * then recorded, column metadata is translated into the document's column format, and the sync can
 * run over every table name.
 */
package com.sylatro.webjar.service.impl;

import com.sylatro.webjar.dao.api.BlogDocDao;
import com.sylatro.webjar.dao.api.CategoryDao;
import com.sylatro.webjar.dao.api.DynaContentDao;
import com.sylatro.webjar.dao.api.MediaDao;
import com.sylatro.webjar.dao.api.MetaDataDao;
import com.sylatro.webjar.dao.api.SiteContentDao;
import com.sylatro.webjar.dao.api.SubscriberDao;
import com.sylatro.webjar.dao.api.UserDao;
import com.sylatro.webjar.document.BlogDoc;
import com.sylatro.webjar.document.DynaContent;
import com.sylatro.webjar.document.MapDoc;
import com.sylatro.webjar.document.QueryDoc;
import com.sylatro.webjar.document.SiteContent;
import com.sylatro.webjar.document.TableDoc;
import com.sylatro.webjar.entity.Category;
import com.sylatro.webjar.entity.Media;
import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.entity.Subscriber;
import com.sylatro.webjar.entity.UserAccount;
import com.sylatro.webjar.service.api.BasicsService;
import com.sylatro.webjar.service.api.EmailService;
import com.sylatro.webjar.service.util.PasswordUtil;
import com.sylatro.webjar.web.bean.BlogSearch;
import com.sylatro.webjar.web.bean.MailBean;
import com.sylatro.webjar.web.rest.Endpoint;
import com.sylatro.webjar.web.rest.EndpointsLoader;

import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * These class-level settings govern every public method, since none declares its own. With
 * SUPPORTS, a method joins a transaction already open in the caller and otherwise runs without
 * one. readOnly=true is passed to the transaction manager as a hint.
 */
@Service
@Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
public class BasicsServiceImpl implements BasicsService {
    /**
     * Used only by the constructor, to log that the bean was built.
     */
    private static final Logger LOG = LoggerFactory.getLogger(BasicsServiceImpl.class);

    @Autowired
    private UserDao userDao;

    @Autowired
    private CategoryDao categoryDao;

    @Autowired
    private MediaDao mediaDao;

    @Autowired
    private SubscriberDao subscrDao;

    @Autowired
    private BlogDocDao blogDocDao;

    @Autowired
    private EmailService emailService;

    /**
     * The qualifier picks the bean named "scache" among SiteContentDao candidates; every site
     * content method goes through it.
     */
    @Autowired
    @Named("scache")
    private SiteContentDao siteContentDao;

    /**
     * The qualifier picks "dcache"; every dyna page, table and query method loads and saves the
     * "dyna_content" document through this DAO.
     */
    @Autowired
    @Named("dcache")
    private DynaContentDao dynaContentDao;

    /**
     * Backs the raw database tools: table names, column metadata, row queries, counts, inserts,
     * updates and table creation.
     */
    @Autowired
    private MetaDataDao metaDataDao;

    public BasicsServiceImpl() {
        LOG.info("{} has been constructed", getClass().getName());
    }

    /**
     * The getter and setter pairs expose the injected collaborators. A setter replaces the field
     * that injection filled, so later calls use the new object.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public void setCategoryDao(CategoryDao categoryDao) {
        this.categoryDao = categoryDao;
    }

    public MediaDao getMediaDao() {
        return mediaDao;
    }

    public void setMediaDao(MediaDao mediaDao) {
        this.mediaDao = mediaDao;
    }

    public SubscriberDao getSubscrDao() {
        return subscrDao;
    }

    public void setSubscrDao(SubscriberDao subscrDao) {
        this.subscrDao = subscrDao;
    }

    public EmailService getEmailService() {
        return emailService;
    }

    public void setEmailService(EmailService emailService) {
        this.emailService = emailService;
    }

    public BlogDocDao getBlogDocDao() {
        return blogDocDao;
    }

    public void setBlogDocDao(BlogDocDao blogDocDao) {
        this.blogDocDao = blogDocDao;
    }

    public SiteContentDao getSiteContentDao() {
        return siteContentDao;
    }

    public void setSiteContentDao(SiteContentDao contentDao) {
        this.siteContentDao = contentDao;
    }

    public DynaContentDao getDynaContentDao() {
        return dynaContentDao;
    }

    public void setDynaContentDao(DynaContentDao dynaContentDao) {
        this.dynaContentDao = dynaContentDao;
    }

    public MetaDataDao getMetaDataDao() {
        return metaDataDao;
    }

    public void setMetaDataDao(MetaDataDao metaDataDao) {
        this.metaDataDao = metaDataDao;
    }

    /**
     * Unlike the other lookups, this one has no try/catch, so an exception from the DAO reaches
     * the caller unchanged.
     */
    @Override
    public Result<UserAccount> findAccount(long id) {
        return userDao.findAccount(id);
    }

    @Override
    public Result<UserAccount> findAccount(String userName, String password) {
        try {

            // Looks up the stored record by user name only. A Result with no value, from either no
            // match or a DAO error, is returned unchanged so its message survives.
            Result<UserAccount> result = userDao.findCredentials(userName);

            if (result.get() == null) return result;

            UserAccount user = result.get();

            // The plain password is checked against the stored hash. On a mismatch the account is
            // withheld and the Result carries only a message with a null exception, unlike the
            // thrown-error case below.
            return PasswordUtil.verifyPassword(password, user.getPassword()) ?
                    result : new Result<UserAccount>("Password does not match", null);

        } catch (Exception e) {
            // Any exception, including one from the hash check, becomes an error Result instead of
            // propagating.
            return new Result<UserAccount>(e.getMessage(), e);
        }

    }

    @Override
    public Result<UserAccount> findByUsername(String userName) {
        try {

            return userDao.findByUsername(userName);

        } catch (Exception e) {
            return new Result<UserAccount>(e.getMessage(), e);
        }
    }



    @Override
    public Result<UserAccount> findByEmailAddr(String emailAddr) {
        try {

            return userDao.findByEmailAddr(emailAddr);

        } catch (Exception e) {
            return new Result<UserAccount>(e.getMessage(), e);
        }
    }

    @Override
    public Result<UserAccount> registerAccount(UserAccount account) {
        try {

            // The hash replaces the plain password on the caller's own object before the DAO call.
            // The account passed in therefore holds the hash afterwards, even if registration then
            // fails.
            account.setPassword(PasswordUtil.hashPassword(account.getPassword()));

            return userDao.registerAccount(account);

        } catch (Exception e) {
            return new Result<UserAccount>(e.getMessage(), e);
        }
    }

    @Override
    public Result<UserAccount> updateUserInfo(UserAccount account) {
        try {

            return userDao.updateUserInfo(account);

        } catch (Exception e) {
            return new Result<UserAccount>(e.getMessage(), e);
        }
    }

    @Override
    public Result<UserAccount> resetPassword(UserAccount account) {
        try {

            return userDao.resetPassword(account);

        } catch (Exception e) {
            return new Result<UserAccount>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Integer> deleteAccount(Long id) {
        try {

            return userDao.deleteAccount(id);

        } catch (Exception e) {
            return new Result<Integer>(e.getMessage(), e);
        }
    }

    /**
     * The category, media and subscriber methods below each forward one DAO call. They differ only
     * in the Result type built from a caught exception.
     */
    @Override
    public Result<Category> findCategory(long id) {
        try {

            return categoryDao.findById(id);

        } catch (Exception e) {
            return new Result<Category>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<Category>> retrieveCategories() {
        try {

            return categoryDao.retrieveCategories();

        } catch (Exception e) {
            return new Result<List<Category>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Category> createCategory(Category category) {
        try {

            return categoryDao.createCategory(category);

        } catch (Exception e) {
            return new Result<Category>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Category> updateCategory(Category category) {
        try {

            return categoryDao.updateCategory(category);

        } catch (Exception e) {
            return new Result<Category>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Integer> deleteCategory(long id) {
        try {

            return categoryDao.deleteCategory(id);

        } catch (Exception e) {
            return new Result<Integer>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Media> findMedia(long id) {
        try {

            return mediaDao.findById(id);

        } catch (Exception e) {
            return new Result<Media>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<Media>> retrieveMedia() {
        try {

            return mediaDao.retrieveMedia();

        } catch (Exception e) {
            return new Result<List<Media>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Media> createMedia(Media media) {
        try {

            return mediaDao.createMedia(media);

        } catch (Exception e) {
            return new Result<Media>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Media> updateMedia(Media media) {
        try {

            return mediaDao.updateMedia(media);

        } catch (Exception e) {
            return new Result<Media>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Integer> deleteMedia(long id) {
        try {

            return mediaDao.deleteMedia(id);

        } catch (Exception e) {
            return new Result<Integer>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Subscriber> findSubscriber(String email) {
        try {

            return subscrDao.findSubscriber(email);

        } catch (Exception e) {
            return new Result<Subscriber>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Subscriber> createSubscriber(String email) {
        try {

            return subscrDao.createSubscriber(email);

        } catch (Exception e) {
            return new Result<Subscriber>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Integer> toggleSubscriptions(String email, Map<String, Boolean> options) {
        try {

            // The options map goes to the DAO as given, and the Integer in the Result is whatever
            // the DAO reports.
            return subscrDao.toggleSubscription(email, options);

        } catch (Exception e) {
            return new Result<Integer>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<BlogDoc>> fetchBlogs() {
        try {

            return blogDocDao.fetchBlogs();

        } catch (Exception e) {
            return new Result<List<BlogDoc>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<BlogDoc>> fetchFeaturedBlogs() {
        try {

            // Starts from the full list the DAO returns, in the DAO's order; "featured" means the
            // tail of that order.
            Result<List<BlogDoc>> result = blogDocDao.fetchBlogs();

            // A failed fetch passes through with its own message and exception.
            if (result.get() == null) return result;

            List<BlogDoc> list = result.get();

            // With three or fewer blogs the whole list is returned as is, so an empty list gives
            // an empty result.
            if (list.size() <= 3) return result;

            // Otherwise it keeps the last three: with 5 blogs, subList(2, 5) yields indexes 2, 3
            // and 4. subList is a view over the DAO's list, not a copy.
            return new Result<List<BlogDoc>>(list.subList(list.size() - 3, list.size()));

        } catch (Exception e) {
            return new Result<List<BlogDoc>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<BlogDoc>> fetchBlogsByPage(int start, int limit) {
        try {

            // start and limit reach the DAO's paged overload unchanged, and their meaning is set
            // there.
            return blogDocDao.fetchBlogs(start, limit);

        } catch (Exception e) {
            return new Result<List<BlogDoc>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<BlogDoc>> fetchBlogsByCategory(String category) {
        try {

            // Reuses the general search with a criteria object built from an empty string and the
            // category. It therefore behaves exactly as searchBlogsByCriteria would for those two
            // values.
            return blogDocDao.searchBlogs(new BlogSearch("", category));

        } catch (Exception e) {
            return new Result<List<BlogDoc>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<BlogDoc>> searchBlogsByCriteria(BlogSearch criteria) {
        try {

            return blogDocDao.searchBlogs(criteria);

        } catch (Exception e) {
            return new Result<List<BlogDoc>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<BlogDoc> uniqueBlog(String _id) {
        try {

            return blogDocDao.findById(_id);

        } catch (Exception e) {
            return new Result<BlogDoc>(e.getMessage(), e);
        }
    }

    @Override
    public Result<BlogDoc> createBlog(BlogDoc blog) {
        try {

            return blogDocDao.createBlog(blog);

        } catch (Exception e) {
            return new Result<BlogDoc>(e.getMessage(), e);
        }
    }

    @Override
    public Result<BlogDoc> updateBlog(BlogDoc blog) {
        try {

            return blogDocDao.updateBlog(blog);

        } catch (Exception e) {
            return new Result<BlogDoc>(e.getMessage(), e);
        }
    }

    @Override
    public Result<BlogDoc> togglePublished(String _id) {
        try {

            return blogDocDao.togglePublished(_id);

        } catch (Exception e) {
            return new Result<BlogDoc>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Integer> deleteBlog(String _id) {
        try {

            return blogDocDao.deleteBlog(_id);

        } catch (Exception e) {
            return new Result<Integer>(e.getMessage(), e);
        }
    }

    @Override
    public Result<SiteContent> createSiteContent(SiteContent content) {
        try {

            return siteContentDao.createContent(content);

        } catch (Exception e) {
            return new Result<SiteContent>(e.getMessage(), e);
        }
    }

    @Override
    public Result<SiteContent> fetchSiteContent(String view) {
        try {

            return siteContentDao.retrieveContent(view);

        } catch (Exception e) {
            return new Result<SiteContent>(e.getMessage(), e);
        }
    }

    @Override
    public Result<SiteContent> updateSiteProperty(SiteContent content) {
        try {

            return siteContentDao.updateContent(content);

        } catch (Exception e) {
            return new Result<SiteContent>(e.getMessage(), e);
        }
    }

    @Override
    public Result<SiteContent> updateSiteContent(
            String siteId,
            String siteProperty,
            Map<String, Object> propertyValue) {
        try {

            // The raw map is wrapped in a MapDoc. The site id, property name and wrapped map then
            // go to the DAO's updateProperty.
            return siteContentDao.updateProperty(siteId, siteProperty, new MapDoc(propertyValue));

        } catch (Exception e) {
            return new Result<SiteContent>(e.getMessage(), e);
        }
    }

    @Override
    public Result<DynaContent> createDynaContent(DynaContent content) {
        try {

            return dynaContentDao.createContent(content);

        } catch (Exception e) {
            return new Result<DynaContent>(e.getMessage(), e);
        }
    }

    @Override
    public Result<DynaContent> fetchDynaContent(String view) {

        try {

            return dynaContentDao.retrieveContent(view);

        } catch (Exception e) {
            return new Result<DynaContent>(e.getMessage(), e);
        }
    }

    @Override
    public Result<DynaContent> updateDynaProperty(
            String dynaId,
            String dynaProperty,
            Map<String, Object> propertyValue) {
        try {

            // Same wrapping as updateSiteContent, applied to the dyna content DAO.
            return dynaContentDao.updateProperty(dynaId, dynaProperty, new MapDoc(propertyValue));

        } catch (Exception e) {
            return new Result<DynaContent>(e.getMessage(), e);
        }
    }

    @Override
    public Result<DynaContent> updateDynaPage(String page, Map<String, Object> pageDoc) {
        try {

            // Loads the whole shared document. If the DAO returns no value, the call on null
            // throws and the catch turns it into an error Result.
            DynaContent dynaDoc = dynaContentDao.retrieveContent("dyna_content").get();

            // A missing "pages" map is created on first use, so storing the first page also
            // creates the map.
            if (dynaDoc.get("pages") == null)
                dynaDoc.put("pages", new MapDoc());

            ((Map)dynaDoc.get("pages")).put(page, pageDoc);

            // The whole document is written back, with the page added under its name or replacing
            // a page of the same name.
            return dynaContentDao.updateContent(dynaDoc);

        } catch (Exception e) {
            return new Result<DynaContent>(e.getMessage(), e);
        }
    }

    @Override
    public Result<DynaContent> updateDynaTable(String table, TableDoc tableDoc) {
        try {

            // Same read-modify-write as updateDynaPage, but on "tables". The table argument, not
            // the TableDoc's doc id, becomes the key, and syncUpDynaTable saves through here.
            DynaContent dynaDoc = dynaContentDao.retrieveContent("dyna_content").get();

            if (dynaDoc.get("tables") == null)
                dynaDoc.put("tables", new MapDoc());

            ((Map)dynaDoc.get("tables")).put(table, tableDoc);

            return dynaContentDao.updateContent(dynaDoc);

        } catch (Exception e) {
            return new Result<DynaContent>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Integer> sendMail(MailBean mail) {
        try {

            // Forwards to the contact-us email path; the Integer in the Result comes from the
            // email service.
            return emailService.sendContactUsEmail(mail);

        } catch (Exception e) {
            return new Result<Integer>(e.getMessage(), e);
        }
    }

    /**
     * The metadata tools below pass table names, query text and parameter maps to MetaDataDao
     * unchanged; any checking of them happens there.
     */
    @Override
    public Result<List<String>> queryDbTableNames() {
        try {

            return metaDataDao.getTableNames();

        } catch (Exception e) {
            return new Result<List<String>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Map<String, Map<String, Object>>> queryDbTableColumns(String table) {
        try {

            return metaDataDao.getTableColumns(table);

        } catch (Exception e) {
            return new Result<Map<String, Map<String, Object>>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<Map<String, Object>>> queryDbTableValues(String query, Map<String, Object> params) {
        try {

            // This is the same DAO call that executeDbQuery makes.
            return metaDataDao.queryTableValues(query, params);

        } catch (Exception e) {
            return new Result<List<Map<String, Object>>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<Map<String, Object>>> searchDbTableValues(String table, Map<String, Object> params) {
        try {

            return metaDataDao.searchTableValues(table, params);

        } catch (Exception e) {
            return new Result<List<Map<String, Object>>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<Map<String, Object>>> selectDbTableValues(String table) {
        try {

            return metaDataDao.selectTableValues(table);

        } catch (Exception e) {
            return new Result<List<Map<String, Object>>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<Map<String, Object>>> selectDbTableValues(String table, int start, int size) {
        try {

            return metaDataDao.selectTableValues(table, start, size);

        } catch (Exception e) {
            return new Result<List<Map<String, Object>>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Integer> selectDbTableCount(String table) {
        try {

            return metaDataDao.selectTableCount(table);

        } catch (Exception e) {
            return new Result<Integer>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Integer> updateDbTableValue(String table, Map<String, List<String>> params) {
        try {

            return metaDataDao.updateTableValues(table, params);

        } catch (Exception e) {
            return new Result<Integer>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Integer> insertDbTableValue(String table, Map<String, List<String>> params) {
        try {

            return metaDataDao.insertTableValues(table, params);

        } catch (Exception e) {
            return new Result<Integer>(e.getMessage(), e);
        }
    }

    /**
     * Creates the physical table first and records its metadata only afterwards. If creation
     * yields no value, its Result comes back with the message and the exception.
     */
    @Override
    public Result<DynaContent> createDbTable(String table, List<Map<String, Object>> columns) {
        try {

            Result<Integer> res = metaDataDao.createTable(table, columns);

            if (res.get() == null) return new Result<DynaContent>(res.message(), res.error());

            TableDoc tableDoc = new TableDoc(table);
            // convert keys the column maps by their "name" entries, the same keyed shape that
            // syncUpDynaTable reads and writes.
            tableDoc.columns(convert(columns));

            // If recording fails, the table stays created and the Result reports the recording
            // error.
            return createDynaTable(tableDoc);

        } catch (Exception e) {
            return new Result<DynaContent>(e.getMessage(), e);
        }
    }

    /**
     * Turns the column list into a map keyed by each column's "name" value, keeping list order
     * because the map is linked. For example, [{name=id,…},{name=title,…}] gives {id=…, title=…}.
     * A repeated name replaces the earlier value but keeps its first position, and the values are
     * the same map objects from the list.
     */
    private Map<String, Map<String, Object>> convert(List<Map<String, Object>> columns) {

        Map<String, Map<String, Object>> output = new LinkedHashMap<>();

        Iterator<Map<String, Object>> iter = columns.iterator();

        while (iter.hasNext()) {

            Map<String, Object> map = iter.next();

            // The cast expects "name" to hold a String. Any other type throws ClassCastException,
            // which createDbTable's catch turns into an error Result.
            output.put((String) map.get("name"), map);

        }

        return output;
    }

    @Override
    public Result<DynaContent> createDynaTable(TableDoc tableDoc) {
        try {

            // Keys the entry by tableDoc.getDocId() and replaces any entry already under that key;
            // "tables" is created on first use.
            DynaContent dynaDoc = dynaContentDao.retrieveContent("dyna_content").get();

            if (dynaDoc.get("tables") == null)
                dynaDoc.put("tables", new MapDoc());

            ((Map)dynaDoc.get("tables")).put(tableDoc.getDocId(), tableDoc);

            return dynaContentDao.updateContent(dynaDoc);

        } catch (Exception e) {
            return new Result<DynaContent>(e.getMessage(), e);
        }
    }

    @Override
    public Result<DynaContent> deleteDynaTable(String table) {
        try {

            DynaContent dynaDoc = dynaContentDao.retrieveContent("dyna_content").get();

            // When "tables" is absent there is nothing to remove, so an empty map is created and
            // saved. Otherwise the entry is dropped; a name with no entry changes nothing but
            // still triggers a write.
            if (dynaDoc.get("tables") == null)
                dynaDoc.put("tables", new MapDoc());
            else
                ((Map)dynaDoc.get("tables")).remove(table);

            return dynaContentDao.updateContent(dynaDoc);

        } catch (Exception e) {
            return new Result<DynaContent>(e.getMessage(), e);
        }
    }

    /**
     * Has the same shape as deleteDynaTable but works on "pages".
     */
    @Override
    public Result<DynaContent> deleteDynaPage(String pageName) {
        try {

            DynaContent dynaDoc = dynaContentDao.retrieveContent("dyna_content").get();

            if (dynaDoc.get("pages") == null)
                dynaDoc.put("pages", new MapDoc());
            else
                ((Map)dynaDoc.get("pages")).remove(pageName);

            return dynaContentDao.updateContent(dynaDoc);

        } catch (Exception e) {
            return new Result<DynaContent>(e.getMessage(), e);
        }
    }

    /**
     * Merges database column metadata into tableDoc and stores it under the table name. A failed
     * column query gives its Result's message and exception.
     */
    @Override
    public Result<DynaContent> syncUpDynaTable(String table, TableDoc tableDoc) {

        // queryDbTableColumns catches DAO errors, but the loop below has no try/catch. A
        // ClassCastException or NumberFormatException from an attribute value therefore escapes to
        // the caller instead of becoming a Result.
        Result<Map<String, Map<String, Object>>> columnsResult = queryDbTableColumns(table);
        if (columnsResult.get() == null)
            return new Result<DynaContent>(columnsResult.message(), columnsResult.error());
        Map<String, Map<String, Object>> dbColumns = columnsResult.get();
        // The TableDoc's own column map is edited in place, with each database column matched to
        // the entry of the same name.
        Map<String, Map<String, Object>> dynColumns = tableDoc.columns();

        // A TableDoc without columns first gets a fresh map attached, so the writes below land in
        // the document that is later saved.
        if (dynColumns == null) {
            dynColumns = new HashMap<>();
            tableDoc.columns(dynColumns);
        }


        Iterator<String> iter = dbColumns.keySet().iterator();

        while (iter.hasNext()) {
            String dbColName = iter.next();
            Map<String, Object> dbColumn = dbColumns.get(dbColName);
            Map<String, Object> dynColumn = dynColumns.get(dbColName);
            // A column found in the database but absent from the TableDoc gets a new empty entry.
            // Entries for columns no longer in the database are left untouched.
            if (dynColumn == null) {
                dynColumn = new HashMap<>();
                dynColumns.put(dbColName, dynColumn);
            }
            // Each raw attribute is written under the TableDoc's own key, and the raw key is then
            // removed from the entry. A TableDoc that already held raw metadata names is thus
            // cleared of them.
            Iterator<String> attributes = dbColumn.keySet().iterator();
            while (attributes.hasNext()) {
                String dbAttr = attributes.next();
                Object attrVal = dbColumn.get(dbAttr);
                switch (dbAttr) {
                    case "IS_PRIMARY_KEY":
                        dynColumn.put("primary", attrVal);
                        dynColumn.remove("IS_PRIMARY_KEY");
                        break;
                    case "ORDINAL_POSITION":
                        dynColumn.put("ordinal", attrVal);
                        dynColumn.remove("ORDINAL_POSITION");
                        break;
                    case "COLUMN_NAME":
                        dynColumn.put("name", attrVal);
                        dynColumn.remove("COLUMN_NAME");
                        break;
                    case "IS_NULLABLE":
                        // Only "NO", in any letter case, sets notnull to true, and "YES" gives
                        // false. A value that is not a String throws ClassCastException.
                        Boolean notnull = ((String) attrVal).equalsIgnoreCase("NO");
                        dynColumn.put("notnull", notnull);
                        dynColumn.remove("IS_NULLABLE");
                        break;
                    case "IS_AUTOINCREMENT":
                        dynColumn.put("autoinc", attrVal);
                        dynColumn.remove("IS_AUTOINCREMENT");
                        break;
                    case "TYPE_NAME":
                        // The checks run in order and contains is case-sensitive. "VARCHAR"
                        // matches CHAR and becomes text, "BIGINT" becomes number, "TIMESTAMP"
                        // becomes date and "BLOB" becomes file. Anything else, such as "DECIMAL"
                        // or lower-case "int", falls back to text.
                        if (((String) attrVal).contains("CHAR") ||
                                ((String) attrVal).contains("CLOB")) {
                            dynColumn.put("type", "text");
                        } else if (((String) attrVal).contains("INT")) {
                            dynColumn.put("type", "number");
                        } else if (((String) attrVal).contains("DATE") ||
                                ((String) attrVal).contains("TIME")) {
                            dynColumn.put("type", "date");
                        } else if (((String) attrVal).contains("BLOB")) {
                            dynColumn.put("type", "file");
                        } else {
                            dynColumn.put("type", "text");
                        }
                        dynColumn.remove("TYPE_NAME");
                        break;
                    case "DATA_TYPE":
                        // The value must be a String holding a whole number in short range.
                        // Anything else throws, and the exception leaves this method unhandled.
                        Short val = Short.valueOf((String) attrVal);
                        // Only Types.DISTINCT sets unique. Any other code leaves an earlier
                        // unique flag in place.
                        if (val == Types.DISTINCT) {
                            dynColumn.put("unique", true);
                        }
                        dynColumn.remove("DATA_TYPE");
                        break;
                    default:
                        // Any other attribute, COLUMN_SIZE among them, is not copied. Each time
                        // this branch runs it clears those three raw keys from the entry.
                        dynColumn.remove("IS_GENERATEDCOLUMN");
                        dynColumn.remove("TABLE_NAME");
                        dynColumn.remove("COLUMN_SIZE");
                        break;
                }
            }
        }

        // The updated TableDoc is saved under the table name, replacing the whole entry, through
        // updateDynaTable, which loads and saves the shared document afresh.
        return updateDynaTable(table, tableDoc);
    }

    /**
     * Makes a single pass over the database table names. A name with no dyna entry gets a fresh
     * TableDoc built from the live column metadata. A name that already has an entry gets that
     * entry refreshed from the same metadata, keeping its other settings. The first failure
     * returns at once, and tables handled before it keep their changes.
     */
    @Override
    public Result<Map<String, Map<String, Object>>> syncAllDynaTables() {

        Result<List<String>> dbTableNamesResult = queryDbTableNames();

        // A failed name query keeps its exception but gets a message of its own.
        if (dbTableNamesResult.get() == null)
            return new Result<Map<String, Map<String, Object>>>(
                    "Cound not retrieve db tables names", dbTableNamesResult.error());

        Result<Map<String, Map<String, Object>>> dynaTablesResult = retrieveDynaTables();

        if (dynaTablesResult.get() == null)
            return new Result<Map<String, Map<String, Object>>>(
                    "Cound not retrieve dyna tables metadata", dynaTablesResult.error());

        // Used only to check whether each database table already has an entry and to seed its
        // TableDoc.
        Map<String, Map<String, Object>> dynaTables = dynaTablesResult.get();

        Iterator<String> iter = dbTableNamesResult.get().iterator();

        while (iter.hasNext()) {
            String table = iter.next();
            // A recorded table is synced from its own entry, so its other settings stay.
            TableDoc tableDoc = dynaTables.keySet().contains(table) ?
                    new TableDoc(dynaTables.get(table)) : new TableDoc(table);
            Result<DynaContent> syncResult = syncUpDynaTable(table, tableDoc);
            if (syncResult.get() == null)
                return new Result<Map<String, Map<String, Object>>>(
                        "unable to sync up table " + table, syncResult.error());
            // Each synced name is removed, through the iterator, from the list that
            // queryDbTableNames returned.
            iter.remove();
        }

        // The final read returns the tables map after all the per-table writes. Recorded tables
        // that are no longer in the database remain in it, because the loop never removes entries.
        return retrieveDynaTables();
    }

    @Override
    public Result<DynaContent> updateDbQuery(String query, Map<String, Object> params) {
        try {

            // The parameters become a QueryDoc stored under the query name in "queries", replacing
            // an entry of the same name. The map is created on first use.
            QueryDoc queryDoc = new QueryDoc(params);

            DynaContent dynaDoc =
                    dynaContentDao.retrieveContent("dyna_content").get();
            if (dynaDoc.get("queries") == null)
                dynaDoc.put("queries", new MapDoc());

            ((Map)dynaDoc.get("queries")).put(query, queryDoc);

            return dynaContentDao.updateContent(dynaDoc);

        } catch (Exception e) {
            return new Result<DynaContent>(e.getMessage(), e);
        }
    }

    @Override
    public Result<DynaContent> removeDbQuery(String query) {
        try {

            // Unlike the table and page deletes, no empty map is created here. When "queries" is
            // absent the cast-and-remove throws, and the catch returns an error Result without
            // writing.
            DynaContent dynaDoc =
                    dynaContentDao.retrieveContent("dyna_content").get();

            ((Map)dynaDoc.get("queries")).remove(query);

            return dynaContentDao.updateContent(dynaDoc);

        } catch (Exception e) {
            return new Result<DynaContent>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<Map<String, Object>>> executeDbQuery(String query, Map<String, Object> criteria) {
        try {

            // Runs the given query text with the criteria through the same DAO call as
            // queryDbTableValues. Queries stored by updateDbQuery are not looked up here.
            return metaDataDao.queryTableValues(query, criteria);

        } catch (Exception e) {
            return new Result<List<Map<String, Object>>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Map<String, Object>> retrieveDynaQueries() {
        try {

            DynaContent dynaDoc = dynaContentDao.retrieveContent("dyna_content").get();

            // A missing map is added only to the loaded document. No updateContent call follows,
            // so this read writes nothing.
            if (dynaDoc.get("queries") == null)
                dynaDoc.put("queries", new MapDoc());

            Map<String, Object> queries = (Map<String, Object>) dynaDoc.get("queries");

            return new Result<Map<String, Object>>(queries);

        } catch (Exception e) {
            return new Result<Map<String, Object>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<QueryDoc> retrieveDynaQuery(String query) {
        try {

            DynaContent dynaDoc = dynaContentDao.retrieveContent("dyna_content").get();

            // There is no default map here: a missing "queries" entry leaves queries null, the get
            // throws, and the catch returns an error Result.
            Map<String, Map<String, Object>> queries = (Map<String, Map<String, Object>>) dynaDoc.get("queries");

            return new Result<QueryDoc>(new QueryDoc(queries.get(query)));

        } catch (Exception e) {
            return new Result<QueryDoc>(e.getMessage(), e);
        }
    }

    @Override
    public Result<Map<String, Map<String, Object>>> retrieveDynaTables() {
        try {

            DynaContent dynaDoc = dynaContentDao.retrieveContent("dyna_content").get();

            // As in retrieveDynaQueries, a missing map is filled in memory but not saved. Callers
            // such as syncAllDynaTables therefore get an empty map rather than a failure.
            if (dynaDoc.get("tables") == null)
                dynaDoc.put("tables", new MapDoc());

            Map<String, Map<String, Object>> tables = (Map<String, Map<String, Object>>) dynaDoc.get("tables");

            return new Result<Map<String, Map<String, Object>>>(tables);

        } catch (Exception e) {
            return new Result<Map<String, Map<String, Object>>>(e.getMessage(), e);
        }
    }

    @Override
    public Result<TableDoc> retrieveDynaTable(String table) {
        try {

            DynaContent dynaDoc = dynaContentDao.retrieveContent("dyna_content").get();

            // A missing "tables" entry leaves tables null, so the get throws and becomes an error
            // Result.
            Map<String, Object> tables = (Map<String, Object>) dynaDoc.get("tables");

            return new Result<TableDoc>(new TableDoc((Map<String, Object>) tables.get(table)));

        } catch (Exception e) {
            return new Result<TableDoc>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<Endpoint>> fetchEndpoints(String file) {
        try {

            // A new loader is built on every call; this method caches nothing between calls, and
            // any loading exception becomes an error Result.
            List<Endpoint> endpoints = new EndpointsLoader(file).prepareEndpoints();

            return new Result<List<Endpoint>>(endpoints);

        } catch (Exception e) {
            return new Result<List<Endpoint>>(e.getMessage(), e);
        }
    }
}
