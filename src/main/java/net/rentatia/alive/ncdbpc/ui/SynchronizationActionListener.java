/*
 * Handles the synchronization menu action by handing a job to the shared SynchronizationExecutor.
 * The job downloads cards from NCDB, then sends processed cards back, and reports the counts in
 * tray messages. A download count of -1 or null upload stats means that step was already running,
 * which gives four message cases. Any exception from either step is logged and reported as a
 * general failure.
 */
package net.rentatia.alive.ncdbpc.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.rentatia.alive.ncdbpc.core.service.CardPrintService;
import net.rentatia.alive.ncdbpc.core.service.ResynchronizationStats;
import net.rentatia.alive.ncdbpc.core.service.SynchronizationExecutor;
import net.rentatia.alive.ncdbpc.core.service.SynchronizationJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action listener for synchronization menu item.
 */
public class SynchronizationActionListener
implements ActionListener
{
    /** Logging facility. */
    private Logger logger = LoggerFactory.getLogger(getClass());
    /** Card print service. */
    private CardPrintService cardPrintService;

    //------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param cardPrintService
     *   card print service
     */
    public SynchronizationActionListener(CardPrintService cardPrintService) {
        this.cardPrintService = cardPrintService;
    }

    //------------------------------------------------------------------------
    /**
     * Invoked when a action occurs.
     *
     * @param  event to process
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // The event is captured as final so the anonymous job can pass it to doPerform.
        SynchronizationExecutor.getInstance().execute( new SynchronizationJob() {

            @Override
            public void run() {
                doPerform(event);
            }
        });
    }

    //------------------------------------------------------------------------
    /**
     * Executes actual synchronization logic.
     *
     * @param event event to handle
     */
    private void doPerform(ActionEvent event) {
        try {
            int newCardCount = cardPrintService.processNcdbSynchronization();
            // Sending runs even when the download returned -1, so one step can still proceed while
            // the other is busy.
            ResynchronizationStats stats =
                    cardPrintService.processNcdbResynchronization();

            // With -1 and null, neither step ran, so no counts are shown.
            if (newCardCount == -1 && stats == null) {
                Tray.showInfoMessage("Synchronization is already running.");
            }
            else if (newCardCount == -1) {
                Tray.showInfoMessage("Cards sent to NCDB: " +
                        stats.getSucceeded() +
                        ", downloading cards from NCDB was already running.");
            }
            else if (stats == null) {
                Tray.showInfoMessage("Cards downloaded: " +
                        newCardCount +
                        ", sending processed card to NCDB was already running.");   
            }
            else {
                Tray.showInfoMessage("Cards downloaded: " +
                        newCardCount +
                        ", cards sent to NCDB: " + stats.getSucceeded() + ".");
            }
            // This is checked apart from the info message, so stats of 3 succeeded and 1 failed
            // show both the counts and this error.
            if (stats != null && stats.getFailed() > 0) {
                Tray.showErrorMessage("Some cards could not be sent to " +
                        "NCDB, please contact the administrator.");
            }
        } catch (Exception e) {
            // Log error.
            logger.error("Synchronization with NCDB failed.", e);
            // An exception from the download skips the sending step, and no counts are reported.
            Tray.showErrorMessage("Synchronization with NCDB failed, " +
                    "please contact the administrator.");
        }
    }
}
