/*
 * FreeMarker method that writes its first argument to the log at FINE, with any further arguments
 * as message parameters, and always returns an empty string so template output is unchanged.
 */
package com.caldavel.boards.mail;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("deprecation")
public class LogModel implements TemplateMethodModelEx {
	private static final String clsName = LogModel.class.getName();
	private static final Logger log = Logger.getLogger(clsName);

	@SuppressWarnings("rawtypes")
	@Override
	public Object exec(List args) throws TemplateModelException {
		int aSize = args.size();
		// Returning early when FINE is off skips copying the arguments.
		if (aSize < 1 || !log.isLoggable(Level.FINE)) {
			return "";
		}
		if (aSize == 1) {
			log.logp(Level.FINE, clsName, "exec", args.get(0).toString());
			return "";
		}
		Object[] arr = new Object[aSize - 1];
		for (int i = 1; i < aSize; i++) {
			arr[i - 1] = args.get(i);
		}
		log.logp(Level.FINE, clsName, "exec", args.get(0).toString(), arr);
		return "";
	}
}
