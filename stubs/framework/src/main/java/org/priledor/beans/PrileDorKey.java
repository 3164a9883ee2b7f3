/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans;

/**
 * Keys a structured string can carry besides its language.
 */
public enum PrileDorKey {
	TYPE
}
