/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.ddi_3_1.util;

/**
 * DDI 3.1 classes a URN can name; only those the project names are listed.
 */
public enum DdiClass {
	StudyUnit
}
