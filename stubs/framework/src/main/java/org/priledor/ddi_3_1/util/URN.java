/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.ddi_3_1.util;

/**
 * A DDI 3.1 URN. The grammar read here:
 *
 * <pre>
 * urn        = "urn:ddi:" agency ":" object *( ":" object )
 * object     = class ":" id "." version
 * agency     = one or more characters other than ":"     e.g. example.org
 * class      = one or more characters other than ":"     e.g. StudyUnit
 * id         = one or more characters other than ":" and "."
 * version    = one or more characters other than ":"     e.g. 1.0.0
 * </pre>
 *
 * A URN with one object names a maintainable object, e.g.
 * {@code urn:ddi:example.org:StudyUnit:su1.1.0.0}. Each further object is kept inside the one
 * before it, e.g. {@code urn:ddi:example.org:StudyUnit:su1.1.0.0:Variable:v1.1.0.0}; such a URN
 * has a parent, and its class, id and version are those of its last object. The "urn:ddi:"
 * prefix is matched without regard to case.
 */
public class URN {
	private static final String PREFIX = "urn:ddi:";

	private final String agency;
	private final String className;
	private final String id;
	private final String version;
	private final boolean parent;

	private URN(String agency, String className, String id, String version, boolean parent) {
		this.agency = agency;
		this.className = className;
		this.id = id;
		this.version = version;
		this.parent = parent;
	}

	/**
	 * @throws IllegalArgumentException when the string is not a DDI 3.1 URN
	 */
	public static URN getURN(String urn) {
		if (urn == null || !urn.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
			throw new IllegalArgumentException("Not a DDI URN (" + urn + ").");
		}
		String[] parts = urn.substring(PREFIX.length()).split(":", -1);
		if (parts.length < 3 || parts.length % 2 == 0 || parts[0].isEmpty()) {
			throw new IllegalArgumentException("Not a DDI URN (" + urn + ").");
		}
		String className = null;
		String id = null;
		String version = null;
		for (int i = 1; i < parts.length; i += 2) {
			String idVersion = parts[i + 1];
			int dot = idVersion.indexOf('.');
			if (parts[i].isEmpty() || dot <= 0 || dot == idVersion.length() - 1) {
				throw new IllegalArgumentException("Not a DDI URN (" + urn + ").");
			}
			className = parts[i];
			id = idVersion.substring(0, dot);
			version = idVersion.substring(dot + 1);
		}
		return new URN(parts[0], className, id, version, parts.length > 3);
	}

	/**
	 * @throws IllegalArgumentException when the class is not one of {@link DdiClass}
	 */
	public DdiClass getDDIClass() {
		for (DdiClass ddiClass : DdiClass.values()) {
			if (ddiClass.name().equals(className)) {
				return ddiClass;
			}
		}
		throw new IllegalArgumentException("Unknown DDI class (" + className + ").");
	}

	public String getAgency() {
		return agency;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * @return true when the object is kept inside another, i.e. is not maintainable
	 */
	public boolean hasParent() {
		return parent;
	}
}
