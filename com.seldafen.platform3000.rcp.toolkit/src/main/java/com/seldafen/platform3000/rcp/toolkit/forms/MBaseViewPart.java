package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

/**
 * Klasa bazowa dla widokow tworzonych przez toolkit.
 */
public abstract class MBaseViewPart extends ViewPart {

    private List<ActionHandler> handlers = new ArrayList<ActionHandler>();

    private List<IHandlerActivation> activations = new ArrayList<IHandlerActivation>();

    /**
     * Static, so it is shared by every view of every subclass. Each subclass keeps its own state
     * in a child named after its class.
     */
    private static IMemento memento = null;

    /**
     * Metoda wywolywana w czasie, gdy widok zostaje zniszczony.
     */
    @Override
    public void dispose() {
        // State is written into the memento before the part is disposed.
        if (getMemento() != null) {
            saveState(getMemento());
        }
        if (!activations.isEmpty()) {
            IHandlerService handlerService = getSite()
                    .getService(IHandlerService.class);
            if (handlerService != null) {
                handlerService.deactivateHandlers(activations);
            }
            activations.clear();
        }
        for (ActionHandler handler : handlers) {
            handler.dispose();
        }
        handlers.clear();
        super.dispose();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite,
     * org.eclipse.ui.IMemento)
     */
    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {

        // The latest non-null memento from the workbench replaces the shared one.
        if (memento != null && memento != MBaseViewPart.memento) {
            MBaseViewPart.memento = memento;
        }
        // Jesli pobieramy memento, ale jeszcze nie zostalo ustawione
        // wewnatrz, to przypisze automatycznie aktualne
        if (memento == null && MBaseViewPart.memento != null) {
            // A view opened without a memento gets its class's child of the shared memento,
            // created if absent.
            memento = getMemento();
        }
        super.init(site, memento);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
     */
    @Override
    public void saveState(IMemento memento) {
        // implement in child class
        super.saveState(memento);
    }

    /**
     * @return the memento
     */
    protected IMemento getMemento() {
        // The child is keyed by the fully qualified class name, so all instances of one class read
        // and overwrite the same child.
        if (memento != null) {
            // pobierz memento dla tego elementu
            IMemento child = memento.getChild(this.getClass().getName());
            // jesli go nie ma, to stworz
            if (child == null) {
                return memento.createChild(this.getClass().getName());
            }
            // jesli jest i zostanie zapisany, to nadpisze istniejacy
            return child;
        }
        return null;
    }

    /**
     * Pokazuje komunikat o bledzie w oknie z bledem
     * 
     * @param message
     * @param ex
     */
    public void showErrorMessage(String message, Exception ex) {
        new ErrorMessage(message, ex).showAssync();
    }

    /**
     * Pokazuje komunikat o bledzie w oknie z bledem
     * 
     * @param message
     */
    public void showErrorMessage(String message) {
        new ErrorMessage(message).showAssync();
    }

    /**
     * Rejestruje akcje, zeby skrot dzialal, chociaz widok nie byl aktywny
     * 
     * @param action
     *            - akcja widoku
     */
    protected void registerAction(IAction action) {
        // The handler is activated for the action's definition id on this site's handler service.
        IHandlerService handlerService = getSite()
                .getService(IHandlerService.class);
        ActionHandler handler = new ActionHandler(action);
        activations.add(handlerService
                .activateHandler(action.getActionDefinitionId(), handler));
        handlers.add(handler);
    }
}
