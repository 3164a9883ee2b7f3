/*
 * Builds the empty bean implementation a deserializer fills next, by testing which of two report
 * XML shapes the source can be cast to. A report definition becomes a plan definition bean, and a
 * filled-in report becomes a plan bean that carries its definition's id. The factory and
 * initializer passed to the constructor are shared by every bean this object creates.
 */
package org.priledor.dmp.beans.factory.deserializer;

import org.apache.xmlbeans.XmlObject;
import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.deserialization.ImplementationConstructor;
import org.priledor.beans.impl.IdentifiableBeanImpl;
import org.priledor.beans.impl.MutableBeanInitializer;
import org.priledor.dmp.beans.definitions.impl.DataManagementPlanDefinitionBeanImpl;
import org.priledor.dmp.beans.factory.DmpBeanFactory;
import org.priledor.dmp.beans.impl.DataManagementPlanBeanImpl;
import org.priledor.util.xmlbeans.XmlObjectCaster;
import org.priledor.xml.report.definition.ReportType;

public class DmpDeserializerImplConstructorImpl implements
		ImplementationConstructor<XmlObject> {

	private MutableBeanInitializer beanInitializer;
	private DmpBeanFactory factory;

	public DmpDeserializerImplConstructorImpl(DmpBeanFactory factory,
			MutableBeanInitializer deserializer) {
		this.beanInitializer = deserializer;
		this.factory = factory;
	}

	public IdentifiableBeanImpl constructImplementation(
			Class<? extends IdentifiableBean> beanClass, XmlObject source) {

		// The definition report type is tested first. A source that casts to neither type stops
		// deserialization with a RuntimeException.
		if (XmlObjectCaster.canCast(ReportType.class, source, false)) {

			ReportType reportType = XmlObjectCaster.cast(
					ReportType.class, source);
			String id = reportType.getId();
			return new DataManagementPlanDefinitionBeanImpl(true, id,
					this.beanInitializer);

		} else if (XmlObjectCaster.canCast(org.priledor.xml.report.ReportType.class,
				source, false)) {
			
			org.priledor.xml.report.ReportType reportType = XmlObjectCaster
					.cast(org.priledor.xml.report.ReportType.class, source);
			String id = reportType.getId();
			// Only the definition's id is stored on the plan here; no definition bean is created.
			String defId = reportType.getDefinition().getId();

			DataManagementPlanBeanImpl plan = new DataManagementPlanBeanImpl(id,
					this.factory, this.beanInitializer);
			plan.initSetDefinitionId(defId);
			return plan;
			
		}else{
			throw new RuntimeException("Implementation cannot be constructed.");
		}
	}

}
