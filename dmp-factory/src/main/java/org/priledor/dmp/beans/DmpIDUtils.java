package org.priledor.dmp.beans;

import java.util.UUID;

/**
 * Identifiers of DMP beans. A container (a plan or a plan definition) has an id of the form
 * <code>urn:dmp:TYPE:NAME</code>, e.g. <code>urn:dmp:plan:p1</code> or
 * <code>urn:dmp:definition:d1</code>, where NAME holds no {@link #SEPARATOR}. A nested bean (a
 * topic or topic definition) has its container's id, the separator and a name of its own, e.g.
 * <code>urn:dmp:plan:p1:topic-3</code>; the name of a nested bean may hold further separators.
 */
public class DmpIDUtils {

	public static final String PREFIX = "urn:dmp:";
	public static final String SEPARATOR = ":";

	/**
	 * @param id the id of a DMP bean
	 * @return the id of the container holding the bean: the first four parts of an id in the DMP
	 *         scheme, and the id itself for a container or an id outside the scheme
	 */
	public static String getContainerID(String id) {
		// An id outside the scheme counts as its own container.
		if (!id.startsWith(PREFIX)) {
			return id;
		}
		// For urn:dmp:plan:p1:topic-3, typeEnd is 12 and nameEnd is 15, so the result is
		// urn:dmp:plan:p1.
		int typeEnd = id.indexOf(SEPARATOR, PREFIX.length());
		if (typeEnd < 0) {
			return id;
		}
		int nameEnd = id.indexOf(SEPARATOR, typeEnd + 1);
		return (nameEnd < 0) ? id : id.substring(0, nameEnd);
	}

	/**
	 * @param containerId the id of a container
	 * @return a new id, unique within the container, for a bean nested in it
	 */
	public static String createID(String containerId) {
		// A UUID string holds hyphens but no colon, so getContainerID of the new id gives back a
		// container id of the form urn:dmp:TYPE:NAME.
		return containerId + SEPARATOR + UUID.randomUUID();
	}
}
