/*
 * Reads card orders, order entries and card prints from a remote REST service over HTTP, and
 * writes processed entries back to it. Each interface call becomes one request on a URI built from
 * the base URI plus a fixed relative path. A single Jersey client is created in the constructor
 * with HTTP basic authentication and is shared by all calls. The finders map the response body to
 * a transfer-object collection and convert Jersey's UniformInterfaceException into
 * CardOrderDataAccessException. Optional date filters are sent as UTC strings formatted by
 * getDateInUtc.
 */
package net.rentatia.alive.ncdbpc.core.dao.impl;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.ws.rs.core.UriBuilder;

import net.rentatia.alive.ncdbpc.core.dao.CardOrderDao;
import net.rentatia.alive.ncdbpc.core.exception.CardOrderDataAccessException;
import net.rentatia.alive.ncdbpc.core.model.to.CardOrderCollectionTo;
import net.rentatia.alive.ncdbpc.core.model.to.CardOrderEntryCollectionTo;
import net.rentatia.alive.ncdbpc.core.model.to.CardPrintCollectionTo;
import net.rentatia.alive.ncdbpc.core.model.to.CardPrintTo;

/**
 * Jersey-based implementation of {@link CardOrderDao}.
 * 
 */
public class CardOrderDaoImpl implements CardOrderDao {

	private static final String GET_CARD_ORDERS_PATH = "rest/1.0/cardOrders";
	private static final String GET_CARD_ORDER_ENTRIES_PATH = "rest/1.0/cardOrders/entries";
	/**
	 * UriBuilder.build fills the {cardOrderId} template by position, so card order 42 yields
	 * rest/1.0/cardOrders/42/cardPrints.
	 */
	private static final String GET_CARD_PRINTS_PATH = "rest/1.0/cardOrders/{cardOrderId}/cardPrints";
	/**
	 * The two templates are filled in order: order 42 and entry 7 give
	 * rest/1.0/cardOrders/42/cardPrints/7.
	 */
	private static final String PROCESS_CARD_ORDER_ENTRY_PATH = "rest/1.0/cardOrders/{cardOrderId}/cardPrints/{cardOrderEntryId}";

	private static final String STATES_QUERY_PARAM = "states";
	private static final String READY_DATE_FROM_PARAM = "readyDateFrom";
	private static final String PROCESSED_DATE_FROM_PARAM = "processedDateFrom";
	private static final String ENTRY_PROCESSED_ON_FROM_PARAM = "processedOnFrom";
	private static final String WHOLE_ORDER_PROCESSED_PARAM = "wholeOrderProcessed";

	/**
	 * The trailing Z is a quoted literal, not a zone pattern letter, so the output is correct only
	 * because getDateInUtc fixes the formatter's zone to GMT.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	private String baseUri;
	private Client client;
	
	/**
	 * The username and password go into a basic-auth filter on the client, so every request made
	 * through this instance carries the same credentials.
	 */
	public CardOrderDaoImpl(String baseUri, String username, String password) {
		this.baseUri = baseUri;
		Client client = Client.create();
		client.addFilter(new HTTPBasicAuthFilter(username, password));
		this.client = client;
	}

	@Override
	public CardOrderCollectionTo findReadyCardOrders(Date lastOrderReadyDate) throws CardOrderDataAccessException {
		// Only orders in the READY state are requested; with a null date no readyDateFrom is sent,
		// and the state is the only filter.
		UriBuilder uriBuilder = UriBuilder.fromPath(baseUri).path(GET_CARD_ORDERS_PATH).queryParam(STATES_QUERY_PARAM, "READY");
		if (lastOrderReadyDate != null) {
			uriBuilder.queryParam(READY_DATE_FROM_PARAM, getDateInUtc(lastOrderReadyDate));
		}
		WebResource resource = client.resource(uriBuilder.build());
		try {
			return resource.get(CardOrderCollectionTo.class);
		} catch (UniformInterfaceException e) {
			throw new CardOrderDataAccessException(e);
		}
	}
	
	@Override
	public CardOrderCollectionTo findProcessedCardOrders(Date lastOrderProcessedDate) throws CardOrderDataAccessException {
		// No states parameter is sent here, so the date is the only filter, and a null date sends
		// a request with no query parameters at all.
		UriBuilder uriBuilder = UriBuilder.fromPath(baseUri).path(GET_CARD_ORDERS_PATH);
		if (lastOrderProcessedDate != null) {
			uriBuilder.queryParam(PROCESSED_DATE_FROM_PARAM, getDateInUtc(lastOrderProcessedDate));
		}
		WebResource resource = client.resource(uriBuilder.build());
		try {
			return resource.get(CardOrderCollectionTo.class);
		} catch (UniformInterfaceException e) {
			throw new CardOrderDataAccessException(e);
		}
	}
	
	@Override
	public CardOrderEntryCollectionTo findProcessedCardOrderEntries(Date lastOrderProcessedDate) throws CardOrderDataAccessException {
		UriBuilder uriBuilder = UriBuilder.fromPath(baseUri).path(GET_CARD_ORDER_ENTRIES_PATH);
		if (lastOrderProcessedDate != null) {
			// Both parameters are added only when a date is given; with null, neither
			// processedOnFrom nor wholeOrderProcessed=false is sent.
			uriBuilder.queryParam(ENTRY_PROCESSED_ON_FROM_PARAM, getDateInUtc(lastOrderProcessedDate));
			uriBuilder.queryParam(WHOLE_ORDER_PROCESSED_PARAM, false);
		}
		WebResource resource = client.resource(uriBuilder.build());
		try {
			return resource.get(CardOrderEntryCollectionTo.class);
		} catch (UniformInterfaceException e) {
			throw new CardOrderDataAccessException(e);
		}
	}
	
	/**
	 * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
	 * threads. A Date shown as 14:30:00 in a UTC+2 zone formats with a time part of T12:30:00Z.
	 */
	private String getDateInUtc(Date date) {
		DateFormat df = new SimpleDateFormat(DATE_PATTERN);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(date);
	}

	@Override
	public CardPrintCollectionTo findCardPrintsByCardOrderId(int ncdbCardOrderId) throws CardOrderDataAccessException {
		URI uri = UriBuilder.fromPath(baseUri).path(GET_CARD_PRINTS_PATH).build(ncdbCardOrderId);
		WebResource resource = client.resource(uri);
		try {
			return resource.get(CardPrintCollectionTo.class);
		} catch (UniformInterfaceException e) {
			throw new CardOrderDataAccessException(e);
		}
	}

	@Override
	public void updateCardOrder(int cardOrderId, CardPrintTo cardPrintTo) {
		// The entry id is read from the transfer object itself, so it must be set before this
		// call.
		URI uri = UriBuilder.fromPath(baseUri).path(PROCESS_CARD_ORDER_ENTRY_PATH).build(cardOrderId, cardPrintTo.getCardOrderEntryId());
		WebResource resource = client.resource(uri);
		// Unlike the finders, this PUT does not convert a UniformInterfaceException, so an error
		// status reaches the caller as the unchecked Jersey exception.
		resource.put(cardPrintTo);
	}

}
