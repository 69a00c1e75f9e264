/*
 * Reads JDBC metadata (table names, column details, primary keys) from the injected DataSource and
 * runs generic selects, counts, inserts, updates and table creation against tables named by
 * callers. Each table-level operation first resolves the caller's name case-insensitively through
 * getTableNames. Row-level searches and writes also check parameter names against getTableColumns,
 * so every request reads the metadata again. Query rows come back as column-name-to-value maps
 * through one shared NamedParameterJdbcTemplate. Inserts, updates and table creation are handed to
 * a MapDbTable set up with a table name and a primary-key column, and the metadata methods report
 * SQLExceptions as error Results instead of throwing them.
 */
package com.sylatro.webjar.dao.impl;

import com.sylatro.webjar.dao.api.MetaDataDao;
import com.sylatro.webjar.dao.dblite.BlobColumn;
import com.sylatro.webjar.dao.dblite.DateColumn;
import com.sylatro.webjar.dao.dblite.DecimalColumn;
import com.sylatro.webjar.dao.dblite.FloatColumn;
import com.sylatro.webjar.dao.dblite.IntColumn;
import com.sylatro.webjar.dao.dblite.LongColumn;
import com.sylatro.webjar.dao.dblite.MapDbTable;
import com.sylatro.webjar.dao.dblite.NullColumn;
import com.sylatro.webjar.dao.dblite.TableColumn;
import com.sylatro.webjar.dao.dblite.TextColumn;
import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.service.util.SimpleJson;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.DatabaseMetaDataCallback;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;
import org.springframework.stereotype.Repository;

@Repository
public class MetaDataDaoImpl implements MetaDataDao {

	private static final Logger LOG = LoggerFactory
			.getLogger(MetaDataDaoImpl.class);

	/**
	 * Built once over the same DataSource the metadata reads use, and shared by every query and
	 * count in this class.
	 */
	private NamedParameterJdbcTemplate template;

	/**
	 * Used directly for metadata connections, and passed to each MapDbTable created here.
	 */
	private DataSource ds;

