/*
 * Gives client-side access to property photos. Photo metadata goes through the remote
 * IPropertyPhotoManager service and file bytes through the IRemoteDocumentManager, with a
 * per-photo cache and a per-property list cache in front. For each newly stored photo it also
 * builds an 80x60 JPEG thumbnail, uploads it beside the photo under the name from getThumbnailName
 * and registers a Thumbnail record. The constructor subscribes the instance to platform events, so
 * property updates and deletions drop that property's cached photo list. Writes check that the
 * property exists and clear cache entries before delegating.
 */
package com.seldafen.platform3000.client.webdav;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Document;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Thumbnail;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.PropertyEvent;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.FileNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IPlatform5000;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.interfaces.IPropertyPhotoManager;
import com.seldafen.platform3000.model.interfaces.IRemoteDocumentManager;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyPhotoManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

public class RemotePropertyPhotoManager implements IRemotePropertyPhotoManager,
		IPlatformEventListener {

    protected final Log log = LogFactory.getLog(getClass());
    protected final IPlatform5000 platform = Platform5000.getInstance();
    private IRemoteDocumentManager documentManager;
    private IPropertyPhotoManager photoManager;
    private HashMap< Integer, Photo > photoCache = new HashMap< Integer, Photo >();
    private HashMap< Integer, List< Photo > > propertyPhotoCache = new HashMap< Integer, List< Photo > >();

    /**
     * Registration happens in the constructor, so each instance is subscribed to platform events
     * from the moment it is created.
     */
    public RemotePropertyPhotoManager() {
        Platform5000.getInstance().addPlatformEventListener( this );
    }

    protected IRemoteDocumentManager getDocumentManager() {
        if( documentManager == null ) {
            documentManager = platform.getDocumentManager();
        }
        return documentManager;
    }

    public IPropertyPhotoManager getPropertyPhotoManager() {
        if( photoManager == null ) {
            photoManager = ( IPropertyPhotoManager ) platform.getRemoteInterface(
                    IPropertyPhotoManager.class, "propertyPhotoManagerService" );
        }
        return photoManager;
    }

    /**
     * Uploads the photo file and stores its metadata; when the service returns a positive id, it
     * builds a thumbnail from the local file. It returns that id, or -1 for an unknown property, a
     * name clash on a new photo, a failed upload, or either kind of FileNotFoundException. A
     * PlatformDataException from the metadata write is rethrown.
     */
    public synchronized int put( int propertyID, File file, Photo photo ) throws PlatformDataException {
        String photoName = null;
        String destination = null;
        Property property = Platform5000.getInstance().getPropertyDAO().getById( propertyID );
        if( property == null ) {
            return -1;
        }
        photoCache.remove( photo.getId() );
        propertyPhotoCache.remove( propertyID );
        // A new photo (id 0) takes its display name, or the file name when that is null or empty,
        // and gets a service-generated stored filename written onto the photo.
        if( photo.getId() == 0 ) {
            photoName = photo.getDisplayName() != null && !photo.getDisplayName().equals( "" )
                    ? photo.getDisplayName() : file.getName();
            destination = getPropertyPhotoManager().createPhotoFilename( propertyID, photoName );
            photo.setFilename( destination );
        } else {
            destination = photo.getFilename();
        }
        if( photo.getId() == 0 && getDocumentManager().fileExists( destination ) ) {
            return -1;
        }
        if( getDocumentManager().put( file, destination ) ) {
            log.debug( "dodanie informacji o zdjeciu "
                    + photo.getDisplayName() + " do oferty o ID = " + propertyID );
            try {
                // A result of 0 or less skips the thumbnail; the FileInputStream opened here is
                // closed inside createThumbnail.
                int result = getPropertyPhotoManager().put( propertyID, photo );
                if( result > 0 ) {
                    createThumbnail( result, new FileInputStream( file ) );
                }
                return result;
            } catch( PlatformDataException e ) {
                // photoName is set only on the new-photo branch, so only a freshly created file is
                // removed when metadata fails; an existing photo keeps the file just uploaded.
                if( photoName != null ) {
                    try {
                        getDocumentManager().delete( destination );
                    } catch( Exception ex ) {
                        log.error( "Nie mogę usunąć pliku zdjęcia " + destination + " " + ex.getMessage() );
                    }
                }
                throw e;
            } catch( FileNotFoundException e ) {
                e.printStackTrace();
            } catch( java.io.FileNotFoundException e ) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Metadata-only write: a PlatformDataException passes through to the caller, while a
     * FileNotFoundException is printed and yields -1.
     */
    public synchronized int put( int propertyID, Photo photo ) throws PlatformDataException {
        Property property = Platform5000.getInstance().getPropertyDAO().getById( propertyID );
        if( property == null ) {
            return -1;
        }
        photoCache.remove( photo.getId() );
        propertyPhotoCache.remove( propertyID );
        try {
            return getPropertyPhotoManager().put( propertyID, photo );
        } catch( PlatformDataException e ) {
            throw e;
        } catch( FileNotFoundException e ) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * List write for one property: each photo's cache entry and the property list are dropped
     * before the service call.
     */
    public synchronized void put( int propertyID, List< Photo > photos ) throws PlatformDataException {
        Property property = Platform5000.getInstance().getPropertyDAO().getById( propertyID );
        if( property == null ) {
            return;
        }
        for( Photo photo : photos ) {
            photoCache.remove( photo.getId() );
        }
        propertyPhotoCache.remove( propertyID );
        try {
            getPropertyPhotoManager().put( propertyID, photos );
        } catch( PlatformDataException e ) {
            throw e;
        } catch( FileNotFoundException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a thumbnail from the photo already in storage by reading it back through getPhoto;
     * a missing photo is only logged.
     */
    protected void createThumbnail( int photoID ) {
        try {
            createThumbnail( photoID, getPhoto( photoID ) );
        } catch( DocumentNotFoundException e ) {
            log.error( "Nie mogę wykonać miniaturki obrazka" );
        }
    }

    /**
     * Owns the input stream and closes it in the finally block, along with both SWT images, whose
     * native resources need explicit disposal. Every failure is logged and swallowed, so callers
     * get no signal that the thumbnail is missing.
     */
    private void createThumbnail( int photoID, InputStream input ) {
        log.debug( "Tworzę miniaturkę obrazka o nr. " + photoID );
        Image im = null;
        Image thumb = null;
        try {
            String tmp = "/tmp/";
            // Inside a running Eclipse platform, the temp directory is the instance location plus
            // /temp/, created if absent; otherwise the JVM's java.io.tmpdir is used.
            if( Platform.isRunning() ) {
                tmp = Platform.getLocation() + "/temp/";
                new File( tmp ).mkdirs();
            } else {
                tmp = System.getProperty( "java.io.tmpdir" ) + "/";
            }
            // Metadata is fetched first to learn the stored photo path, from which the thumbnail
            // name is derived.
            Document photo = getById( photoID );
            im = new Image( null, input );
            // Scales to a fixed 80x60 whatever the source's proportions, so a 1600x900 photo is
            // squashed from 16:9 to 4:3.
            thumb = new Image( null, im.getImageData().scaledTo( 80, 60 ) );
            ImageLoader il = new ImageLoader();
            il.data = new ImageData[]
                    { thumb.getImageData() };
            // Every call writes its own temp file, so concurrent rebuilds never share one.
            File temp = File.createTempFile( "tempthumb", ".jpg", new File( tmp ) );
            il.save( temp.getPath(), SWT.IMAGE_JPEG );
            String thumbFileName = getThumbnailName( photo.getFilename() );
            // The file goes to the store first, then a Thumbnail record with id 0 is registered
            // for the same name.
            getDocumentManager().put( temp, thumbFileName );
            getDocumentManager().put( new Thumbnail( 0, thumbFileName ) );
            // The temp file is removed only when the JVM exits, not right after the upload.
            temp.deleteOnExit();
        } catch( DocumentNotFoundException e ) {
            log.error( "Nie mogę utworyć miniaturki pliku!" );
            e.printStackTrace();
        } catch( PlatformDataException e ) {
            log.error( "Nie mogę zapisać informacji o miniaturce w bazie!" );
            e.printStackTrace();
        } catch( FileNotFoundException e ) {
            log.error( "Nie mogę zapisać informacji o miniaturce w bazie!" );
            e.printStackTrace();
        } catch( Exception e ) {
            log.error( "Nie mogę zapisać informacji o miniaturce w bazie! " + e.getMessage() );
            e.printStackTrace();
        } finally {
            if( im != null ) {
                im.dispose();
            }
            if( thumb != null ) {
                thumb.dispose();
            }
            if( input != null ) {
                try {
                    input.close();
                } catch( IOException e ) {
                    log.error( "Nie mogę zamknąć strumienia obrazka " + e.getMessage() );
                }
            }
        }
    }

    // miniaturka leży w tym samym katalogu co zdjęcie, z prefiksem "mini_"
    public String getThumbnailName( String photoName ) {
        // For example, photos/17/house.jpg gives photos/17/mini_house.jpg.
        File f = new File( photoName );
        return f.getParent() + "/" + "mini_" + f.getName();
    }

    /**
     * Returns null on any failure. A DocumentNotFoundException also triggers a thumbnail rebuild,
     * but this call still returns null, so the caller has to ask again to get the new thumbnail.
     */
    public InputStream getThumbnail( int photoID ) {
        try {
            Document photo = getById( photoID );
            return getDocumentManager().get( getThumbnailName( photo.getFilename() ) );
        } catch( DocumentNotFoundException e ) {
            log.error( "Nie można pobrać miniaturki" );
            createThumbnail( photoID );
        } catch( Exception e ) {
            log.error( "Nie można pobrać miniaturki " + e.getMessage() );
        }
        return null;
    }

    /**
     * Removes the stored thumbnail file and the metadata record, but not the photo file itself.
     * The per-photo cache entry is dropped only after both calls return.
     */
    public synchronized void delete( Photo photo ) throws DocumentNotFoundException {
        propertyPhotoCache.remove( photo.getPropertyID() );
        getDocumentManager().delete( getThumbnailName( photo.getFilename() ) );
        getPropertyPhotoManager().delete( photo );
        photoCache.remove( photo.getId() );
    }

    /**
     * A cached list is shared with every caller until a write or a property event removes it.
     */
    public synchronized List< Photo > get( int propertyID ) {
        if( propertyPhotoCache.containsKey( propertyID ) ) {
            return propertyPhotoCache.get( propertyID );
        }
        List< Photo > list = getPropertyPhotoManager().get( propertyID );
        propertyPhotoCache.put( propertyID, list );
        return list;
    }

    /**
     * Ids of 0 or below bypass the cache, but their result is still cached under that id; a null
     * result is cached too.
     */
    public synchronized Photo getById( int photoID ) throws DocumentNotFoundException {
        if( photoID > 0 && photoCache.containsKey( photoID ) ) {
            return photoCache.get( photoID );
        }
        Photo photo = getPropertyPhotoManager().getById( photoID );
        photoCache.put( photoID, photo );
        return photo;
    }

    /**
     * A null record from getById becomes a DocumentNotFoundException naming the photo id.
     */
    public InputStream getPhoto( int photoID ) throws DocumentNotFoundException {
        Document photo = getById( photoID );
        if( photo != null ) {
            return getDocumentManager().get( photo.getFilename() );
        }
        throw new DocumentNotFoundException( "Zdjecie nr. " + photoID );
    }

    /**
     * Copies the stored photo file to a local file and returns the store's boolean result.
     */
    public boolean copyPhoto( int photoID, File destination )
            throws DocumentNotFoundException {
        Document photo = getById( photoID );
        if( photo != null ) {
            return getDocumentManager().get( photo.getFilename(), destination );
        }
        throw new DocumentNotFoundException( "Zdjecie nr. " + photoID );
    }

    /**
     * Only property update and delete events matter here, and they clear just the per-property
     * list; entries in photoCache stay.
     */
    public void onPlatformEvent( PlatformEvent event ) {
        if( event instanceof PropertyEvent ) {
            PropertyEvent e = ( PropertyEvent ) event;
            if( e.isUpdate() || e.isDelete() ) {
                removeCacheData( e.getPropertyId() );
            }
        }
    }

    /**
     * Synchronized, so event-driven clearing cannot interleave with the synchronized cache reads
     * and writes.
     */
    public synchronized void removeCacheData( int propertyId ) {
        propertyPhotoCache.remove( propertyId );
    }

    /**
     * Delegates the check straight to the remote service without touching either cache.
     */
    public boolean compareMd5Sum( Photo photo, String md5 ) {
        return getPropertyPhotoManager().compareMd5Sum( photo, md5 );
    }
}
