package net.rentatia.alive.ncdbpc;

import java.util.Properties;

/**
 * NCDB-PC Configuration.
 *
 * <p>Only basic getters are provided. There are
 * <strong>no default values</strong>. All
 * configuration properties must be defined in <strong>application.properties
 * </strong> file located on classpath.</p>
 */
public class Config {

    /**
     * Values are read on each getter call, so every key must be present in this object when its
     * getter is first used.
     */
    private Properties properties;

    public Config(Properties properties) {
        this.properties = properties;
    }

    private String getString(String key) {
        // Returns null when the key is absent; callers get no default.
        return properties.getProperty(key);
    }

    private int getInt(String key) {
        // A missing key or a non-numeric value throws NumberFormatException here.
        return Integer.valueOf(properties.getProperty(key));
    }

    public String getJdbcDriverClassName() {
        return getString("jdbc.driverClassName");
    }

    public String getJdbcUrl() {
        return getString("jdbc.url");
    }

    public String getJdbcUsername() {
        return getString("jdbc.username");
    }

    public String getJdbcPassword() {
        return getString("jdbc.password");
    }

    public int getCardPrintOutdatedDayCount() {
        return getInt("cardPrint.outdated.dayCount");
    }

    public String getNcdbUri() {
        return getString("ncdb.uri");
    }

    public String getNcdbUsername() {
        return getString("ncdb.username");
    }

    public String getNcdbPassword() {
        return getString("ncdb.password");
    }
}
