package com.milerio.anapi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses a connection string of ';'-separated "key=value" pairs, e.g.
 * "RDType=M201;CommType=NET;RemoteIp=127.0.0.1;RemotePort=6012". Keys are case sensitive, blanks
 * around keys and values are dropped, empty parts are skipped and a later key replaces an
 * earlier one.
 */
public class ConfigStrParser {
	private final Map<String, String> m_items = new LinkedHashMap<String, String>();

	/**
	 * Returns false for null, for a string with no pair, or for a part that has no '=' or an
	 * empty key; the items read before a bad part are dropped too.
	 */
	public boolean Parse(String cfgStr) {
		m_items.clear();
		if (cfgStr == null)
			return false;
		for (String part : cfgStr.split(";")) {
			if (part.trim().isEmpty())
				continue;
			int eq = part.indexOf('=');
			if (eq <= 0 || part.substring(0, eq).trim().isEmpty()) {
				m_items.clear();
				return false;
			}
			m_items.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
		}
		return !m_items.isEmpty();
	}

	/** Appends the value of name to value and returns true, or returns false if name is absent. */
	public boolean ParseByName(String name, StringBuffer value) {
		String v = m_items.get(name);
		if (v == null)
			return false;
		value.append(v);
		return true;
	}
}
