/*
 * FreeMarker method that formats a MessageFormat pattern, given as the first argument, with the
 * remaining arguments, caching parsed patterns per instance and returning an empty string on any
 * error.
 */
package com.caldavel.boards.mail;

import com.caldavel.boards.common.Utils;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateSequenceModel;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FormatModel implements TemplateMethodModelEx {
	private static final String clsName = FormatModel.class.getName();
	private static final Logger log = Logger.getLogger(clsName);

	private HashMap<String, MessageFormat> formats = new HashMap<String, MessageFormat>();

	@SuppressWarnings("rawtypes")
	@Override
	public Object exec(List args) throws TemplateModelException {
		final String funcName = "exec";

		int aSize = args.size();
		if (aSize < 1) {
			return "";
		}
		try {
			// Get the format string
			String pattern = args.get(0).toString();
			if (aSize == 1) {
				// A lone pattern is returned as is, without MessageFormat quote or placeholder
				// processing.
				return pattern;
			}

			// Get the arguments array
			Object[] arr = null;

			// A single second argument that is a list, array or template sequence is spread into
			// the placeholder array; anything else is logged and falls through to the default
			// below.
			if (aSize == 2) {
				Object arg1 = args.get(1);
				if (arg1 instanceof List) {
					arr = ((List) arg1).toArray();
				} else if (arg1 instanceof Object[]) {
					arr = (Object[]) arg1;
				} else if (arg1 instanceof TemplateSequenceModel) {
					TemplateSequenceModel seq = (TemplateSequenceModel) arg1;
					arr = new Object[seq.size()];
					for (int i = 0; i < seq.size(); i++) {
						arr[i] = seq.get(i);
					}
				} else {
					log.logp(Level.FINE, clsName, funcName,
							"arg1 class: " + arg1.getClass().getName());
				}
			}

			// Default: each argument after the pattern fills one placeholder, so three arguments
			// give a two-element array for {0} and {1}.
			if (arr == null) {
				arr = new Object[aSize - 1];
				for (int i = 1; i < aSize; i++) {
					arr[i - 1] = args.get(i);
				}
			}

			log.logp(Level.FINE, clsName, funcName,
					"Array size: " + arr.length);

			return getFormat(pattern).format(arr, new StringBuffer(), null)
					.toString();
		} catch (Exception e) {
			Utils.logShortStackTrace(log, Level.WARNING, e, clsName, funcName,
					5, true);
			// Any exception, including a malformed pattern, is logged at WARNING with a shortened
			// stack trace and yields an empty string.
			return "";
		}
	}

	/**
	 * Obtain a small MessageFormat object from our in-memory cache, creating a
	 * new object if this is the first time this format has been requested.
	 *
	 * @param pattern
	 */
	protected MessageFormat getFormat(String pattern) {
		// Each distinct pattern is parsed once and reused on later calls to this instance.
		if (formats.containsKey(pattern)) {
			return formats.get(pattern);
		} else {
			MessageFormat f = new MessageFormat(pattern);
			formats.put(pattern, f);
			return f;
		}
	}
}
