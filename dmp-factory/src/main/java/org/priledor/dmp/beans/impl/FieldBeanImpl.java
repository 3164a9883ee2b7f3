/*
 * Holds one plan field and builds its value bean lazily. getValue loads the field definition
 * through the workspace, reads its representation class, creates the matching value bean and keeps
 * it. Each value bean gets this field's setterCalled as its change hook, so a setter call on the
 * value goes back to this field and from there to the workspace.
 */
package org.priledor.dmp.beans.impl;

import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.impl.MutableBeanInitializer;
import org.priledor.dmp.beans.FieldBean;
import org.priledor.dmp.beans.FieldValueBean;
import org.priledor.dmp.beans.StringBeanList;
import org.priledor.dmp.beans.TextBean;
import org.priledor.dmp.beans.TextBeanList;
import org.priledor.dmp.beans.TopicBean;
import org.priledor.dmp.beans.definitions.FieldDefinitionBean;
import org.priledor.dmp.beans.factory.DmpBeanFactory;
import org.priledor.dmp.beans.field.value.BooleanValueBean;
import org.priledor.dmp.beans.field.value.DateValueBean;
import org.priledor.dmp.beans.field.value.IntegerValueBean;
import org.priledor.dmp.beans.field.value.LongStringValueBean;
import org.priledor.dmp.beans.field.value.StringValueBean;
import org.priledor.dmp.beans.field.value.impl.BooleanValueBeanImpl;
import org.priledor.dmp.beans.field.value.impl.DateValueBeanImpl;
import org.priledor.dmp.beans.field.value.impl.IntegerValueBeanImpl;
import org.priledor.dmp.beans.field.value.impl.LongStringValueBeanImpl;
import org.priledor.dmp.beans.field.value.impl.StringBeanListImpl;
import org.priledor.dmp.beans.field.value.impl.StringValueBeanImpl;
import org.priledor.dmp.beans.field.value.impl.TextBeanImpl;
import org.priledor.dmp.beans.field.value.impl.TextBeanListImpl;

/**
 * A plan field. Its value bean is created empty on first use, of the class its definition names
 * as representation; the value's setters report an update of this field unless the field is
 * being initialized.
 * 
 * @param <T> the representation class
 */
public class FieldBeanImpl<T extends FieldValueBean> extends TopicBeanImpl implements FieldBean<T> {

	/**
	 * Null until the first successful getValue call, then kept for the life of the field.
	 */
	private T value;

	public FieldBeanImpl(boolean container, String id, String containerId, DmpBeanFactory factory, MutableBeanInitializer beanInitializer, String definitionId, TopicBean parent) {
		super(container, id, containerId, factory, beanInitializer, definitionId, parent);
	}

	public boolean isHeading() {
		return false;
	}

	@SuppressWarnings("unchecked")
	public FieldDefinitionBean<T> getDefinition() {
		return loadDefinition(FieldDefinitionBean.class);
	}

	public T getValue() {
		// Only the first call loads the definition, through the two workspace lookups of
		// loadDefinition; later calls return the kept bean without touching the workspace.
		if (value == null) {
			value = createValue(getDefinition().getRepresentation());
		}
		return value;
	}

	private T createValue(Class<T> representation) {
		// The method reference binds this field, so each setter on the value bean runs this
		// field's setterCalled.
		Runnable onChange = this::setterCalled;
		FieldValueBean created;
		// Representations are matched by exact class equality, so a subtype or an implementation
		// class of a listed interface ends in the exception.
		if (representation.equals(StringValueBean.class)) {
			created = new StringValueBeanImpl(onChange);
		} else if (representation.equals(LongStringValueBean.class)) {
			created = new LongStringValueBeanImpl(onChange);
		} else if (representation.equals(DateValueBean.class)) {
			created = new DateValueBeanImpl(onChange);
		} else if (representation.equals(BooleanValueBean.class)) {
			created = new BooleanValueBeanImpl(onChange);
		} else if (representation.equals(IntegerValueBean.class)) {
			created = new IntegerValueBeanImpl(onChange);
		} else if (representation.equals(TextBean.class)) {
			created = new TextBeanImpl(onChange);
		} else if (representation.equals(StringBeanList.class)) {
			created = new StringBeanListImpl(onChange);
		} else if (representation.equals(TextBeanList.class)) {
			created = new TextBeanListImpl(onChange);
		} else {
			// A definition naming any other representation fails here on first access; value stays
			// null, so a later getValue tries again.
			throw new IllegalStateException("No value bean for representation " + representation.getName() + ".");
		}
		// The cast only checks the created bean against the representation; for
		// StringValueBean.class it returns the StringValueBeanImpl typed as T.
		return representation.cast(created);
	}

	public Class<? extends IdentifiableBean> getBeanType() {
		return FieldBean.class;
	}
}
