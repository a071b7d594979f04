/*
 * A composite that pairs a text field with a ".." button for entering a street in a given city.
 * setCity gives the city to the autocompletion provider and enables both controls. The button
 * opens a list dialog filled with the provider's current proposals. getStreet looks up the typed
 * text for that city through the location DAO. Each loss of focus starts a background thread that
 * waits one second and then queues street validation on the UI thread, unless the list dialog was
 * opened in the meantime.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.assist.StreetAssistContentProvider;
import com.seldafen.platform3000.rcp.toolkit.binding.FormValidator;
import com.seldafen.platform3000.rcp.toolkit.binding.ValidationException;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ListSelectionDialog;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IMAssistContentProvider;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Custom widget wrapping street selection with autocompletion.
 * Requires setting city.
 *
 */
public class MStreet extends Composite implements SelectionListener {

	private StreetAssistContentProvider fStreetContentAssist;
	private Text fStreet;
	private Street street;
	private Button fSelectButton;
	private ListSelectionDialog dlg;
	/**
	 * Set to true when the list dialog opens and reset on every focus loss. The delayed validation
	 * reads it after its one-second wait and is skipped while it is true.
	 */
	private boolean ignore = false;
	
	public MStreet(Composite parent, int style) {
		// The composite itself is always created with SWT.NONE. The caller's style goes to the
		// text field, and only its SWT.FLAT bit reaches the button.
		super(parent, SWT.NONE);
		// create layout
		GridLayout gl = new GridLayout(2, false); 
		gl.marginLeft=1;
		gl.marginHeight=1;
		gl.marginWidth=1;
		gl.marginRight=1;
		gl.marginTop=1;
		gl.marginBottom=1;
        setLayout(gl);
        // create text
		fStreet= MFormUtils.getToolkit().createText(this,"",style);        
		fStreet.addFocusListener(new FocusHandler(
				MFormUtils.getToolkit().getDefaultBackgroundColor(), 
				MFormUtils.getToolkit().getDefaultFocusColor()));
		// Stays disabled until setCity is given a non-null city, because proposals and lookups
		// need a city.
		fStreet.setEnabled(false);
		// create auto completion support
		fStreetContentAssist= new StreetAssistContentProvider();
		ContentProposalAdapter adapter= new ContentProposalAdapter(
			fStreet, 
			new TextContentAdapter(),
			fStreetContentAssist, null, null);    
		adapter.setAutoActivationDelay(IMAssistContentProvider.ACTIVATION_DELAY);
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		// With PROPOSAL_REPLACE, an accepted proposal replaces the whole text. With FILTER_NONE,
		// the adapter adds no filtering of its own beyond what the provider returns.
		adapter.setFilterStyle(ContentProposalAdapter.FILTER_NONE);
		// create button
		fSelectButton = new Button(this, style & SWT.FLAT);
		fSelectButton.setText("..");
		fSelectButton.setToolTipText("Wybierz ulicę z listy");
		fSelectButton.setSize(18, 18);
		fSelectButton.addSelectionListener(this);
		// disabled by default
		fSelectButton.setEnabled(false);
		// layout
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		fStreet.setLayoutData(gd);
		gd = new GridData();
		gd.widthHint = 18;
		gd.heightHint = 18;
		fSelectButton.setLayoutData(gd);
		// create popup
		dlg = new ListSelectionDialog(parent.getShell());
		dlg.setTitle("Wybierz ulicę");
		dlg.setFilterItems(true);
		// tab
		setTabList(new Control[] { fStreet });
		
		// validate the street a second after focus is lost, unless a selection from the list is in progress
		fStreet.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				Runnable r = new Runnable() {
					public void run() {
						try {
							// The one-second wait gives a click on the button time to set ignore
							// before the flag is checked. Clicking ".." moves focus out of the
							// text, and without the wait that would trigger validation while the
							// list opens.
							Thread.sleep(1000);
							synchronized (MStreet.this) {
								if (!ignore) {
									// Widgets may only be touched on the UI thread, so validation
									// is queued there. The widget may have been disposed during
									// the wait, so disposal is checked first.
									Display.getDefault().asyncExec(new Runnable(){
										public void run() {
											if (MStreet.this.isDisposed() || fStreet.isDisposed()) {
												return;
											}
											try {
												FormValidator.validateOrAddStreet(MStreet.this, "Nieprawidłowa nazwa ulicy!");
											} catch(ValidationException ex) {
												// A failed validation is only printed here. Any
												// message to the user comes from FormValidator.
												ex.printStackTrace();
											}
										}});
								}	
							}
						} catch (InterruptedException ie) {

						}
					}
				};
				synchronized (this) {
					// Each focus loss clears the flag left by an earlier list opening and starts
					// its own separate timer thread.
					ignore = false;
					new Thread(r).start();
				}
			}
		});
	}
	
    /**
     * Get the city currently displayed in the widget.
     * 
     * @return the city, or null if none is selected.
     */
    public Location getCity() {
        return fStreetContentAssist.getCity();
    }


    /**
     * Set the city to display in the widget.
     * 
     * @param city the new city. Use 
     * <code>null</code> to clear the selection.
     */
    public void setCity(Location city) {
    	this.fStreetContentAssist.setCity(city);
    	// A null city disables both the text field and the button.
    	this.fStreet.setEnabled(city!=null);
        this.fSelectButton.setEnabled(city!=null);
    }	
    
    public Street getStreet() {
		ILocationDAO ldao = Platform5000UI.getDefault().getLocationDAO();    	
		// Runs a DAO lookup on every call and overwrites the cached field. A street passed to
		// setStreet is therefore replaced by whatever the current text resolves to.
		street = ldao.getStreetByName(fStreetContentAssist.getCity(), fStreet.getText());
		return street;
    }
    
    public void setStreet(Street street) {
    	this.street = street;
    	// A null street leaves the text as it is.
    	if(this.street!=null)
    		this.fStreet.setText(street.getName());
    }
    
    public Text getControl() {
    	return fStreet;
    }
    
    public String getText() {
    	return fStreet.getText();
    }
    
	/**
	 * {@inheritDoc}
	 */
	public void widgetSelected(SelectionEvent e) {
        // Proposals come from the provider's most recent completion query. If there are none, or
        // none were fetched yet, a warning is shown and no list opens.
        if(fStreetContentAssist.getProposals()!=null && fStreetContentAssist.getProposals().size()!=0) {
			dlg.create();
			dlg.setSource(fStreetContentAssist.getProposals());
			// Preselects the street that the current text resolves to for the city.
			dlg.setSelection(getStreet());
			// suppress the delayed validation while the list is open
			synchronized(this) {
				ignore=true;
			}
			if (dlg.open()==Window.OK) { 
				// The selected item's toString value becomes the new text.
				fStreet.setText(dlg.getResult().toString());
			}
        }
        else
        {
        	MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak ulic",
        			"Brak ulic w podanej lokalizacji.");
        }
	}

	/**
	 * {@inheritDoc}
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
			
	}

	/**
	 * Enables or disables the text field and the widget.
	 * 
	 * @param enabled true to enable, false to disable
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Only the text field and the composite are switched. The button keeps the state that
		// setCity gave it.
		fStreet.setEnabled(enabled);
		super.setEnabled(enabled);
	}

}
