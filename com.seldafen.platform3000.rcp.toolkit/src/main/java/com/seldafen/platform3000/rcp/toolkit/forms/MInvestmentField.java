/*
 * Shows the investments loaded from the investment manager as a sorted combo and maps the chosen
 * text back to an Investment object. The list is loaded once, while createControls builds the
 * combo. Both selecting an entry and clearing the text with the Delete key call fireModifyEvent.
 * getInvestment matches the combo text against the toString() of each loaded investment, so the
 * displayed text is the only link between what the user sees and the object returned.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.Investment;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Lista rozwijana (combo) na inwestycje
 *
 */
public class MInvestmentField extends MEditor {

    /**
     * Created in createControls; all accessors below dereference it, so they rely on construction
     * having run.
     */
    private Combo           fCombo      = null;

    /**
     * Investments as last loaded, sorted by display text; getInvestment searches this list, not
     * the combo items.
     */
    private List<Investment> investmentList;

    /**
     * Read only inside createControls, so it must hold its final value before that call.
     */
    private boolean           allowEmpty  = true;

    public MInvestmentField(Composite parent) {
        super(parent);
        setLayout(new FillLayout());
        createControls(this);
    }

    public MInvestmentField(Composite parent, int style) {
        super(parent, style);
        createControls(this);
    }

    /**
     * The flag is assigned before createControls because that method reads it to decide on the
     * empty entry and the Delete handler.
     */
    public MInvestmentField(Composite parent, int style, boolean allowEmpty) {
        super(parent, style);
        this.allowEmpty = allowEmpty;
        createControls(this);
    }

    @Override
    protected void createControls(Composite parent) {
        fCombo = new Combo(parent, cstyle);
        fCombo.addFocusListener(new FocusHandler(MFormUtils.getToolkit()
                .getDefaultBackgroundColor(), MFormUtils.getToolkit()
                .getDefaultFocusColor()));
        // The list is loaded before the empty entry is added, so removeAll inside the loader
        // cannot drop that entry; the blank item therefore ends up after the sorted names.
        loadInvestmentList();
        if (isAllowEmpty()) {
            fCombo.add("");
            fCombo.addListener(SWT.KeyDown, new Listener() {
                public void handleEvent(Event event) {
                    if (event.widget instanceof Combo) {
                        // Delete clears the text and reports a change explicitly, since setText
                        // does not raise the selection event that would otherwise call
                        // fireModifyEvent.
                        if (event.character == SWT.DEL) {
                            ((Combo) event.widget).setText("");
                            fireModifyEvent();
                        }
                    }
                }
            });
        }

        // Picking an item from the list reports a change the same way the Delete key does.
        fCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fireModifyEvent();
            }
        });
    }

    private void loadInvestmentList() {

        if (fCombo == null || fCombo.isDisposed()) {
            return;
        }
        // The current text is kept so that refilling the items does not lose what the user typed
        // or chose; it is restored at the end.
        String text = fCombo.getText();
        try {
            investmentList = Platform5000UI.getDefault().getInvestmentManager().getAll();
        } catch (PlatformDataException e) {
            // On failure investmentList keeps its previous value (null on the first load) and the
            // combo items are left unchanged.
            e.printStackTrace();
        }

        if (investmentList != null) {
            fCombo.removeAll();
            // sortowanie po wyświetlanym tekście
            Collections.sort(investmentList, new Comparator<Investment>() {
                public int compare(Investment o1, Investment o2) {
                    return Collator.getInstance().compare(
                            o1.toString(),
                            o2.toString());
                }
            });

            for (Investment investment : investmentList) {
                // Investments whose text is null get no combo entry but stay in investmentList.
                if (investment.toString() == null) {
                    continue;
                }
                fCombo.add(investment.toString());
            }
        }
        fCombo.setText(text);
    }

    /**
     * Only the text is set; a later getInvestment returns this investment only if its toString()
     * equals an entry in the loaded list.
     */
    public void setInvestment(Investment investment) {
        if (investment != null) {
            fCombo.setText(investment.toString());
        } else {
            fCombo.setText("");
        }
    }

    /**
     * Returns null for a disposed combo, a blank or whitespace-only text, or no loaded list;
     * otherwise it returns the first investment whose toString() equals the text exactly. If two
     * investments share a name, the one earlier in the sorted list wins.
     */
    public Investment getInvestment() {

        if (fCombo.isDisposed()) {
            return null;
        }

        if (fCombo.getText() == null || fCombo.getText().trim().equals("")) {
            return null;
        }

        if (investmentList == null) {
            return null;
        }

        for (Investment investment : investmentList) {
            if (investment.toString().equals(fCombo.getText())) {
                return investment;
            }
        }

        return null;
    }

    @Override
    public boolean isValid() {
        // No check applies; even text that matches no investment counts as valid.
        return true;
    }

    @Override
    public boolean getEnabled() {
        // Reports the inner combo's state, not the state of this composite.
        return fCombo.getEnabled();
    }

    public boolean getVisible() {
        return fCombo.getVisible();
    }

    @Override
    public void setEnabled(boolean flag) {
        fCombo.setEnabled(flag);
    }

    @Override
    public void setVisible(boolean flag) {
        fCombo.setVisible(flag);
    }

    public boolean isAllowEmpty() {
        return allowEmpty;
    }

    /**
     * After construction this changes only the returned flag; the empty entry and the Delete
     * handler are already decided.
     */
    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

}
