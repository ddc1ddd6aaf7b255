package com.quadavik.db;

import android.content.ContentValues;

import com.bellatro.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class LocalStoreObject {
	public ContentValues toContentValues() {
		final ContentValues contentValue = new ContentValues();

		try {
			// getFields includes inherited public fields, whereas table creation and reading use
			// getDeclaredFields, which covers only the class's own fields.
			final Field[] fields = this.getClass().getFields();

			for (final Field field : fields) {
				final int modifiers = field.getModifiers();

				if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) {
					continue;
				}

				final Class<?> type = field.getType();
				final Object value = field.get(this);

				if (type == String.class) {

					// Every value but a byte array is stored as text, and null becomes "" to match
					// the column default ''. Types not listed here are left out of the values.
					contentValue.put(field.getName(), value != null ? value.toString() : "");
				} else if (type == int.class || type == Integer.class) {

					contentValue.put(field.getName(), value != null ? value.toString() : "");
				} else if (type == float.class || type == Float.class) {

					contentValue.put(field.getName(), value != null ? value.toString() : "");
				} else if (type == long.class || type == Long.class) {

					contentValue.put(field.getName(), value != null ? value.toString() : "");
				} else if (type == double.class || type == Double.class) {

					contentValue.put(field.getName(), value != null ? value.toString() : "");
				} else if (type == short.class || type == Short.class) {

					contentValue.put(field.getName(), value != null ? value.toString() : "");
				} else if (type == new byte[0].getClass()) {

					// Bytes go in as a blob, which cursorValueToObject reads back with getBlob.
					contentValue.put(field.getName(), (byte[]) value);
				} else if (type == boolean.class || type == Boolean.class) {

					// Stored as "true" or "false", which cursorValueToObject reads back with
					// Boolean.valueOf.
					contentValue.put(field.getName(), value != null ? value.toString() : "");
				}
			}
		} catch (Exception e) {
			// An exception stops the loop, and the values put so far are still returned.
			Logger.logException(e);
		}

		return contentValue;
	}
}
