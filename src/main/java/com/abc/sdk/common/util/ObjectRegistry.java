/*
 * Holds every registered object in a static map until remove is called with its id. Ids start at 1
 * and rise by one per register, so 0 never names a stored object and signals a null argument.
 */
package com.abc.sdk.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out numeric ids for objects so they can be taken back later by id.
 */
public class ObjectRegistry {

	private static AtomicLong idCounter = new AtomicLong(0L);
	private static Map<Long, Object> objects = Collections
			.synchronizedMap(new HashMap<Long, Object>());

	public synchronized static long register(final Object o) {
		if (null == o) {
			return 0L; // Respond with a 0 if a null object is passed in
		}
		final long id = idCounter.incrementAndGet();
		objects.put(Long.valueOf(id), o);
		return id;
	}

	public synchronized static Object remove(final long id) {
		return objects.remove(Long.valueOf(id));
	}
}
