/*
 * The map and every value go through Java serialization when states are saved, so a value that is
 * not Serializable makes the save fail.
 */
package net.garsator.farmer.storage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A bean's state: serializable values by key, saved and restored whole.
 */
public class BaseObjectsStorage implements Serializable {

	/**
	 * Saved states read back only while this value stays unchanged.
	 */
	private static final long serialVersionUID = 4000507469434407839L;

	private final Map<String, Object> values = new HashMap<>();

	public Object getValue(final String key) {
		return values.get(key);
	}

	public void remove(final String key) {
		values.remove(key);
	}

	public void setValue(final String key, final Object value) {
		values.put(key, value);
	}
}
