package net.rentatia.alive.ncdbpc.core.dao.impl;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Base class for DAO implementations
 * 
 */
public class BaseDaoImpl {

	private DataSource dataSource;

	public BaseDaoImpl(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	/**
	 * Creates new instance of simple JDBC template.
	 * @return
	 */
	protected SimpleJdbcTemplate getSimpleJdbcTemplate() {
		// A new template is built on every call; only the data source is kept.
		return new SimpleJdbcTemplate(dataSource);
	}
}
