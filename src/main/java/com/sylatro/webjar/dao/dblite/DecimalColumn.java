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
        // A primary decimal column is declared together with AUTOINCREMENT.
        if( isPrimary() ) bld.append( " primary key AUTOINCREMENT" );
        return bld.toString();
    }

    @Override
    protected BigDecimal dbValue( Object db ) 
    {
        // db must arrive as a String, which is parsed as an exact decimal. Other types fail the
        // cast.
        return new BigDecimal( (String)db );
    }
    
}
