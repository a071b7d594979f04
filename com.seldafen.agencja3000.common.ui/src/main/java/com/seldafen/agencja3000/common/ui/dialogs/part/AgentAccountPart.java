/*
 * An editor tab that shows and edits an agent's login account, active flag, expiry date, IP allow
 * or block list and group memberships. createTabControl builds three titled sections, loads all
 * groups and the agent's current groups from the agency admin manager, and fills the widgets from
 * the agent the editor holds. isValid checks the form and, when the email differs from the agent's
 * account, looks that account up and keeps it in loginAccount. doSave reuses that stored account
 * to attach it, create a new one or set a password, then writes the other fields back to the agent
 * and to the editor's group list.
 */
package com.seldafen.agencja3000.common.ui.dialogs.part;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.model.LoginAccount;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.IpOnlyHandler;
import com.seldafen.platform3000.rcp.toolkit.forms.MCheckBox;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

public class AgentAccountPart implements IEditorTab {

	private IEditorView editor;

	private Composite parent;

	private MFormToolkit toolkit;

	/**
	 * Filled by isValid when the email changed, or by doSave when it creates or looks up an
	 * account; doSave creates a new account only while this is null.
	 */
	private LoginAccount loginAccount;

	private Text emailField;
	private Text passwordField;
	private Text password2Field;
	private MCheckBox activeButton;
	private DateChooserCombo activeToField;

	private Text allowedIpsField;
	private Text disallowedIpsField;
	private Label agencyAllowedIps;
	private Label agencyDisallowedIps;

	/**
	 * One key listener instance is shared by both IP text fields.
	 */
	private IpOnlyHandler ipOnlyHandler = new IpOnlyHandler();

	/**
	 * One check box per group, each carrying its Group as widget data so doSave can collect the
	 * checked groups.
	 */
	private List<MCheckBox> groupFields;

	/**
	 * Cleared when either group request fails; doSave then leaves the editor's group list
	 * untouched, so a failed load does not wipe the agent's memberships.
	 */
	private boolean groupsLoaded = true;

	public boolean isShowTab(IEditorView editor) {
		return true;
	}

