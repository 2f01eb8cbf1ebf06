// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.base.AtomXPath: XPaths of Atom fields, answered by BaseEntity.getAsString.
package com.ibm.sbt.services.client.base;

public class AtomXPath {

	/** On a contributor (Person). */
	public static final String personEmail = "./a:email";
	/** On an entry. */
	public static final String categoryTerm = "./a:category/@term";
}
