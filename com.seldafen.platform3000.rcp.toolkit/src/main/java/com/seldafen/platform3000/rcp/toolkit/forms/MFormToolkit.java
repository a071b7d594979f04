/*
 * Extends the Eclipse Forms toolkit to build and style form widgets: scrolled forms, sections,
 * text and number fields, spinners, dictionary combos and lists, dictionary links, date combos and
 * field decorations. The constructor creates one focus handler, one return-key handler and one
 * number-only handler. Those same instances are attached to every control the toolkit tracks, so
 * their state is shared across all forms it builds. Layout data is chosen from the parent's
 * layout, either TableWrapLayout or GridLayout. The two colors this class creates are released in
 * dispose(), which should run only after the widgets using them are gone.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.actions.ShowDictionaryPreferences;
import com.seldafen.platform3000.rcp.toolkit.interfaces.ICompositeAdaptable;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IControlAdaptable;
import com.seldafen.platform3000.rcp.toolkit.listeners.DictionaryChangedComboListener;
import com.novocode.naf.swt.custom.Hyperlink;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.forms.widgets.Twistie;

/**
 * Rozszerza fabryke kontrolek formularzy o obsluge klawisza return, ktory
 * przenosi fokus do nastepnej kontrolki.
 */
public class MFormToolkit extends FormToolkit {

	/**
	 * Logger is keyed on the runtime class, so subclasses log under their own name.
	 */
	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * One instance serves every tracked control; it receives the default background and focus
	 * colors at construction.
	 */
	private FocusHandler focusHandler;

	private ReturnTraverseHandler returnHandler;

	/**
	 * Declared as a KeyListener, but createNumberField also casts it to FocusListener.
	 */
	private KeyListener numberOnlyHandler;

	/**
	 * kolor tla tab folderow.
	 */
	private Color tabBackground = new Color(null, 230, 230, 255);

	/**
	 * kolor tla focusa
	 */
	private Color defaultFocusColor = new Color(null, 240, 240, 255);

	/**
	 * utworzyc toolkit
	 * 
	 * @param display
	 */
	public MFormToolkit(Display display) {
		super(display);
		// Field initializers have already run after super(display), so defaultFocusColor exists
		// here, and getColors() is set up by the superclass constructor.
		focusHandler = new FocusHandler(getDefaultBackgroundColor(), getDefaultFocusColor());
		returnHandler = new ReturnTraverseHandler();
		numberOnlyHandler = new NumberOnlyHandler();
	}

	/**
	 * tworzy formularz z table wrap layoutem
	 */
	@Override
	public ScrolledForm createScrolledForm(Composite parent) {
		ScrolledForm form = super.createScrolledForm(parent);
		TableWrapLayout tl = new TableWrapLayout();
		// With two columns, sections created with colspan=true span both columns of the form body.
		tl.numColumns = 2;
		tl.leftMargin = 7;
		tl.topMargin = 7;
		tl.rightMargin = 7;
		tl.bottomMargin = 7;
		form.getBody().setLayout(tl);

		return form;
	}

