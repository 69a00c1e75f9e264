/*
 * Gives one SQLite table a generic CRUD layer over Spring's NamedParameterJdbcTemplate, with
 * subclasses supplying the row mapper for T. Column definitions registered through addColumn drive
 * both the create-table DDL and the column list of generated inserts. Generated inserts and keyed
 * updates build SQL from column-to-value maps and bind values as c0, c1, … parameters; inserts
 * also turn the map into T with SimpleJson.convertMap. Raw select and update calls pass caller SQL
 * straight through. Every generated statement reads the table name and key column, so setting them
 * changes later SQL.
 */
package com.sylatro.webjar.dao.dblite;

import com.sylatro.webjar.service.util.SimpleJson;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public abstract class DbTable<T> 
        implements DbCrud<T>
{
    protected Class<T> type;
    protected String tableName;
    protected String pkColumn;
    /**
     * Keyed by column name, so a second column of the same name replaces the first; HashMap order
     * is not fixed, so generated column lists follow its iteration order.
     */
    protected Map<String, TableColumn<?>> columns;
    /**
     * Created from the DataSource in the constructor and used by every statement in this class.
     */
    protected NamedParameterJdbcTemplate template;
    
    public DbTable( Class<T> type, String tableName, String pkColumn,
                    @Autowired DataSource ds )
    {
        this.columns = new HashMap<>();
        this.type = type;
        this.tableName = tableName;
        this.pkColumn = pkColumn;
        this.template = new NamedParameterJdbcTemplate( ds );
    }
    
    /**
     * Builds an insert of every known column except the key, runs it, and returns T built from
     * fieldValues with the generated key added. For example, columns title and body give insert
     * into t ("title","body") values (:c0,:c1).
     */
    @Override
    public T insert( Map<String, Object> fieldValues ) 
    {
        StringBuilder sql = new StringBuilder();
        StringBuilder vals = new StringBuilder();
        sql.append( "insert into " ).append( tableName() ).append( " (" );
        // Registered columns decide the column list; with none registered, the keys of fieldValues
        // are used instead.
        Set<String> tblColumns = tableColumns().keySet();
        if( tblColumns.isEmpty() )
        {
            tblColumns = fieldValues.keySet();
        }
        MapSqlParameterSource params = new MapSqlParameterSource();
        int index = 0;
        Iterator<String> iter = tblColumns.iterator();
        while( iter.hasNext() )
        {
            String column = iter.next();
            // The key is left out so the database generates it, read back through the key holder.
            if( pkColumn().equals( column ) ) continue;
            // Parameters are numbered rather than named after columns, so a quoted column name
            // never has to be a valid parameter name.
            String param = "c" + index++;
            sql.append( quoteIdentifier( column ) );
            vals.append( ":" ).append( param );
            // A listed column absent from fieldValues still appears in the SQL but gets no bound
            // value.
            if( fieldValues.containsKey( column ) )
            {
                params.addValue( param, fieldValues.get( column ) );
            }
            if( iter.hasNext() ) 
            {
                sql.append( "," );
                vals.append( "," );
            }
        }
        // A comma is left over when the key column is iterated last, because the column before it
        // already added one.
        if( vals.charAt( vals.length() - 1 ) == ',' ) 
        {
            vals.deleteCharAt( vals.length() - 1 );
        }
        if( sql.charAt( sql.length() - 1 ) == ',' ) 
        {
            sql.deleteCharAt( sql.length() - 1 );
        }
        sql.append( ") values (" ).append( vals ).append( ")" );
        KeyHolder holder = new GeneratedKeyHolder();
        int res = template.update( 
                sql.toString(), params, holder );
        // Writes the generated key into the caller's map under the key column, so the map passed
        // in is changed and the returned T carries the new id.
        fieldValues.put( pkColumn(), holder.getKey().longValue() );
        // Zero affected rows ends in DbTableException rather than a null result.
        if( res > 0 )
        {
            return SimpleJson.convertMap( fieldValues, getType() );
        }
        throw new DbTableException( "Could not create new table entry -> " + sql.toString() );
    }
    
    /**
     * With autoInc false, every registered column, key included, is inserted, and each parameter
     * is named after its column so fieldValues binds directly; with true, the call goes to the
     * key-generating insert.
     */
    @Override
    public T insert( Map<String, Object> fieldValues, boolean autoInc ) 
    {
        if( autoInc ) 
        {
            return insert( fieldValues );
        }
        StringBuilder sql = new StringBuilder();
        StringBuilder vals = new StringBuilder();
        sql.append( "insert into " ).append( tableName() ).append( " (" );
        Iterator<String> iter = tableColumns().keySet().iterator();
        while( iter.hasNext() )
        {
            String column = iter.next();
            // Column names go in unquoted here, so they must also be valid named-parameter names.
            sql.append( column );
            vals.append( ":" ).append( column );
            if( iter.hasNext() ) 
            {
                sql.append( "," );
                vals.append( "," );
            }
        }
        if( vals.charAt( vals.length() - 1 ) == ',' ) 
        {
            vals.deleteCharAt( vals.length() - 1 );
        }
        if( sql.charAt( sql.length() - 1 ) == ',' ) 
        {
            sql.deleteCharAt( sql.length() - 1 );
        }
        sql.append( ") values (" ).append( vals ).append( ")" );
        int res = template.update( 
                sql.toString(), new MapSqlParameterSource( fieldValues ) );
        if( res > 0 ) 
        {
            return SimpleJson.convertMap( fieldValues, getType() );
        }
        throw new DbTableException( "Could not create new table entry -> " + sql.toString() );
    }
    
    @Override
    public int drop() 
    {
        // Returns the template's update count; "if exists" keeps the statement from failing when
        // the table is absent.
        String sql = "drop table if exists " + tableName();
        return template.update( sql, new HashMap() );
    }
    
    @Override
    public int truncate() 
    {
        // SQLite has no truncate statement; a delete without a where clause empties the table.
        String sql = "delete from " + tableName();
        return template.update( sql, new HashMap() );
    }
    
    @Override
    public T select( long id ) 
    {
        Map<String,Object> params = new HashMap<>();
        params.put( "id", id );
        // queryForObject throws EmptyResultDataAccessException when no row has this key, instead
        // of returning null.
        String sql = "SELECT * FROM " + tableName() + " WHERE " + pkColumn() + "=:id";
        return template.queryForObject( sql, params, rowMapper() );
    }
    
    @Override
    public List<T> select( String selectSql, Map<String, Object> substitutionParams ) 
    {
        // Runs caller SQL unchanged; substitutionParams must name every :param it uses, and each
        // row goes through rowMapper.
        return template.query( selectSql, substitutionParams, rowMapper() );
    }
    
    /**
     * Updates the row whose key is in substitutionParams, setting every other entry. For example,
     * {id=5, title=x} gives update t set "title"=:c0 where id=:pk, with pk bound to 5.
     */
    @Override
    public int update( Map<String, Object> substitutionParams ) 
    {
        StringBuilder bld = new StringBuilder( "update " ).append( tableName() ).append( " set " );
        MapSqlParameterSource params = new MapSqlParameterSource();
        int index = 0;
        Iterator<String> iter = substitutionParams.keySet().iterator();
        while( iter.hasNext() )
        {
            String column = iter.next();
            if( !pkColumn().equals( column ) )
            {
                String param = "c" + index++;
                bld.append( quoteIdentifier( column ) ).append( "=:" ).append( param );
                params.addValue( param, substitutionParams.get( column ) );
                // Only non-key columns add a comma, so one dangles when the key is the last entry
                // iterated; the check below trims it.
                if( iter.hasNext() ) bld.append( "," );
            }
        }
        if( bld.charAt( bld.length() - 1 ) == ',' ) 
        {
            bld.deleteCharAt( bld.length() - 1 );
        }
        bld.append( " where " ).append( pkColumn() ).append( "=:pk" );
        // Without a key entry, :pk has no value bound.
        if( substitutionParams.containsKey( pkColumn() ) )
        {
            params.addValue( "pk", substitutionParams.get( pkColumn() ) );
        }
        // An update that matches no row throws DbTableException, unlike delete, which just returns
        // 0.
        int res = template.update( bld.toString(), params );
        if( res > 0 )
        {
            return res;
        }
        throw new DbTableException( "Could not update table entry -> " + bld.toString() );
    }
    
    @Override
    public int update( String updateSql, Map<String, Object> substitutionParams ) 
    {
        // Runs caller SQL unchanged and returns the affected row count without the zero-row check.
        return template.update( updateSql, substitutionParams );
    }
    
    @Override
    public int delete( long id ) 
    {
        Map<String,Object> params = new HashMap<>();
        params.put( "id", id );
        // Returns the number of deleted rows, 0 when no row has this key.
        String sql = "delete from " + tableName() + " where " + pkColumn() + "=:id";
        return template.update( sql, params );
    }
    
    @Override
    public String tableName() 
    {
        return tableName;
    }
    
    @Override
    public String pkColumn() 
    {
        return pkColumn;
    }
    
    @Override
    public Map<String, TableColumn<?>> tableColumns() 
    {
        return columns;
    }
    
    @Override
    public void addColumn( TableColumn<?> column ) 
    {
        columns.put( column.getName(), column );
    }
    
    @Override
    public int create() 
    {
        StringBuilder bld = new StringBuilder();
        // "if not exists" leaves an existing table untouched, so columns registered later never
        // reach a table that is already there.
        bld.append( "create table if not exists " ).append( tableName() ).append( "(" );
        Iterator<TableColumn<?>> iter = tableColumns().values().iterator();
        while( iter.hasNext() )
        {
            TableColumn<?> column = iter.next();
            // Each column renders its own fragment, such as count integer not null, and fragments
            // are joined by a comma and a space.
            bld.append( column.defineColumn() );
            if( iter.hasNext() ) bld.append( ", " );
        }
        if( bld.charAt( bld.length() - 1 ) == ',' )
        {
            bld.deleteCharAt( bld.length() - 1 );
        }
        bld.append( ")" );
        String sql = bld.toString();
        return template.update( sql, new HashMap() );
    }
    
    @Override
    public boolean exists() 
    {
        // sqlite_master lists the database's tables; the name is bound as a positional parameter
        // through the plain JdbcOperations.
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?;";
        String table;
        try
        {
            table = template.getJdbcOperations().queryForObject( sql, String.class, tableName );
        }
        catch( EmptyResultDataAccessException e )
        {
            // no such table in sqlite_master
            return false;
        }
        return table.equals( tableName );
    }
    
    /**
     * Builds an unattached column definition from string metadata: type picks the subclass,
     * defvalue is parsed into that type, and the flags are parsed as booleans.
     */
    @Override
    public TableColumn<?> column( Map<String, String> metaData )
    {
        TableColumn<?> col = null;
        String colType = metaData.get( "type" );
        String defValue = metaData.get( "defvalue" );
        // Types outside the listed names, and the null type, give a NullColumn; blob and null
        // columns ignore defvalue.
        switch( colType )
        {
            case "null":
                col = new NullColumn();
                break;
            case "int":
                col = new IntColumn();
                // A blank or whitespace default is ignored; otherwise a value that does not parse
                // throws NumberFormatException.
                if( defValue != null && defValue.trim().length() > 0 )
                {
                    ((IntColumn)col).setDvalue( Integer.valueOf( defValue ) );
                }
                break;
            case "long":
                col = new LongColumn();
                if( defValue != null && defValue.trim().length() > 0 )
                {
                    ((LongColumn)col).setDvalue( Long.valueOf( defValue ) );
                }
                break;
            case "real":
            case "float":
                col = new FloatColumn();
                if( defValue != null && defValue.trim().length() > 0 )
                {
                    ((FloatColumn)col).setDvalue( Float.valueOf( defValue ) );
                }
                break;
            case "numeric":
                col = new DecimalColumn();
                if( defValue != null && defValue.trim().length() > 0 )
                {
                    ((DecimalColumn)col).setDvalue( new BigDecimal( defValue ) );
                }
                break;
            case "text":
            case "varchar":
            case "clob":
                col = new TextColumn();
                if( defValue != null && defValue.trim().length() > 0 )
                {
                    ((TextColumn)col).setDvalue( defValue );
                }
                break;
            case "blob":
                col = new BlobColumn();
                break;
            default:
                col = new NullColumn();
        }
        col.setName( metaData.get( "name" ) );
        col.setPrimary( Boolean.parseBoolean( metaData.get( "primary" ) ) );
        // Boolean.parseBoolean treats a missing or non-true flag as false, so nullable is true
        // unless notnull is "true" in any case.
        col.setNullable( !Boolean.parseBoolean( metaData.get( "notnull" ) ) );
        col.setUnique( Boolean.parseBoolean( metaData.get( "unique" ) ) );
        col.setAutoinc( Boolean.parseBoolean( metaData.get( "autoinc" ) ) );
        // ordinal must be present and numeric, otherwise parseInt throws NumberFormatException.
        col.setOrdinal( Integer.parseInt( metaData.get( "ordinal" ) ) );
        return col;
    }
    
    @Deprecated
    @Override
    public Map<String, Map<String, Object>> columnsMetadata() 
    {
        Map<String, Map<String, Object>> metadata = new HashMap<>();
        String sql = "SELECT sql FROM sqlite_master WHERE name = ?;";
        String definition = template.getJdbcOperations().queryForObject( sql, String.class, tableName );
        
        Pattern columnsDefPattern = Pattern.compile( "(\\(.*\\))" );
        Matcher columnsDefMatcher = columnsDefPattern.matcher( definition );
        String[] columnsDef = columnsDefMatcher.group().split( "," );
        for( String columnDef : columnsDef )
        {
            Map<String,Object> columnAttr = new HashMap<>();
            String name = columnDef.substring( 0, columnDef.indexOf( " " ) );
            columnAttr.put( "name", name );
        }
        
        return metadata;
    }
    
    /**
     * Only SQL generated afterwards sees the new name; the table itself is not renamed.
     */
    @Override
    public void tableName( String tableName ) 
    {
        this.tableName = tableName;
    }
    
    @Override
    public void pkColumn( String pkColumn ) 
    {
        this.pkColumn = pkColumn;
    }
    
    @Override
    public Class<T> getType() 
    {
        return type;
    }
    
    /**
     * Wraps a name in double quotes and doubles any quote inside it, so my"col becomes "my""col".
     */
    private static String quoteIdentifier( String name )
    {
        return "\"" + name.replace( "\"", "\"\"" ) + "\"";
    }
    
}
