package com.caldavel.licence.model;

import java.io.Serializable;

/** A licensee, as the licence generator's client service names it; nothing in this program reads it. */
public class Client implements Serializable {

	/**
	 * A fixed serial version keeps serialized forms readable after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
}
