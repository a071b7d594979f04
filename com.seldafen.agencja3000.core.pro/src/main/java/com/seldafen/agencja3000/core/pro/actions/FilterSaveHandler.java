/*
 * Saves the active part's current filter settings as a named user filter. execute needs a part
 * implementing IUserFilter. It stops silently when the platform is offline and warns when the
 * Professional edition is missing. The user types a name in an InputDialog whose validator rejects
 * short or already used names. On OK a new UserFilter is built from the part's filter and written
 * by the DAO on a separate thread. The stored id and the part's selected filter are then updated
 * before the outcome is shown in a dialog.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.views.IUserFilter;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class FilterSaveHandler extends AbstractHandler implements IHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchPart part = HandlerUtil.getActivePart(event);
        if (part instanceof IUserFilter) {
            // selectedFilter, if any, supplies the default name and is the one entry the
            // duplicate-name check ignores. userFilter holds the criteria copied into the new
            // filter.
            final UserFilter selectedFilter = ((IUserFilter) part).getSelectedFilter();
            final Filter userFilter = ((IUserFilter) part).getUserFilter();
            // Offline mode ends the command with no message at all, unlike the edition check
            // below.
            if (Platform5000UI.getDefault().isOffline()) {
                return null;
            }
            if (!Platform5000UI.getDefault().isProInstalled()) {
                MessageDialog.openWarning(HandlerUtil.getActiveShell(event), "Błąd",
                        "Zapisywanie filtrów dostępne jest jedynie w wersji \"Agencja3000 Professional\".");
                return null;
            }
            InputDialog d = new InputDialog(HandlerUtil.getActiveShell(event), "Podaj nazwę filtru, do zapisania",
                    "Podaj nazwę filtru, do zapisania", selectedFilter != null ? selectedFilter.getName() : "",
                    new IInputValidator() {

                        // This is the cached list of saved filters, loaded on the first validation
                        // call. If the DAO read fails it stays null, so the name is checked only
                        // for length and the load is tried again on the next keystroke.
                        private List<UserFilter> others;

                        @Override
                        public String isValid(String newText) {
                            // Length is counted after trimming, so "  ab " (2 characters) is
                            // rejected while "abc" passes.
                            if (newText.trim().length() < 3) {
                                return "Musisz podać nazwę!";
                            }
                            if (others == null) {
                                try {
                                    others = Platform5000UI.getDefault().getFilterDAO().getUserFilters();
                                } catch (PlatformDataException e) {
                                }
                            }
                            if (others != null) {
                                for (UserFilter f : others) {
                                    // Names are compared exactly and untrimmed, so "Dom " does not
                                    // clash with "Dom". The != test skips an entry only when it is
                                    // the very object returned as selectedFilter.
                                    if (f.getName().equals(newText) && (f != selectedFilter))
                                        return "Filtr o tej nazwie już istnieje!";
                                }
                            }
                            return null;
                        }
                    });
            if (d.open() == Window.OK) {
                // A fresh UserFilter is built every time; the selected filter only lent its name
                // as the default text. Its id is set to 0 here and replaced with the value
                // returned by put once the write succeeds.
                final UserFilter f = new UserFilter(part.getSite().getId());
                f.setId(0);
                f.setName(d.getValue());
                f.addFrom(userFilter);
                // A filter without offer types (e.g. made by "filter like selected") takes the
                // current offer selection, as in the filter dialog, so it is listed for that list.
                if (f.getAllTypes().isEmpty()) {
                    OfferTypeSelection selection = Platform5000UI.getDefault().getOfferSelection();
                    f.addOfferType(selection.getType());
                    f.setSale(selection.isSale());
                    f.setRent(selection.isRent());
                }
                // The DAO call runs off the UI thread, and the confirmation is marshalled back
                // with syncExec. A failure is printed and also shown to the user the same way.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // setId and setSelectedFilter run only after put returns, so a failed
                            // save leaves the part's selected filter unchanged.
                            int i = Platform5000UI.getDefault().getFilterDAO().put(f);
                            f.setId(i);
                            ((IUserFilter) part).setSelectedFilter(f);
                            Display.getDefault().syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    MessageDialog.openInformation(null, "Zapisałem filtr", "Zapisałem filtr \""
                                            + f.getName() + "\"");
                                }
                            });
                        } catch (final PlatformDataException e) {
                            e.printStackTrace();
                            Display.getDefault().syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    MessageDialog.openError(null, "Błąd", "Nie udało się zapisać filtru \""
                                            + f.getName() + "\": " + e.getMessage());
                                }
                            });
                        }
                    }
                }.start();
            }
        }
        return null;
    }

}
