/*
 * Modal title-area dialog that asks for a comment text and a private flag. A caller can preset
 * both through the setters before opening. createDialogArea copies the presets into the widgets.
 * On OK, okPressed copies the widget values back into the fields, and the caller reads them
 * afterwards through the getters. On cancel, the fields keep whatever was preset.
 */
package com.seldafen.platform3000.offerbank.agencja3000.comments.dialogs;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CommentDialog extends TitleAreaDialog {

    private Text fComment;
    /**
     * Holds the accepted text only after a successful OK; until then it is the preset value or
     * null.
     */
    private String comment;
    private Button fPrivateComment;
    private boolean privateComment = false;
    private String dialogtitle = "";

    public CommentDialog(Shell parent, String dialogtitle) {
        super(parent);
        this.dialogtitle = dialogtitle;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite body = (Composite) super.createDialogArea(parent);
        Composite client = new Composite(body, SWT.NONE);
        client.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        client.setLayout(new GridLayout(2, false));

        //Description
        Label lDesc = new Label(client, SWT.NONE);
        lDesc.setText("Tre\u015b\u0107:");
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 100;
        lDesc.setLayoutData(gd);

        fComment = new Text(client, SWT.BORDER);
        // Caps typed input at 500 characters.
        fComment.setTextLimit(500);
        fComment.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 250;
        fComment.setLayoutData(gd);
        // Skips an unset (null) comment, since SWT rejects null in setText.
        if (getComment() != null) {
            fComment.setText(getComment());
        }

        // Is the comment private

        Label lPrivate = new Label(client, SWT.NONE);
        lPrivate.setText("Prywatny:");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 100;
        lPrivate.setLayoutData(gd);

        fPrivateComment = new Button(client, SWT.CHECK | SWT.WRAP);
        // The checkbox starts from the preset flag, which is false unless setPrivateComment was
        // called.
        fPrivateComment.setSelection(isPrivateComment());

        return client;
    }

    @Override
    protected void okPressed() {
        // Fewer than three characters, for example "ab", shows a warning and returns without
        // closing, so the user can keep editing. Spaces count as characters.
        if (fComment.getText() == null || fComment.getText().length() < 3) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak komentarza",
                    "Musisz poda\u0107 przynajmniej trzy znaki komentarza!");
            return;
        }
        // Values are copied before super.okPressed closes the dialog and disposes the widgets.
        setComment(fComment.getText());
        setPrivateComment(fPrivateComment.getSelection());
        super.okPressed();
    }

    @Override
    public void create() {
        // The title area only exists after super.create, so the title and image are set
        // afterwards. pack then resizes the shell to fit.
        super.create();
        setTitle(dialogtitle);
        setTitleImage(Platform5000UI.createImage(getShell(), "images/edit_title.png"));
        getShell().pack();
    }


    public boolean isPrivateComment() {
        return privateComment;
    }


    public void setPrivateComment(boolean privateComment) {
        this.privateComment = privateComment;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }


}
