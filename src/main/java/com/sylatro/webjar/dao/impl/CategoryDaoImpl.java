/*
 * Reads and writes blog categories in tbl_category through a NamedParameterJdbcTemplate built from
 * the injected DataSource, binding every value as a named parameter. Each method returns a Result
 * holding either the category, list or row count, or a message with an optional cause. findById
 * catches Spring data access failures and turns them into such a message, while the other methods
 * let them propagate to the caller. categoryMapper serves both selects, so their column lists must
 * keep the two columns it reads.
 */
package com.sylatro.webjar.dao.impl;

import com.sylatro.webjar.dao.api.CategoryDao;
import com.sylatro.webjar.entity.Category;
import com.sylatro.webjar.entity.Result;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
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
 * Blog categories over tbl_category.
 */
@Repository
public class CategoryDaoImpl implements CategoryDao {
    /**
     * Created once from the DataSource in the constructor and reused by every method.
     */
    private NamedParameterJdbcTemplate template;

    @Autowired
    public CategoryDaoImpl(DataSource ds) {
        template = new NamedParameterJdbcTemplate(ds);
    }

    @Override
    public Result<Category> findById(long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        String sql = "SELECT category_id, category_name FROM tbl_category WHERE category_id=:id";
        try {
            // queryForObject throws EmptyResultDataAccessException when no row matches and
            // IncorrectResultSizeDataAccessException for more than one, so an unknown id ends in
            // the catch below with that exception's message.
            Category category = template.queryForObject(sql, params, categoryMapper());
            return category != null ? new Result<>(category) : new Result<>("could not find category by id", null);
        }
        catch (DataAccessException e) {
            return new Result<>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<Category>> retrieveCategories() {
        String sql = "SELECT category_id, category_name FROM tbl_category";
        // query gives an empty list rather than null for an empty table, so size() needs no null
        // check, and an empty table becomes a failure Result.
        List<Category> items = template.query(sql, categoryMapper());
        return items.size() > 0 ? new Result<>(items) : new Result<>("no categories found", null);
    }

    @Override
    public Result<Category> createCategory(Category category) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", category.getName());

        String sql = "insert into tbl_category (category_name) values (:name)";
        KeyHolder holder = new GeneratedKeyHolder();
        // The KeyHolder collects the category_id the database generates; it is written onto the
        // caller's Category before res is checked, so the returned Result holds that same instance
        // with its id filled in.
        int res = template.update(sql, new MapSqlParameterSource(params), holder);
        category.setId(holder.getKey().longValue());
        return res > 0 ? new Result<>(category) : new Result<>("failed to create new category", null);
    }

    @Override
    public Result<Category> updateCategory(Category category) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", category.getId());
        params.put("name", category.getName());

        String sql = "update tbl_category set category_name=:name where category_id=:id";
        // res counts the rows matched, so an id with no row gives 0 and the failure message rather
        // than an exception.
        int res = template.update(sql, params);
        return res > 0 ? new Result<>(category) : new Result<>("failed to update category", null);
    }

    @Override
    public Result<Integer> deleteCategory(long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);

        String sql = "delete from tbl_category where category_id=:id";
        int res = template.update(sql, params);
        // On success the Result carries the number of rows deleted.
        return res > 0 ? new Result<>(res) : new Result<>("failed to delete category", null);
    }

    /**
     * Builds a new mapper per call; it reads columns by label, so renaming category_id or
     * category_name in the SQL needs the same change here.
     */
    private RowMapper<Category> categoryMapper() {
        return new RowMapper<Category>() {

            @Override
            public Category mapRow(ResultSet rs, int row) throws SQLException {
                Category category = new Category();
                category.setId(rs.getLong("category_id"));
                category.setName(rs.getString("category_name"));
                return category;
            }
        };
    }

}
