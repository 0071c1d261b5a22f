/*
 * Binds SWT widgets (Combo, Text, Button, Label) to attributes of an MdNode, filling each widget
 * from the node and writing user edits back as undoable EMF commands. The manager keeps a list of
 * MdControl objects built by addControl, whose anonymous subclass turns every value change into an
 * MdControlEvent for the registered listeners. Calling init() makes each control read its value,
 * fill its widget, record and then notify. Widget listeners update the cached value, record it
 * when the record flag is set, and then notify. isComplete() then checks every control's mandatory
 * state before the data is accepted.
 */
package com.zenriza.md.ui.editor.ui;

import com.zenriza.engine.objects.data.baseobjects.SemaphoreManagerI;
import com.semarchy.xdi.designer.core.services.IEvaluationConfigurationService;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.semarchy.xdi.engine.common.exceptions.OtherExceptionI;
import com.torrimex.md.Attribute;
import com.torrimex.md.Configuration;
import com.torrimex.md.MdNode;
import com.torrimex.md.custom.Util;
import com.torrimex.md.presentation.custom.ReverseMdNodeContentProvider;
import com.torrimex.md.util.MdAttributeReader;
import com.torrimex.tech.Property;
import com.torrimex.tech.PropertyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MdControlManager {
	private Logger logger = LogManager.getLogger(MdControlManager.class);

	/**
	 * Modes choose what a control shows: the property's display name, the attribute value, or the
	 * node's own name. Any other mode reads nothing and is never recorded as a name.
	 */
	public static final int DISPLAY_NAME = 0;
	public static final int VALUE = 1;
	public final static int NAME = 3;

	/**
	 * Holds every control created by addControl, in creation order; init, refresh and isComplete
	 * walk it.
	 */
	List<MdControl> list = new ArrayList<>();
	private HashSet<MdControlListener> setListener;

	public MdControl addControl(Control control, MdNode parent, final String propertyCode, int mode, boolean record, boolean rawValue) {
		return addControl(control, parent, propertyCode, mode, record, true, null, rawValue);
	}

	public MdControl addControl(Control control, MdNode parent, final String propertyCode, int mode, boolean record, final String overrideDefaultValue, boolean rawValue) {
		return addControl(control, parent, propertyCode, mode, record, true, overrideDefaultValue, rawValue);
	}

	/**
	 * Reloads the widgets of controls bound to the given XML name without recording them back; a
	 * null name matches no control.
	 */
	public void refresh(String xmlName) {
		for (MdControl md : list) {
			if (xmlName != null && md.xmlName != null && xmlName.equals(md.xmlName))
				md.refreshValues(false);
		}
	}

	/**
	 * The mandatory argument becomes the control's checkIfIsmandatory flag, so passing false turns
	 * off the completeness check for that control. The shorter overloads always pass true.
	 */
	public MdControl addControl(Control control, MdNode parent, final String propertyCode, int mode, boolean record, boolean mandatory, final String overrideDefaultValue, boolean rawValue) {

		MdControl md = new MdControl(control, parent, propertyCode, mode, record, mandatory, rawValue) {

			@Override
			String getDefaultvalue() {
				// A non-null override replaces the property's own default, which setValues uses
				// when the read value is null or empty.
				if (overrideDefaultValue != null)
					return overrideDefaultValue;
				return super.getDefaultvalue();
			}

			@Override
			public void handleModification(final Object oldValue, final Object newValue) {
				MdControlEvent event = new MdControlEvent();
				event.control = control;
				event.node = parent;
				event.xmlName = xmlName;
				event.mdControl = this;
				event.oldValue = oldValue;
				event.newValue = newValue;
				handleEvent(event);
			}
		};
		list.add(md);
		return md;
	}

	/**
	 * Listeners live in a HashSet, so their call order is not fixed and adding the same listener
	 * twice has no effect.
	 */
	private void handleEvent(final MdControlEvent event) {
		if (setListener != null) {
			for (final MdControlListener listener : setListener)
				listener.modifyValue(event);
		}
	}

	public void init() {
		for (MdControl mdc : list) {
			mdc.init();
		}

	}

	public void addListener(MdControlListener listener) {
		if (setListener == null)
			setListener = new HashSet<MdControlListener>();
		setListener.add(listener);
	}

	public void removeListener(MdControlListener listener) {
		if (setListener != null)
			setListener.remove(listener);
	}

	public interface MdControlListener {
		public void modifyValue(MdControlEvent event);
	}

	public class MdControlEvent {
		public MdNode node;
		public Control control;
		public String xmlName;
		public MdControl mdControl;
		public Object oldValue;
		public Object newValue;

	}

	/**
	 * Sets up a viewer for reference attributes: content comes from ReverseMdNodeContentProvider,
	 * labels from the global EMF adapter registry, and a default ViewerSorter orders items by
	 * label.
	 */
	public static void initComboViewerProvider(ComboViewer cv) {
		cv.setContentProvider(new ReverseMdNodeContentProvider(false));
		ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
		cv.setLabelProvider(new AdapterFactoryLabelProvider(adapterFactory));
		cv.setSorter(new ViewerSorter());

	}

	/**
	 * A combo item with this text stands for "no value"; selecting it sets the cached value to
	 * null.
	 */
	public static final String COMBO_NULL_VALUE = "<unset>";

	public interface DataLoader {
		public List loadData();
	}

	/**
	 * Caches one attribute's value for one widget; value is the single source both for writing to
	 * the model and for filling the widget.
	 */
	public abstract class MdControl {
		String xmlName;
		MdNode parent;
		Control control;
		private int mode;
		private Property p;
		private List values;
		private Object value;
		private boolean record;
		private boolean checkIfIsmandatory;
		private boolean isMandatory;
		private boolean rawValue;
		private DataLoader dataLoader;

		private StructuredViewer viewer;

		String getDefaultvalue() {
			if (p != null)
				return p.getDefaultValue();
			return null;
		}

		public void setMandatory(boolean isMandatory) {
			this.isMandatory = isMandatory;
		}

		public MdControl(Control control, MdNode parent, String xmlName, int mode, boolean record, boolean rawValue) {
			init(control, parent, xmlName, mode, record, true, rawValue);
		}

		public void setViewer(StructuredViewer v) {
			viewer = v;
		}

		/**
		 * Listeners are attached before p is looked up; they read p only when an event fires, so
		 * by then it is set. A non-null xmlName requires a parent with a level.
		 */
		private void init(Control control, MdNode parent, String xmlName, int mode, boolean record, boolean checkIfIsmandatory, boolean rawValue) {
			this.record = record;
			this.parent = parent;
			this.xmlName = xmlName;
			this.mode = mode;
			this.control = control;
			this.checkIfIsmandatory = checkIfIsmandatory;
			this.rawValue = rawValue;
			addListener();

			if (xmlName != null)
				p = parent.getLevel().getAttributeByXmlName(xmlName);

		}

		public MdControl(Control control, MdNode parent, String xmlName, int mode, boolean record, boolean mandatory, boolean rawValue) {
			init(control, parent, xmlName, mode, record, mandatory, rawValue);
		}

		public abstract void handleModification(final Object oldValue, final Object newValue);

		/**
		 * Each widget kind follows the same steps: save the old value, derive the new one from the
		 * widget, record it when the record flag is set, then call handleModification.
		 */
		protected void addListener() {
			if (control instanceof Combo) {
				((Combo) control).addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						Object oldValue = value;
						// Reference properties read the selected object from the viewer, so
						// setViewer must be called before the user can select, or this line fails.
						if (p.getType().equals(PropertyType.REFERENCE)) {
							value = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
						} else {
							// A selection index of -1 means nothing is selected and gives a null
							// value.
							int index = ((Combo) control).getSelectionIndex();
							if (index >= 0)
								value = ((Combo) control).getItem(index);
							else
								value = null;
						}
						if (COMBO_NULL_VALUE.equals(value))
							value = null;
						if (record)
							record();
						handleModification(oldValue, value);
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
				// Only editable combos get a modify listener, so typed text that matches no item
				// is still captured; read-only combos change only through selection.
				if ((control.getStyle() & SWT.READ_ONLY) == 0)
					((Combo) control).addModifyListener(new ModifyListener() {

						public void modifyText(ModifyEvent e) {
							Object oldValue = value;
							value = ((Combo) control).getText();
							if (value.equals(""))
								value = null;
							if (record)
								record();
							handleModification(oldValue, value);
						}
					});
			} else if (control instanceof Text) {
				((Text) control).addModifyListener(new ModifyListener() {

					public void modifyText(ModifyEvent e) {
						Object oldValue = value;
						value = ((Text) control).getText();
						if (value.equals(""))
							value = null;
						if (record)
							record();
						handleModification(oldValue, value);
					}
				});
			} else if (control instanceof Button) {
				((Button) control).addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						Object oldValue = value;
						// The value is stored as the string "true" or "false", the same form
						// refreshValues compares against when ticking the button.
						value = String.valueOf(((Button) control).getSelection());
						if (value.equals(""))
							value = "false";
						if (record)
							record();

						handleModification(oldValue, value);
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});

			}
		}

		/**
		 * A reference attribute with a viewer is written straight to the parent, with no command
		 * and no check of the record flag or mode. Other attributes are skipped when recording is
		 * off or the control shows a display name.
		 */
		public void record() {
			if (viewer != null && p.getType().equals(PropertyType.REFERENCE)) {
				parent.setRefAttribute(p.getCode(), (EObject) value, true);
				return;
			} else if (!record)
				return;
			else if (mode == DISPLAY_NAME)
				return;
			// Values go to the current evaluation configuration of the node when one exists,
			// otherwise to the node itself.
			Configuration conf = parent.findConfiguration(E4InjectorHelper.getService(IEvaluationConfigurationService.class).getCurrentConfigurationName());
			conf = (conf == null) ? parent : conf;
			String newValue = null;
			// The value compared here comes from the widget, but the value written below is the
			// cached field.
			if (control instanceof Text)
				newValue = ((Text) control).getText();
			else if (control instanceof Combo)
				newValue = (String) value;
			else if (control instanceof Button)
				newValue = String.valueOf(((Button) control).getSelection());

			String oldValue;
			if (conf instanceof MdNode && mode == NAME) {
				oldValue = ((MdNode) conf).getName();
			} else {
				oldValue = conf.getAttributeValueByXmlName(xmlName);
			}

			// An unchanged value pushes no command. For example, old "abc" and typed "abc" return
			// here; when either side is null a command is always run.
			if (oldValue != null && newValue != null && newValue.equals(oldValue)) {
				return;
			} else {
				TransactionalEditingDomain ted = TransactionUtil.getEditingDomain(parent);
				// Running the change as a RecordingCommand on the domain's command stack makes it
				// undoable and keeps it inside a write transaction.
				RecordingCommand rc = new RecordingCommand(ted) {

					protected void doExecute() {

						// The configuration is looked up again inside the command because it runs
						// later, under the transaction.
						Configuration conf = parent.findConfiguration(E4InjectorHelper
								.getService(IEvaluationConfigurationService.class).getCurrentConfigurationName());
						conf = (conf == null) ? parent : conf;
						Object _value = value;
						if (_value != null) {
							// Password values are transformed before storage; if the manager
							// cannot be created, the command logs and writes nothing.
							if (p != null && p.getType().equals(PropertyType.PASSWORD)) {
								try {
									SemaphoreManagerI semaphoreManager = new SemaphoreManagerI();
									semaphoreManager.getIsSemaphore("Incorrect Semaphore");
									// Encrypt it
									final String encrypt = semaphoreManager.setSemaphore(true, (String)_value);
									_value = encrypt;
								} catch (final OtherExceptionI e) {
									logger.error("Failed to instanciate SemaphoreManager", e); //$NON-NLS-1$
									return;
								}								
							}
						}
						if (p != null) {
							if (control instanceof Text)
								conf.setAttribute(p.getCode(), (String) _value, false);
							else if (control instanceof Combo)
								conf.setAttribute(p.getCode(), (String) _value, false);
							else if (control instanceof Button)
								conf.setAttribute(p.getCode(), (String) _value, false);
						} else if (conf instanceof MdNode && mode == NAME && control instanceof Text) {
							((MdNode) conf).setName((String) _value);
						}

					}
				};
				rc.setLabel(Messages.MdControlManager_6 + xmlName); //$NON-NLS-1$
				ted.getCommandStack().execute(rc);
			}
		}

		/**
		 * A mandatory control is incomplete while its value is null or empty, except a Label,
		 * which the user cannot fill and so never blocks completion.
		 */
		public boolean isComplete() {
			if (checkIfIsmandatory && isMandatory()) {
				if (value == null || value.equals("")) { //$NON-NLS-1$
					if (!(control instanceof Label)) {
						return false;
					} else {
						return true;
					}
				}
			}
			return true;
		}

		/**
		 * Enablement depends on the property's XPath condition evaluated against the parent; a
		 * control without a property is always enabled.
		 */
		public boolean isEnable() {
			if (p != null)
				return Util.isXpathConditionValided(parent, p.getXpathCondition());
			return true;
		}

		/**
		 * Mandatory means enabled and either the property is not nullable or setMandatory(true)
		 * was called, so a disabled control is never mandatory.
		 */
		public boolean isMandatory() {
			if (isEnable() && ((p != null && !p.isNullable()) || isMandatory))
				return true;
			return false;
		}

		public void setDataLoader(DataLoader dataLoader) {
			this.dataLoader = dataLoader;
		}

		/**
		 * Reads the current value, then takes the choice list from the data loader only in VALUE
		 * mode. The current value is appended when missing so the widget can still show it;
		 * refreshValues(true) may then record it.
		 */
		public void initWithDataLoader() {
			if (rawValue) {
				try {
					value = MdAttributeReader.readAttribute(p.getCode(), parent);
				} catch (Exception e) {
					if (logger.isDebugEnabled())
						logger.error("Failed to initWithDataLoader", e);
				}
			} else {
				try {
					value = parent.evaluateMdString("@" + xmlName);
				} catch (XPathExpressionException e) {
					if (logger.isDebugEnabled())
						logger.error(e);
				}
			}
			if (dataLoader != null && mode == VALUE) {
				values = dataLoader.loadData();
				if (value != null && !values.contains(value))
					values.add(value);
				refreshValues(true);
			}
		}

		public Object getValue() {
			return value;
		}

		/**
		 * Loads the cached value for the control's mode. For VALUE it also gets the combo's choice
		 * list from the property's XPath access expression, keeping it only when the result is a
		 * List.
		 */
		private void setValues() throws XPathExpressionException {
			switch (mode) {
			case DISPLAY_NAME:
				if (p != null)
					value = p.getDisplayName();
				break;
			case VALUE:
				// Reference values are the referenced object of the attribute, or null when the
				// node has no such attribute.
				if (p.getType().equals(PropertyType.REFERENCE)) {
					Attribute attr = parent.getAttributeByXmlName(xmlName);
					value = (attr != null) ? attr.getRef() : null;
				} else {

					if (rawValue) {
						try {
							value = MdAttributeReader.readAttribute(p.getCode(), parent);
						} catch (Exception e) {
							if (logger.isDebugEnabled())
								logger.error(e);
						}
					} else { 
						// Without raw mode, the attribute is evaluated as the expression "@" plus
						// the XML name, so a name "host" becomes "@host"; password values are then
						// transformed back for display.
						value = parent.evaluateMdString("@" + xmlName);
						if(value != null && p.getType().equals(PropertyType.PASSWORD)) {
							try {
								SemaphoreManagerI semaphoreManager = new SemaphoreManagerI();
								semaphoreManager.getIsSemaphore("Incorrect Semaphore");
								// Decrypt it
								final String decrypt =  semaphoreManager.getStringAsciiInfo((String)value);
								value = decrypt;
							}  catch (Exception e) {
								if (logger.isDebugEnabled())
									logger.error("Failed to instanciate SemaphoreManager", e); //$NON-NLS-1$
							}
						}
					}
					// Null or empty results fall back to the default, so a blank attribute with
					// default "10" shows "10".
					if (value == null || "".equals(value)) {
						value = getDefaultvalue();
					}
				}
				Object _values = null;
				values = null;
				if (control instanceof Combo && p != null && p.getMdXpathAccess() != null && !p.getMdXpathAccess().equals("")) {
					_values = parent.evaluateMdSet(p.getMdXpathAccess());
				}
				if (_values instanceof List)
					values = (List) _values;
				break;

			case NAME:
				value = parent.getName();

				break;
			default:
				break;
			}
		}

		/**
		 * The value is saved first because filling items or input can fire the widget listeners,
		 * which overwrite the cached value.
		 */
		private void refreshValues(boolean record) {
			final Object tmpValue = value;
			if (values != null && values.size() > 0) {
				if (p.getType().equals(PropertyType.REFERENCE) && viewer != null) {
					List<MdNode> _values = new ArrayList<>();
					for (Object md : values) {
						_values.add((MdNode) md);
					}
					viewer.setInput(_values);
				} else if (control instanceof Combo) {
					List<String> _values = new ArrayList<>();
					for (Object attr : values) {
						if (attr instanceof Attribute)
							_values.add(((Attribute) attr).getStringValue());
						else
							_values.add(attr.toString());

					}
					// Combo items are sorted alphabetically; Attribute entries show their string
					// value and any other entry its toString.
					Collections.sort(_values);
					((Combo) control).setItems(_values.toArray(new String[_values.size()]));

				}
			}
			value = tmpValue;
			if (value != null) {
				if (viewer != null && p.getType().equals(PropertyType.REFERENCE)) {
					StructuredSelection d = new StructuredSelection(value);
					viewer.setSelection(d);
				} else if (control instanceof Text) {
					((Text) control).setText((String) value);
				} else if (control instanceof Label) {
					((Label) control).setText((String) value);
				} else if (control instanceof Combo) {
					((Combo) control).setText((String) value);
				} else if (control instanceof Button) {
					// Only the exact string "true" ticks the button; any other value clears it.
					if ((String) value != null && ((String) value).equals("true")) {
						((Button) control).setSelection(true);
					} else
						((Button) control).setSelection(false);
				}
				// Recording happens only when a value is present, so an empty value never writes
				// anything.
				if (record)
					record();
			}

		}

		/**
		 * Reads the value, fills the widget, may record it, and always fires handleModification,
		 * even when reading failed and the value stayed the same.
		 */
		public void init() {
			Object oldValue = value;
			try {
				setValues();
				refreshValues(true);
			} catch (XPathExpressionException e) {
				if (logger.isDebugEnabled())
					logger.error("Failed to set new value", e);
			}
			handleModification(oldValue, value);
		}

		/**
		 * Sets and records the value without updating the widget or notifying listeners.
		 */
		public void setValue(Object value) {
			this.value = value;
			record();
		}

		public void setEnable(boolean enabled) {
			control.setEnabled(enabled);

		}

	}

	/**
	 * Returns false at the first incomplete control; an empty manager is complete.
	 */
	public boolean isComplete() {
		for (MdControl mdc : list) {
			if (!mdc.isComplete()) {
				return false;
			}
		}
		return true;
	}
}
