package net.rentatia.alive.ncdbpc.core.job;

import static net.rentatia.alive.ncdbpc.TestSupport.JDBC;
import static net.rentatia.alive.ncdbpc.TestSupport.SERVICE;
import static net.rentatia.alive.ncdbpc.TestSupport.cleanDatabase;
import static net.rentatia.alive.ncdbpc.TestSupport.insertPrint;
import static net.rentatia.alive.ncdbpc.TestSupport.jobContext;
import static net.rentatia.alive.ncdbpc.TestSupport.ncdbClient;
import static net.rentatia.alive.ncdbpc.TestSupport.startNcdb;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.rentatia.alive.ncdbpc.core.dao.impl.CardOrderDaoImpl;
import net.rentatia.alive.ncdbpc.core.exception.CardOrderDataAccessException;
import net.rentatia.alive.ncdbpc.core.model.to.CardOrderCollectionTo;
import net.rentatia.alive.ncdbpc.core.model.to.CardOrderEntryTo;
import net.rentatia.alive.ncdbpc.core.model.to.CardPrintTo;
import net.rentatia.alive.ncdbpc.core.service.ResynchronizationStats;
import net.rentatia.alive.ncdbpc.core.service.SynchronizationExecutor;
import net.rentatia.alive.ncdbpc.core.service.SynchronizationListener;
import net.rentatia.alive.ncdbpc.ui.SynchronizationActionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Downloading, sending back and the Synchronize menu action against the NCDB stand-in.
 */
public class NcdbSynchronizationTest {

    /**
     * Epoch zero as the lower border, so the processed-order and processed-entry queries return
     * everything processed.
     */
    private static final Date LONG_AGO = new Date(0);

    private Process ncdb;

    @Before
    public void setUp() throws Exception {
        cleanDatabase();
    }

    @After
    public void tearDown() throws Exception {
        if (ncdb != null) {
            ncdb.destroy();
            ncdb.waitFor();
        }
    }

