/*
 * Unchecked exception that DbTable throws when an insert or update touches no row; as a
 * RuntimeException it needs no throws clause.
 */
package com.sylatro.webjar.dao.dblite;

public class DbTableException 
        extends RuntimeException
{

    private static final long serialVersionUID = 1L;
    
    public DbTableException( String msg, Throwable thr )
    {
        super( msg, thr );
    }
    
    public DbTableException( String msg )
    {
        super( msg );
    }
    
    public DbTableException( Throwable thr )
    {
        super( thr );
    }
}
