/*
 * Maps java.util.Date onto an SQLite text column, writing a default through SqliteUtil's date
 * string and reading values back from either that string or epoch milliseconds.
 */
package com.sylatro.webjar.dao.dblite;

import com.sylatro.webjar.dao.util.SqliteUtil;

import java.util.Date;

public class DateColumn 
        extends TableColumn<Date>
{
    public DateColumn()
    {
        setType( Date.class );
    }
    
    public DateColumn( String name, Date dvalue, boolean nullable )
    {
        super( name, dvalue, nullable, false, false, false );
        setType( Date.class );
    }
    
    @Override
    protected String defineColumn() 
    {
        StringBuilder bld = new StringBuilder( getName() ).append( " text" );
        if( !isNullable() ) bld.append( " not null" );
        if( getDvalue() != null )
        {
            // The default is wrapped in single quotes so SQLite reads it as a text literal.
            bld.append( " default '" )
               .append( SqliteUtil.toDateString( getDvalue() ) )
               .append( "'" );
        }
        return bld.toString();
    }

    @Override
    protected Date dbValue( Object db ) 
    {
        // A default is stored as SqliteUtil's date string, other values as milliseconds since the
        // epoch.
        if( db == null ) return null;
        // Only plain digit strings count as milliseconds; a negative time, with its minus sign,
        // goes to the date-string parser instead.
        if( !db.toString().matches( "\\d+" ) ) return SqliteUtil.fromDateString( db.toString() );
        long time = Long.parseLong( db.toString() );
        return new Date( time );
    }
    
}
