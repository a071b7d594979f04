/*
 * Maps data classes to preview objects declared in the objectPreview extension point and looks up
 * the best preview for a given object. The constructor reads every declaration once into
 * previewMap. getPreview then scans that map, preferring an exact class match over any assignable
 * supertype.
 */
package com.seldafen.agencja3000.common.ui.registry;

import com.seldafen.platform3000.rcp.toolkit.interfaces.IPreview;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class PreviewRegistry {

    private static final String         EXTENSION  = "com.seldafen.agencja3000.objectPreview";

    /**
     * Keyed by class; a later declaration for the same class replaces the earlier preview.
     */
    private Map<Class, IPreview>        previewMap = new HashMap<Class, IPreview>();

    /**
     * Konstruktor, wczytuje rejestr podglądów.
     */
    public PreviewRegistry() {
        parseRegistry();
    }

    /**
     * Parsuje rejestr.
     */
    private void parseRegistry() {
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IExtension[] extensions = reg.getExtensionPoint(EXTENSION).getExtensions();
        for (IExtension extension : extensions) {
            IConfigurationElement[] elements = extension.getConfigurationElements();
            for (IConfigurationElement element : elements) {
                try {
                    // The class is loaded through the contributing bundle, and one preview
                    // instance is created per declaration and shared by all lookups; any failure
                    // skips that declaration.
                    Bundle bundle = Platform.getBundle(element.getContributor().getName());
                    Class clazz = bundle.loadClass(element.getAttribute("class"));
                    IPreview prv = (IPreview) element.createExecutableExtension("preview");
                    previewMap.put(clazz, prv);
                } catch (InvalidRegistryObjectException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (CoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return podgląd dla danego obiektu; dokładne dopasowanie klasy ma
     *         pierwszeństwo przed nadklasą
     */
    public IPreview getPreview(Object item) {
        // item must not be null. A supertype match is kept only until an exact match appears, and
        // the exact match replaces it whatever the iteration order; among several non-exact
        // supertypes, whichever HashMap iteration yields first wins.
        IPreview prv = null;
        for (Class clazz : previewMap.keySet()) {
            if (clazz.isAssignableFrom(item.getClass())) {
                if (prv != null && clazz.equals(item.getClass())) {
                    prv = previewMap.get(clazz);
                } else if (prv == null) {
                    prv = previewMap.get(clazz);
                }
            }
        }
        return prv;
    }

}