    @Test
    public void downloadJobStoresMappedPrintsOfReadyOrdersOnce() throws Exception {
        ncdb = startNcdb();
        new NcdbSynchronizationJob().execute(jobContext(NcdbSynchronizationJob.class, 0));

        // The test data has orders 10 and 20 with two entries each, and all four entries are
        // stored. The asserts below check how NCDB fields map to columns, including the photo
        // bytes and the chip flag.
        assertEquals(Arrays.asList(11, 12, 21, 22), entryIds("SELECT ncdb_card_order_entry_id FROM card_print"));
        Map<String, Object> print = JDBC.queryForMap("SELECT * FROM card_print WHERE ncdb_card_order_entry_id = 11");
        assertEquals("420123456", print.get("barcode"));
        assertEquals("09/2026", print.get("valid_from"));
        assertEquals("12/2027", print.get("valid_to"));
        assertEquals(true, print.get("chip"));
        assertEquals("04A1B2", print.get("chip_serial"));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) print.get("photo"));
        assertEquals(10, print.get("ncdb_card_order_id"));
        assertEquals(0, print.get("process_result"));
        assertEquals(false, JDBC.queryForObject("SELECT chip FROM card_print WHERE ncdb_card_order_entry_id = 12", Boolean.class));
        assertEquals(20, JDBC.queryForInt("SELECT card_order_id FROM card_print_sync WHERE card_print_id = 22"));

        // A second run must return 0 and leave four rows, so prints already stored are not
        // downloaded twice.
        assertEquals(0, SERVICE.processNcdbSynchronization());
        assertEquals(4, JDBC.queryForInt("SELECT COUNT(*) FROM card_print"));
    }

    @Test
    public void pendingPrintsOfOrdersAndEntriesProcessedElsewhereBecomeUnknown() throws Exception {
        ncdb = startNcdb();
        SERVICE.processNcdbSynchronization();
        // Entry 12 is marked printed locally, so it must keep result 1 even though another client
        // processes it.
        JDBC.update("UPDATE card_print SET process_result = 1 WHERE ncdb_card_order_entry_id = 12");
        CardOrderDaoImpl otherClient = ncdbClient();
        // The other client processes both entries of order 10, which completes that order, and
        // only entry 21 of order 20, which leaves order 20 open.
        otherClient.updateCardOrder(10, processed(11, true));
        otherClient.updateCardOrder(10, processed(12, true));
        otherClient.updateCardOrder(20, processed(21, false));

        assertEquals(0, SERVICE.processNcdbSynchronization());

        // Pending prints whose entry was processed elsewhere become 2, whether the whole order was
        // finished (11) or only the entry (21). Entry 22 was not touched and stays 0.
        assertEquals(Arrays.asList(11, 21), entryIds("SELECT ncdb_card_order_entry_id FROM card_print WHERE process_result = 2"));
        assertEquals(1, JDBC.queryForInt("SELECT process_result FROM card_print WHERE ncdb_card_order_entry_id = 12"));
        assertEquals(0, JDBC.queryForInt("SELECT process_result FROM card_print WHERE ncdb_card_order_entry_id = 22"));
    }

    @Test
    public void sendBackJobSendsPrintedCardsOnceAndAgainAfterTheyChange() throws Exception {
        ncdb = startNcdb();
        SERVICE.processNcdbSynchronization();
        // Entry 11 gets result 1 and entry 12 gets result 9; both are results the send-back job
        // sends.
        JDBC.update("UPDATE card_print SET process_result = 1, process_message = 'ok' WHERE ncdb_card_order_entry_id = 11");
        JDBC.update("UPDATE card_print SET process_result = 9, process_message = 'jam' WHERE ncdb_card_order_entry_id = 12");

        new NcdbResynchronizationJob().execute(jobContext(NcdbResynchronizationJob.class, 0));

        assertEquals(Arrays.asList(10), orderIds(ncdbClient().findProcessedCardOrders(LONG_AGO)));
        assertEquals(Arrays.asList(11, 12), entryIds("SELECT card_print_id FROM card_print_sync WHERE resync_date IS NOT NULL"));
        // The sync row also keeps the ready date that NCDB reports for order 10.
        assertEquals(Instant.parse("2026-11-02T08:00:00Z").toEpochMilli(), JDBC.queryForObject(
                "SELECT card_order_ready_date FROM card_print_sync WHERE card_print_id = 11", Date.class).getTime());
        // Nothing changed since the last send, so a run right after sends nothing.
        assertEquals(0, SERVICE.processNcdbResynchronization().getSucceeded());

        // Changing only the message is enough for entry 11 to be sent again.
        JDBC.update("UPDATE card_print SET process_message = 'reprinted' WHERE ncdb_card_order_entry_id = 11");
        assertEquals(1, SERVICE.processNcdbResynchronization().getSucceeded());
    }

    @Test
    public void sendBackCountsPrintsNcdbRefusesAsFailedAndSkipsOtherResultCodes() throws Exception {
        ncdb = startNcdb();
        SERVICE.processNcdbSynchronization();
        JDBC.update("UPDATE card_print SET process_result = 1 WHERE ncdb_card_order_entry_id = 11");
        JDBC.update("UPDATE card_print SET process_result = 3 WHERE ncdb_card_order_entry_id = 12");
        insertPrint(99, 10, 9, null);

        ResynchronizationStats stats = SERVICE.processNcdbResynchronization();

        assertEquals(1, stats.getSucceeded());
        assertEquals(1, stats.getFailed());
        // Only the accepted print gets a resync date; the refused 99 and the skipped 12 get none.
        assertEquals(Arrays.asList(11), entryIds("SELECT card_print_id FROM card_print_sync WHERE resync_date IS NOT NULL"));
        List<Integer> processedEntries = new ArrayList<Integer>();
        for (CardOrderEntryTo entry : ncdbClient().findProcessedCardOrderEntries(LONG_AGO).getCardOrderEntries()) {
            processedEntries.add(entry.getCardOrderEntryId());
        }
        // NCDB recorded only entry 11, so order 10 stays unprocessed.
        assertEquals(Arrays.asList(11), processedEntries);
    }

    @Test
    public void wrongNcdbPasswordFailsTheDownloadAndKeepsTheLastSynchronizationDate() throws Exception {
        ncdb = startNcdb("another password");
        try {
            SERVICE.processNcdbSynchronization();
            fail("NCDB refused the credentials, the download must fail.");
        } catch (CardOrderDataAccessException expected) {
            // The transaction is rolled back.
        }
        // Nothing is left half done: the last synchronization date is still null and no print was
        // stored.
        assertNull(JDBC.queryForObject("SELECT value FROM system_var WHERE system_var_type = 'LAST_NCDB_SYNCHRONIZATION_DATE'",
                Date.class));
        assertEquals(0, JDBC.queryForInt("SELECT COUNT(*) FROM card_print"));
    }

    @Test
    public void synchronizeMenuDownloadsAndSendsBackInOneGoWhileTheListenerShowsBusy() throws Exception {
        ncdb = startNcdb();
        // Entry 21 of order 20 is seeded as printed. Afterwards the expected rows are 11, 12 and
        // 21 only, so entry 22 is not downloaded, and entry 21 gets a resync date.
        insertPrint(21, 20, 1, null);
        final List<String> events = new ArrayList<String>();
        // The executor is a shared singleton, so this listener is removed again before the asserts
        // run.
        SynchronizationExecutor.getInstance().registerListener(new SynchronizationListener() {
            public void onBegin() {
                events.add("begin");
            }

            public void onFinish() {
                events.add("finish");
            }
        });

        try {
            // The asserts right after this call rely on the action finishing both the download and
            // the send-back before it returns.
            new SynchronizationActionListener(SERVICE).actionPerformed(new ActionEvent(this, 0, "Synchronize"));
        } catch (HeadlessException noTrayInTests) {
            // The message at the end cannot be shown here.
        }
        SynchronizationExecutor.getInstance().registerListener(null);

        assertEquals(Arrays.asList(11, 12, 21), entryIds("SELECT ncdb_card_order_entry_id FROM card_print"));
        assertNotNull(JDBC.queryForObject("SELECT resync_date FROM card_print_sync WHERE card_print_id = 21", Date.class));
        // Exactly one begin and one finish, in that order, cover both steps together.
        assertEquals(Arrays.asList("begin", "finish"), events);
    }

    /**
     * Builds the smallest send-back body: the entry id and a boolean result, with every other
     * field left unset.
     */
    private static CardPrintTo processed(int entryId, boolean result) {
        CardPrintTo cardPrint = new CardPrintTo();
        cardPrint.setCardOrderEntryId(entryId);
        cardPrint.setProcessResult(result);
        return cardPrint;
    }

    private static List<Integer> entryIds(String sql) {
        // Appends ORDER BY 1 so the id lists compare in a fixed order. The SQL passed in must
        // therefore end where an ORDER BY can follow.
        return JDBC.queryForList(sql + " ORDER BY 1", Integer.class);
    }

    private static List<Integer> orderIds(CardOrderCollectionTo cardOrders) {
        List<Integer> ids = new ArrayList<Integer>();
        // Keeps only the order ids, in the order the answer lists them.
        for (CardOrderCollectionTo.Item item : cardOrders.getItems()) {
            ids.add(item.getCardOrderId());
        }
        return ids;
    }
}
