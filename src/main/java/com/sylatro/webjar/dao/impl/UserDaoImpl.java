/*
 * Stores and looks up user accounts in tbl_user with named-parameter SQL. The four finders build a
 * query from ACCOUNT_COLUMNS and pass it to findOne with a mapper whose credentials flag must
 * match whether the query selects password. resetPassword hashes the value it is given through
 * PasswordUtil before storing it. The write methods turn zero affected rows into a failure Result
 * and let data access exceptions propagate.
 */
package com.sylatro.webjar.dao.impl;

import com.sylatro.webjar.dao.api.UserDao;
import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.entity.UserAccount;
import com.sylatro.webjar.service.util.PasswordUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

/**
 * User accounts over tbl_user. Only findCredentials reads the stored password hash; the other
 * lookups leave the password out.
 */
@Repository
public class UserDaoImpl implements UserDao {
    /**
     * Shared select list without password; userMapper(false) reads exactly these seven columns, so
     * a column removed here makes the mapper throw SQLException, and one added is ignored until
     * the mapper reads it.
     */
    private static final String ACCOUNT_COLUMNS = "user_id, username, email_addr, first_name, last_name, role, status";

    private NamedParameterJdbcTemplate template;

    @Autowired
    public UserDaoImpl(DataSource ds) {
        template = new NamedParameterJdbcTemplate(ds);
    }

    @Override
    public Result<UserAccount> findAccount(long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        String sql = "SELECT " + ACCOUNT_COLUMNS + " FROM tbl_user WHERE user_id=:id";
        // false keeps the mapper off the password column, which this query does not select.
        return findOne(sql, params, userMapper(false), "could not find account by id");
    }

    @Override
    public Result<UserAccount> findByUsername(String username) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        String sql = "SELECT " + ACCOUNT_COLUMNS + " FROM tbl_user WHERE username=:username";
        return findOne(sql, params, userMapper(false), "could not find account by username");
    }

    @Override
    public Result<UserAccount> findCredentials(String username) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        // The password column is appended after the shared list and read by userMapper(true);
        // passing false here would return the account without its stored hash.
        String sql = "SELECT " + ACCOUNT_COLUMNS + ", password FROM tbl_user WHERE username=:username";
        return findOne(sql, params, userMapper(true), "could not find account by username");
    }

    @Override
    public Result<UserAccount> findByEmailAddr(String email) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        String sql = "SELECT " + ACCOUNT_COLUMNS + " FROM tbl_user WHERE email_addr=:email";
        // If several rows hold the same address, queryForObject refuses the result and findOne
        // returns the exception's message instead of an account.
        return findOne(sql, params, userMapper(false), "could not find account by email");
    }

    @Override
    public Result<UserAccount> registerAccount(UserAccount account) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", account.getUsername());
        params.put("email", account.getEmailAddr());
        params.put("firstName", account.getFirstName());
        params.put("lastName", account.getLastName());
        params.put("password", account.getPassword());
        params.put("role", account.getRole());
        params.put("status", account.getStatus());

        // The password arrives already hashed by the service.
        String sql = "insert into tbl_user (username, email_addr, first_name, last_name, password, role, status) "
                + "values (:username, :email, :firstName, :lastName, :password, :role, :status)";
        KeyHolder holder = new GeneratedKeyHolder();
        int res = template.update(sql, new MapSqlParameterSource(params), holder);
        // The generated user_id is copied onto the caller's account, so the returned Result holds
        // the same instance, now carrying its id.
        account.setId(holder.getKey().longValue());
        return res > 0 ? new Result<>(account) : new Result<>("failed to register account", null);
    }

    @Override
    public Result<UserAccount> updateUserInfo(UserAccount account) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", account.getId());
        params.put("email", account.getEmailAddr());
        params.put("firstName", account.getFirstName());
        params.put("lastName", account.getLastName());
        params.put("role", account.getRole());
        params.put("status", account.getStatus());

        // Username and password stay as stored.
        String sql = "update tbl_user set email_addr=:email, first_name=:firstName, last_name=:lastName, "
                + "role=:role, status=:status where user_id=:id";
        // Zero matched rows, as for an unknown id, gives the failure message instead of an
        // exception.
        int res = template.update(sql, params);
        return res > 0 ? new Result<>(account) : new Result<>("failed to update account", null);
    }

    @Override
    public Result<UserAccount> resetPassword(UserAccount account) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", account.getId());
        // The account's password is hashed here before binding, so it must be the plain value; the
        // returned account still holds that plain value, not the stored hash.
        params.put("password", PasswordUtil.hashPassword(account.getPassword()));

        String sql = "update tbl_user set password=:password where user_id=:id";
        int res = template.update(sql, params);
        return res > 0 ? new Result<>(account) : new Result<>("failed to reset password", null);
    }

    @Override
    public Result<Integer> deleteAccount(Long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);

        String sql = "delete from tbl_user where user_id=:id";
        int res = template.update(sql, params);
        // On success the Result carries the number of rows removed.
        return res > 0 ? new Result<>(res) : new Result<>("failed to delete account", null);
    }

    /**
     * An unknown account ends in the catch with the exception's message, as in MediaDaoImpl.
     */
    private Result<UserAccount> findOne(String sql, Map<String, Object> params,
            RowMapper<UserAccount> mapper, String notFound) {
        // An SQLException thrown inside the mapper is translated by Spring into a
        // DataAccessException, so it ends in the same catch as a missing row.
        try {
            UserAccount account = template.queryForObject(sql, params, mapper);
            return account != null ? new Result<>(account) : new Result<>(notFound, null);
        }
        catch (DataAccessException e) {
            return new Result<>(e.getMessage(), e);
        }
    }

    /**
     * Builds a new mapper per call, reading columns by label from the select lists above.
     */
    private RowMapper<UserAccount> userMapper(final boolean credentials) {
        return new RowMapper<UserAccount>() {

            @Override
            public UserAccount mapRow(ResultSet rs, int row) throws SQLException {
                UserAccount account = new UserAccount();
                account.setId(rs.getLong("user_id"));
                account.setUsername(rs.getString("username"));
                account.setEmailAddr(rs.getString("email_addr"));
                account.setFirstName(rs.getString("first_name"));
                account.setLastName(rs.getString("last_name"));
                account.setRole(rs.getString("role"));
                account.setStatus(rs.getString("status"));
                // The flag must follow the SQL: reading password from a query that did not select
                // it throws SQLException.
                if (credentials) {
                    account.setPassword(rs.getString("password"));
                }
                return account;
            }
        };
    }

}
