/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.ddi.lifecycle.studyunit;

import org.priledor.beans.IdentifiableBean;

/**
 * A DDI 3.1 study unit; the project only names its type in catalogs.
 */
public interface StudyUnitBean extends IdentifiableBean {
}
