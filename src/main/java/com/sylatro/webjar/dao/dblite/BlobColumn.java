/*
 * Describes a nullable SQLite blob column for byte arrays: defineColumn renders its DDL fragment
 * and dbValue passes driver values through as byte[].
 */
package com.sylatro.webjar.dao.dblite;

public class BlobColumn 
        extends TableColumn<byte[]>
{    
    public BlobColumn()
    {
        setType( byte[].class );
    }
    
    public BlobColumn( String name )
    {
        super( name, 
               null, 
               true, 
               false, 
               false, 
               false
        );
        setType( byte[].class );
    }

    @Override
    protected String defineColumn() 
    {
        StringBuilder bld = new StringBuilder( getName() ).append( " blob" );
        if( !isNullable() ) bld.append( " not null" );
        if( getDvalue() != null ) bld.append( " default " ).append( getDvalue() );
        return bld.toString();
    }

    @Override
    protected byte[] dbValue( Object db ) 
    {
        // The driver value must already be a byte array or null; anything else fails the cast with
        // ClassCastException.
        return (byte[])db;
    }
    
}