	public void createTabControl(IEditorView editor, Composite parent) {
		this.editor = editor;
		this.parent = parent;

		toolkit = editor.getToolkit();

		parent.setLayout(new FillLayout());

		Composite client = getToolkit().createComposite(parent);
		client.setLayout(new FormLayout());

		Section sectionAccountData = getToolkit().createSection(client,
				Section.TITLE_BAR);
		sectionAccountData.setText("Konto logowania");

		Section sectionIps = getToolkit().createSection(client,
				Section.TITLE_BAR);
		sectionIps.setText("Ustawienia blokady IP");

		Section sectionPrivilages = getToolkit().createSection(client,
				Section.TITLE_BAR);
		sectionPrivilages.setText("Grupy użytkowników");

		Composite sectionClient = getToolkit().createComposite(
				sectionAccountData);
		sectionAccountData.setClient(sectionClient);
		sectionClient.setLayout(GridLayoutFactory.fillDefaults().numColumns(2)
				.margins(5, 5).create());
		getToolkit().createLabel(sectionClient, "Email logowania*:");
		emailField = getToolkit().createText(sectionClient, "");
		// The asterisk marks the password as required only for an agent whose id is not positive;
		// isValid demands a password when the id is 0 or the email changed.
		getToolkit().createLabel(sectionClient,
				"Hasło" + (getAgent().getId() > 0 ? ":" : "*:"));
		passwordField = getToolkit().createText(sectionClient, "", SWT.PASSWORD);
		getToolkit().createLabel(sectionClient,
				"Powtórz hasło" + (getAgent().getId() > 0 ? ":" : "*:"));
		password2Field = getToolkit().createText(sectionClient, "", SWT.PASSWORD);
		getToolkit().createLabel(sectionClient, "Aktywny:");
		activeButton = new MCheckBox(sectionClient, 0);
		activeButton.setAllowNull(false);
		getToolkit().createLabel(sectionClient, "Aktywny do*:");
		activeToField = getToolkit().createDateCombo(sectionClient);

		sectionClient = getToolkit().createComposite(sectionIps);
		sectionIps.setClient(sectionClient);
		sectionClient.setLayout(GridLayoutFactory.fillDefaults().numColumns(2)
				.margins(5, 5).create());
		getToolkit().createLabel(sectionClient, "Dozwolone IP:");
		allowedIpsField = getToolkit().createText(sectionClient, "");
		allowedIpsField.addKeyListener(ipOnlyHandler);
		// Rerunning updateFields on every edit disables the other IP list as soon as this one gets
		// text.
		allowedIpsField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateFields();
			}
		});
		getToolkit().createLabel(sectionClient, "Zablokowane IP:");
		disallowedIpsField = getToolkit().createText(sectionClient, "");
		disallowedIpsField.addKeyListener(ipOnlyHandler);
		disallowedIpsField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateFields();
			}
		});

		String agencyIps = Platform5000UI.getDefault().getAgencyPreferenceStore().getString("ips.allowed");
		if (agencyIps != null && !"".equals(agencyIps))
			agencyAllowedIps = getToolkit().createLabel(sectionClient, "Dodatkowy dostęp z ustawień agencji:\n" + agencyIps.replaceAll(",", "\n"));
		
		agencyIps = Platform5000UI.getDefault().getAgencyPreferenceStore().getString("ips.disallowed");
		if (agencyIps != null && !"".equals(agencyIps))
			agencyDisallowedIps = getToolkit().createLabel(sectionClient, "Dodatkowa blokada dostępu z ustawień agencji:\n" + agencyIps.replaceAll(",", "\n"));

		
		sectionClient = getToolkit().createComposite(sectionPrivilages);
		sectionPrivilages.setClient(sectionClient);
		sectionClient.setLayout(GridLayoutFactory.fillDefaults().numColumns(2)
				.margins(5, 5).create());
		List<Group> groups = null;
		try {
			groups = Platform5000UI.getDefault().getAgencyAdminManager()
					.getGroups();
		} catch (PlatformException e) {
			// With an empty list no group check boxes are created, and groupsLoaded stops doSave
			// from overwriting memberships.
			groups = new ArrayList<Group>();
			groupsLoaded = false;
			e.printStackTrace();
		}
		groupFields = new ArrayList<MCheckBox>();
		for (Group group : groups) {
			getToolkit().createLabel(sectionClient, group.getName());
			MCheckBox checkBox = new MCheckBox(sectionClient, 0);
			checkBox.setAllowNull(false);
			checkBox.setData(group);
			// Boxes start unchecked; only an existing agent gets its memberships ticked below.
			checkBox.setValue(false);

			groupFields.add(checkBox);
		}

		// fill data
		if (getAgent().getLoginAccount() != null)
			emailField.setText(getAgent().getLoginAccount().getEmail());

		activeButton.setValue(getAgent().isEnabled());
		if (getAgent().getExpiration() != null)
			activeToField.setValue(getAgent().getExpiration());

		String allowedIps = getAgent().getAllowedIps();
		String disallowedIps = getAgent().getDisallowedIps();

		if (allowedIps == null) allowedIps = "";
		allowedIps = allowedIps.replaceAll(",", ", ");
		if (disallowedIps == null) disallowedIps = "";
		disallowedIps = disallowedIps.replaceAll(",", ", ");

		// With no stored list at all the form shows "*" as the allowed list, the same value doSave
		// writes when both fields are empty.
		if ("".equals(allowedIps) && "".equals(disallowedIps)) {
			allowedIps = "*";
			disallowedIps = "";
		}

		allowedIpsField.setText(allowedIps);
		disallowedIpsField.setText(disallowedIps);

		// A new agent has no stored groups; if the request fails agentGroups stays null and the
		// boxes remain unchecked.
		if (getAgent().getId() > 0) {
			List<Group> agentGroups = null;
			try {
				agentGroups = Platform5000UI.getDefault()
						.getAgencyAdminManager().getAgentGroups(getAgent());
			} catch (PlatformException e) {
				groupsLoaded = false;
				e.printStackTrace();
			}
			if (agentGroups != null) {
				for (MCheckBox checkBox : groupFields) {
					// Matching relies on the Group equality used by List.contains.
					checkBox.setValue(agentGroups.contains(checkBox.getData()));
				}
			}
		}

		// Each section's client is passed in through its parent, the section itself, so the
		// recursion reaches the client; the groups section is not passed and keeps default layout
		// data.
		layoutControls(sectionAccountData.getClient().getParent());
		layoutControls(sectionIps.getClient().getParent());
		// Set after layoutControls, which gives every Label a 120-pixel width hint; these two
		// labels are widened to span both grid columns.
		if (agencyAllowedIps != null)
			agencyAllowedIps.setLayoutData(GridDataFactory.fillDefaults()
						.span(2, 1).create());
		if (agencyDisallowedIps != null)
			agencyDisallowedIps.setLayoutData(GridDataFactory.fillDefaults()
						.span(2, 1).create());
		
		
		// Replaces the client's first FormLayout with a configured one: account data and IP
		// sections stack in the left half, groups run from the right edge of the account section
		// to the right border.
		FormLayout formLayout = new FormLayout();
		formLayout.marginRight = 5;
		formLayout.marginLeft = 5;
		formLayout.marginTop = 5;
		formLayout.spacing = 7;
		client.setLayout(formLayout);

		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(50, 0);
		sectionAccountData.setLayoutData(formData);

		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(sectionAccountData, 0);
		formData.right = new FormAttachment(50, 0);
		sectionIps.setLayoutData(formData);

		formData = new FormData();
		formData.left = new FormAttachment(sectionAccountData, 0);
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		sectionPrivilages.setLayoutData(formData);

		getToolkit().adapt(parent);
		parent.layout(true);
		
		// Sets the enabled state of the IP fields for the texts filled in above.
		updateFields();
	}

	// only one of the IP lists (allowed or blocked) can be filled at a time
	private void updateFields() {
		// The allowed list wins: if both fields hold text, as stored data may have, only the
		// allowed field stays enabled; if both are empty, both are enabled.
		if (!"".equals(allowedIpsField.getText())) {
			allowedIpsField.setEnabled(true);
			disallowedIpsField.setEnabled(false);
		} else if (!"".equals(disallowedIpsField.getText())) {
			disallowedIpsField.setEnabled(true);
			allowedIpsField.setEnabled(false);
		} else {
			allowedIpsField.setEnabled(true);
			disallowedIpsField.setEnabled(true);
		}
	}

	/**
	 * Walks the child tree, descending into nested composites except check boxes; labels get a
	 * fixed width hint, text fields take extra horizontal space, and any other control keeps its
	 * layout data.
	 */
	private void layoutControls(Composite client) {
		for (Control ctrl : client.getChildren()) {
			if (ctrl instanceof Composite && !(ctrl instanceof MCheckBox))
				layoutControls((Composite) ctrl);
			else if (ctrl instanceof Label) {
				ctrl.setLayoutData(GridDataFactory.fillDefaults()
						.hint(120, SWT.DEFAULT).create());
			} else if (ctrl instanceof Text) {
				ctrl.setLayoutData(GridDataFactory.fillDefaults()
						.grab(true, false).create());
			}
		}
	}

	public Agent getAgent() {
		// The agent is fetched from the editor for the default locale on every call rather than
		// cached.
		return (Agent) getEditor().getObject(Platform5000UI.getDefaultLocale());
	}

	public IEditorView getEditor() {
		return editor;
	}

	public Composite getParent() {
		return parent;
	}

	public MFormToolkit getToolkit() {
		return toolkit;
	}

	public void setFocus() {
	}

	public void doSave() {
		boolean accountFailed = false;
		// A changed email with no account kept by isValid means a new account is created with id 0
		// and the typed password; putLoginAccount returns the id it was given.
		if (isEmailChanged()) {
			if (loginAccount == null) {
				loginAccount = new LoginAccount();
				loginAccount.setId(0);
				loginAccount.setEmail(emailField.getText().trim());

				try {
					loginAccount.setId(Platform5000UI.getDefault()
							.getAgencyAdminManager()
							.putLoginAccount(loginAccount, passwordField.getText()));
				} catch (Exception e) {
					e.printStackTrace();
					loginAccount = null;
					// A failed creation skips attaching the account and the password step below,
					// but the remaining fields are still written.
					accountFailed = true;
					MessageDialog.openError(getParent().getShell(), "Błąd",
							"Nie udało się utworzyć konta logowania!");
				}
			}
			// This may be a newly created account or the existing free account that isValid found.
			if (!accountFailed)
				getAgent().setLoginAccount(loginAccount);
		}
		if (!accountFailed && !PlatformValidator.isEmpty(passwordField.getText())) {
			// password changed
			try {
				if (loginAccount == null) {
					// Without a held account, the account is looked up by the trimmed email before
					// the new password is sent.
					loginAccount = Platform5000UI.getDefault()
							.getAgencyAdminManager()
							.getLoginAccount(emailField.getText().trim());
				}
				Platform5000UI.getDefault().getAgencyAdminManager()
						.putLoginAccount(loginAccount, passwordField.getText());
			} catch (Exception e) {
				e.printStackTrace();
				MessageDialog.openError(getParent().getShell(), "Błąd",
						"Nie udało się zapisać nowego hasła!");
			}
		}

		getAgent().setEnabled(activeButton.getValue());
		getAgent().setExpiration(activeToField.getValue());

		String ips = null;
		if (!"".equals(allowedIpsField.getText())) {
			ips = allowedIpsField.getText();
			ips = ips.replaceAll("[^0-9.,*-]", "");
			if ("".equals(ips)) ips = "*";
			getAgent().setAllowedIps(ips);
			getAgent().setDisallowedIps(null);
		}
		else if (!"".equals(disallowedIpsField.getText())) {
			ips = disallowedIpsField.getText();
			// Unlike the allowed list, a blocked list stripped to nothing is stored as an empty
			// string.
			ips = ips.replaceAll("[^0-9.,*-]", "");
			getAgent().setAllowedIps(null);
			getAgent().setDisallowedIps(ips);
		}
		else {
			getAgent().setAllowedIps("*");
			getAgent().setDisallowedIps(null);
		}

		// groups
		List<Group> groups = new ArrayList<Group>();
		if (groupFields != null) {
			for (MCheckBox checkBox : groupFields) {
				if (checkBox.getValue()) {
					groups.add((Group) checkBox.getData());
				}
			}
		}
		// The editor's list is taken as a raw ArrayList and cast unchecked; a null result is
		// replaced by a local list.
		List<Group> agentGroups = (List<Group>) getEditor().getObjectPart(
				ArrayList.class, Platform5000UI.getDefaultLocale());
		if (agentGroups == null) {
			agentGroups = new ArrayList<Group>();
		}
		// When the groups were loaded, the editor's list is cleared and refilled in place, so
		// whoever holds it sees the checked groups.
		if (groupsLoaded) {
			agentGroups.clear();
			agentGroups.addAll(groups);
		}

	}

	/**
	 * Returns the first failing message and focuses its field, or null when everything passes; as
	 * a side effect it may set loginAccount.
	 */
	public String isValid() {
		if (PlatformValidator.isEmpty(emailField.getText())) {
			emailField.setFocus();
			return "Pole \"Email logowania\" nie może być puste!";
		} else if (!PlatformValidator.isValidEmail(emailField.getText())) {
			emailField.setFocus();
			return "Nieprawidłowy adres email!";
		} else if (isEmailChanged()) {
			try {
				loginAccount = Platform5000UI.getDefault()
						.getAgencyAdminManager()
						.getLoginAccount(emailField.getText());
				// A changed email is accepted only when the admin manager reports its account as
				// free; a lookup failure blocks saving with its own message.
				if (!Platform5000UI.getDefault().getAgencyAdminManager()
						.isLoginAccountFree(loginAccount)) {
					return "Podane konto do logowania jest już zarezerwowane!";
				}
			} catch (PlatformException e) {
				e.printStackTrace();
				return "Nie udało się sprawdzić konta do logowania!";
			}
		}
		// A password is required when the email changed, when the agent is new (id 0) or whenever
		// one was typed.
		if (isEmailChanged() || getAgent().getId() == 0
				|| !PlatformValidator.isEmpty(passwordField.getText())) {
			if (PlatformValidator.isEmpty(passwordField.getText())) {
				passwordField.setFocus();
				return "Pole \"Hasło\" nie może być puste";
			}
			String msg = isValidPassword();
			if (msg != null) return msg;
		}

		if (getAgent().getId() > 0) {
			// edytuje istniejącego agenta
			String msg = null;
			if (!PlatformValidator.isEmpty(passwordField.getText())) {
				if ((msg = isValidPassword()) != null)
					return msg;
			}
		}
		
		// The expiry date is mandatory, while each IP field is checked as masks only when it is
		// non-empty.
		if (activeToField.getValue() == null) {
			activeToField.setFocus();
			return "Pole \"Aktywny do\" nie może być puste!";
		} else if (!PlatformValidator.isEmpty(allowedIpsField.getText()) &&
				!PlatformValidator.isValidIpMasks(allowedIpsField.getText())) {
			allowedIpsField.setFocus();
			return "Nieprawidłowa wartość w polu \"Dozwolone IP\"";
		} else if (!PlatformValidator.isEmpty(disallowedIpsField.getText()) &&
				!PlatformValidator.isValidIpMasks(disallowedIpsField.getText())) {
			disallowedIpsField.setFocus();
			return "Nieprawidłowa wartość w polu \"Zablokowane IP\"";
		}

		return null;
	}

	/**
	 * Checks run in order: strength, match with the repeated field, then that the password does
	 * not contain the login email.
	 */
	private String isValidPassword() {
		if (!PlatformValidator.isValidPassword(passwordField.getText())) {
			passwordField.setFocus();
			return "Nowe hasło powinno zawierać conajmniej 8 znaków, w tym małe i duże litery (bez polskich znaków) oraz cyfry i/lub znaki specjalne!\n\nPrzykłady: MojeHaslo1, Haslo123^, Haslo%#$#";
		} else if (!PlatformValidator.isEmpty(passwordField.getText())
				&& !passwordField.getText().equals(password2Field.getText())
				) {
			passwordField.setFocus();
			return "Hasła powinny być identyczne";
		} else {
			String email = (getAgent().getId() > 0 && getAgent().getLoginAccount() != null ? getAgent().getLoginAccount().getEmail() : emailField.getText());
			if (passwordField.getText().indexOf(email) >= 0) {
				passwordField.setFocus();
				return "Nowe hasło nie może zawierać adresu email do logowania!";
			}
		}
		return null;
	}

	public void dispose() {
	}

	private boolean isEmailChanged() {
		if ((getAgent().getLoginAccount() == null || (getAgent()
				.getLoginAccount() != null && !getAgent().getLoginAccount()
				.getEmail().equals(emailField.getText().trim())))) {
			return true;
		}
		return false;
	}

}
