/*
 * Declares generic table access through Result-wrapped calls, with rows as maps from column name
 * to value. Callers can list tables and their key and other columns, and read rows by raw query,
 * by search parameters, or by whole-table or paged selection. They can also count rows, write rows
 * by table name, or create a table from a list of column maps.
 */
package com.sylatro.webjar.dao.api;

import com.sylatro.webjar.entity.Result;

import java.util.List;
import java.util.Map;

public interface MetaDataDao 
{
    Result<List<String>> getTableNames();
    
    Result<List<String>> getPryKeyColumns( String tableName );
    
    Result<Map<String, Map<String, Object>>> getTableColumns( String tableName );
    
    Result<List<Map<String, Object>>> queryTableValues( String query, 
                                                        Map<String, Object> queryParams );
    
    Result<List<Map<String, Object>>> searchTableValues( String tableName, 
                                                         Map<String, Object> searchParams );
    
    Result<List<Map<String, Object>>> selectTableValues( String tableName );
    
    /**
     * Paged variant. The argument order is offset first, then the row count.
     */
    Result<List<Map<String, Object>>> selectTableValues( String tableName, int start, int size );
    
    Result<Integer> selectTableCount( String tableName );
            
    Result<Integer> updateTableValues( String tableName, Map<String, List<String>> updateParams );
    
    Result<Integer> insertTableValues( String tableName, Map<String, List<String>> insertParams );
    
    Result<Integer> createTable( String tableName, List<Map<String, Object>> tableColumns );
    
}
