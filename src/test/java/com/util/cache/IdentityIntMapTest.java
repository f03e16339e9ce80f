/*
 * Tests IdentityIntMap as its assertions define it: put returns the previous value or ABSENT, get
 * and remove return ABSENT for a missing key, keys match by reference and not by equals, a key
 * that collides with a removed one stays reachable, and 200 entries all survive.
 */
package com.util.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IdentityIntMapTest {

	private static final int ABSENT = 0xdeadbeef;

	private static int slot(Object o) {
		// Gives two keys the same value so the collision test can pair them. The & 255 maps the
		// negative remainders that % can give into 0..255: for example, -1 % 255 is -1, and -1 &
		// 255 is 255, while 300 % 255 is 45.
		return System.identityHashCode(o) % 255 & 255;
	}

	@Test
	public void putGetOverwriteAndIdentityKeys() {
		IdentityIntMap map = new IdentityIntMap();
		// These are two distinct objects with equal contents, so get(b) returning ABSENT shows
		// that keys match by reference.
		String a = new String("k");
		String b = new String("k");
		assertEquals(ABSENT, map.put(a, 1));
		assertEquals(ABSENT, map.get(b));
		assertEquals(1, map.put(a, 2));
		assertEquals(2, map.get(a));
		assertEquals(1, map.size());
	}

	@Test
	public void removeKeepsAKeyStoredPastACollisionReachableAndPutAgainUpdatesIt() {
		Object first = new Object();
		Object second;
		// Creates fresh objects until one lands in the same slot as first. Each new object gets
		// its own identity hash, so a match turns up after a run of tries.
		do {
			second = new Object();
		} while (slot(second) != slot(first));
		IdentityIntMap map = new IdentityIntMap();
		map.put(first, 10);
		map.put(second, 20);
		assertEquals(10, map.remove(first));
		assertEquals(ABSENT, map.get(first));
		assertEquals(20, map.get(second));
		assertEquals(ABSENT, map.remove(first));
		assertEquals(1, map.size());
		// a put again finds the key past the removed slot instead of storing it twice
		assertEquals(20, map.put(second, 30));
		assertEquals(1, map.size());
		assertEquals(30, map.remove(second));
		assertEquals(ABSENT, map.get(second));
	}

	/**
	 * The 10-second timeout fails the test if a put, remove or get keeps probing instead of
	 * returning after many put/remove cycles.
	 */
	@Test(timeout = 10000)
	public void manyPutRemoveCyclesLeaveLookupsOfAbsentKeysEnding() {
		IdentityIntMap map = new IdentityIntMap();
		for (int i = 0; i < 10000; i++) {
			Object key = new Object();
			map.put(key, i);
			map.remove(key);
		}
		assertEquals(0, map.size());
		assertEquals(ABSENT, map.get(new Object()));
	}

	@Test
	public void growsPastSixtyFourEntriesAndKeepsThemAll() {
		IdentityIntMap map = new IdentityIntMap();
		Object[] keys = new Object[200];
		// Stores value i under keys[i]. The loop after it then checks each of the 200 pairs, so an
		// entry that the map lost or moved shows up as a wrong value.
		for (int i = 0; i < keys.length; i++) {
			keys[i] = new Object();
			map.put(keys[i], i);
		}
		assertEquals(200, map.size());
		for (int i = 0; i < keys.length; i++) {
			assertEquals(i, map.get(keys[i]));
		}
	}
}
