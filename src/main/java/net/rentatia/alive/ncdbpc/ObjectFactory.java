/*
 * Builds and caches the application's object graph: each getter creates its object on first call
 * and returns the same instance afterwards, creating what it depends on through the other getters.
 * Settings come once from application.properties on the classpath. The local DAOs and the
 * transaction manager all share one pooled DataSource, which lets the transaction template cover
 * their work, while the card order DAO talks to the remote NCDB using its own URI and credentials.
 */
package net.rentatia.alive.ncdbpc;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.sql.DataSource;

import net.rentatia.alive.ncdbpc.core.dao.CardOrderDao;
import net.rentatia.alive.ncdbpc.core.dao.CardPrintDao;
import net.rentatia.alive.ncdbpc.core.dao.CardPrintSynchronizationDao;
import net.rentatia.alive.ncdbpc.core.dao.SystemVarDao;
import net.rentatia.alive.ncdbpc.core.dao.impl.CardOrderDaoImpl;
import net.rentatia.alive.ncdbpc.core.dao.impl.CardPrintDaoImpl;
import net.rentatia.alive.ncdbpc.core.dao.impl.CardPrintSynchronizationDaoImpl;
import net.rentatia.alive.ncdbpc.core.dao.impl.SystemVarDaoImpl;
import net.rentatia.alive.ncdbpc.core.service.impl.CardPrintServiceImpl;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.transaction.support.TransactionTemplate;

public class ObjectFactory {

    private static final String CONFIG_FILE = "application.properties";

    private Config config;

    private CardPrintDao cardPrintDao;

    private CardPrintSynchronizationDao cardPrintSynchronizationDao;

    private CardOrderDao cardOrderDao;

    private SystemVarDao systemVarDao;

    private CardPrintServiceImpl cardPrintService;

    private Schedule schedule;

    private BasicDataSource dataSource;

    private TransactionTemplate transactionTemplate;

    /**
     * Process-wide instance, created on the first getInstance call.
     */
    private static ObjectFactory objectFactoryInstance;

    private ObjectFactory() {

    }

    public static ObjectFactory getInstance() {
        if (objectFactoryInstance == null) objectFactoryInstance = new ObjectFactory();
        return objectFactoryInstance;
    }

    /**
     * Wires the three local DAOs, the remote order DAO and the transaction template into one
     * service; the same instance is used by the tray and by the schedule.
     */
    public CardPrintServiceImpl getCardPrintService() {
        if (cardPrintService == null) {
            CardPrintServiceImpl object = new CardPrintServiceImpl();
            object.setCardPrintDao(getCardPrintDao());
            object.setCardPrintSynchronizationDao(getCardPrintSynchronizationDao());
            object.setCardOrderDao(getCardOrderDao());
            object.setSystemVarDao(getSystemVarDao());
            object.setTransactionTemplate(getTransactionTemplate());
            cardPrintService = object;
        }
        return cardPrintService;
    }

    /**
     * The day count goes through Integer.valueOf, so a missing or non-numeric
     * cardPrint.outdated.dayCount throws NumberFormatException here.
     */
    public Schedule getSchedule() {
        if (schedule == null) {
            schedule = new Schedule();
            schedule.setCardPrintService(getCardPrintService());
            schedule.setCardPrintOutdatedDaysCount(getConfig().getCardPrintOutdatedDayCount());
        }
        return schedule;
    }

    private CardPrintDao getCardPrintDao() {
        if (cardPrintDao == null) {
            cardPrintDao = new CardPrintDaoImpl(getDataSource());
        }
        return cardPrintDao;
    }

    private CardPrintSynchronizationDao getCardPrintSynchronizationDao() {
        if (cardPrintSynchronizationDao == null) {
            cardPrintSynchronizationDao = new CardPrintSynchronizationDaoImpl(getDataSource());
        }
        return cardPrintSynchronizationDao;
    }

    private CardOrderDao getCardOrderDao() {
        if (cardOrderDao == null) {
            Config config = getConfig();
            // Built from the ncdb.* properties, not from the JDBC DataSource, so it takes no part
            // in the local transactions.
            cardOrderDao = new CardOrderDaoImpl(config.getNcdbUri(), config.getNcdbUsername(), config.getNcdbPassword());
        }
        return cardOrderDao;
    }

    private SystemVarDao getSystemVarDao() {
        if (systemVarDao == null) {
            systemVarDao = new SystemVarDaoImpl(getDataSource());
        }
        return systemVarDao;
    }

    /**
     * Also used by Main's database check, so that check runs against the same pool and settings as
     * the DAOs.
     */
    public DataSource getDataSource() {
        if (dataSource == null) {
            dataSource = new BasicDataSource();
            dataSource.setDriverClassName(getConfig().getJdbcDriverClassName());
            dataSource.setUrl(getConfig().getJdbcUrl());
            dataSource.setUsername(getConfig().getJdbcUsername());
            dataSource.setPassword(getConfig().getJdbcPassword());
        }
        return dataSource;
    }

    /**
     * Unlike the other getters, this builds a new instance on every call and caches nothing.
     * Suppressing close makes close() calls from users of the source leave its single connection
     * open, so the same connection is reused across uses.
     */
    public SingleConnectionDataSource getTestDataSource() {
        SingleConnectionDataSource dataSource = new SingleConnectionDataSource();
        dataSource.setDriverClassName(getConfig().getJdbcDriverClassName());
        dataSource.setUrl(getConfig().getJdbcUrl());
        dataSource.setUsername(getConfig().getJdbcUsername());
        dataSource.setPassword(getConfig().getJdbcPassword());
        dataSource.setSuppressClose(true);
        return dataSource;
    }

    private TransactionTemplate getTransactionTemplate() {
        if (transactionTemplate == null) {
            // Bound to the same DataSource as the local DAOs, so the connection held by a
            // transaction is the one their work joins.
            transactionTemplate = new TransactionTemplate(new DataSourceTransactionManager(getDataSource()));
        }
        return transactionTemplate;
    }

    /**
     * Read once; a failure to read the file becomes an IllegalStateException from loadProperties.
     */
    private Config getConfig() {
        if (config == null) {
            Properties properties = new Properties();
            URL defaultsUrl = getClasspathResource(CONFIG_FILE);
            loadProperties(properties, defaultsUrl);
            config = new Config(properties);
        }
        return config;
    }

    private URL getClasspathResource(String name) {
        return getClass().getClassLoader().getResource(name);
    }

    private void loadProperties(Properties properties, URL url) {
        try {
            InputStream defaultsInput = url.openStream();
            properties.load(defaultsInput);
            defaultsInput.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
