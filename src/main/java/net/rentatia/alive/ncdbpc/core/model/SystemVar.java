/*
 * Pairs a system variable type with a Date value, so every variable held here is date-valued.
 */
package net.rentatia.alive.ncdbpc.core.model;

import java.util.Date;

/**
 * System variable model.
 * 
 *
 */
public class SystemVar 
{
	/**
	 * Enum of defined system variables types.
	 *
	 */
	public enum SystemVarType
	{
		/**
		 * Stored rows are matched by this constant's name, so renaming it breaks lookups of
		 * existing rows.
		 */
		LAST_NCDB_SYNCHRONIZATION_DATE
	}
	
	private SystemVarType systemVarType;
	private Date value;
	
	public SystemVarType getSystemVarType()
	{
		return systemVarType;
	}
	public void setSystemVarType(SystemVarType systemVarType)
	{
		this.systemVarType = systemVarType;
	}
	public Date getValue()
	{
		return value;
	}
	public void setValue(Date value)
	{
		this.value = value;
	}
}
