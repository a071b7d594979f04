/*
 * Imports a chosen list of offer-bank offers into the local agency database as a background
 * Eclipse job. run() first groups the offers by offer source and, when there are several, runs one
 * nested job per source on the same thread, then shows their summaries together. For a single
 * source, createInputSource() fetches each offer's details and photos from that source, collects
 * them in an ImportPropertiesDAO and an ImportPropertyPhotoManager, and writes them as import.xml
 * into a working directory for this run. ImportXmlFileJob then reads that file, and its id map
 * drives importPhotos() and updateCache() before the lists in the UI are refreshed.
 */
package com.seldafen.platform3000.offerbank.importer.actions;

import com.seldafen.agencja3000.common.ui.actions.PropertyOpenAction;
import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.importer.core.xml.ImportXmlFileJob;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.PropertyRoomsDescription;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;
import com.seldafen.platform3000.model.utils.FileUtils;
import com.seldafen.platform3000.model.xml.PlatformDocumentInputSource;
import com.seldafen.platform3000.model.xml.PlatformDocumentReader;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.importer.ImportAgentManager;
import com.seldafen.platform3000.offerbank.importer.ImportPropertiesDAO;
import com.seldafen.platform3000.offerbank.importer.ImportPropertyPhotoManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Zadanie do importowania ofert (z Banku Ofert) do programu Agencja3000
 */
public class PropertyImportJob extends Job {

    /** ulatwienie i def. instancji uzywanej w logowaniu */
    protected final Log log = LogFactory.getLog(getClass());

    /** menadzer ofert */
    private ImportPropertiesDAO propertiesDAO;

    /** menadzer zdjec importowanych ofert */
    private ImportPropertyPhotoManager propertyPhotoManager;

    /** katalog roboczy na pliki tymczasowe */
    private String tempDir;

    /** zrodlo danych do importu/eksportu oferty */
    private IOfferBankSource offerBankSource;

    /** opiekun przypisywany importowanym ofertom */
    private Agent agent;

    /** lista ofert do importowania */
    private List<Property> properties = new ArrayList<Property>();

    /** szczegoly wykonywania importu oferty w ImportXmlFileJob */
    private ImportXmlFileJob importXmlJob;

    /**
     * czy podsumowanie ma byc wyswietlane (true) <br/>
     * ew. false
     */
    private boolean displaySummary = true;

    /**
     * Konstruktor klasy
     * 
     * @param properties
     *            lista ofert do importowania
     * @param agent
     *            opiekun przypisywany importowanym ofertom
     */
    public PropertyImportJob(List<Property> properties, Agent agent) {
        super("Importuj oferty");
        this.setName("Importuj oferty");
        // LONG priority lets the Eclipse job manager run shorter jobs ahead of this one.
        this.setPriority(Job.LONG);
        // Marking it a user job makes the workbench show its progress as a job the user started.
        this.setUser(true);
        // The source stays null until createInputSource() looks it up from the offers; run() then
        // reads it for the preference flags and the final info log.
        this.offerBankSource = null;
        // The caller's list is kept as given, and createInputSource() changes the dates, authors
        // and agent of its offers in place.
        this.properties = properties;
        this.agent = agent;
    }

