/*
 * A string column that renders a varchar definition sized by length and maps driver values to
 * strings via toString.
 */
package com.sylatro.webjar.dao.dblite;

public class TextColumn extends TableColumn<String> {
    
    /**
     * Width used in varchar(n); it stays 20 unless a constructor argument or setLength changes it.
     */
    protected int length = 20;
    
    public TextColumn() {
        super();
        setType(String.class);
    }
    
    public TextColumn(String name, int length, String value, boolean nullable,
            boolean unique, boolean primary) {
        // Text keys never auto-increment, so the last flag is fixed at false.
        super(name, value, nullable, unique, primary, false);
        setType(String.class);
        this.length = length;
    }

    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }

    @Override
    protected String defineColumn() {
        StringBuilder bld = new StringBuilder(getName()).append(" ")
                                                        .append("varchar(")
                                                        .append(getLength())
                                                        .append(")");
        if (!isNullable()) bld.append(" not null");
        if (isUnique()) bld.append(" unique");
        // A blank default is skipped, and a non-blank one is wrapped in single quotes as given.
        // For example, a nullable column named title with length 80 and default draft gives "title
        // varchar(80) default 'draft'".
        if (getDvalue() != null && getDvalue().trim().length() > 0) {
            bld.append(" default '").append(getDvalue()).append("'");
        }
        
        if (isPrimary()) bld.append(" primary key");
        
        return bld.toString();
    }

    @Override
    protected String dbValue(Object s) {
        return s == null ? null : s.toString();
    }

}