	@Autowired
	public MetaDataDaoImpl(DataSource ds) {
		this.ds = ds;
		this.template = new NamedParameterJdbcTemplate(ds);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Result<List<String>> getTableNames() {
		try {
			// extractDatabaseMetaData opens a connection, runs the callback and releases the
			// connection; the callback's list comes back typed as Object, hence the unchecked
			// cast.
			Object tableNames = JdbcUtils.extractDatabaseMetaData(ds,
					new GetTableNames());
			return new Result<List<String>>((List<String>) tableNames);
		} catch (MetaDataAccessException e) {
			String error = "failed to retrieve table names";
			LOG.error(error, e);
			return new Result<List<String>>(error, e);
		}
	}

	@Override
	public Result<Map<String, Map<String, Object>>> getTableColumns(String table) {
		// Primary keys are read first, on their own connection, before this method opens another
		// one.
		List<String> pryKeyCols = getPryKeyColumns(table).get();
		Map<String, Map<String, Object>> result = new HashMap<String, Map<String, Object>>();
		try (Connection connection = ds.getConnection()) {
			DatabaseMetaData metaData = connection.getMetaData();
			// Null catalog and schema match everything and a null column pattern returns every
			// column; the table argument is a JDBC name pattern, so % and _ in it act as
			// wildcards.
			ResultSet rs = metaData.getColumns(null, null, table, null);
			while (rs.next()) {
				Map<String, Object> data = new HashMap<String, Object>();
				String colName = rs.getString("COLUMN_NAME");
				data.put("COLUMN_NAME", colName);
				data.put("DATA_TYPE", rs.getString("DATA_TYPE"));
				data.put("TYPE_NAME", rs.getString("TYPE_NAME"));
				data.put("COLUMN_SIZE", rs.getString("COLUMN_SIZE"));
				int ordinal = rs.getInt("ORDINAL_POSITION");
				// Stored as a Boolean, unlike the other flags, which stay as the driver's strings;
				// anything but exactly "YES", including null, becomes false.
				data.put("IS_AUTOINCREMENT", "YES".equals(rs.getString("IS_AUTOINCREMENT")));
				data.put("ORDINAL_POSITION", ordinal);
				data.put("IS_NULLABLE", rs.getString("IS_NULLABLE"));
				data.put("IS_GENERATEDCOLUMN",
						rs.getString("IS_GENERATEDCOLUMN"));
				data.put("TABLE_NAME", rs.getString("TABLE_NAME"));
				// Only key columns get IS_PRIMARY_KEY, as the string "true"; other columns lack
				// the entry instead of holding false.
				if (pryKeyCols.contains(colName)) {
					data.put("IS_PRIMARY_KEY", "true");
				}
				// Keyed by column name, so if the metadata returns the same column name twice,
				// only the last row is kept.
				result.put(colName, data);
			}
			// The JSON is built only for the log line.
			String listJson = SimpleJson.toJson(result);
			LOG.info("{} columns -> {}", table, listJson);
		} catch (SQLException e) {
			String error = "failed to retrieve columns information";
			LOG.error(error, e);
			return new Result<Map<String, Map<String, Object>>>(error, e);
		}
		return new Result<Map<String, Map<String, Object>>>(result);
	}

	@Override
	public Result<List<String>> getPryKeyColumns(String table) {
		List<String> result = new ArrayList<String>();
		try (Connection connection = ds.getConnection()) {
			DatabaseMetaData metaData = connection.getMetaData();
			// getPrimaryKeys takes an exact table name, not a pattern; a composite key gives one
			// entry per column, ordered by COLUMN_NAME as JDBC specifies.
			ResultSet rs = metaData.getPrimaryKeys(null, null, table);
			while (rs.next()) {
				result.add(rs.getString("COLUMN_NAME"));
			}
		} catch (SQLException e) {
			String error = "failed to retrieve columns information";
			LOG.error(error, e);
			return new Result<List<String>>(error, e);
		}
		String listJson = SimpleJson.toJson(result);
		LOG.info("primary key columns -> {}", listJson);
		return new Result<List<String>>(result);
	}

	/**
	 * Metadata callback that lists the names of plain tables.
	 */
	private class GetTableNames implements DatabaseMetaDataCallback {

		@Override
		public Object processMetaData(DatabaseMetaData dbmd)
				throws SQLException {
			// The user name is passed as the catalog filter; asking only for the TABLE type leaves
			// out views and system tables.
			ResultSet rs = dbmd.getTables(dbmd.getUserName(), null, null,
					new String[] { "TABLE" });
			List<String> names = new ArrayList<String>();
			while (rs.next()) {
				// Column 3 of the getTables result is TABLE_NAME.
				String tableName = rs.getString(3);
				// Skipping sqlite_sequence keeps that internal table out of the list, so
				// knownTableName never accepts it.
				if (!"sqlite_sequence".equals(tableName)) {
					names.add(tableName);
				}
			}
			return names;
		}

	}

	@Override
	public Result<List<Map<String, Object>>> queryTableValues(String query, Map<String, Object> params) {
		// Errors from the template propagate as unchecked exceptions instead of becoming an error
		// Result.
		List<Map<String, Object>> rows = template.query(query, params,
				new RowMapper<Map<String, Object>>() {
					@Override
					public Map<String, Object> mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						// Each row gets its own map; two result columns with the same name
						// collapse to one entry, and getObject by name returns the first matching
						// column.
						Map<String, Object> map = new HashMap<String, Object>();
						ResultSetMetaData meta = rs.getMetaData();
						// JDBC column indexes start at 1.
						for (int i = 1; i <= meta.getColumnCount(); i++) {
							String colName = meta.getColumnName(i);
							map.put(colName, rs.getObject(colName));
						}
						return map;
					}
				});
		return new Result<List<Map<String, Object>>>(rows);
	}

	/**
	 * Returns the database's own spelling of the name, matched ignoring case, so only existing
	 * table names are put into the SQL below; e.g. "USERS" resolves to "users" when that table
	 * exists. Returns null when table is null, nothing matches or the name list is null.
	 */
	private String knownTableName(String table) {
		List<String> names = getTableNames().get();
		if (names != null && table != null) {
			for (String name : names) {
				if (name.equalsIgnoreCase(table)) {
					return name;
				}
			}
		}
		return null;
	}