    /**
     * Metoda wykonywana podczas uruchamiania zadania
     * 
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected IStatus run(IProgressMonitor monitor) {

        // An empty or missing list ends the job at once with CANCEL_STATUS rather than OK, before
        // any directory is made.
        if (properties == null || properties.size() == 0) {
            return Status.CANCEL_STATUS;
        }

        // A cancel requested before any work returns before the offers are grouped or anything is
        // written to disk.
        if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
        }

        // Offers of several offer-bank sources are imported one source at a time, so each gets
        // its own source and permission flags.
        Map<String, List<Property>> bySource = new LinkedHashMap<String, List<Property>>();
        // Example: offers A and C from source x and B from source y give {x=[A, C], y=[B]}. The
        // LinkedHashMap keeps that first-seen order, so x is imported before y.
        for (Property p : properties) {
            if (!bySource.containsKey(p.getOfferSource())) {
                bySource.put(p.getOfferSource(), new ArrayList<Property>());
            }
            bySource.get(p.getOfferSource()).add(p);
        }
        // Each nested job gets a list with only one source, so its own run() skips this branch and
        // does the single-source import, which keeps the nesting one level deep.
        if (bySource.size() > 1) {
            IStatus status = Status.OK_STATUS;
            List<PropertyImportJob> sourceJobs = new ArrayList<PropertyImportJob>();
            for (List<Property> sourceProperties : bySource.values()) {
                PropertyImportJob sourceJob = new PropertyImportJob(sourceProperties, agent);
                // Nested jobs show no summary themselves; the loop below shows all of them after
                // the last source is done.
                sourceJob.setDisplaySummary(false);
                // run() is called directly rather than scheduled, so the sources are imported one
                // after another on this thread and share this job's progress monitor.
                IStatus sourceStatus = sourceJob.run(monitor);
                if (!sourceStatus.isOK()) {
                    // The returned status is OK only when every source returned OK; otherwise it
                    // is the status of the last source that did not.
                    status = sourceStatus;
                }
                sourceJobs.add(sourceJob);
            }
            // the summaries come once every source is imported
            for (PropertyImportJob sourceJob : sourceJobs) {
                // Whether any summary appears depends on this outer job's flag; a nested job whose
                // importXmlJob is still null is passed over.
                if (this.isDisplaySummary() && sourceJob.importXmlJob != null) {
                    sourceJob.importXmlJob.displaySummary();
                }
            }
            return status;
        }

        // ustawienie katalogu roboczego
        tempDir = OfferBank.getMainDir() + "/multi/" + UUID.randomUUID().toString();
        // Each run gets its own working directory for import.xml, removed once the file is read.
        new File(tempDir).mkdirs();

        // The total amount of work is unknown, so the worked(1) calls below only move an
        // indeterminate progress bar.
        monitor.beginTask("Importowanie danych z Banku Ofert", IProgressMonitor.UNKNOWN);
        monitor.setTaskName("Import danych");

        log.debug("Tworzenie pliku XML do importu z importowanymi ofertami");

        // stworz plik xml bazy danych z importowanymi ofertami
        if (!createInputSource()) {
            // If the XML could not be written, the working directory is removed here because the
            // deletion further down is never reached.
            FileUtils.deleteDir(new File(tempDir));
            return Status.CANCEL_STATUS;
        }

        if (monitor.isCanceled()) {
            // A cancel after the file is written also removes the directory before returning.
            FileUtils.deleteDir(new File(tempDir));
            return Status.CANCEL_STATUS;
        }
        monitor.worked(1);

        log.debug("Importowanie ofert za pomoc\u0105 ImportXmlFileJob");

        // These flags are handed to ImportXmlFileJob; when offerBankSource is still null they are
        // not filled and the map is passed on empty.
        Map<String, Boolean> preferenceMap = new HashMap<String, Boolean>();
        if (offerBankSource != null) {
            // Example: a source that cannot modify the offer bank gets
            // property.default.to.exchange forced to false, whatever the agency preference says;
            // only a permitted source takes the stored value.
            if (offerBankSource.canModifyOfferBank()) {
                preferenceMap
                        .put(
                                "property.default.to.exchange",
                                Platform5000UI
                                        .getDefault()
                                        .getAgencyPreferenceStore()
                                        .getBoolean("property.default.to.exchange"));
            }
            else {
                preferenceMap.put("property.default.to.exchange", false);
            }

            // Same rule for sending to the internet: the agency preference applies only when the
            // source allows it.
            if (offerBankSource.canModifySendInternet()) {
                preferenceMap
                        .put(
                                "property.default.to.internet",
                                Platform5000UI
                                        .getDefault()
                                        .getAgencyPreferenceStore()
                                        .getBoolean("property.default.to.internet"));
            }
            else {
                preferenceMap.put("property.default.to.internet", false);
            }

            // The additional-text default is copied from the agency preferences for every source,
            // with no permission check.
            preferenceMap
                    .put(
                            "property.default.with.additionaltext",
                            Platform5000UI
                                    .getDefault()
                                    .getAgencyPreferenceStore()
                                    .getBoolean("property.default.with.additionaltext"));
        }

        // zaimportuj oferty
        importXmlJob = null;
        try {

            // The resolver works from the program's current agent list and is given to the import
            // job below.
            ImportAgentManager agentResolver = new ImportAgentManager();
            agentResolver.setAgentList(Platform5000UI.getDefault().getAgentList());
            this.importXmlJob = new ImportXmlFileJob();
            this.importXmlJob.setAgentResolver(agentResolver);
            // The stream reads the import.xml written by createInputSource(); the directory
            // holding it is deleted after exec() returns.
            this.importXmlJob.setInput(new FileInputStream(tempDir + "/"
                    + "import.xml"));

            // The import job's own summary is turned off so that this job, or the outer per-source
            // job, decides when displaySummary() is called.
            this.importXmlJob.setShowSummary(false); // podsumowanie wyswietlane jest osobno

            this.importXmlJob.setPreferenceMap(preferenceMap);

            // exec() runs the import on this thread with the same monitor; an exception from it is
            // logged below and the job still goes on to clean up and refresh.
            this.importXmlJob.exec(monitor);

        }
        catch (Exception e) {
            log.error("B\u0142\u0105d podczas importowania ofert za pomoc\u0105 ImportXmlFileJob");
            logError(
                    "B\u0142\u0105d podczas importowania ofert w Banku Ofert"
                            + ((e.getMessage() != null) ? " (" + e.getMessage() + ")" : ""), e);
            e.printStackTrace();
        }
        // The working directory is deleted whether the import succeeded or failed.
        FileUtils.deleteDir(new File(tempDir));

        monitor.worked(1);

        Map<Integer, Integer> propertyImportResult = null;
        try {
            // The result maps each offer's id in the imported list to the id it received in the
            // import; importPhotos() and updateCache() look ids up in it and skip values of zero
            // or less.
            propertyImportResult = this.importXmlJob.getPropertyImportResult();
        }
        catch (Exception e) {
            log.error("B\u0142\u0105d podczas pobierania zaimportowanych ofert z ImportXmlFileJob");
            logError(
                    "B\u0142\u0105d po imporcie ofert w Banku Ofert"
                            + ((e.getMessage() != null) ? " (" + e.getMessage() + ")" : ""), e);
            e.printStackTrace();
        }

        // Photos and the cache are handled only when the result has at least one entry; the list
        // refresh below runs either way.
        if (propertyImportResult != null && propertyImportResult.size() > 0) {

            log.debug("Importowanie zdj\u0119\u0107 dla zaimportowanych ofert");
            monitor.beginTask("Import zdj\u0119\u0107 do programu Agencja3000",
                    IProgressMonitor.UNKNOWN);
            // Photos are imported first, then updateCache() loads each new offer and refreshes any
            // open edit view of it.
            this.importPhotos(propertyImportResult);

            monitor.worked(1);

            log.debug("Pobieranie zaimportowanych ofert z serwera do lokalnego cache'a");
            this.updateCache(propertyImportResult);

            monitor.worked(1);

            // Example: three entries in the result and five offers in the list log "Pobrano 3 z 5
            // ofert" followed by the source id.
            this.logInfo("Pobrano " + propertyImportResult.size() + " z " + properties.size()
                    + " ofert z Banku Ofert, z " + this.offerBankSource.getSource().getId());
        }

        // With the flag left at its default true the summary appears right after this source;
        // nested jobs have it set to false.
        if (this.isDisplaySummary()) {
            // podsumowanie
            this.importXmlJob.displaySummary();

        }

        // asyncExec queues the refresh on the UI thread without making the job wait for it; each
        // nested job queues its own.
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                // odswiez liste ofert Banku Ofert
                OfferBank.getInstance().loadImportedPropertyList();
                // The three list views are refreshed by their view ids after the offer bank
                // reloads its list of imported offers.
                RefreshListHandler.refresh("com.seldafen.offerbank.property.list");
                RefreshListHandler.refresh("com.seldafen.agencja3000.property.list");
                RefreshListHandler.refresh("com.seldafen.agencja3000.search.list");

            }
        });

        // OK is returned even when the import or the result lookup failed; those failures only
        // reach the logs.
        monitor.done();

        return Status.OK_STATUS;
    }

    /**
     * Metoda aktualizuje lokalna baze danych o importowane oferty (<code>Property</code>)
     * 
     * @param propertyImportResult
     *            rezultat importowania ofert
     */
    private void updateCache(Map<Integer, Integer> propertyImportResult) {

        // With no imported offers there is nothing to reload.
        if (propertyImportResult == null || propertyImportResult.size() == 0) {
            return;
        }

        for (Property p : properties) {

            try {

                // An offer with no entry in the result ends in the catch below and is logged; the
                // loop then goes on with the next offer.
                int newPropertyId = propertyImportResult.get(p.getId()).intValue();
                if (newPropertyId <= 0) {
                    continue;
                }

                // pobierz oferte
                final Property prp = Platform5000UI.getDefault().getPropertyDAO().getById(
                        newPropertyId, true);
                // aktualizuj dane oferty w lokalnym cache'u
                Platform5000UI.getDefault().getPropertyDAO().updateCacheData(prp, prp.getId());

                // syncExec runs the check on the UI thread, where workbench pages must be used,
                // and blocks this job until it finishes.
                Display.getDefault().syncExec(new Runnable() {

                    public void run() {
                        // sprawdz czy oferta jest otwarta
                        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                .getActivePage();
                        // Edit views carry the offer id as their secondary id, so a view found
                        // here shows the offer just reloaded.
                        IViewReference vpr = page.findViewReference(
                                "com.seldafen.agencja3000.property.edit", "" + prp.getId());
                        // Only an offer already open in an edit view is opened again with the
                        // freshly loaded data; offers that are not open stay closed.
                        if (vpr != null) {
                            // aktualizuj otwarta oferte
                            new PropertyOpenAction(prp).run();
                        }

                    }
                });

            }
            catch (Exception e) {
                // A failure for one offer is logged and the loop moves on, so the rest of the
                // offers are still updated.
                log
                        .error("B\u0142\u0105d aktualizacji danych oferty w cache'u po imporcie w Banku Ofert");
                this
                        .logError(
                                "B\u0142\u0105d aktualizacji danych oferty po imporcie w Banku Ofert"
                                        + ((e.getMessage() != null) ? " (" + e.getMessage() + ")"
                                                : ""), e);
                e.printStackTrace();
            }

        }

    }

