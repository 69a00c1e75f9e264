/*
 * Maps Float onto an SQLite real column with an optional default and nullability, without key or
 * uniqueness options.
 */
package com.sylatro.webjar.dao.dblite;

public class FloatColumn 
        extends TableColumn<Float>
{  
    public FloatColumn()
    {
        setType( Float.class );
    }
    
    public FloatColumn( String name, Float dvalue, boolean nullable )
    {
        super( name, dvalue, nullable, false, false, false );
        setType( Float.class );
    }

    @Override
    protected String defineColumn() 
    {
        StringBuilder bld = new StringBuilder( getName() ).append( " real" );
        if( !isNullable() ) bld.append( " not null" );
        if( getDvalue() != null ) bld.append( " default " ).append( getDvalue() );
        return bld.toString();
    }

    /**
     * Narrowing to float keeps about seven significant digits, so a stored double loses precision;
     * a non-Number value fails the cast.
     */
    @Override
    protected Float dbValue( Object db ) 
    {
        // The driver gives a Double, or another Number, for a real column.
        return db == null ? null : ((Number)db).floatValue();
    }
    
}
