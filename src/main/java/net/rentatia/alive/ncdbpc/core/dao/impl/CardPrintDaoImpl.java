/*
 * Stores card print rows in a local relational database through Spring's SimpleJdbcTemplate,
 * taking a new template over the shared DataSource from BaseDaoImpl for each operation. The insert
 * and the batch result updates bind named parameters from maps whose keys must match the
 * placeholders in the SQL constants. The by-id lookup and the outdated delete use positional ?
 * parameters. Reads go through CardPrintRowMapper, which fills a CardPrint from the columns that
 * both SELECT constants list. The processed query and the outdated delete link card_print to
 * card_print_sync by card_print_id, so their results depend on the synchronization rows kept by
 * CardPrintSynchronizationDaoImpl.
 */
package net.rentatia.alive.ncdbpc.core.dao.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.rentatia.alive.ncdbpc.core.dao.CardPrintDao;
import net.rentatia.alive.ncdbpc.core.model.CardPrint;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

/**
 * JDBC based implementation of {@link CardPrintDao}.
 * 
 */
public class CardPrintDaoImpl extends BaseDaoImpl implements CardPrintDao {

	/**
	 * Each :name placeholder needs a key of the same name in the map built by create.
	 * ncdb_card_order_entry_id is written from the model, so the table does not generate it.
	 */
	private static final String INSERT_SQL = 
		"INSERT INTO card_print (ncdb_card_order_entry_id, name, surname, prefix_title, suffix_title, personal_id, card_number, " +
		"barcode, card_type, card_subtype, card_design, valid_from, valid_to, birth_date, photo, logo, " +
		"card_issuer_name1, card_issuer_name2, chip, chip_type, chip_serial, process_result, process_message, ncdb_card_order_id) " +
		"VALUES (:ncdbCardOrderEntryId, :name, :surname, :prefixTitle, :suffixTitle, :personalId, :cardNumber, " +
		":barcode, :cardType, :cardSubtype, :cardDesign, :validFrom, :validTo, :birthDate, :photo, :logo, " +
		":cardIssuerName1, :cardIssuerName2, :chip, :chipType, :chipSerial, :processResult, :processMessage, :ncdbCardOrderId);";
	
	private static final String SELECT_BY_ID = 
		"SELECT ncdb_card_order_entry_id, name, surname, prefix_title, suffix_title, personal_id, card_number, " +
		"barcode, card_type, card_subtype, card_design, valid_from, valid_to, birth_date, photo, logo, " +
		"card_issuer_name1, card_issuer_name2, chip, chip_type, chip_serial, process_result, process_message, ncdb_card_order_id " +
		"FROM card_print WHERE ncdb_card_order_entry_id = ?;";

	/**
	 * The inner join drops any print without a card_print_sync row. The rest are returned when
	 * process_result is 1 or 9 and either no resync date is recorded or the print was updated
	 * after it.
	 */
	private static final String SELECT_PROCESSED_SQL = 
		"SELECT ncdb_card_order_entry_id, name, surname, prefix_title, suffix_title, personal_id, card_number, " +
		"barcode, card_type, card_subtype, card_design, valid_from, valid_to, birth_date, photo, logo, " +
		"card_issuer_name1, card_issuer_name2, chip, chip_type, chip_serial, process_result, process_message, ncdb_card_order_id " +
		"FROM card_print cp " +
		"JOIN card_print_sync cps ON cp.ncdb_card_order_entry_id = cps.card_print_id " +
		"WHERE cp.process_result IN (1, 9) AND (cps.resync_date IS NULL OR cp.last_update_date > cps.resync_date)";

	/**
	 * A print is kept only if a sync row for it has no resync date or one later than the border
	 * date. Prints with an older resync date, or with no sync row at all, are deleted.
	 */
	private static final String DELETE_OUTDATED = 
		"DELETE FROM card_print WHERE ncdb_card_order_entry_id NOT IN " +
		"(SELECT card_print_id FROM card_print_sync WHERE resync_date IS NULL OR resync_date > ?)";
	
	private static final String DELETE_UNKNOWN =
		"DELETE FROM card_print WHERE process_result = 2";
	
	/**
	 * The process_result = 0 guard means only rows still at 0 change. A result already set is
	 * never overwritten, and repeating the call with the same ids changes nothing more.
	 */
	private static final String UPDATE_PROCESS_RESULT_BY_ENTRY_ID =
		"UPDATE card_print SET process_result = :processResult WHERE " + 
		"ncdb_card_order_entry_id IN (:cardOrderEntryIds) AND process_result = 0";
	
	/**
	 * Uses the same guard as the entry-id update but matches on the order id, so every still-unset
	 * print of each listed order changes in one statement.
	 */
	private static final String UPDATE_PROCESS_RESULT_BY_ORDER_ID =
			"UPDATE card_print SET process_result = :processResult WHERE " + 
			"ncdb_card_order_id IN (:cardOrderIds) AND process_result = 0";
	
	public CardPrintDaoImpl(DataSource dataSource) {
		super(dataSource);
	}

