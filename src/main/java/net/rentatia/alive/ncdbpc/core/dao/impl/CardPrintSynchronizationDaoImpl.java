/*
 * Records, for each card print, the card order it came from, that order's ready date, and the sync
 * and resync times, in the card_print_sync table through SimpleJdbcTemplate. create and update
 * bind the same named-parameter map from createAttributeMap, so one model object can be inserted
 * or later rewritten in place. The stored ready dates feed findMaxCardOrderReadyDate, and the
 * per-order count tells how many prints of an order have been recorded.
 */
package net.rentatia.alive.ncdbpc.core.dao.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import net.rentatia.alive.ncdbpc.core.dao.CardPrintSynchronizationDao;
import net.rentatia.alive.ncdbpc.core.model.CardPrintSynchronization;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

/**
 * JDBC based implementation of {@link CardPrintSynchronizationDao}.
 * 
 */
public class CardPrintSynchronizationDaoImpl extends BaseDaoImpl implements CardPrintSynchronizationDao {
	
	private static final String INSERT_SQL = 
		"INSERT INTO card_print_sync (card_print_id, card_order_id, card_order_ready_date, sync_date, resync_date) " +
		"VALUES (:cardPrintId, :cardOrderId, :cardOrderReadyDate, :syncDate, :resyncDate);";

	/**
	 * Matches on card_print_id and rewrites every other column. If no row has that id, nothing is
	 * updated and no error is raised, since the affected-row count is ignored.
	 */
	private static final String UPDATE_SQL = 
		"UPDATE card_print_sync " +
		"SET sync_date = :syncDate," +
		"resync_date = :resyncDate, " +
		"card_order_id = :cardOrderId, " +
		"card_order_ready_date = :cardOrderReadyDate " +
		"WHERE card_print_id = :cardPrintId;";

	private static final String SELECT_BY_CARD_PRINT_ID_SQL = 
		"SELECT card_print_id, card_order_id, card_order_ready_date, sync_date, resync_date " +
		"FROM card_print_sync WHERE card_print_id = ?";
	
	/**
	 * On an empty table MAX yields a single NULL row, so findMaxCardOrderReadyDate returns null
	 * rather than throwing.
	 */
	private static final String SELECT_MAX_READY_DATE_SQL = 
		"SELECT MAX(card_order_ready_date) FROM card_print_sync;";

	private static final String SELECT_COUNT_BY_CARD_ORDER_ID_SQL = 
		"SELECT COUNT(*) FROM card_print_sync WHERE card_order_id = ?";

	
	public CardPrintSynchronizationDaoImpl(DataSource dataSource) {
		super(dataSource);
	}

	@Override
	public CardPrintSynchronization findByCardPrintId(int cardPrintId) {
		try {
			// An absent row is returned as null instead of as Spring's
			// EmptyResultDataAccessException; more than one matching row would still throw.
			return getSimpleJdbcTemplate().queryForObject(SELECT_BY_CARD_PRINT_ID_SQL, new CardPrintSynchronizationRowMapper(), cardPrintId);
		} catch (EmptyResultDataAccessException ex) {
			return null;
		}
	}
	
	@Override
	public void create(CardPrintSynchronization synchronization) {
		getSimpleJdbcTemplate().update(INSERT_SQL, createAttributeMap(synchronization));
	}

	@Override
	public void update(CardPrintSynchronization synchronization) {
		getSimpleJdbcTemplate().update(UPDATE_SQL, createAttributeMap(synchronization));
	}

	@Override
	public int findByCardOrderIdCount(int cardOrderId) {
		// COUNT(*) always returns exactly one row, so an order with no recorded prints gives 0.
		return getSimpleJdbcTemplate().queryForInt(SELECT_COUNT_BY_CARD_ORDER_ID_SQL, cardOrderId);
	}

	@Override
	public Date findMaxCardOrderReadyDate() {
		return getSimpleJdbcTemplate().queryForObject(SELECT_MAX_READY_DATE_SQL, Date.class);
	}

	/**
	 * The keys must match the :names in both INSERT_SQL and UPDATE_SQL. The synchronization and
	 * resynchronization dates are bound to sync_date and resync_date.
	 */
	private Map<String, Object> createAttributeMap(CardPrintSynchronization synchronization) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("cardPrintId", synchronization.getCardPrintId());
		args.put("cardOrderId", synchronization.getCardOrderId());
		args.put("cardOrderReadyDate", synchronization.getCardOrderReadyDate());
		args.put("syncDate", synchronization.getSynchronizationDate());
		args.put("resyncDate", synchronization.getResynchronizationDate());
		return args;
	}
	
	protected class CardPrintSynchronizationRowMapper implements ParameterizedRowMapper<CardPrintSynchronization> {
		@Override
		public CardPrintSynchronization mapRow(ResultSet rs, int rowNum) throws SQLException {
			CardPrintSynchronization cps = new CardPrintSynchronization();
			cps.setCardPrintId(rs.getInt("card_print_id"));
			cps.setCardOrderId(rs.getInt("card_order_id"));
			// getTimestamp keeps the time of day and yields null for a NULL column, while getInt
			// on a NULL id yields 0.
			cps.setCardOrderReadyDate(rs.getTimestamp("card_order_ready_date"));
			cps.setSynchronizationDate(rs.getTimestamp("sync_date"));
			cps.setResynchronizationDate(rs.getTimestamp("resync_date"));
			return cps;
		}
	}
}
