package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.actions.UserFilterAction;
import com.seldafen.agencja3000.common.ui.views.IUserFilter;
import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.platform3000.model.UserFilter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.AbstractContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

public class FilterManageContributionFactory extends AbstractContributionFactory {

  public FilterManageContributionFactory() {

    // Adds the items after the "additions" group of the agencja3000.search menu.
    super("menu:agencja3000.search?after=additions", null);

  }

  public void createContributionItems(IServiceLocator serviceLocator,
      IContributionRoot root) {
    // The workbench builds a factory's items once, at the menu's first showing; a compound item
    // is filled again at every showing, so filters saved later are listed too.
    root.addContributionItem(new CompoundContributionItem() {
      protected IContributionItem[] getContributionItems() {
        List<IContributionItem> additions = new ArrayList<IContributionItem>();
        fillFilters(additions);
        return additions.toArray(new IContributionItem[additions.size()]);
      }
    }, null);
  }

  private void fillFilters(List<IContributionItem> additions) {
    
    // The part is taken as a view only when it is one. The menu gets entries only for an OfferListView.
    IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
    IViewPart part = activePart instanceof IViewPart ? (IViewPart) activePart : null;

    if (part instanceof OfferListView) {

      additions.add(new Separator());

      // The separator goes in before the filter entries, even when the list is empty.
      List<UserFilter> userFilterList = FilterManageHandler.getUserFilterList(part);

      Action action;
      
      for (UserFilter userFilter : userFilterList) {

        action = new UserFilterAction(userFilter, part);

        // The filter equal to the part's currently selected filter is shown as checked.
        if (part instanceof IUserFilter &&
            userFilter.equals(((IUserFilter) part).getSelectedFilter()))
          action.setChecked(true);

        additions.add(new ActionContributionItem(action));

      }

    }

  }

}
