/*
 * Lets an object hand itself to a Visitor through accept.
 */
package com.sylatro.webjar.document;

public interface Visitable {
	
	void accept(Visitor visitor);
	
}