	@Override
	public CardPrint findById(int ncdbCardOrderEntryId) {
		try {
			// queryForObject requires exactly one row. No row is turned into null here, while more
			// than one would raise Spring's IncorrectResultSizeDataAccessException.
			return getSimpleJdbcTemplate().queryForObject(SELECT_BY_ID, new CardPrintRowMapper(), ncdbCardOrderEntryId);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public List<CardPrint> findProcessed() {
		return getSimpleJdbcTemplate().query(SELECT_PROCESSED_SQL, new CardPrintRowMapper());
	}

	@Override
	public void create(CardPrint cardPrint) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("ncdbCardOrderEntryId", cardPrint.getNcdbCardOrderEntryId());
		args.put("name", cardPrint.getName());
		args.put("surname", cardPrint.getSurname());
		args.put("prefixTitle", cardPrint.getPrefixTitle());
		args.put("suffixTitle", cardPrint.getSuffixTitle());
		args.put("personalId", cardPrint.getPersonalId());
		args.put("cardNumber", cardPrint.getCardNumber());
		args.put("barcode", cardPrint.getBarcode());
		args.put("cardType", cardPrint.getCardType());
		args.put("cardSubtype", cardPrint.getCardSubtype());
		args.put("cardDesign", cardPrint.getCardDesign());
		args.put("validFrom", cardPrint.getValidFrom());
		args.put("validTo", cardPrint.getValidTo());
		args.put("birthDate", cardPrint.getBirthDate());
		args.put("photo", cardPrint.getPhoto());
		args.put("logo", cardPrint.getLogo());
		args.put("cardIssuerName1", cardPrint.getCardIssuerName1());
		args.put("cardIssuerName2", cardPrint.getCardIssuerName2());
		// isChip gives a boolean, which is written to the chip column and read back with
		// getBoolean.
		args.put("chip", cardPrint.isChip());
		args.put("chipType", cardPrint.getChipType());
		args.put("chipSerial", cardPrint.getChipSerial());
		args.put("processResult", cardPrint.getProcessResult());
		args.put("processMessage", cardPrint.getProcessMessage());
		args.put("ncdbCardOrderId", cardPrint.getNcdbCardOrderId());
		getSimpleJdbcTemplate().update(INSERT_SQL, args);
	}

	@Override
	public void deleteOutdated(Date borderDate) {
		getSimpleJdbcTemplate().update(DELETE_OUTDATED, borderDate);
	}
	
	@Override
	public void deleteUnknown() {
		getSimpleJdbcTemplate().update(DELETE_UNKNOWN);
	}
	
	@Override
	public void setProcessResultByCardOrderEntryIds(List<Integer> cardOrderEntryIds, int processResult) {
		Map<String, Object> args = new HashMap<String, Object>();
		// Spring expands a collection bound to a named parameter into one placeholder per element,
		// so ids [5, 6, 7] become IN (?, ?, ?).
		args.put("cardOrderEntryIds", cardOrderEntryIds);
		args.put("processResult", processResult);
		getSimpleJdbcTemplate().update(UPDATE_PROCESS_RESULT_BY_ENTRY_ID, args);
	}
	
	@Override
	public void setProcessResultByCardOrderIds(List<Integer> cardOrderIds, int processResult) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("cardOrderIds", cardOrderIds);
		args.put("processResult", processResult);
		getSimpleJdbcTemplate().update(UPDATE_PROCESS_RESULT_BY_ORDER_ID, args);
	}
	

	/**
	 * Every column read here must appear in the select list of the query the mapper is used with.
	 * A NULL in an int or boolean column comes back as 0 or false, because getInt and getBoolean
	 * return those for SQL NULL.
	 */
	protected class CardPrintRowMapper implements ParameterizedRowMapper<CardPrint> {
		@Override
		public CardPrint mapRow(ResultSet rs, int rowNum) throws SQLException {
			CardPrint cardPrint = new CardPrint();
			cardPrint.setNcdbCardOrderEntryId(rs.getInt("ncdb_card_order_entry_id"));
			cardPrint.setName(rs.getString("name"));
			cardPrint.setSurname(rs.getString("surname"));
			cardPrint.setPrefixTitle(rs.getString("prefix_title"));
			cardPrint.setSuffixTitle(rs.getString("suffix_title"));
			cardPrint.setPersonalId(rs.getString("personal_id"));
			cardPrint.setCardNumber(rs.getString("card_number"));
			cardPrint.setBarcode(rs.getString("barcode"));
			cardPrint.setCardType(rs.getString("card_type"));
			cardPrint.setCardSubtype(rs.getString("card_subtype"));
			cardPrint.setCardDesign(rs.getString("card_design"));
			// The date-like columns valid_from, valid_to and birth_date are read as strings, so no
			// date conversion happens here.
			cardPrint.setValidFrom(rs.getString("valid_from"));
			cardPrint.setValidTo(rs.getString("valid_to"));
			cardPrint.setBirthDate(rs.getString("birth_date"));
			// Photo and logo are read as raw byte arrays, exactly as stored.
			cardPrint.setPhoto(rs.getBytes("photo"));
			cardPrint.setLogo(rs.getBytes("logo"));
			cardPrint.setCardIssuerName1(rs.getString("card_issuer_name1"));
			cardPrint.setCardIssuerName2(rs.getString("card_issuer_name2"));
			cardPrint.setChip(rs.getBoolean("chip"));
			cardPrint.setChipType(rs.getString("chip_type"));
			cardPrint.setChipSerial(rs.getString("chip_serial"));
			cardPrint.setProcessResult(rs.getInt("process_result"));
			cardPrint.setProcessMessage(rs.getString("process_message"));
			cardPrint.setNcdbCardOrderId(rs.getInt("ncdb_card_order_id"));
			return cardPrint;
		}
	}
}
