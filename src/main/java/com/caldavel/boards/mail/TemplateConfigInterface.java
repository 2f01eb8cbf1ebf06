/*
 * Declares a source of FreeMarker templates, optionally chosen by locale, and of raw resource
 * streams looked up by name.
 */
package com.caldavel.boards.mail;

import freemarker.template.Template;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public interface TemplateConfigInterface {
	
	Template getTemplate(String name) throws IOException;
	Template getTemplate(String name, Locale locale) throws IOException;
	InputStream getResourceAsStream(String name);

}