    /**
     * Metoda importuje (kopiuje do lokalnego katalogu) zdjecia importowanych ofert
     * 
     * @param propertyImportResult
     *            rezultat importowania ofert
     */
    private void importPhotos(Map<Integer, Integer> propertyImportResult) {

        // propertyPhotoManager is set only by createInputSource(), so this returns early if that
        // method has not run.
        if (propertyPhotoManager == null) {
            return;
        }

        if (properties == null || properties.size() == 0) {
            return;
        }

        if (propertyImportResult == null || propertyImportResult.size() == 0) {
            return;
        }

        for (Property p : properties) {

            try {

                // Same lookup as in updateCache(): the value is the offer's new id, and zero or
                // less means the offer is skipped.
                int newPropertyId = propertyImportResult.get(p.getId()).intValue();
                if (newPropertyId <= 0) {
                    continue;
                }

                // Photos were collected under the offer's id in the imported list, so they are
                // read back with p.getId(), while the copy goes to the new id.
                List<Photo> photos = propertyPhotoManager.get(p.getId());
                if (photos == null || photos.size() == 0) {
                    continue;
                }

                // The photos are imported for the new offer id together with the offer source and
                // the source agency login.
                Platform5000UI.getDefault().getOfferBankPhotoManager().importPhotos(
                        p.getOfferSource(), newPropertyId, photos, p.getSourceAgencyLogin());

            }
            catch (Exception e) {
                // A photo failure for one offer is logged with its id and does not stop the other
                // offers.
                log.error("B\u0142\u0105d importowania zdj\u0119\u0107 jednej oferty w Banku Ofert");
                this
                        .logError(
                                "B\u0142\u0105d importowania zdj\u0119\u0107 oferty "
                                        + ((p != null) ? (p.getId() + " ") : "")
                                        + "w Banku Ofert"
                                        + ((e.getMessage() != null) ? " (" + e.getMessage() + ")"
                                                : ""), e);
                e.printStackTrace();
            }

        }

    }

