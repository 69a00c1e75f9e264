/*
 * Stores and reads rows of tbl_subscriber through a NamedParameterJdbcTemplate that is built once
 * from the injected DataSource. Each method binds its values as named parameters and wraps the
 * outcome in a Result, which carries either the payload or a message with an optional cause.
 * Lookups go through subscriberMapper, which turns a row into a Subscriber whose status map holds
 * the release_updates flag and whose creation time is parsed by SqliteUtil.fromDateString.
 * createSubscriber and toggleSubscription return a failure Result when no row is affected.
 */
package com.sylatro.webjar.dao.impl;

import com.sylatro.webjar.dao.api.SubscriberDao;
import com.sylatro.webjar.dao.util.SqliteUtil;
import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.entity.Subscriber;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class SubscriberDaoImpl implements SubscriberDao {
	/**
	 * All three public methods use this template; the constructor sets it and nothing here
	 * reassigns it.
	 */
	private NamedParameterJdbcTemplate template;

	@Autowired
	public SubscriberDaoImpl(DataSource ds) {
		this.template = new NamedParameterJdbcTemplate(ds);
	}

	/**
	 * Find subscriber.
	 * 
	 * @param email
	 *            the email
	 * @return the result<subscriber>
	 */
	@Override
	public Result<Subscriber> findSubscriber(String email) {
		Map<String, Object> params = new HashMap<>();
		params.put("email", email);
		
		String sql = "SELECT * FROM tbl_subscriber WHERE subscr_email=:email";
		try {
			// Spring's queryForObject throws EmptyResultDataAccessException when no row matches
			// the email, so a missing subscriber ends in the catch block; the null branch is
			// reached only if the mapper returns null.
			Subscriber subscr = template.queryForObject(sql, params, subscriberMapper());
			return (subscr != null) ? new Result<Subscriber>(subscr) : new Result<Subscriber>("could not find subscriber by id", null);
		} catch (DataAccessException e) {
			// Any DataAccessException, including the no-row case, becomes a failure Result
			// carrying the exception's message and the exception itself.
			return new Result<Subscriber>(e.getMessage(), e);
		}
	}
	
	/**
	 * Creates the subscriber.
	 * 
	 * @param email
	 *            the email
	 * @return the result<subscriber>
	 */
	@Override
	public Result<Subscriber> createSubscriber(String email) {
		Map<String, Object> params = new HashMap<>();
		params.put("email", email);
		// New subscribers start opted in to release updates, and the returned object mirrors this
		// in its status map.
		params.put("release", true);
		
		// SQLite's datetime('now') writes UTC time as "yyyy-MM-dd HH:mm:ss", the same pattern that
		// SqliteUtil parses back in GMT when the row is read.
		String sql = "insert into tbl_subscriber (subscr_email, release_updates, subscr_created_ts) values (:email, :release, datetime('now'))";
		int res = template.update(sql, new MapSqlParameterSource(params));
		
		// The returned Subscriber is built from the inputs and is not read back from the table, so
		// its creation time is not set here.
		Subscriber subscr = new Subscriber();
		subscr.setEmail(email);
		subscr.getStatus().put("release_updates", true);
		// Exceptions thrown by update are not caught in this method and reach the caller; only a
		// zero row count gives a failure Result.
		return (res > 0) ? new Result<Subscriber>(subscr) : new Result<Subscriber>("failed to create new subscriber", null);
	}
	
	/**
	 * Update the subscription flags of a subscriber.
	 * 
	 * @param email
	 *            the email
	 * @param status
	 *            the column flags to set
	 * @return the result<integer> with the number of updated rows
	 */
	@Override
	public Result<Integer> toggleSubscription(String email, Map<String, Boolean> status) {
		Map<String, Object> params = new HashMap<>();
		params.put("email", email);
		// Each flag is bound under its own key, so every key serves both as a column name and as a
		// parameter name in the statement built below.
		params.putAll(status);
		
		StringBuilder query = new StringBuilder();
		query.append("update tbl_subscriber set ");
		
		// Adds one "col=:col" pair for each status key in the map's iteration order, so
		// {release_updates=false} gives "update tbl_subscriber set
		// release_updates=:release_updates where subscr_email=:email".
		Iterator<String> iter = status.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			// keys become column names in the statement, so only plain identifiers are accepted
			if (key == null || !key.matches("[A-Za-z_][A-Za-z0-9_]*")) {
				throw new IllegalArgumentException("invalid column name: " + key);
			}
			query.append(key).append("=:").append(key);
			
			// A comma goes only between pairs, so none follows the last column.
			if (iter.hasNext()) {
				query.append(",");
			}
		}
		
		query.append(" where subscr_email=:email");
		int res = template.update(query.toString(), params);
		// The count is the number of rows whose email matched, and it is 0 when no subscriber has
		// that email.
		return (res > 0) ? new Result<Integer>(res) : new Result<Integer>("failed to update subscriber", null);
	}

	// ROW MAPPER
	private RowMapper<Subscriber> subscriberMapper() {
		// Each call builds a new mapper, which findSubscriber applies to the single row it
		// expects.
		return new RowMapper<Subscriber>() {
			@Override
			public Subscriber mapRow(ResultSet rs, int row) throws SQLException {
				Subscriber subscr = new Subscriber();
				subscr.setEmail(rs.getString("subscr_email"));
				// JDBC getBoolean gives false for a stored 0 or NULL and true for a non-zero
				// number.
				boolean releaseUpdates = rs.getBoolean("release_updates");
				subscr.getStatus().put("release_updates", releaseUpdates);
				// fromDateString returns null for a null or blank column and throws
				// RuntimeException for text that does not match "yyyy-MM-dd HH:mm:ss".
				subscr.setCreatedTs(SqliteUtil.fromDateString(rs.getString("subscr_created_ts")));
				
				return subscr;
			}
		};
	}
}
