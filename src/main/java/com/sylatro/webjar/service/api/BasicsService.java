/*
 * Declares the operations behind the web layer: accounts, categories, media, subscribers, blogs,
 * site content, raw database tables and queries, dynamic content, tables, pages and queries,
 * endpoints and mail. Every method returns a Result, which holds either a value or a message with
 * a Throwable. Document-shaped data travels as MapDoc subclasses such as SiteContent, TableDoc and
 * QueryDoc, while table rows travel as lists of string-keyed maps.
 */
package com.sylatro.webjar.service.api;

import com.sylatro.webjar.document.BlogDoc;
import com.sylatro.webjar.document.DynaContent;
import com.sylatro.webjar.document.QueryDoc;
import com.sylatro.webjar.document.SiteContent;
import com.sylatro.webjar.document.TableDoc;
import com.sylatro.webjar.entity.Category;
import com.sylatro.webjar.entity.Media;
import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.entity.Subscriber;
import com.sylatro.webjar.entity.UserAccount;
import com.sylatro.webjar.web.bean.BlogSearch;
import com.sylatro.webjar.web.bean.MailBean;
import com.sylatro.webjar.web.rest.Endpoint;

import java.util.List;
import java.util.Map;

public interface BasicsService {
	
	Result<UserAccount> findAccount(long id);
	
	/**
	 * Overloads the id lookup with a lookup by username and password.
	 */
	Result<UserAccount> findAccount(String username, String password);
	
	Result<UserAccount> findByUsername(String username);
	
	Result<UserAccount> findByEmailAddr(String email);
	
	Result<UserAccount> registerAccount(UserAccount accountDetail);
	
	Result<UserAccount> updateUserInfo(UserAccount accountDetail);
	
	Result<UserAccount> resetPassword(UserAccount accountDetail);
	
	/**
	 * Takes a boxed Long, while the other deletes take a primitive long or a String id, so null
	 * can be passed here.
	 */
	Result<Integer> deleteAccount(Long id);
	
	Result<Category> findCategory(long id);
	
	Result<List<Category>> retrieveCategories();
	
	Result<Category> createCategory(Category category);
	
	Result<Category> updateCategory(Category category);
	
	Result<Integer> deleteCategory(long id);
	
	Result<Media> findMedia(long id);
	
	Result<List<Media>> retrieveMedia();
	
	Result<Media> createMedia(Media media);
	
	Result<Media> updateMedia(Media media);
	
	Result<Integer> deleteMedia(long id);
	
	Result<Subscriber> findSubscriber(String email);
	
	Result<Subscriber> createSubscriber(String email);
	
	/**
	 * The map pairs subscription keys with Boolean values.
	 */
	Result<Integer> toggleSubscriptions(String email, Map<String, Boolean> subscriptions);
	
	Result<List<BlogDoc>> fetchBlogs();
	
	Result<List<BlogDoc>> fetchFeaturedBlogs();
	
	Result<List<BlogDoc>> fetchBlogsByPage(int start, int limit);
	
	Result<List<BlogDoc>> fetchBlogsByCategory(String category);
	
	Result<List<BlogDoc>> searchBlogsByCriteria(BlogSearch searchCriteria);
	
	Result<BlogDoc> uniqueBlog(String blogId);
	
	Result<BlogDoc> createBlog(BlogDoc blogDoc);
	
	Result<BlogDoc> updateBlog(BlogDoc blogDoc);
	
	Result<BlogDoc> togglePublished(String blogId);
	
	Result<Integer> deleteBlog(String blogId);
	
	Result<SiteContent> createSiteContent(SiteContent siteContent);
	
	Result<SiteContent> fetchSiteContent(String siteContentId);
	
	Result<SiteContent> updateSiteProperty(SiteContent siteContent);
	
	/**
	 * Takes a document id, a key and a map value, whereas updateSiteProperty takes a whole
	 * SiteContent.
	 */
	Result<SiteContent> updateSiteContent(String siteContentId, String key, Map<String, Object> value);
	
	Result<List<String>> queryDbTableNames();
	
	/**
	 * Returns the same column-name to attribute-map shape that TableDoc.columns() holds.
	 */
	Result<Map<String, Map<String, Object>>> queryDbTableColumns(String table);
	
	/**
	 * Takes query text with a map of parameter values, whereas executeDbQuery names its query by
	 * id.
	 */
	Result<List<Map<String, Object>>> queryDbTableValues(String query, Map<String, Object> params);
	
	Result<List<Map<String, Object>>> searchDbTableValues(String table, Map<String, Object> queryBean);
	
	Result<List<Map<String, Object>>> selectDbTableValues(String table);
	
	/**
	 * Overload that adds start and size ints to the table name.
	 */
	Result<List<Map<String, Object>>> selectDbTableValues(String table, int start, int size);
	
	Result<Integer> selectDbTableCount(String table);
	
	/**
	 * Update and insert take Map<String, List<String>>, so each key can carry several string
	 * values, unlike the Map<String, Object> taken by searchDbTableValues.
	 */
	Result<Integer> updateDbTableValue(String table, Map<String, List<String>> updateBean);
	
	Result<Integer> insertDbTableValue(String table, Map<String, List<String>> insertBean);
	
	Result<DynaContent> createDbTable(String table, List<Map<String, Object>> columns);
	
	Result<DynaContent> updateDbQuery(String queryId, Map<String, Object> query);

	Result<DynaContent> removeDbQuery(String queryId);
	
	Result<List<Map<String, Object>>> executeDbQuery(String queryId, Map<String, Object> values);
	
	Result<DynaContent> createDynaContent(DynaContent dynaContent);
	
	Result<DynaContent> fetchDynaContent(String dynaContentId);
	
	/**
	 * Uses the same id, key and map shape as updateSiteContent, but for a DynaContent.
	 */
	Result<DynaContent> updateDynaProperty(String dynaContentId, String key, Map<String, Object> property);
	
	Result<DynaContent> createDynaTable(TableDoc dynaTable);
	
	/**
	 * Tables are addressed by a tablePath string, and the TableDoc carries the columns.
	 */
	Result<DynaContent> updateDynaTable(String tablePath, TableDoc dynaTable);
	
	Result<DynaContent> deleteDynaTable(String tablePath);
	
	/**
	 * Returns the same nested map shape as queryDbTableColumns.
	 */
	Result<Map<String, Map<String, Object>>> retrieveDynaTables();
	
	Result<TableDoc> retrieveDynaTable(String tablePath);
	
	Result<Map<String, Map<String, Object>>> syncAllDynaTables();
	
	Result<DynaContent> syncUpDynaTable(String tablePath, TableDoc dynaTable);
	
	Result<DynaContent> updateDynaPage(String pageName, Map<String, Object> newValues);
	
	Result<DynaContent> deleteDynaPage(String pageName);
	
	Result<Map<String, Object>> retrieveDynaQueries();
	
	Result<QueryDoc> retrieveDynaQuery(String queryName);
	
	Result<List<Endpoint>> fetchEndpoints(String file);
	
	Result<Integer> sendMail(MailBean mailBean);

}
