/*
 * Reads table rows as string-keyed maps, one map per row. When the table has declared columns,
 * each value is converted by that column's dbValue. When it has none, every column the result set
 * reports is copied raw under its reported name. The single-DataSource constructor passes a null
 * type, name and key, so getType falls back to the Map class.
 */
package com.sylatro.webjar.dao.dblite;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.context.annotation.Scope;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
@Scope("prototype")
public class MapDbTable extends DbTable<Map<String, Object>> {
    
    public MapDbTable(DataSource ds) {
        super(null, null, null, ds); // call this only when no predefined columns
    }
    
    public MapDbTable(Class<Map<String, Object>> type, 
            String tableName, String pkColumn, DataSource ds) {
        
        super(type, tableName, pkColumn, ds);
    }
    
    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Class<Map<String, Object>> getType() {
        // The raw cast is needed because Map.class is a Class of the raw type; a type given to the
        // four-argument constructor takes precedence.
        return type == null ? (Class<Map<String, Object>>)(Class)Map.class : type;
    }

    @Override
    public RowMapper<Map<String, Object>> rowMapper() {
        return new RowMapper<Map<String, Object>>(){
            @Override
            public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
                Map<String, Object> map = new HashMap<>();
                if (!tableColumns().isEmpty()) {
                    for (Iterator<TableColumn<?>> iter = tableColumns().values().iterator(); iter.hasNext();) {
                        TableColumn<?> column = iter.next();
                        /* each column converts the raw DB value into its own Java data type
                         */
                        map.put(column.getName(), column.dbValue(rs.getObject(column.getName())));
                    }
                }
                else {
                    // Column names come from the result set metadata, indexed from 1, and values
                    // keep whatever type the driver returns.
                    ResultSetMetaData meta = rs.getMetaData();
                    for (int i=1; i<=meta.getColumnCount(); i++) {
                        String colName = meta.getColumnName(i);
                        map.put(colName, rs.getObject(colName));
                    }
                }
                return map;
            }
        };
    }
    
}
