/*
 * Declares one callback, visit, which receives a MapDoc document.
 */
package com.sylatro.webjar.document;

public interface Visitor {
	
	void visit(MapDoc visitable);
	
}
