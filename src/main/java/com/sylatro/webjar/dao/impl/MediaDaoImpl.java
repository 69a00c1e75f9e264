/*
 * Stores media records in the tbl_media table through named-parameter SQL. Each outcome is
 * returned as a Result carrying either the data or a message. All reads share one row mapper that
 * fills a Media from every selected column. On creation, the database assigns the id and stamps
 * the time, and the generated key is then copied back into the passed Media.
 */
package com.sylatro.webjar.dao.impl;

import com.sylatro.webjar.dao.api.MediaDao;
import com.sylatro.webjar.dao.util.SqliteUtil;
import com.sylatro.webjar.entity.Media;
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

@Repository
public class MediaDaoImpl implements MediaDao {
    /**
     * Built once from the DataSource; every statement binds :name style parameters from a map.
     */
    private NamedParameterJdbcTemplate template;

    @Autowired
    public MediaDaoImpl(DataSource ds) {
        template = new NamedParameterJdbcTemplate(ds);
    }

    @Override
    public Result<Media> findById(long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        String sql = "SELECT media_id, media_type, media_name, media_url, media_size, media_tags, media_created_ts "
                + "FROM tbl_media WHERE media_id=:id";
        try {
            Media media = template.queryForObject(sql, params, mediaMapper());
            // queryForObject throws when no row or more than one row matches, so those cases
            // arrive in the catch below, with the exception kept in the Result.
            return media != null ? new Result<>(media) : new Result<>("could not find media by id", null);
        }
        catch (DataAccessException e) {
            return new Result<>(e.getMessage(), e);
        }
    }

    @Override
    public Result<List<Media>> retrieveMedia() {
        String sql = "SELECT media_id, media_type, media_name, media_url, media_size, media_tags, media_created_ts "
                + "FROM tbl_media";
        List<Media> items = template.query(sql, mediaMapper());
        // An empty table is reported as a message Result rather than an empty list; query errors
        // are not caught here and propagate to the caller.
        return items.size() > 0 ? new Result<>(items) : new Result<>("no media found", null);
    }

    @Override
    public Result<Media> createMedia(Media media) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", media.getFileName());
        params.put("path", media.getFilePath());
        params.put("type", media.getFileType());
        params.put("size", media.getFileSize());

        // SQLite's datetime('now') stamps the row in UTC. Tags are left out here and can be set
        // later by updateMedia.
        String sql = "insert into tbl_media (media_type, media_name, media_url, media_size, media_created_ts) "
                + "values (:type, :name, :path, :size, datetime('now'))";
        KeyHolder holder = new GeneratedKeyHolder();
        // The key holder receives the generated media_id, which becomes the Media's id before the
        // row count is checked.
        int res = template.update(sql, new MapSqlParameterSource(params), holder);
        media.setId(holder.getKey().longValue());
        return res > 0 ? new Result<>(media) : new Result<>("failed to create new media", null);
    }

    @Override
    public Result<Media> updateMedia(Media media) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", media.getId());
        params.put("name", media.getFileName());
        params.put("path", media.getFilePath());
        params.put("tags", media.getFileTag());

        // Type and size are not changed by an update; a count of 0 rows means no record had that
        // id.
        String sql = "update tbl_media set media_name=:name, media_url=:path, media_tags=:tags "
                + "where media_id=:id";
        int res = template.update(sql, params);
        return res > 0 ? new Result<>(media) : new Result<>("failed to update media", null);
    }

    @Override
    public Result<Integer> deleteMedia(long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);

        String sql = "delete from tbl_media where media_id=:id";
        int res = template.update(sql, params);
        // On success, the Result carries the number of rows removed.
        return res > 0 ? new Result<>(res) : new Result<>("failed to delete media", null);
    }

    private RowMapper<Media> mediaMapper() {
        return new RowMapper<Media>() {

            @Override
            public Media mapRow(ResultSet rs, int row) throws SQLException {
                Media media = new Media();
                media.setId(rs.getLong("media_id"));
                media.setFileName(rs.getString("media_name"));
                media.setFileType(rs.getString("media_type"));
                // getLong returns 0 for SQL NULL, so a missing size reads as 0.
                media.setFileSize(rs.getLong("media_size"));
                media.setFilePath(rs.getString("media_url"));
                media.setFileTag(rs.getString("media_tags"));
                // The created timestamp is stored as text, so it is read as a string and parsed by
                // SqliteUtil.fromDateString instead of a JDBC date getter.
                media.setCreatedTs(SqliteUtil.fromDateString(rs.getString("media_created_ts")));
                return media;
            }
        };
    }

}
