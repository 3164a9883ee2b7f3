package org.priledor.dmp.beans;

/**
 * The ordered topics of a plan or of a heading. Additions and moves are reported to the workspace
 * as changes.
 */
public interface TopicList extends Iterable<TopicBean> {
	/**
	 * Topics in list order. New fields and headings are appended at the end; moveBefore places a
	 * topic elsewhere.
	 */
	TopicBean[] toArray();

	/**
	 * Appends a new, empty field.
	 * 
	 * @param definitionId the id of the field definition
	 * @param representation the representation of that definition
	 */
	<T extends FieldValueBean> FieldBean<T> addNewField(String definitionId, Class<T> representation);

	/**
	 * Appends a new, empty heading.
	 * 
	 * @param definitionId the id of the heading definition
	 */
	HeadingBean addNewHeading(String definitionId);

	/**
	 * Moves a topic of this list just before another topic of this list.
	 */
	void moveBefore(Object topic, TopicBean before);
}
