package net.rentatia.alive.ncdbpc.core.dao.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import net.rentatia.alive.ncdbpc.core.dao.SystemVarDao;
import net.rentatia.alive.ncdbpc.core.model.SystemVar;
import net.rentatia.alive.ncdbpc.core.model.SystemVar.SystemVarType;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

/**
 * This class is the implementation of {@link SystemVarDao}.
 *
 */
public class SystemVarDaoImpl extends BaseDaoImpl implements SystemVarDao
{
	/**
	 * The type is bound by its enum name, so the system_var_type column must hold the exact
	 * SystemVarType constant names.
	 */
	private static final String SELECT_BY_TYPE = "SELECT system_var_type, value FROM system_var WHERE system_var_type = ?;";
	/**
	 * The named parameters are filled from the "type" and "value" map keys in updateValue. If no
	 * row exists for the type, nothing is changed and no row is inserted.
	 */
	private static final String UPDATE_VALUE = "UPDATE system_var SET value = :value WHERE system_var_type = :type;";
	
	/**
	 * Constructor with {@link DataSource} injected setter.
	 * 
	 * @param dataSource the {@link DataSource}
	 */
	public SystemVarDaoImpl(DataSource dataSource)
	{
		super(dataSource);
	}

	/**
	 * {@inheritDoc}
	 */
	public SystemVar findByType(SystemVarType systemVarType)
	{
		try
		{
			// Exactly one row is expected. A null systemVarType fails on name() before the query
			// runs.
			return getSimpleJdbcTemplate().queryForObject(SELECT_BY_TYPE, new SystemVarRowMapper(), systemVarType.name());
		}
		catch (EmptyResultDataAccessException e)
		{
			// A missing row is reported as null rather than an exception, so callers must handle
			// null.
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateValue(SystemVarType systemVarType, Date value)
	{
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("type", systemVarType.name());
		args.put("value", value);
		getSimpleJdbcTemplate().update(UPDATE_VALUE, args);
	}

	/**
	 * Protected internal class {@link SystemVarRowMapper}.<br><br>
	 * 
	 * This class is an implementation of {@link ParameterizedRowMapper} mapping row to the 
	 * {@link SystemVar}.
	 * 
	 *
	 */
	protected class SystemVarRowMapper implements ParameterizedRowMapper<SystemVar>
	{
		/**
		 * {@inheritDoc}
		 */
		public SystemVar mapRow(ResultSet rs, int rowNum) throws SQLException
		{
			SystemVar systemVar = new SystemVar();
			// valueOf throws IllegalArgumentException if the column holds a name that is not a
			// SystemVarType constant.
			systemVar.setSystemVarType(SystemVarType.valueOf(rs.getString("system_var_type")));
			// getDate yields a java.sql.Date, a date value without the time of day.
			systemVar.setValue(rs.getDate("value"));
			return systemVar;
		}
	}
}
