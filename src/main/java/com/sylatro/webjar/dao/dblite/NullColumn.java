/*
 * A column typed Void: its SQL definition is the name followed by null, and any value read back
 * becomes null.
 */
package com.sylatro.webjar.dao.dblite;

public class NullColumn extends TableColumn<Void> {

    public NullColumn() {
        super();
        setType(Void.class);
    }
    
    public NullColumn(String name) {
        // Nullable, and without unique, primary or autoincrement flags.
        super(name, null, true, false, false, false);
        setType(Void.class);
    }

    @Override
    protected String defineColumn() {
        StringBuilder bld = new StringBuilder(getName()).append(" ")
                                                        .append("null");
        return bld.toString();
    }

    @Override
    protected Void dbValue(Object o) {
        return null;
    }

}
