/*
 * Maps Integer onto an SQLite integer column that may be not null, unique, defaulted, or an
 * auto-incrementing primary key.
 */
package com.sylatro.webjar.dao.dblite;

public class IntColumn 
        extends TableColumn<Integer>
{   
    public IntColumn()
    {
        setType( Integer.class );
    }
    
    public IntColumn( String name, Integer value, boolean nullable, boolean autoinc )
    {
        super( name, value, nullable, false, false, autoinc );
        setType( Integer.class );
    }

    @Override
    protected String defineColumn() 
    {
        StringBuilder bld = new StringBuilder( getName() ).append( " integer" );
        if( !isNullable() ) bld.append( " not null" );
        if( isUnique() ) bld.append( " unique" );
        if( getDvalue() != null ) bld.append( " default " ).append( getDvalue() );
        // The type word must be integer, since SQLite allows AUTOINCREMENT only on an INTEGER
        // PRIMARY KEY; this clause follows isPrimary, not the autoinc flag.
        if( isPrimary() ) bld.append( " PRIMARY KEY AUTOINCREMENT" );
        return bld.toString();
    }

    @Override
    protected Integer dbValue( Object db ) 
    {
        // db must be a Number, such as the driver's Integer.
        return db == null ? null : ((Number)db).intValue();
    }
    
}
