package com.sylatro.webjar.dao.dblite;

/**
 * Column declared as boolean in the DDL.
 */
public class BooleanColumn 
        extends TableColumn<Boolean>
{
    public BooleanColumn()
    {
        setType( Boolean.class );
    }
    
    public BooleanColumn( String name, Boolean dvalue, boolean nullable )
    {
        super( name, dvalue, nullable, false, false, false );
        setType( Boolean.class );
    }

    @Override
    protected String defineColumn() 
    {
        StringBuilder bld = new StringBuilder( getName() ).append( " boolean" );
        if( !isNullable() ) bld.append( " not null" );
        if( getDvalue() != null ) bld.append( " default " ).append( getDvalue() );
        return bld.toString();
    }

    @Override
    protected Boolean dbValue( Object db ) 
    {
        // SQLite keeps a boolean as an integer, so any non-zero number gives true. Otherwise the
        // text form is read, and only "true", in any case, gives true.
        if( db == null ) return null;
        if( db instanceof Number ) return ((Number)db).intValue() != 0;
        return Boolean.valueOf( db.toString() );
    }    
    
}
