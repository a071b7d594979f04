/*
 * Listens for agency logo changes and removes the changed logo file from the document manager's
 * local cache. The constructor registers the object with Platform5000UI; onPlatformEvent passes
 * only LogoChangeEvents to fireEvent. Eviction happens only when the document manager is a
 * CachedDocumentManager.
 */
package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.events.LogoChangeEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageAgencyDAO implements IPlatformEventListener {

    // logger
    private final Log log = LogFactory.getLog(getClass());
    
    public ImageAgencyDAO() {
        Platform5000UI.getDefault().addPlatformEventListener(this);
    }

    @Override
    public void onPlatformEvent(PlatformEvent event) {
        if (event instanceof LogoChangeEvent) {
            fireEvent((LogoChangeEvent) event);
        }
    }

    /**
     * Synchronized, so events are handled one at a time. The cache key is "myfiles/" plus the
     * event's file name, for example "myfiles/logo.png" for "logo.png". Any other kind of document
     * manager leaves this method with nothing to do.
     */
    private synchronized void fireEvent(LogoChangeEvent event) {
        log.debug("Usuwanie loga agencji z lokalnego cache'u");

        if (Platform5000.getInstance().getDocumentManager() instanceof CachedDocumentManager) {
            ((CachedDocumentManager) Platform5000.getInstance().getDocumentManager())
                    .deleteFromCache("myfiles/" + event.getFilename());
        }
    }
}
