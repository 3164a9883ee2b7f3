package org.priledor.dmp.beans.field.value.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.priledor.dmp.beans.FieldValueBean;

/**
 * Base of the list value beans of content-service fields. The elements share the field's change
 * hook, so adding an element or setting one reports an update of the field.
 * 
 * @param <E> the value bean interface of the elements
 */
public abstract class ValueBeanListImpl<E extends FieldValueBean> implements FieldValueBean, Iterable<E> {

	protected final Runnable onChange;
	private final List<E> elements = new ArrayList<E>();

	/**
	 * @param onChange run after each change; the field reports its update there
	 */
	protected ValueBeanListImpl(Runnable onChange) {
		this.onChange = onChange;
	}

	/**
	 * Appends an element without reporting a change; setting the element's value afterwards
	 * reports it.
	 */
	protected void addElement(E element) {
		// No report here: callers set the element's value next, and that reports exactly one
		// change.
		elements.add(element);
	}

	public boolean isSetValue() {
		// An element whose value is null still counts, so the list stays set.
		return !elements.isEmpty();
	}

	public Iterator<E> iterator() {
		// Callers cannot remove through the iterator, and nothing here removes an element.
		return Collections.unmodifiableList(elements).iterator();
	}
}
