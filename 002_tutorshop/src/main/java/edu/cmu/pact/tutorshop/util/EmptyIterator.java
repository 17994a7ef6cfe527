package edu.cmu.pact.tutorshop.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over nothing, shared by every caller.
 */
public class EmptyIterator implements Iterator {

	private static final EmptyIterator INSTANCE = new EmptyIterator();

	private EmptyIterator() { }

	/** @return the one shared instance */
	public static Iterator instance() {
		return INSTANCE;
	}

	public boolean hasNext() {
		return false;
	}

	public Object next() {
		throw new NoSuchElementException();
	}
}