	/**
	 * True only when each given name matches some column ignoring case; an empty iterable passes,
	 * and a null column map gives false.
	 */
	private boolean hasColumns(String table, Iterable<String> names) {
		Map<String, Map<String, Object>> columns = getTableColumns(table).get();
		if (columns == null) {
			return false;
		}
		for (String name : names) {
			boolean found = false;
			for (String col : columns.keySet()) {
				if (col.equalsIgnoreCase(name)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Logs the message and wraps it in an IllegalArgumentException inside an error Result; the
	 * type parameter lets any method return it whatever its Result type.
	 */
	private <T> Result<T> rejected(String error) {
		LOG.error(error);
		return new Result<T>(error, new IllegalArgumentException(error));
	}

	@Override
	public Result<List<Map<String, Object>>> searchTableValues(String table, Map<String, Object> params) {
		String tableName = knownTableName(table);
		if (tableName == null) {
			return rejected("unknown table name");
		}
		StringBuilder bld = new StringBuilder("select * from ");
		bld.append(tableName);
		// start and limit are removed from the caller's map, so they reach neither the column
		// check nor the where clause; absent, they default to 0 and 10, and non-numeric text
		// throws NumberFormatException.
		int start = params.get("start") != null ? Integer.parseInt(params
				.remove("start").toString()) : 0;
		int limit = params.get("limit") != null ? Integer.parseInt(params
				.remove("limit").toString()) : 10;
		// Every remaining key must name a column; an empty map skips the check and selects without
		// filters.
		if (!params.isEmpty() && !hasColumns(tableName, params.keySet())) {
			return rejected("unknown column name");
		}
		if (!params.isEmpty()) {
			bld.append(" where ");
			Iterator<String> iter = params.keySet().iterator();
			while(iter.hasNext()) {
				String param = iter.next();
				if (!"start".equals(param) && !"limit".equals(param)) {
					// Each key becomes an equality against a named parameter of the same name,
					// joined by and; e.g. {name=x, age=3} gives "where name=:name and age=:age",
					// in HashMap order.
					bld.append(param).append("=").append(":").append(param);
					if (iter.hasNext()) {
						bld.append(" and ");
					}
				}
			}
		}
		// Offset-then-count form: start 20 with limit 10 returns rows 21 to 30.
		bld.append(" limit ").append(start).append(",").append(limit).append(";");
		String query = bld.toString();
		// params now holds only column values, which bind to the :name placeholders.
		return queryTableValues(query, params);
	}

	@Override
	public Result<List<Map<String, Object>>> selectTableValues(String table) {
		String tableName = knownTableName(table);
		if (tableName == null) {
			return rejected("unknown table name");
		}
		// No placeholders, so an empty parameter map is enough.
		return queryTableValues("select * from " + tableName, new HashMap<String, Object>());
	}

	@Override
	public Result<List<Map<String, Object>>> selectTableValues(String table, int start,
			int size) {
		String tableName = knownTableName(table);
		if (tableName == null) {
			return rejected("unknown table name");
		}
		// start is the row offset and size the row count, in the same form searchTableValues uses.
		return queryTableValues("select * from " + tableName + " limit " + start + "," + size, new HashMap<String, Object>());
	}

	@Override
	public Result<Integer> selectTableCount(String table) {
		String tableName = knownTableName(table);
		if (tableName == null) {
			return rejected("unknown table name");
		}
		String query = "select count(*) from " + tableName;
		// count(*) gives exactly one row, as queryForObject needs.
		Integer count = template.queryForObject(query, new HashMap<String, Object>(), Integer.class);
		return new Result<Integer>(count);
	}

	@Override
	public Result<Integer> updateTableValues(String table, Map<String, List<String>> params) {
		String tableName = knownTableName(table);
		if (tableName == null) {
			return rejected("unknown table name");
		}
		if (!hasColumns(tableName, params.keySet())) {
			return rejected("unknown column name");
		}
		// Only the first primary-key column is used; a table without a primary key gives an empty
		// list, and get(0) then throws IndexOutOfBoundsException.
		List<String> columns = getPryKeyColumns(tableName).get();
		String pkColumn = columns.get(0);
		MapDbTable dbTable = new MapDbTable(ds);
		dbTable.pkColumn(pkColumn);
		dbTable.tableName(tableName);
		// convert keeps just the first value given for each column.
		int results = dbTable.update(convert(params));
		return new Result<Integer>(results);
	}

	/**
	 * Collapses multi-valued parameters to their first value, e.g. {id=[5, 6]} becomes {id=5}; an
	 * empty list throws IndexOutOfBoundsException.
	 */
	private Map<String, Object> convert(Map<String, List<String>> params) {
		Map<String, Object> values = new HashMap<String, Object>();
		Iterator<String> iter = params.keySet().iterator();
		while(iter.hasNext()) {
			String key = iter.next();
			values.put(key, params.get(key).get(0));
		}
		return values;
	}

	@Override
	public Result<Integer> insertTableValues(String table, Map<String, List<String>> params) {
		String tableName = knownTableName(table);
		if (tableName == null) {
			return rejected("unknown table name");
		}
		if (!hasColumns(tableName, params.keySet())) {
			return rejected("unknown column name");
		}
		List<String> columns = getPryKeyColumns(tableName).get();
		String pkColumn = columns.get(0);
		MapDbTable dbTable = new MapDbTable(ds);
		dbTable.pkColumn(pkColumn);
		dbTable.tableName(tableName);
		Map<String, Object> results = dbTable.insert(convert(params));
		// Reports the size of the map that insert returns.
		return new Result<Integer>(results.size());
	}
	
	@Override
	public Result<Integer> createTable(String table, List<Map<String, Object>> columns) {
		MapDbTable dbTable = new MapDbTable(ds);
		dbTable.tableName(table);
		for (Map<String, Object> column : columns) {
			TableColumn<?> col = null;
			// A null type makes the String switch throw NullPointerException; names match exactly
			// and case-sensitively, and any other name becomes a NullColumn.
			String type = (String) column.get("type");
			String value = (String) column.get("defvalue");
			switch (type) {
				case "null":
					col = new NullColumn();
					break;
				case "int":
					col = new IntColumn();
					// A missing or blank default leaves the column without one; non-numeric text
					// throws NumberFormatException.
					if (value != null && value.trim().length() > 0) {
						((IntColumn)col).setDvalue(Integer.valueOf(value));
					}
					break;
				case "long":
					col = new LongColumn();
					if (value != null && value.trim().length() > 0) {
						((LongColumn)col).setDvalue(Long.valueOf(value));
					}
					break;
				case "real":
				case "float":
					col = new FloatColumn();
					if (value != null && value.trim().length() > 0) {
						((FloatColumn)col).setDvalue(Float.valueOf(value));
					}
					break;
				case "numeric":
					col = new DecimalColumn();
					if (value != null && value.trim().length() > 0) {
						((DecimalColumn)col).setDvalue(new BigDecimal(value));
					}
					break;
				case "text":
				case "varchar":
				case "clob":
					col = new TextColumn();
					if (value != null && value.trim().length() > 0) {
						((TextColumn)col).setDvalue(value);
					}
					break;
				case "blob":
					// Blob columns never get a default, even when one is given.
					col = new BlobColumn();
					break;
				case "date":
					col = new DateColumn();
					// parseDefaultDate may return null when no format fits.
					if (value != null && value.trim().length() > 0) {
						((DateColumn)col).setDvalue(parseDefaultDate(value));
					}
					break;
				default:
					col = new NullColumn();
					break;
			}
			col.setName((String) column.get("name"));
			col.setPrimary((Boolean) column.get("primary"));
			// notnull is unboxed here, so a missing or non-Boolean value throws.
			col.setNullable(! ((Boolean) column.get("notnull")));
			// A String value for these flags gives false, so even the text "true" means false; a
			// Boolean is used as is.
			col.setUnique(column.get("unique") instanceof String ? false : (Boolean) column.get("unique"));
			col.setAutoinc(column.get("autoinc") instanceof String ? false : (Boolean) column.get("autoinc"));
			col.setEditable(column.get("editable") instanceof String ? false : (Boolean) column.get("editable"));
			col.setDisabled(column.get("disabled") instanceof String ? false : (Boolean) column.get("disabled"));
			col.setVisible(column.get("visible") instanceof String ? false : (Boolean) column.get("visible"));
			// Each primary column overwrites pkColumn, so with several the last one wins.
			if (col.isPrimary()) {
				dbTable.pkColumn(col.getName());
			}
			dbTable.addColumn(col);
		}
		// The result of create is returned as the count.
		return new Result<Integer>(dbTable.create());
	}
	
	/**
	 * Tries in order: any text containing "now" gives the current time; all digits give epoch
	 * milliseconds, e.g. "0" is the epoch; then three patterns from most to least precise, in the
	 * default time zone. Returns null when none fits.
	 */
	protected Date parseDefaultDate(String dateString) {
		if (dateString.contains("now")) {
			return new Date();
		} else if (dateString.matches("^\\d+$")) {
			// Digit strings beyond the long range throw NumberFormatException.
			long time = Long.parseLong(dateString);
			return new Date(time);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return format.parse(dateString);
		} catch (ParseException e1) {
			// The next, shorter pattern is tried only after the longer one fails; parse also
			// accepts trailing text after a match.
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				return format.parse(dateString);
			} catch (ParseException e2) {
				format = new SimpleDateFormat("yyyy-MM-dd");
				try {
					return format.parse(dateString);
				} catch (ParseException e3) {
					System.out.println("could not figure out date from default value provided");
				}
			}
		}
		return null;
	}


}
