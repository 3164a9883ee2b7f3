/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.impl;

/**
 * What builds and fills mutable beans (a deserializer or a bean factory). A bean asks it whether
 * it is being filled, in which case its setters report no change.
 */
public interface MutableBeanInitializer {
	boolean isInitializing();
}
