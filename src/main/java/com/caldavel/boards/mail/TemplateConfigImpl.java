package com.caldavel.boards.mail;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;
import freemarker.template.Version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Our implementation of the template configuration interface.
 * 
 * The configuration object is initialised when this is constructed. Its purpose
 * is to permit this data to be shared with all templates generated.
 */
@Component
@Lazy
public class TemplateConfigImpl implements TemplateConfigInterface {
	private static final String clsName = TemplateConfigImpl.class.getName();
	private static final Logger log = Logger.getLogger(clsName);

	/**
	 * Set to true only at the end of the constructor. checkInitialised only warns and never stops
	 * a template from loading.
	 */
	private boolean initialised = false;

	/**
	 * One configuration object is shared by every template fetched through this bean.
	 */
	Configuration cfg;

	public TemplateConfigImpl() {
		final String funcName = "TemplateConfigImpl";
		if (log.isLoggable(Level.FINE)) {
			log.logp(Level.FINE, clsName, funcName, "ENTRY");
		}

		cfg = new Configuration();

		// Templates are loaded from the "templates" package on the class path
		cfg.setTemplateLoader(new ClassTemplateLoader(
				TemplateConfigImpl.class, "templates"));

		cfg.setObjectWrapper(new DefaultObjectWrapper());

		// Set the preferred charset template files are stored in. UTF-8 is
		// a good choice in most applications:
		cfg.setDefaultEncoding("UTF-8");

		// Sets how errors will appear.
		cfg.setTemplateExceptionHandler(TemplateExceptionHandler.HTML_DEBUG_HANDLER);

		// Apply the FreeMarker fixes that are not fully backward-compatible,
		// up to version 2.3.20
		cfg.setIncompatibleImprovements(new Version(2, 3, 20));
		initialised = true;
		if (log.isLoggable(Level.FINE)) {
			log.logp(Level.FINE, clsName, funcName, "RETURN");
		}
	}

	private void checkInitialised() {
		if (!initialised) {
			log.logp(Level.WARNING, clsName, "checkInitialised",
					"Not initialised.");
		}
	}

	/**
	 * Returns an InputStream reference to the requested resource
	 * 
	 * @param name
	 *            the resource this proxy refers to
	 * @return an InputStream reference to a resource
	 */
	@Override
	public InputStream getResourceAsStream(String name) {
		// A name without a leading '/' resolves relative to this class's package. The call returns
		// null when the resource does not exist.
		return TemplateConfigImpl.class.getResourceAsStream(name);
	}

	/**
	 * Gets a FreeMarker email template from the set of configured templates. 
	 * 
	 * @param name the name of the template required
	 * @return a reference to the template
	 * @throws IOException
	 */
	@Override
	public Template getTemplate(String name) throws IOException {
		checkInitialised();
		// FreeMarker caches loaded templates in cfg, so repeated calls with the same name reuse
		// the parsed template.
		return cfg.getTemplate(name);
	}

	/**
	 * Gets a FreeMarker email template from the set of configured templates.
	 * 
	 * @param name the name of the template required
	 * @param locale the locale of the template
	 * @return a reference to the template
	 * @throws IOException
	 */
	@Override
	public Template getTemplate(String name, Locale locale) throws IOException {
		checkInitialised();
		// With locale en_US, FreeMarker looks up "mail.ftl" as mail_en_US.ftl, then mail_en.ftl,
		// then mail.ftl.
		return cfg.getTemplate(name, locale);
	}
}
