package com.util.cache;

/**
 * Open-addressing map from object identity to int with linear probing. Keys match only when they
 * are the same instance, never by equals().
 */
public class IdentityIntMap
{
	/**
	 * Tombstone for removed slots. It keeps probe chains unbroken so keys stored past a removed
	 * slot stay reachable.
	 */
	private static final Object REMOVED = new Object();
	private Object[] keys;
	private int[] values;
	private int mask;
	private int count;
	private int removed;

	public IdentityIntMap()
	{
		keys = new Object[256];
		values = new int[keys.length];
		mask = keys.length - 1;
		count = 0;
	}

	public int size()
	{
		return count;
	}

	public int get(Object key)
	{
		// The modulo and mask keep the slot in 0..mask. With mask 255 and hash 1000: 1000 % 255 =
		// 235, and 235 & 255 = 235.
		int slot = System.identityHashCode(key) % mask & mask;
		Object[] keys = this.keys;
		while (true)
		{
			Object test = keys[slot];
			// An empty slot ends the probe. A key cannot sit beyond the first null in its chain.
			if (test == null)
				return 0xdeadbeef;
			if (test == key)
				break;
			slot = ++slot % mask;
		}
		return values[slot];
	}

	/** sets the size of the backing array to acommodate the desired number of elements */
	private void resize(int newSize)
	{
		Object[] oldKeys = keys;
		int[] oldValues = values;

		Object[] newKeys = new Object[newSize];
		int[] newValues = new int[newSize];

		int newMask = newKeys.length - 1;
		this.mask = newMask;

		for (int i = oldKeys.length - 1; i >= 0; --i)
		{
			Object key = oldKeys[i];
			// Tombstones are not copied, so a resize also discards them.
			if (key == null || key == REMOVED)
				continue;

			int slot = System.identityHashCode(key) % newMask & newMask;
			while (newKeys[slot] != null)
				slot = ++slot % newMask;

			newKeys[slot] = key;
			newValues[slot] = oldValues[i];
		}

		keys = newKeys;
		values = newValues;
		removed = 0;
	}

	public int put(Object key, int value)
	{
		int slot = System.identityHashCode(key) % mask & mask;
		int free = -1;

		Object[] keys = this.keys;
		while (true)
		{
			Object test = keys[slot];
			if (test == null)
			{
				// A new key takes the first removed slot of its chain, else this empty one.
				if (free >= 0)
				{
					slot = free;
					--removed;
				}
				keys[slot] = key;
				values[slot] = value;
				// Grows fourfold once a quarter of the slots are used. With 256 slots, the 64th
				// entry triggers growth to 1024. Removed slots count too: when they fill the
				// quarter, a resize to the same size discards them.
				if ((++count + removed) * 4 >= keys.length)
					resize(count * 4 >= keys.length ? keys.length * 4 : keys.length);
				return 0xdeadbeef;
			}
			if (test == REMOVED && free < 0)
				free = slot;
			if (key == test)
				break;
			slot = ++slot % mask;
		}

		int oldValue = values[slot];
		values[slot] = value;
		return oldValue;
	}

	public int remove(Object key)
	{
		int slot = System.identityHashCode(key) % mask & mask;
		Object[] keys = this.keys;
		while (true)
		{
			Object test = keys[slot];
			if (test == null)
				return 0xdeadbeef;
			if (test == key)
				break;
			slot = ++slot % mask;
		}
		// The slot is marked REMOVED rather than nulled, so get() keeps probing past it.
		keys[slot] = REMOVED;
		--count;
		++removed;
		return values[slot];
	}

	@Override
	public String toString()
	{
		StringBuffer b = new StringBuffer();
		b.append("IntMap[");
		boolean first = true;
		for (int i = 0; i <= mask; ++i)
		{
			if (keys[i] == null || keys[i] == REMOVED)
				continue;
			if (!first)
				b.append(", ");
			first = false;
			b.append(keys[i]);
			b.append(":");
			b.append(values[i]);
		}
		b.append("]");
		return b.toString();
	}
}
