/*
 * Looks up an Android resource id by name through reflection on the given package's generated R
 * class.
 */
package com.privaria.project.browser.jisu.util;

import java.lang.reflect.Field;

public class ResourceLookup {
	public static Integer getResourceId(String resourceType,
			String resourceName, String packageName) {
		Object resourceId;
		try {

			Class<?> r = Class.forName(packageName + ".R" + "$"
					+ resourceType);
			Field field = r.getField(resourceName);
			resourceId = field.get(r.newInstance());
		} catch (Exception e) {
			// Any missing class or field yields 0.
			return 0;
		}
		return Integer.parseInt(resourceId.toString());
	}
}
