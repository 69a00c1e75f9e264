/*
 * Describes an integer-typed table column: it renders its SQL column definition from the inherited
 * flags and turns raw driver values into Long.
 */
package com.sylatro.webjar.dao.dblite;

public class LongColumn extends TableColumn<Long> {

    public LongColumn() {
        super();
        setType(Long.class);
    }
    
    public LongColumn(String name, Long value, boolean nullable,
            boolean unique, boolean primary, boolean autoinc) {
        super(name, value, nullable, unique, primary, autoinc);
        setType(Long.class);
    }

    @Override
    protected String defineColumn() {
        // Clauses are appended in a fixed order: type, not null, unique, default, then key. For
        // example, name id, not nullable and primary gives "id integer not null PRIMARY KEY
        // AUTOINCREMENT".
        StringBuilder bld = new StringBuilder(getName()).append(" ")
                                                        .append("integer");
        if (!isNullable()) bld.append(" not null");
        if (isUnique())    bld.append(" unique");
        if (getDvalue() != null) {
            bld.append(" default ").append(getDvalue());
        }
        
        if (isPrimary()) bld.append(" PRIMARY KEY AUTOINCREMENT");
        
        return bld.toString();
    }

    @Override
    protected Long dbValue(Object i) {
        // The driver gives an Integer or, past the int range, a Long.
        return i == null ? null : ((Number)i).longValue();
    }

}
