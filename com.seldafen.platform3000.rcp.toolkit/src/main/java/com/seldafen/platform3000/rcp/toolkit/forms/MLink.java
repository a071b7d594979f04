/*
 * Wraps an SWT Link that shows one contact entry at a time: an email address, a URL, a gg value or
 * a skype value. Each setter first clears the other three fields, so at most one is set. A click
 * runs followLink, which acts on the first non-empty field in the order email, URL, gg, skype.
 * Email opens a DesktopEmail configured from user preferences, a URL goes to HyperlinkManager, gg
 * is copied to the clipboard, and skype opens a dialog offering a call or a copy. The bold font
 * made for read-only mode is owned and disposed here.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.EmailClientTypeList;
import com.seldafen.platform3000.model.SmtpServerDefinition;
import com.seldafen.platform3000.model.utils.PlatformEncrypter;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ConvertColor;
import com.seldafen.platform3000.rcp.toolkit.HyperlinkManager;
import com.seldafen.platform3000.rcp.toolkit.dialogs.MessengerAskDialog;

import java.io.IOException;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jdesktop.common.DesktopEmail;

/**
 * Kontrolka zawierająca hiperłącza
 *  
 */
public class MLink extends Composite {

    /**
     * Kontrolka <code>Link</code>
     */
    private Link   fLink;

    /**
     * Only one of the four contact fields is non-null after any setter, because each setter calls
     * reset first.
     */
    private String email;
    private String url;
    private String gg;
    private String skype;
    /**
     * Shown instead of the raw value, but only if set before the contact setter builds the link
     * text.
     */
    private String label;
    /**
     * Stays non-null after the first contact setter; a later setter of another kind then keeps the
     * earlier tooltip instead of its own default.
     */
    private String toolTip;

    /**
     * Bold font created by setReadOnly; released in dispose or when replaced.
     */
    private Font   font;

    /**
     * Tworzy hiperłącze
     * 
     * @param parent
     * @param style
     */
    public MLink(Composite parent, int style) {
        // The caller's style goes to the inner Link; the composite itself is always created with
        // SWT.NONE.
        super(parent, SWT.NONE);
        createControls(style);
    }

    /**
     * Leaves label and toolTip untouched, so they carry over between contact kinds.
     */
    private void reset() {
        email = null;
        url   = null;
        gg    = null;
        skype = null;
    }

