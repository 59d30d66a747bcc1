package net.rentatia.alive.ncdbpc.core.dao;

import java.util.Date;

import net.rentatia.alive.ncdbpc.core.model.SystemVar;

/**
 * Data access object (DAO) for SystemVar-related operations.
 * 
 */
public interface SystemVarDao {

	/**
	 * Finds system variable by its type.
	 * @param type
	 * @return System variable or null if there is no such variable
	 */
	SystemVar findByType(SystemVar.SystemVarType type);

	/**
	 * Stores new value for system variable of provided type
	 * @param type
	 * @param value
	 */
	void updateValue(SystemVar.SystemVarType type, Date value);

}