    /**
     * Metoda tworzy plik XML z importowanymi ofertami
     * 
     * @return <code>true</code> - jesli plik utworzony poprawnie<br/>
     *         <code>false</code> - blad tworzenia pliku
     */
    private boolean createInputSource() {

        // A new DAO and photo manager are made on each call, so nothing from an earlier call ends
        // up in this XML.
        propertiesDAO = new ImportPropertiesDAO();
        propertyPhotoManager = new ImportPropertyPhotoManager();

        for (Property p : properties) {

            try {

                // All offers of one run share their source (run() splits the others off), so the
                // source looked up here is the one used for the XML offer source, the preference
                // checks in run() and the final info log.
                offerBankSource = OfferBank.getInstance().getOfferBankSource(p.getOfferSource());

                Property property = null;

                try {
                    // A PlatformDataException from this lookup is treated as the offer being
                    // absent from the offer bank: it is logged at debug level and the offer is
                    // skipped.
                    property = offerBankSource.getByOryginalId(p.getOfferSource(), p
                            .getSourceAgencyLogin(), p.getOryginalId());
                }
                catch (PlatformDataException e) {
                    // zaraportuj blad
                    log
                            .debug("Brak oferty w tymczasowej bazie Banku Ofert: offerSource: " + p.getOfferSource() + " / agency: " + p.getSourceAgencyLogin() + " / oryginalId: " + p.getOryginalId());
                    e.printStackTrace();
                }

                // Offers the source does not return are left out of the DAO and the photo set.
                if (property == null) {
                    continue;
                }

                // daty zostaja wyczyszczone, autorem zmian jest zalogowany agent
                p.setCreateDate(null);
                // The three dates are cleared and all three authors set to the logged-in agent, on
                // the caller's Property object rather than the one just looked up.
                p.setCreateBy(Platform5000UI.getSession().getAgentData());
                p.setModificationDate(null);
                p.setModifiedBy(Platform5000UI.getSession().getAgentData());
                p.setUpdateDate(null);
                p.setUpdatedBy(Platform5000UI.getSession().getAgentData());

                // ustaw opiekuna oferty
                if (agent != null) {
                    // When no agent was given the offer's actual agent is cleared; otherwise the
                    // given agent is assigned to it.
                    p.setActualAgent(agent);
                }
                else {
                    p.setActualAgent(null);
                }

                // The offer from the list, not the looked-up copy, is what gets stored for the
                // XML.
                propertiesDAO.add(p);

                // Each of the four detail records is fetched by the same source, agency login and
                // original id; any that come back null are simply not added.
                PropertyDetails d = (PropertyDetails) offerBankSource.getByOryginalId(
                        PropertyDetails.class, p.getOfferSource(), p.getSourceAgencyLogin(), p
                                .getOryginalId());
                PropertyDetails2 d2 = (PropertyDetails2) offerBankSource.getByOryginalId(
                        PropertyDetails2.class, p.getOfferSource(), p.getSourceAgencyLogin(), p
                                .getOryginalId());
                PropertyDescription dsc = (PropertyDescription) offerBankSource.getByOryginalId(
                        PropertyDescription.class, p.getOfferSource(), p.getSourceAgencyLogin(), p
                                .getOryginalId());
                PropertyRoomsDescription rm = (PropertyRoomsDescription) offerBankSource
                        .getByOryginalId(PropertyRoomsDescription.class, p.getOfferSource(), p
                                .getSourceAgencyLogin(), p.getOryginalId());

                if (d != null) {
                    // Details are stored under p.getId(), the id the offer carries in the list.
                    propertiesDAO.add(p.getId(), d);
                }

                if (d2 != null) {
                    propertiesDAO.add(p.getId(), d2);
                }

                if (dsc != null) {
                    propertiesDAO.add(p.getId(), dsc);
                }

                if (rm != null) {
                    propertiesDAO.add(p.getId(), rm);
                }

                // zdjecia oferty
                List<Photo> photos = offerBankSource.getPhotos(p.getOfferSource(), p
                        .getSourceAgencyLogin(), p.getOryginalId());
                if (photos != null) {

                    for (Photo photo : photos) {
                        // Example: a source that cannot change internet sending gets every photo
                        // marked not for the internet; otherwise each photo takes the agency's
                        // photo.default.to.internet setting.
                        if (offerBankSource.canModifySendInternet()) {
                            photo
                                    .setSendToInternet(Platform5000UI
                                            .getDefault()
                                            .getAgencyPreferenceStore()
                                            .getBoolean("photo.default.to.internet"));
                        }
                        else {
                            photo.setSendToInternet(false);
                        }
                    }

                    // The whole photo list is handed to the photo manager, which importPhotos()
                    // later reads back by offer id.
                    propertyPhotoManager.add(photos);
                }

            }
            catch (Exception e) {
                // Any other failure for one offer is logged with its original id and the loop goes
                // on with the next offer.
                log
                        .debug("B\u0142\u0105d dodawania oferty do importowanego pliku XML" + ((p != null) ? (" (oryginalId " + p.getOryginalId() + ")") : ""));
                this
                        .logError(
                                "B\u0142\u0105d dodawania oferty do importowanego pliku XML w Banku Ofert"
                                        + ((p != null) ? (" (oryginalId " + p.getOryginalId() + ")")
                                                : "")
                                        + ((e.getMessage() != null) ? " (" + e.getMessage() + ")"
                                                : ""), e);
                e.printStackTrace();
            }

        }

        try {
            // stworz instancje do transformacji
            TransformerFactory factory = TransformerFactory.newInstance();
            // newTransformer() without a stylesheet copies its input unchanged, so the XML content
            // comes entirely from the SAX events the reader produces from the source below.
            Transformer transformer = factory.newTransformer();
            // ustaw serializacje
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");

            // stworz source dla skonstruowanej bazy nieruchomosci
            PlatformDocumentInputSource source = new PlatformDocumentInputSource();
            source.setPropertiesDAO(propertiesDAO);
            source.setPhotoManager(propertyPhotoManager);
            source.setPropertyList(properties);
            source.setAgencyData(Platform5000UI.getSession().getAgencyData());
            source.setAgentData(Platform5000UI.getSession().getAgentData());
            source.setOfferSource(offerBankSource.getSource());
            source.setAddAgentInfo(true); // dodaj dane (ID) opiekuna
            source.setAddDisabledAgentInfo(true); // informuj o nieaktywnym opiekunie
            source.setAddGeolocationInfo(true); // dodaj dane geolokalizacyjne

            // stworz instancje xml readera
            PlatformDocumentReader reader = new PlatformDocumentReader();
            reader.setShowRequest(false);
            reader.setShowCustomerData(true);
            reader.setLoadParametrsByMap(false);
            reader.setShowIdentificationData(true);
            reader.setShowPhotos(true);
            reader.setType("import");

            // utworz parser do transformowania plikow xml
            Source src = new SAXSource(reader, source);
            // The file is written into this run's working directory, where run() opens it after
            // this method returns true.
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(tempDir + "/"
                    + "import.xml"), Charset.forName("UTF-8"));
            try {
                Result res = new StreamResult(writer);
                transformer.transform(src, res);
            }
            finally {
                // Closing in finally releases the file even when the transform fails, so run() can
                // then delete the directory.
                writer.close();
            }

        }
        catch (Exception e) {
            log.error("B\u0142\u0105d tworzenia pliku XML z importowanymi ofertami");
            this
                    .logError(
                            "B\u0142\u0105d tworzenia pliku XML z importowanymi ofertami w Banku Ofert"
                                    + ((e.getMessage() != null) ? " (" + e.getMessage() + ")" : ""),
                            e);
            e.printStackTrace();
            // Any failure while writing returns false, and run() deletes the directory and cancels
            // the job.
            return false;
        }

        return true;
    }

    /**
     * @param b
     *            czy sumaryczne informacje maja byc wyswietlane
     */
    public void setDisplaySummary(boolean b) {
        this.displaySummary = b;
    }

    /**
     * @return czy sumaryzacja importu oferty ma byc wyswietlana
     */
    public boolean isDisplaySummary() {
        return this.displaySummary;
    }

    /**
     * Metoda do logowania informacji
     * 
     * @param message
     *            tresc komunikatu
     */
    private void logInfo(String message) {
        try {
            // A failure of the logger itself is printed and swallowed, so logging cannot interrupt
            // the import.
            Platform5000UI.getLog().info("import.offerBank", message);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Metoda do logowania bledow (wyjatkow)
     * 
     * @param message
     *            tresc komunikatu
     * @param e
     *            wyjatek
     */
    private void logError(String message, Exception e) {
        try {
            // Same as logInfo(), at error level and with the exception attached.
            Platform5000UI.getLog().error("import.offerBank", message, e);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
