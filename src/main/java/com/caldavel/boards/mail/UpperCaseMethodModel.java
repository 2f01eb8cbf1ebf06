/*
 * FreeMarker method that returns the string form of its first argument in upper case.
 */
package com.caldavel.boards.mail;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;

public class UpperCaseMethodModel implements TemplateMethodModelEx {

	@SuppressWarnings("rawtypes")
	@Override
	public Object exec(List args) throws TemplateModelException {
		// Any further arguments are ignored, and a call with no arguments throws
		// IndexOutOfBoundsException. Case mapping uses the JVM's default locale.
		return args.get(0).toString().toUpperCase();
	}
}
