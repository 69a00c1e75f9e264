package com.sylatro.webjar.dao.dblite;

/**
 * Base of the column classes: a column's name, default value and flags. Each subclass writes its
 * own SQL definition and converts raw database values into its Java type T.
 */
public abstract class TableColumn<T>
{
    private Class<T> type;
    private String name;
    private T dvalue;
    private boolean nullable = true;
    private boolean unique;
    private boolean primary;
    private boolean autoinc;
    private boolean editable;
    private boolean disabled;
    private boolean visible;
    private int ordinal;
    
    public TableColumn()
    {
    }
    
    public TableColumn( String name, T dvalue, boolean nullable, boolean unique, 
                        boolean primary, boolean autoinc )
    {
        this.name = name;
        this.dvalue = dvalue;
        this.nullable = nullable;
        this.unique = unique;
        this.primary = primary;
        this.autoinc = autoinc;
    }
    
    /**
     * The column's definition in a create table statement, such as "title varchar(20) not null".
     */
    protected abstract String defineColumn();
    
    /**
     * Converts a raw database value into this column's type.
     */
    protected abstract T dbValue( Object db );
    
    public void setType( Class<T> type )
    {
        this.type = type;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName( String name )
    {
        this.name = name;
    }
    
    public T getDvalue()
    {
        return dvalue;
    }
    
    public void setDvalue( T dvalue )
    {
        this.dvalue = dvalue;
    }
    
    public boolean isNullable()
    {
        return nullable;
    }
    
    public void setNullable( boolean nullable )
    {
        this.nullable = nullable;
    }
    
    public boolean isUnique()
    {
        return unique;
    }
    
    public void setUnique( boolean unique )
    {
        this.unique = unique;
    }
    
    public boolean isPrimary()
    {
        return primary;
    }
    
    public void setPrimary( boolean primary )
    {
        this.primary = primary;
    }
    
    public void setAutoinc( boolean autoinc )
    {
        this.autoinc = autoinc;
    }
    
    public void setEditable( boolean editable )
    {
        this.editable = editable;
    }
    
    public void setDisabled( boolean disabled )
    {
        this.disabled = disabled;
    }
    
    public void setVisible( boolean visible )
    {
        this.visible = visible;
    }
    
    public void setOrdinal( int ordinal )
    {
        this.ordinal = ordinal;
    }
}
