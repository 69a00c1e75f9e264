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
        // Reads the text form. Only "true", in any case, gives true. Any other value, including 1,
        // gives false.
        return Boolean.valueOf( db.toString() );
    }    
    
}
