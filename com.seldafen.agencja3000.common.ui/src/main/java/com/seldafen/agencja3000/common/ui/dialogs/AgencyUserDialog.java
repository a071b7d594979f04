/*
 * Asks the user to pick one agency from an id-to-name map that setAgenciesMap must supply before
 * the dialog is opened, because createDialogArea reads it once to fill a read-only combo. Each
 * name is added as an item and also used as a data key mapping back to its id. okPressed looks up
 * the selected text in that data to set agencyId, which getAgencyId returns after the dialog
 * closes.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.model.utils.MapUtils;
import com.seldafen.platform3000.rcp.Activator;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AgencyUserDialog extends TitleAreaDialog
 {

	private Composite client;
	private Combo fAgency;
	/**
	 * If null or empty, the combo stays empty and every OK press shows the error message.
	 */
	private Map<Integer, String> agenciesMap;
	/**
	 * Remains 0 unless OK succeeds with a selection.
	 */
	private int agencyId;

	public AgencyUserDialog(Shell parentShell)
	 {
		super(parentShell);
		setShellStyle(getShellStyle());
	 }

	protected Control createDialogArea(Composite parent)
	 {

		Composite body = (Composite) super.createDialogArea(parent);
		client = new Composite(body, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		final GridLayout gridLayout = new GridLayout(2, false);
		client.setLayout(gridLayout);

		Label label = null;
		label = new Label(client, SWT.NONE);
		label.setText("Agencja:");
		fAgency = MFormUtils.getToolkit().createCombo(client, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		fAgency.setLayoutData(GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).grab(true, false).create());
		// set data
		if(agenciesMap != null && agenciesMap.size() > 0) {
			// Keys are taken in the order MapUtils.sortByValue returns them, and each is cast back
			// to Integer.
			Iterator i = MapUtils.sortByValue(agenciesMap).iterator();
			while(i.hasNext()) {
				Integer key = (Integer) i.next();
				fAgency.add(agenciesMap.get(key));
				// Names are data keys, so two agencies with the same name share one entry and the
				// later id overwrites the earlier.
				fAgency.setData(agenciesMap.get(key), key);
			}
			// The first entry is preselected, so OK works without the user touching the combo.
			fAgency.select(0);
		}
		client.layout(true);
		return client;
	 }

	protected void cancelPressed()
	 {
		super.cancelPressed();
	 }

	protected void okPressed()
	 {
		// With nothing selected the text is empty and has no data, so the error is shown and the
		// dialog stays open.
		if(fAgency.getData(fAgency.getText()) == null) {
			setErrorMessage("Proszę wybrać agencję!");
			return;
		}
		agencyId = (Integer) fAgency.getData(fAgency.getText());
		super.okPressed();
	 }

	protected void configureShell(Shell newShell)
	 {
		super.configureShell(newShell);
		newShell.setText("Logowanie do programu Agencja3000 - wybór agencji");
	 }

	public void create()
	 {
		super.create();
		setTitle("Logowanie do programu Agencja3000 - wybór agencji");
		// This title image is created here, so the dispose listener below frees it with the shell.
		final Image titleImage = Activator.getImageDescriptor("images/lock_title.png").createImage();
		setTitleImage(titleImage);
		getShell().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				titleImage.dispose();
			}
		});
		getShell().pack();
	 }

	public void setAgenciesMap(Map<Integer, String> agenciesMap)
	 {
		this.agenciesMap = agenciesMap;
	 }

	/**
	 * @return the agencyId
	 */
	public int getAgencyId()
	 {
		return agencyId;
	 }

 }