	/**
	 * creates an formToolkit section with given layout.
	 * 
	 * @param parent
	 * @param title
	 * @param numColumns
	 * @param twistie
	 * @param colspan
	 * @return the created section
	 */
	public Section createFormSection(Composite parent, String title, int numColumns, boolean twistie, boolean colspan) {
		// EXPANDED makes the section start open; TWISTIE is OR-ed in only on request, giving the
		// user a collapse toggle.
		Section section = this.createSection(parent, Section.EXPANDED | Section.TITLE_BAR | (twistie ? Section.TWISTIE : 0));
		section.setText(title);
		// Layout data must match the parent's layout class; for any other layout, or none, the
		// section gets no layout data.
		if (parent.getLayout() instanceof TableWrapLayout) {
			TableWrapLayout twl = (TableWrapLayout)parent.getLayout();
			TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
			td.grabHorizontal = true;
			td.valign = TableWrapData.TOP;
			if(colspan) td.colspan = twl.numColumns;
			section.setLayoutData(td);
		} else if (parent.getLayout() instanceof GridLayout) {
			GridLayout gl = (GridLayout)parent.getLayout();
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.verticalAlignment = SWT.BEGINNING;
			if(colspan) gd.horizontalSpan = gl.numColumns;
			section.setLayoutData(gd);
		}
		// Callers place their controls into section.getClient(), which is this GridLayout
		// composite with the requested column count.
		Composite client = this.createComposite(section, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = numColumns;
		gl.verticalSpacing = 7;
		gl.makeColumnsEqualWidth = false;
		client.setLayout(gl);

		section.setClient(client);
		return section;
	}

	@Override
	public Text createText(Composite parent, String value, int style) {
		Text t = super.createText(parent, value, style);
		// SWT.FILL is used here as a toolkit flag meaning "stretch horizontally"; the same style
		// value is also passed unchanged to the superclass.
		if ((style & SWT.FILL) > 0) {
			fillControl(t, false);
		}
		adapt(t, true, true);
		return t;
	}

	public Text createText(Composite parent, String value) {
		return createText(parent, value,SWT.NONE);
	}

	public Text createText(Composite client, String string, boolean fill) {
		int style = SWT.NONE;
		// The boolean maps to SWT.FILL, so this overload behaves like the style-based one with
		// fill requested.
		if(fill) style = SWT.FILL;
		return createText(client, string, style);
	}

	public Spinner createSpinner(Composite parent, int digits, int increment, int style) {
		// The spinner only gets the focus listener here, not the return-key handler or toolkit
		// background. The page step is ten increments, so increment 5 gives page steps of 50.
		Spinner s =new Spinner(parent,style);
		s.setDigits(digits);
		s.setIncrement(increment);
		s.setPageIncrement(increment * 10);
		s.addFocusListener(focusHandler);
		return s;
	}
	
	public Spinner createSpinner(Composite parent, int digits, int increment,
			String unit, int style) {
		// The spinner and its unit label share a two-column composite. The spinner is returned,
		// not the wrapper, so callers set values on it directly.
		Composite c = createComposite(parent);
		Spinner s = createSpinner(c, digits, increment, style);
		GridLayout gl = new GridLayout(2,false);
		gl.marginWidth=0;
		gl.marginTop=1;
		gl.marginRight=1;
		gl.marginBottom=1;
		gl.marginHeight=1;
		gl.marginLeft=1;
		c.setLayout(gl);
		// Only the wrapper composite is stretched inside the parent, and only when SWT.FILL is in
		// the style.
		if((style & SWT.FILL)> 0) {
			if (parent.getLayout() instanceof TableWrapLayout) {
				TableWrapData twd = new TableWrapData(TableWrapData.FILL_GRAB);
				c.setLayoutData(twd);
			} else if (parent.getLayout() instanceof GridLayout) {
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				c.setLayoutData(gd);
			}
		}
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		s.setLayoutData(gd);
		fillControl(s, false);
		createLabel(c,unit);
		return s;
	}

	public Text createNumberField(Composite parent, int style) {
		// Only these four style bits are kept, so SWT.FILL never reaches createText. For example,
		// SWT.BORDER|SWT.FILL becomes SWT.BORDER|SWT.RIGHT.
		int tmpstyle = style & (SWT.SINGLE | SWT.BORDER | SWT.LEFT | SWT.RIGHT);
		// numbers are right-aligned unless left alignment was requested
		if ((style & SWT.LEFT) == 0) {
			tmpstyle |= SWT.RIGHT;
		}
		Text t = createText(parent, "",tmpstyle);
		t.addKeyListener(numberOnlyHandler);
		if ((style & 2) > 0) {
			t.addFocusListener((FocusListener)numberOnlyHandler);
		}
		return t;
	}
	
	public Text createNumberField(Composite parent, String unit, int style) {
		// A null or empty unit gives a one-column wrapper with no label.
		boolean hasUnit = (unit != null && !"".equals(unit));
		Composite c = createComposite(parent);
		GridLayout gl = new GridLayout(hasUnit?2:1,false);
		gl.marginWidth=0;
		gl.marginTop=1;
		gl.marginRight=1;
		gl.marginBottom=1;
		gl.marginHeight=1;
		gl.marginLeft=1;
		c.setLayout(gl);
		if((style & SWT.FILL)> 0) {
			if (parent.getLayout() instanceof TableWrapLayout) {
				TableWrapData twd = new TableWrapData(TableWrapData.FILL_GRAB);
				c.setLayoutData(twd);
			} else if (parent.getLayout() instanceof GridLayout) {
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				c.setLayoutData(gd);
			}
		}
		// The full caller style is passed on; the overload above masks it down to the text-related
		// bits.
		Text t = createNumberField(c,style);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		t.setLayoutData(gd);
		fillControl(t, false);
		if (hasUnit) {
			createLabel(c,unit);
		}
		return t;
	}

	@Override
	public void adapt(Composite composite) {
		// The superclass applies toolkit colors; paintBordersFor lets the toolkit draw borders
		// around the flat children.
		super.adapt(composite);
		this.paintBordersFor(composite);
		// Recurses through the widget tree. Twisties are left untouched. IControlAdaptable is
		// tested first, so a composite implementing it is adapted as a single control rather than
		// walked into.
		for(Control c: composite.getChildren()) {
			if(c instanceof Twistie) continue;
			if(c instanceof IControlAdaptable) adapt(c,true,true);
			else if(c instanceof ICompositeAdaptable || c instanceof Composite) {
				adapt((Composite)c);
			} else if(c instanceof Control) adapt(c,true,true);
		}
		// Tab folders get the light tab background, a border and the non-simple tab style.
		if(composite instanceof CTabFolder) {
			CTabFolder tf = (CTabFolder) composite;
			tf.setBackground(tabBackground);
			tf.setBorderVisible(true);
			tf.setSimple(false);
		}
	}

	@Override
	public void adapt(Control control, boolean trackFocus, boolean trackKeyboard) {
		// Labels whose parent is an ExpandableComposite, such as section titles, keep their own
		// background. Hyperlinks get the full superclass adaptation, while other controls only get
		// the toolkit background.
		if( !(control instanceof Label && control.getParent() instanceof ExpandableComposite) ) {
			if(control instanceof Hyperlink) {
				super.adapt(control,trackFocus,trackKeyboard);
			} else {
				control.setBackground(getColors().getBackground());
			}
		}
		
		// Only text, combo, button and IControlAdaptable controls receive the shared focus and
		// return-key listeners, and only when trackFocus is set. Composites instead take the
		// parent's background, overriding the one set above.
		if(trackFocus && (control instanceof Text || control instanceof Combo || control instanceof Button || control instanceof IControlAdaptable)) {
			control.addFocusListener(focusHandler);
			control.addKeyListener(returnHandler);
		} else if(control instanceof Composite) {
			if(control.getParent() != null) control.setBackground(control.getParent().getBackground());
			this.paintBordersFor((Composite)control);
		}
	}

	/**
	 * adaptuje kontrolke i rozciaga ja w poziomie w kontenerze
	 * 
	 * @param control
	 * @param colspan
	 *            czy kontrolka zajmuje wszystkie kolumny rodzica
	 */
	public void fillControl(Control control, boolean colspan) {
		// A plain composite is adapted recursively with all its children; any other control is
		// adapted as a single widget with focus tracking.
		if(control instanceof Composite && !(control instanceof IControlAdaptable)) {
			if(control instanceof Composite)
				adapt((Composite) control);
		} else {
			adapt(control,true,true);
		}
		// The two layout checks are independent; a parent with any other layout leaves the
		// control's layout data unchanged.
		Layout layout = control.getParent().getLayout();
		if (layout instanceof TableWrapLayout) {
			TableWrapLayout twl = (TableWrapLayout)layout;
			TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
			td.grabHorizontal = true;
			// With colspan, the control spans every column of the parent, for example both columns
			// of a createScrolledForm body.
			if(colspan) td.colspan=twl.numColumns;
			control.setLayoutData(td);
		} 
		if (layout instanceof GridLayout) {
			GridLayout gl = (GridLayout)layout;
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.grabExcessHorizontalSpace=true;
			if(colspan) gd.horizontalSpan=gl.numColumns;
			control.setLayoutData(gd);
		} 
	}
	
	public MBooleanAdapter createBooleanAdapter(Composite parent) {
		MBooleanAdapter adapter = new MBooleanAdapter(parent);
		fillControl(adapter, false);
		adapt(adapter);
		return adapter;
	}

	/**
	 * buduje link do strony preferencji do ustawienia wartosci slownika
	 * 
	 * @param parent
	 * @param dictionary
	 *            id slownika
	 * @return obiekt linku
	 */
	public Hyperlink createDictionaryLink(Composite parent, int dictionary) {
		// Resolves the dictionary by id through the platform dictionary service; its name becomes
		// the link text.
		final Dictionary d = Platform5000UI.getDefault().getDictionaryManagerService().getDictionary(dictionary);
		final Hyperlink l = new Hyperlink(parent, SWT.NO_BACKGROUND | SWT.NO_FOCUS);
		l.setText(d.getName() + ":");
		l.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// asyncExec defers opening the preferences until the selection event has returned,
				// and runs it on the UI thread.
				Display.getDefault().asyncExec(new ShowDictionaryPreferences(d.getId()));
			}
		});
		// With both flags false, the Hyperlink branch of adapt runs the superclass adaptation
		// without focus or keyboard tracking.
		adapt(l, false, false);
		// Ties the link's disposal to its parent; the isDisposed guard keeps an already disposed
		// link from being disposed again.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (l != null && !l.isDisposed()) {
					l.dispose();
				}
			}
		});
		return l;
	}

	/**
	 * tworzy combo ktore sie samo aktualizuje jesli zmieni sie slownik
	 * 
	 * @param parent
	 *            rodzic obiektu
	 * @param dictionary
	 *            id slownika
	 * @return obiekt alementy combo ustawione sa na wartosci ze slownika.
	 *         Ostatni element jest pusty.
	 */
	public Combo createDictionaryCombo(Composite parent, int dictionary) {
		return createDictionaryCombo(parent, Platform5000UI.getDefault().getDictionaryManagerService().getDictionary(dictionary));
	}

	/**
	 * tworzy combo ktore sie samo aktualizuje jesli zmieni sie slownik
	 * 
	 * @param parent
	 *            rodzic obiektu
	 * @param dictionary
	 *            obiekt slownika
	 * @return obiekt alementy combo ustawione sa na wartosci ze slownika.
	 *         Ostatni element jest pusty.
	 */
	public Combo createDictionaryCombo(Composite parent, Dictionary dictionary) {
		// The combo is read-only, so only dictionary values can be chosen. It is adapted and
		// stretched before its items are filled.
		Combo combo = new Combo(parent, SWT.FLAT | SWT.READ_ONLY);
		adapt(combo, true, true);
		fillControl(combo, false);

		try {
			List<DictionaryValue> dv = Platform5000UI.getDefault().getDictionaryManagerService().getDictionaryValues(dictionary);
			// A null value list leaves the combo empty with no blank item. A PlatformDataException
			// is logged, and the combo is still returned with whatever items were added before the
			// failure.
			if (dv != null) {
				for (DictionaryValue v : dv) {
					combo.add(v.getValue());
				}
				// The trailing empty item lets the user select "no value".
				combo.add("");
			}
		} catch (PlatformDataException e1) {
			log.error("Błąd inicjalizacji słownika: " + dictionary.getName());
		}
		// The Delete key clears the combo text.
		combo.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event event) {
				if (event.widget instanceof Combo && event.character == SWT.DEL) {
					((Combo) event.widget).setText("");
				}
			}
		});

		// The listener keeps references to the combo and the dictionary so it can refresh the
		// items after a dictionary change; it is not removed here.
		Platform5000UI.getDefault().addPlatformEventListener(new DictionaryChangedComboListener(combo, dictionary));

		return combo;
	}

	public org.eclipse.swt.widgets.List createDictionaryList(Composite parent, Dictionary dictionary, int style) {
		// A vertical scrollbar is always added. Unlike the combo, no blank entry is appended.
		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, style | SWT.V_SCROLL);

		try {
			List<DictionaryValue> dv = Platform5000UI.getDefault().getDictionaryManagerService().getDictionaryValues(dictionary);
			if (dv != null) {
				for (DictionaryValue v : dv) {
					list.add(v.getValue());
				}
			}
		} catch (PlatformDataException e1) {
			log.error("Błąd inicjalizacji słownika: " + dictionary.getName());
		}
		list.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				// Delete clears the selection, and doit=false stops the key from being processed
				// further.
				if (e.keyCode == SWT.DEL) {
					e.doit = false;
					((org.eclipse.swt.widgets.List) e.widget).deselectAll();
				} else {
					super.keyReleased(e);
				}
			}
		});
		adapt(list, true, true);

		return list;
	}

	public DateChooserCombo createDateCombo(Composite parent) {
		// The date combo gets borders and the focus listener but is not passed through adapt, so
		// it has no return-key handler or toolkit background.
		DateChooserCombo combo = new DateChooserCombo(parent, SWT.FLAT);
		this.paintBordersFor(combo);
		combo.addFocusListener(focusHandler);
		return combo;
	}
	
	public Combo createCombo(Composite parent, int style) {
		// Only borders and the focus listener are added; the return-key handler is not attached
		// here.
		Combo combo = new Combo(parent,style);
		this.paintBordersFor(combo);
		combo.addFocusListener(focusHandler);
		return combo;
	}
	
	public Color getDefaultBackgroundColor() {
		return getColors().getBackground();
	}
	
	public Color getDefaultFocusColor() {
		return defaultFocusColor;
	}

	public ControlDecoration createDecorationInfo(Control control, String text) {
		return createDecoration(control, text, FieldDecorationRegistry.DEC_INFORMATION, SWT.TOP | SWT.LEFT);
	}

	public ControlDecoration createDecorationInfo(Control control, String text, int position) {
		return createDecoration(control, text, FieldDecorationRegistry.DEC_INFORMATION, position);
	}

	public ControlDecoration createDecoration(Control control, String text, String icon, int position) {
		// The icon is looked up in the JFace field decoration registry by its key. The decoration
		// shows only while the control has focus, three pixels from its edge.
		ControlDecoration controlDecoration = new ControlDecoration(control, position);
		controlDecoration.setDescriptionText(text);
		FieldDecoration fieldDecoration =
				FieldDecorationRegistry.getDefault().getFieldDecoration(icon);
		controlDecoration.setImage(fieldDecoration.getImage());
		controlDecoration.setShowOnlyOnFocus(true);
		controlDecoration.setMarginWidth(3);
		return controlDecoration;
	}

	@Override
	public void dispose() {
		// Releases the colors this toolkit created, plus the focus handler's inactive background.
		// The isDisposed checks make repeated dispose calls harmless, and all of this runs before
		// the superclass releases its own resources.
		if(tabBackground != null && !tabBackground.isDisposed()) tabBackground.dispose();
		if(defaultFocusColor != null && !defaultFocusColor.isDisposed()) defaultFocusColor.dispose();
		if(focusHandler != null && focusHandler.focusInactiveBackground != null && !focusHandler.focusInactiveBackground.isDisposed()) focusHandler.focusInactiveBackground.dispose();
		super.dispose();
	}
}
