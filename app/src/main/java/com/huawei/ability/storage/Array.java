/*
 * Keeps objects in order in a backing array that grows whenever an add or insert finds it full,
 * with elementCount marking how many leading slots are in use. Reads, writes and removals by index
 * return null or do nothing for an index outside 0..elementCount-1 instead of throwing. Removal by
 * value locates the element with indexOf, then shifts it out through removeElementAt.
 */
package com.huawei.ability.storage;

public final class Array {
	private static final int INIT_SIZE = 10;
	private static final int INIT_INCREMENT = 10;
	private Object[] arrayList = new Object[INIT_SIZE];
	private int elementCount = 0;
	private int capacity    = INIT_SIZE;
	/**
	 * Grows by a fixed ten slots, so capacity 10 becomes 20 on the eleventh add, copying only the
	 * used slots.
	 */
	private void  realloc() {
		capacity         += INIT_INCREMENT;
		Object[] tmpArray = new Object[capacity];
	    System.arraycopy(arrayList, 0, tmpArray, 0, elementCount);
        arrayList         = tmpArray;
	}
	// Elements are compared by their toString() values.
	public  static int binarySearch(final  Object[] haystack,
									final Object   needle) {
		// The haystack must already be sorted by toString text; a miss returns -(insertion point +
		// 1), so for {"a","c"} and "b" the loop ends with low 1 and returns -2.
		int     low = 0, mid = 0;
		int  high = haystack.length - 1;
		String value, needString;
		while (low <= high) {
			mid        = (low + high) >>> 1;
			value      = haystack[mid].toString();
			needString = needle.toString();
			int result = value.compareTo(needString);
			if (result < 0)
				low = mid + 1;
			else if (result > 0)
			    high = mid - 1;
			else return mid; // key found
		}
		return -(low + 1);  // key not found.
	}
	public Array() {
		this(INIT_SIZE);
	}
	public Array(int capacity) {
		// Zero is kept as a capacity, and the first add then grows it to ten.
		if (capacity < 0) 
			capacity =  INIT_SIZE; // Default capacity.
		this.capacity =  capacity; arrayList = new Object[capacity];
	}
	public Array(Array array) {
		if (array != null) {
			this.elementCount = array.elementCount;
			this.capacity     = array.capacity;
			arrayList         = new Object[capacity];
			System.arraycopy(array.arrayList, 0, arrayList, 0, capacity);
		}
	}
	public void addElement(Object object) {
		if (elementCount > capacity - 1) realloc();
		arrayList[elementCount++] = object;
	}
	public int indexOf(Object object) {
		int where = -1;
		// The loop does not stop at a match, so the last equal element's index is returned, or -1
		// if none; null matches only null.
		for (int I  = 0; I < elementCount; ++ I) {
			if  (arrayList[I] == null ? object == null : arrayList[I].equals(object))
				where = I;
		}
		return where;
	}
	public Object elementAt(int which) {
		return (which >= 0  && which < elementCount)
				? arrayList[which]: null;
	}
	public void insert(Object object, int which) {
		if (elementCount > capacity - 1) realloc();
		if (which >= 0 && which <= elementCount) {
			// Shifts the tail one slot right to open the position; an index equal to elementCount
			// appends.
			System.arraycopy(arrayList, which, arrayList
					, which + 1, elementCount - which);
			arrayList[which]  = object;  ++ elementCount;
		}
	}
	public boolean isEmpty() {
		return (elementCount == 0);
	}
	public Object lastElement() {
		return (elementCount > 0
				? arrayList[elementCount-1]: null);
	}
	public void removeAllElements() {
		// References are cleared before the count resets, while capacity stays unchanged.
		for (int I = 0; I < elementCount; ++ I)
			arrayList[I] = null;
		elementCount = 0;
	}
	public boolean removeElement(Object object) {
		int  idx  = indexOf       (object);
		if   (idx >= 0) {
			  removeElementAt (idx); return true;
		}
		return false;
	}
	public void removeElementAt(int which) {
		if (which >= 0   && which < elementCount) {
			System.arraycopy(arrayList, which + 1,
					         arrayList, which, elementCount - which - 1);
			--elementCount;
		}
	}
	public void setElementAt(Object object, int which) {
		if (which >= 0 && which < elementCount)
			    arrayList[which] =    object;
	}
	public synchronized int size() {
	    return    (elementCount);
	}
}
