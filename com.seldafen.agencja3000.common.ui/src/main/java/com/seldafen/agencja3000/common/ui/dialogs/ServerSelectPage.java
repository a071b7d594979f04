/*
 * Builds the wizard page on which a first-run user enters the application server address,
 * prefilled from the preference store or from a built-in default. Server history is read from a
 * semicolon-separated preference when the page is constructed. When the history holds more than
 * one entry, a button opens a history dialog, and its choice is written back into the address
 * field. Every edit of the field re-evaluates page completeness, and callers read the result
 * through getServerUrl with spaces removed. The page also offers help links that open in an
 * external browser, plus a link that deletes the platform instance location after confirmation.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.agencja3000.common.ui.startup.ProgramVerificator;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

class ServerSelectPage extends WizardPage {

    public static final String PAGE_NAME = "serwer";

    private Label infoLabel;
    private Label serverLabel;
    private Text serverText;
    private Label helpLabel;
    private Link linkInstruction;
    private Link linkFaq;
    private Link linkClearCache;

    /**
     * Both constructors replace this list through loadServerHistory, so it holds the parsed
     * history rather than this initial empty instance.
     */
    private List<String> serverHistory = new ArrayList<String>();

    /**
     * Serves both as the fallback address and as the base of the instruction and FAQ link targets.
     */
    private String defaultServerName = "http://www.realestate-app.example/app/";

    /**
     * Null when the no-argument constructor is used; getPreferenceStore then falls back to the
     * workbench preference store.
     */
    private IPreferenceStore preferences;

    public ServerSelectPage() {
        super(PAGE_NAME, "Konfiguracja programu", null);
        loadServerHistory();
    }

    public ServerSelectPage(IPreferenceStore preferenceStore) {
        super(PAGE_NAME, "Konfiguracja programu", null);
        // Assigned before loadServerHistory runs, so the history is read from the supplied store
        // instead of the workbench one.
        this.preferences = preferenceStore;
        loadServerHistory();
    }

    /**
     * Splits the stored value with String.split on semicolons, so "a;b;" yields two entries while
     * "a;;b" keeps an empty middle entry; a missing or empty preference leaves the list empty.
     */
    private void loadServerHistory() {
        serverHistory = new ArrayList<String>();
        String history = getPreferenceStore().getString("com.seldafen.rcp.serwername_history");
        if (history == null || "".equals(history)) {
            return;
        }
        String entries[] = null;

        entries = history.split(";");
        for (String s : entries) {
            serverHistory.add(s);
        }
    }

    public void createControl(Composite parent) {
        Composite client = new Composite(parent, SWT.NONE);
        client.setLayout(new GridLayout(3, false));

        infoLabel = new Label(client, SWT.WRAP);
        infoLabel
                .setText("Ponieważ uruchamiasz program pierwszy raz należy skonfigurować podstawowe parametry działania programu.\n\n"
                        + "W podane poniżej pole wpisz adres serwera aplikacji, z którego chcesz korzystać przy pracy z programem.\n\n");
        infoLabel.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

        serverLabel = new Label(client, SWT.NONE);
        serverLabel.setText("Adres serwera aplikacji: ");

        serverText = MFormUtils.getToolkit().createText(client, "", SWT.BORDER | SWT.SINGLE);

        // The saved address wins; the default is used only when nothing is stored under this key.
        String server = getPreferenceStore().getString("com.seldafen.rcp.serwername");
        if (server == null || "".equals(server)) {
            serverText.setText(defaultServerName);
        } else {
            serverText.setText(server);
        }

        // The history button appears only with at least two entries, so a single stored server
        // gives no button.
        if (getServerHistory() != null && getServerHistory().size() > 1) {
            Button serwerHistoryBtn = new Button(client, SWT.PUSH);
            serwerHistoryBtn.setText("..");
            serwerHistoryBtn.setToolTipText("Wybierz jeden z ostatnio wykorzystywanych serwerów aplikacji");
            serwerHistoryBtn.addSelectionListener(new SelectionListener() {

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                }

                @Override
                public void widgetSelected(SelectionEvent e) {
                    ManageHistoryDialogNew d = new ManageHistoryDialogNew(Display.getDefault().getActiveShell(),
                            "Historia wykorzystywanych serwerów", "Wybierz serwer aplikacji", 400, 300);
                    d.setSource(getServerHistory());
                    // A null or empty choice from the history dialog leaves the current address
                    // unchanged.
                    if (d.open() == Dialog.OK) {
                        if (d.getSelectedItem() != null && !"".equals(d.getSelectedItem())) {
                            setServerUrl(d.getSelectedItem());
                        }
                    }
                }
            });
        } else {
            // Fills the third grid column when there is no button, so the following full-width
            // rows stay aligned.
            new Label(client, SWT.NONE);
        }

        // Runs on every text change, including changes made through setServerUrl from the history
        // dialog.
        ModifyListener ml = new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                checkPage();
            }
        };

        serverText.addModifyListener(ml);

        helpLabel = new Label(client, SWT.WRAP);
        helpLabel.setText("\n\nPotrzebujesz dodatkowej pomocy?");

        // The bold font is created by this page, so the dispose listener releases it together with
        // the label.
        FontData[] fD = helpLabel.getFont().getFontData();
        fD[0].setStyle(SWT.BOLD);
        final Font boldFont = new Font(null, fD);
        helpLabel.setFont(boldFont);
        helpLabel.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                boldFont.dispose();
            }
        });

        helpLabel.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

        linkInstruction = new Link(client, SWT.NONE);

        // The edition found by ProgramVerificator is appended as a query parameter; if no edition
        // is detected, createControl throws and the page gets no control.
        String instructionLink = defaultServerName + "instrukcja.shtml?prog=";

        if (ProgramVerificator.proInstalled()) {
            instructionLink += ("professional");
        } else if (ProgramVerificator.standardInstalled()) {
            instructionLink += ("standard");
        } else if (ProgramVerificator.lightInstalled()) {
            instructionLink += ("light");
        } else {
            throw new RuntimeException("Unknown program version");
        }

        linkInstruction.setText("Skorzystaj z <a href=\"" + instructionLink + "\">instrukcji obsługi programu</a>");
        linkInstruction.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());
        addSelectionListener(linkInstruction);

        linkFaq = new Link(client, SWT.NONE);
        linkFaq.setText("Przejrzyj odpowiedzi na najczęściej zadawane pytania w naszym <a href=\""
                + defaultServerName + "pomoc.shtml\" title=\"Pomoc\">FAQ</a>");
        linkFaq.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());
        addSelectionListener(linkFaq);

        linkClearCache = new Link(client, SWT.NONE);
        linkClearCache.setText("Wyczyść pamięć podręczną programu - <a>kliknij, aby usunąć</a> "
                + "(uniemożliwia zalogowanie w trybie offline)\n");
        linkClearCache.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());
        // This link has no href and uses its own listener instead of the browser opener used by
        // the other two links.
        linkClearCache.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                try {
                    boolean clear = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
                            "Wyczyść pamięć podręczną", "Jesteś pewien, że chcesz wyczyścić pamięć podręczną");
                    if (clear) {
                        // After confirmation, deletes the whole directory at the platform instance
                        // location; an IOException is shown in an error dialog instead of
                        // propagating.
                        FileUtils.deleteDirectory(new File(Platform.getLocation() + ""));
                        MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Wyczyść pamięć podręczną",
                                "Pamięć podręczna została usunięta");
                    }
                } catch (IOException e) {
                    MessageDialog.openError(Display.getDefault().getActiveShell(), "Wyczyść pamięć podręczną",
                            e.getMessage());
                }
            }
        });

        setControl(client);
        // The page starts complete because the field is already prefilled and no modify event has
        // fired yet to call checkPage.
        setPageComplete(true);
    }

    /**
     * Requires more than two characters: "ab" leaves the page incomplete, while "abc" completes
     * it; the content is not checked any further.
     */
    protected void checkPage() {
        if (serverText.getText().length() > 2) {
            setPageComplete(true);
        } else {
            setPageComplete(false);
        }
    }

    private IPreferenceStore getPreferenceStore() {
        return (preferences == null) ? PlatformUI.getPreferenceStore() : preferences;
    }

    /**
     * For an SWT Link the event text carries the clicked anchor's href, which is opened in the
     * external browser; a malformed URL or a browser failure only prints a stack trace.
     */
    private void addSelectionListener(Link link) {
        link.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                try {
                    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(e.text));
                } catch (PartInitException ex) {
                    ex.printStackTrace();
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void setServerUrl(String txt) {
        serverText.setText(txt);
    }

    /**
     * Needs createControl to have run, since serverText is created there; it removes every space
     * character, so " my server/ " becomes "myserver/", while tabs and other whitespace stay.
     */
    public String getServerUrl() {
        String s = serverText.getText();
        if (s != null) {
            s = s.replaceAll(" ", "");
        }
        return s;
    }

    /**
     * Returns the live list rather than a copy, so the history dialog receives the same instance
     * this page holds.
     */
    public List<String> getServerHistory() {
        return this.serverHistory;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

    }
}
