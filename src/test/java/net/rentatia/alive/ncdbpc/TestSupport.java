package net.rentatia.alive.ncdbpc;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Date;
import java.util.Properties;

import net.rentatia.alive.ncdbpc.core.dao.impl.CardOrderDaoImpl;
import net.rentatia.alive.ncdbpc.core.service.CardPrintService;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.SimpleTrigger;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The program's own objects as ObjectFactory joins them, the test database and the NCDB stand-in.
 */
public class TestSupport {

    /**
     * The first use of this class builds the object graph through ObjectFactory, so all test
     * classes share one service and one data source.
     */
    public static final CardPrintService SERVICE = ObjectFactory.getInstance().getCardPrintService();

    public static final JdbcTemplate JDBC = new JdbcTemplate(ObjectFactory.getInstance().getDataSource());

    private static final Properties CONFIG = new Properties();

    static {
        try {
            // If application.properties is missing, getResourceAsStream gives null and load
            // throws. Because this runs in the static initializer, the failure surfaces as
            // ExceptionInInitializerError on first use of the class.
            CONFIG.load(TestSupport.class.getClassLoader().getResourceAsStream("application.properties"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void cleanDatabase() {
        // Empties prints and their sync rows in one statement. The system_var rows remain but
        // their values become null, so the last synchronization date is forgotten.
        JDBC.update("TRUNCATE card_print, card_print_sync");
        JDBC.update("UPDATE system_var SET value = NULL");
    }

    /** A local print and its synchronization row, as if downloaded before. */
    public static void insertPrint(int entryId, int orderId, int processResult, Date resyncDate) {
        // Card number and validity are fixed; only the ids and the process result vary. The sync
        // row uses the entry id as card_print_id with a sync date of now. A null resyncDate means
        // the print has not been sent back.
        JDBC.update("INSERT INTO card_print (ncdb_card_order_entry_id, ncdb_card_order_id, card_number, valid_from, valid_to, "
                + "process_result) VALUES (?, ?, 'S 1', '09/2026', '12/2027', ?)", entryId, orderId, processResult);
        JDBC.update("INSERT INTO card_print_sync (card_print_id, card_order_id, sync_date, resync_date) VALUES (?, ?, ?, ?)",
                entryId, orderId, new Date(), resyncDate);
    }

    /** The execution context of a job with the job data that Schedule puts in. */
    public static JobExecutionContext jobContext(Class<? extends Job> jobClass, int outdatedDayCount) {
        // Stores the shared service and the outdated day count under Schedule's keys. The
        // scheduler, calendar and job instance passed to the context are null.
        JobDetail jobDetail = new JobDetail("testJob", "ncdb_pc", jobClass);
        jobDetail.getJobDataMap().put(Schedule.CARD_PRINT_SERVICE_KEY, SERVICE);
        jobDetail.getJobDataMap().put(Schedule.CARD_PRINT_OUTDATED_DAY_COUNT, outdatedDayCount);
        return new JobExecutionContext(null,
                new TriggerFiredBundle(jobDetail, new SimpleTrigger(), null, false, null, null, null, null), null);
    }

    /** Starts the NCDB stand-in where application.properties points, with the given password and data file. */
    public static Process startNcdb(String password) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process ncdb = new ProcessBuilder(java, "stubs/NcdbStub.java",
                String.valueOf(URI.create(CONFIG.getProperty("ncdb.uri")).getPort()), CONFIG.getProperty("ncdb.username"),
                password, "src/test/resources/ncdb-test-data.xml").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(ncdb.getInputStream())).readLine();
        assertTrue("NCDB stand-in did not start: " + line, line != null && line.contains("listening"));
        return ncdb;
    }

    public static Process startNcdb() throws Exception {
        return startNcdb(CONFIG.getProperty("ncdb.password"));
    }

    /** Another NCDB client, as the project's own DAO makes it. */
    public static CardOrderDaoImpl ncdbClient() {
        // A fresh DAO with the configured URI and credentials. Tests use it to act as another NCDB
        // client or to read back what was sent.
        return new CardOrderDaoImpl(CONFIG.getProperty("ncdb.uri"), CONFIG.getProperty("ncdb.username"),
                CONFIG.getProperty("ncdb.password"));
    }
}