    @SuppressWarnings("unused")
    private void createControls(int style) {
        // Margins are zero on the right and one pixel on the other sides, keeping the link almost
        // flush with its parent.
        GridLayout gl = new GridLayout(1, false);
        gl.marginRight = 0;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.marginTop = 1;
        gl.marginLeft = 1;
        gl.marginBottom = 1;
        setLayout(gl);
        fLink = new Link(this, style);

        fLink.setText(" ");

        // Any exception from followLink is printed and swallowed, so a failed action leaves the UI
        // running without a message.
        fLink.addListener(SWT.Selection, new Listener() {
            public void handleEvent (Event event) {
                try {
                    followLink();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
          });
    }

    /**
     * Only the first non-empty field in the order email, URL, gg, skype is acted on; with all four
     * empty a click does nothing.
     */
    protected void followLink() throws Exception {

        if (email != null && !"".equals(email))  {

            // Preferences are read on every click, so changes take effect without recreating the
            // control.
            String clientType = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.email_client");
            String mailTemplate = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.email.template");

            DesktopEmail de = new DesktopEmail(clientType);
            de.setTo(email);
            de.setBody(mailTemplate);
            de.setThunderbirdLocation(Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.email.thunderbird.path"));

            // Only the SMTP client type needs a sender, a copy-to-sender flag and a server
            // definition; other client types use just the recipient and body.
            if (EmailClientTypeList.SMTP.getId().equals(clientType)) {

                de.setFrom(Platform5000UI.getSession().getAgentData().getEmail());
                de.setSendCopyToSender(Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.email.send_copy_to_sender"));

                PlatformEncrypter encrypter = new PlatformEncrypter("");
                String smtpHost  = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.smtp_host");
                String smtpAuth  = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.smtp_auth");
                String smtpPort  = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.smtp_port");
                // The username and password are stored encrypted in preferences and are decrypted
                // just before use.
                String smtpUsername = encrypter.decrypt(Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.smtp_username"));
                String smtpPassword = encrypter.decrypt(Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.smtp_password"));
                String starttlsEnabled = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.smtp_starttls_enabled");
                String ssl = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.smtp_ssl");

                de.setServerDefiniton(new SmtpServerDefinition(smtpHost, smtpAuth, smtpUsername, smtpPassword, smtpPort, starttlsEnabled, ssl));
            }

            // Sends or opens the message with the settings gathered above.
            de.run();

        } else if (url != null && !"".equals(url)) {
            HyperlinkManager.getDefault().openUrl(url);
        } else if (gg != null && !"".equals(gg)) {
            copyToClipboard(gg);
        } else if (skype != null && !"".equals(skype)) {
            // The dialog offers a call and a clipboard copy but no chat.
            MessengerAskDialog d = new MessengerAskDialog(Display.getDefault().getActiveShell());
            d.setAllowCall(true);
            d.setAllowChat(false);
            d.setAllowClipboard(true);
            d.setNumer(skype);
            // create() runs before setTitle so the dialog's widgets exist when the title is
            // applied.
            d.create();
            d.setTitle("Opcje Skype");
            // zatwierdzenie okna
            if (d.open() == Window.OK) {

                if (d.isCall()) {
                    // wywołanie Skype, jeśli jest
                    try {
                        // An IOException, for example when the executable is absent, is ignored,
                        // so nothing tells the user the call did not start.
                        Runtime.getRuntime().exec(new String[] {
                                "c:\\Program files\\Skype\\Phone\\Skype.exe", "/callto:" + skype });
                    } catch (IOException e) {
                    }
                } else if (d.isClipboard()) {
                    // skopiuj do schowka
                    copyToClipboard(skype);
                }
            }
        }
    }

    /**
     * Ustawia adres email
     * 
     * @param email
     */
    public void setEmail(String email) {
        // The link text is built here from the current label, and the stored tooltip is applied to
        // the inner Link only when the address is non-empty; an empty or null address blanks the
        // link.
        reset();
        this.email = email;
        if (toolTip == null) {
            setToolTipText("Kliknij, aby wysłać wiadomość");
        }
        if (email != null && !"".equals(email) ) {
            fLink.setText("<a href=\"mailto:" + email + "\">" + (label != null ? label : email) + "</a>");
            fLink.setToolTipText(toolTip);
        } else {
            fLink.setText("");
        }
    }

    /**
     * Ustawia adres URL
     * 
     * @param url Adres URL
     */
    public void setUrl(String url) {
        reset();
        this.url = url;
        if (toolTip == null) {
            setToolTipText("Kliknij, aby przejść do strony");
        }
        if (url != null && !"".equals(url)) {
            fLink.setText("<a href=\"" + url + "\">" + (label != null ? label : url) + "</a>");
            fLink.setToolTipText(toolTip);
        } else {
            fLink.setText("");
        }
    }

    /**
     * Ustawia adres komunikatora Gadu-Gadu
     * 
     * @param gg
     */
    public void setGg(String gg) {
        reset();
        this.gg = gg;
        if (toolTip == null) {
            setToolTipText("Kliknij, aby skopiować adres do schowka");
        }
        if (gg != null && !"".equals(gg)) {
            fLink.setText("<a href=\"gg:" + gg + "\">" + (label != null ? label : gg) + "</a>");
            fLink.setToolTipText(toolTip);
        } else {
            fLink.setText("");
        }
    }

    /**
     * Ustawia adres komunikatora Skype
     *
     * @param skype
     */
    public void setSkype(String skype) {
        reset();
        this.skype = skype;
        if (toolTip == null) {
            setToolTipText("Kliknij, aby zadzwonić albo skopiować adres do schowka");
        }
        if (skype != null && !"".equals(skype)) {
            fLink.setText("<a href=\"skype:" + skype + "\">" + (label != null ? label : skype) + "</a>");
            fLink.setToolTipText(toolTip);
        } else {
            fLink.setText("");
        }
    }

    /**
     * Ustawia etykietę (nagłówek) linku
     * 
     * @param label Etykieta
     */
    public void setLabel(String label) {
        // Stored only; it takes effect on the next call to a contact setter.
        this.label = label;
    }

    /**
     * Zapamiętuje podpowiedź wyświetlaną nad linkiem
     */
    public void setToolTipText(String toolTip) {
        // Overrides the Composite method and only stores the text; the inner Link gets it on the
        // next contact setter, and the composite itself shows no tooltip.
        this.toolTip = toolTip;
    }

    /**
     * Kopiuje <code>content</code> do schowka systemowego
     * 
     * @param content
     */
    public void copyToClipboard(String content) {

        // A fresh Clipboard is used for each copy and always disposed in finally; callers pass
        // only non-empty gg or skype values.
        Clipboard clipboard = new Clipboard(Display.getDefault());
        TextTransfer textTransfer = TextTransfer.getInstance();

        try {
            clipboard.clearContents();
            clipboard.setContents(
                    new Object[] { content },
                    new Transfer[] { textTransfer });
        } finally {
            clipboard.dispose();
        }
    }

    /**
     * W trybie tylko do odczytu wyświetla link pogrubioną czcionką
     */
    public void setReadOnly(boolean readOnly) {
        // Passing false changes nothing, so the bold font and color stay once applied.
        if (readOnly && fLink != null) {
            FontData defaultFont = fLink.getFont().getFontData()[0];
            FontData fontData = new FontData(
                    defaultFont.getName(),
                    defaultFont.getHeight(),
                    SWT.BOLD);
            // The new font is set on the link before the old one is disposed, so the Link never
            // refers to a disposed font.
            Font oldFont = this.font;
            this.font = new Font(Display.getDefault(), fontData);
            fLink.setFont(this.font);
            if (oldFont != null && !oldFont.isDisposed()) {
                oldFont.dispose();
            }
            // A fixed foreground color is applied together with the bold font.
            fLink.setForeground(ConvertColor.parse("10,36,106"));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    @Override
    public void dispose() {

        // The font was created here, so it is disposed here, before the widget tree goes.
        if (font != null && !font.isDisposed()) {
            font.dispose();
        }

        super.dispose();
    }
}
