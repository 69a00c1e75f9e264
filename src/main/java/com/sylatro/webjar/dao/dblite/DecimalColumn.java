package com.sylatro.webjar.dao.dblite;

import java.math.BigDecimal;

/**
 * Numeric column mapped to BigDecimal. It can be unique or primary through the second constructor.
 */
public class DecimalColumn 
        extends TableColumn<BigDecimal>
{   
    public DecimalColumn()
    {
        setType( BigDecimal.class );
    }
    
    public DecimalColumn( String name, BigDecimal value, boolean nullable, 
                          boolean unique, boolean primary )
    {
        super( name, value, nullable, unique, primary, false );
        setType( BigDecimal.class );
    }
    
    @Override
    protected String defineColumn() 
    {
        StringBuilder bld = new StringBuilder( getName() ).append( " numeric" );
        if( !isNullable() ) bld.append( " not null" );
        if( isUnique() ) bld.append( " unique" );
        if( getDvalue() != null ) bld.append( " default " ).append( getDvalue() );
        // SQLite allows AUTOINCREMENT on integer keys only, so a decimal key is a plain one.
        if( isPrimary() ) bld.append( " primary key" );
        return bld.toString();
    }

    @Override
    protected BigDecimal dbValue( Object db ) 
    {
        // The text form of the driver's number or string is parsed as an exact decimal.
        return db == null ? null : new BigDecimal( db.toString() );
    }
    
}
