/*
 * Defines the generic CRUD contract for one SQLite table mapped to type T. Inserts and updates
 * take column-to-value maps, and selects map rows through rowMapper. The table's name, key column
 * and TableColumn definitions are read or replaced through paired methods. create and exists
 * manage the table itself, while column builds a definition from metadata strings.
 */
package com.sylatro.webjar.dao.dblite;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public interface DbCrud<T>
{
    
    T insert( Map<String,Object> fieldValues );
    
    T insert( Map<String,Object> fieldValues, boolean autoInc );
    
    int drop();
    
    int truncate();
    
    T select( long id );
    
    List<T> select( String selectSql, Map<String,Object> substitutionParams );
    
    int update( Map<String,Object> fieldValues );
    
    int update( String updateSql, Map<String,Object> substitutionParams );
    
    int delete( long id );
    
    String tableName();
    
    void tableName( String tableName );
    
    String pkColumn();
    
    void pkColumn( String pkColumn );
    
    Class<T> getType();
    
    Map<String, TableColumn<?>> tableColumns();
        
    void addColumn( TableColumn<?> column );
    
    int create();
    
    boolean exists();
    
    TableColumn<?> column( Map<String, String> metaData );
    
    Map<String, Map<String, Object>> columnsMetadata();
    
    RowMapper<T> rowMapper();
    
}
