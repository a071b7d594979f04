/*
 * Adds an "Ostatnio otwierane" submenu whose items are rebuilt from LastOpenedHistory each time it
 * is about to show, so the menu reflects the history at that moment.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.registry.LastOpenedHistory;
import com.seldafen.platform3000.model.interfaces.IHasId;
import com.seldafen.platform3000.model.interfaces.IOpenAction;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Menu;

public class LastOpenedMenuContribution extends ContributionItem {

	public LastOpenedMenuContribution() {
    }
	
	public LastOpenedMenuContribution(String id) {
        super(id);
    }
    
    @Override
    public void fill(Menu menu, int index) {
    	super.fill(menu, index);

    	MenuManager mgr = new MenuManager("Ostatnio otwierane");

    	mgr.addMenuListener(new IMenuListener() {
    		public void menuAboutToShow(IMenuManager manager) {
    			manager.removeAll();

    			// At most the first 10 history entries are shown. Each entry must implement IHasId
    			// and its open action must be an IOpenAction, or the casts below fail.
    			List<Object> allLastOpenedEntities = LastOpenedHistory.getInstance().getAll();
    			if (allLastOpenedEntities.size()>10)
    				allLastOpenedEntities = allLastOpenedEntities.subList(0, 10);

    			int i = 0;
    			for (Object o : allLastOpenedEntities) {
    				Action a = LastOpenedHistory.getInstance().getOpenAction(o);
    				a.setActionDefinitionId("action.last.open:"+((IHasId)o).getId());
    				((IOpenAction)a).setData(o);
    				// Labels are numbered from 1 with a mnemonic marker. For example, the third
    				// entry becomes "&3. " followed by its toString.
    				a.setText("&"+(++i)+". "+o.toString());
    				manager.add(a);
    			}
    			manager.update(true);
    		}
    	});

    	mgr.fill(menu, index);
    }
    
}
