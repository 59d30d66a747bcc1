/*
 * Brings the application up in a fixed order: on Windows it first makes sure a local PostgreSQL
 * server is reachable, starting it through scripts if needed, then shows the tray UI, then starts
 * the scheduled jobs. The tray listens to synchronization events and shows a busy icon while at
 * least one job is running. If the database step fails, the tray and the jobs are never started
 * and the error is only logged.
 */
package net.rentatia.alive.ncdbpc;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import net.rentatia.alive.ncdbpc.core.service.SynchronizationExecutor;
import net.rentatia.alive.ncdbpc.core.service.SynchronizationListener;
import net.rentatia.alive.ncdbpc.ui.Tray;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {

    private Logger logger;

    private ObjectFactory objectFactory;

    private DbManager dbManager;

    public Main() {
        logger = LoggerFactory.getLogger(getClass());
        objectFactory = ObjectFactory.getInstance();
        dbManager = new DbManager();
    }

    /**
     * The shutdown hook is registered only after startup returns, so a failed start never runs the
     * shutdown script. Exceptions are logged here and not rethrown, so main returns normally.
     */
    private void run() {
        try {
            dbManager.startup();
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    dbManager.shutdown();
                }
            });

            doRun();

        } catch (Exception e) {
            logger.error("Unexpected error occured.", e);
        }
    }

    /**
     * The listener is registered before scheduling starts, so it sees the begin event of the first
     * job. The tray is handed to invokeLater, so its setup runs on the AWT event thread.
     */
    private void doRun() throws Exception {
        Tray tray = new Tray(objectFactory.getCardPrintService());
        SynchronizationExecutor.getInstance().registerListener(new TrayIconSwitchListener(tray));
        EventQueue.invokeLater(tray);

        Schedule schedule = objectFactory.getSchedule();
        schedule.startScheduling();
    }

    public static void main(String[] args) {
        new Main().run();
    }

    /**
     * Counts overlapping jobs, so the icon follows the whole set of jobs and not just one of them.
     */
    private class TrayIconSwitchListener implements SynchronizationListener {

        private Tray tray;

        private AtomicInteger jobs;

        private TrayIconSwitchListener(Tray tray) {
            this.jobs = new AtomicInteger(0);
            this.tray = tray;
        }

        @Override
        public void onBegin() {
            // getAndIncrement returns the value before the increment, so only the change from 0 to
            // 1 switches the icon; with two concurrent jobs the first sees 0 and sets busy, the
            // second sees 1 and does nothing.
            if (jobs.getAndIncrement() == 0) {
                tray.switchToBusyIcon();
            }
        }

        @Override
        public void onFinish() {
            // The icon goes back to standard only when the last running job finishes (1 to 0);
            // this relies on each onFinish matching an earlier onBegin.
            if (jobs.decrementAndGet() == 0) {
                tray.switchToStandardIcon();
            }
        }
    }

    /**
     * Runs the bundled PostgreSQL through Windows scripts; startup and shutdown return at once on
     * other systems.
     */
    private class DbManager {

        private static final String WIN_INIT_CMD = "wscript.exe pgsql\\init.vbs";

        private static final String WIN_STARTUP_CMD = "wscript.exe pgsql\\startup.vbs";

        private static final String WIN_SHUTDOWN_CMD = "wscript.exe pgsql\\shutdown.vbs";

        /**
         * A relative path, so it resolves against the working directory, as the script paths do.
         */
        private static final String PG_DATA_DIR = "pgsql/data";

        private static final int PG_PORT = 5439;

        private static final String CHECK_QUERY = "SELECT COUNT(1) FROM card_print";

        private Logger logger = LoggerFactory.getLogger(DbManager.class);

        /**
         * Reuses a server already answering on the port; otherwise it initializes the cluster if
         * the data directory is absent, then runs the startup script and blocks until it exits. A
         * non-zero exit code and any other failure end up wrapped in "Failed to start NCDB-PC
         * database.".
         */
        public void startup() {
            if (!SystemUtils.IS_OS_WINDOWS) return;
            try {
                if (alreadyRunning()) {
                    logger.info("Already running PostgreSQL detected.");
                }
                else {
                    File f = new File(PG_DATA_DIR);
                    if (!f.exists()) {
                        init();
                    }

                    logger.info("Starting PostgreSQL...");
                    Process startupProcess = Runtime.getRuntime().exec(WIN_STARTUP_CMD);
                    if (startupProcess.waitFor() != 0) {
                        throw new RuntimeException("An error occurred during startup of PostgreSQL.");
                    }
                    logger.info("PostgreSQL successfully started.");
                }
            } catch (Exception e) {
                throw new RuntimeException("Failed to start NCDB-PC database.", e);
            }
        }

        public void shutdown() {
            if (!SystemUtils.IS_OS_WINDOWS) return;
            try {
                logger.info("Shutting down PostgreSQL...");
                Runtime.getRuntime().exec(WIN_SHUTDOWN_CMD);
            } catch (Exception e) {
                throw new RuntimeException("Failed to shutdown NCDB-PC database.", e);
            }
        }

        private void init() {
            logger.info("Initializing PostgreSQL cluster...");
            try {
                Process initProcess = Runtime.getRuntime().exec(WIN_INIT_CMD);
                if (initProcess.waitFor() != 0) {
                    throw new RuntimeException("An error occurred during initialization of PostgreSQL cluster.");
                }
                logger.info("PostgreSQL cluster successfully initialized.");
            } catch (Exception e) {
                throw new RuntimeException("Failed to initialize PostgreSQL cluster.", e);
            }
        }

        /**
         * Three outcomes: port free gives false, so a new server is started; port busy and the
         * check query succeeds gives true, so that server is reused; port busy but the query fails
         * throws, and startup wraps the exception.
         */
        private boolean alreadyRunning() {
            if (!isPortBusy()) return false;
            if (checkDbConnection()) return true;
            throw new IllegalStateException("Port 5439 already in use!");
        }

        private boolean isPortBusy() {
            try {
                // A null host means the loopback address, so this only tests whether something on
                // this machine accepts connections on the port.
                Socket socket = new Socket((String) null, PG_PORT);
                socket.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Success means a connection from the application's own DataSource could run a query on
         * card_print; the result is not read. Any SQLException, including a refused connection,
         * gives false. Closing runs in reverse order and close errors are ignored.
         */
        private boolean checkDbConnection() {
            DataSource dataSource = objectFactory.getDataSource();
            Connection con = null;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                con = dataSource.getConnection();
                stmt = con.createStatement();
                rs = stmt.executeQuery(CHECK_QUERY);
                return true;
            } catch (SQLException e) {
                return false;
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) { }
                }
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) { }
                }
                if (con != null) {
                    try {
                        con.close();
                    } catch (SQLException e) { }
                }
            }
        }
    }
}
