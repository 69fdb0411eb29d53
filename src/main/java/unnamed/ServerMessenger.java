package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * The outgoing/incoming networking subsystem. This class handles the process
 * of converting requests to a networking protocol we can use and sending it to
 * the server, then waiting for the response. It then puts the response is
 * usable format and delivers the response to the application via a callback.
 */
public final class ServerMessenger extends Thread {
	
	/**
	 * These codes become strings in error tables, and they are prefixed to thrown messages in the
	 * form "code;text".
	 */
	public static int ERROR_NO_RESPONSE = 2001;
	public static int ERROR_MALFORMED = 2002;
	public static int ERROR_UNKNOWN_MESSAGE = 2003;
	public static int ERROR_UNKNOWN_FIELD = 2006;
	public static int ERROR_CONNECTION = 2012;
	public static int ERROR_RX_DATA = 2013;
	public static int ERROR_SERVER_FAILURE = 5012;

	public static String SEPARATOR = ";";

	/**
	 * Built once as "2002;Response not formatted properly." and thrown wherever the parser rejects
	 * the layout of a response.
	 */
	private static String MALFORMED_MESSAGE = ERROR_MALFORMED + SEPARATOR
		+ "Response not formatted properly.";

	/** List of outgoing messages to be sent to the server. */
	private Vector pendingRequests = new Vector();
	
	private boolean running = true;
	/**
	 * The worker thread writes this before calling listener.wakeUp(), and the listener reads it
	 * back through getLastResponse().
	 */
	private Hashtable lastResponse = null;

	/**
	 * Kept in a field so that cancelPending() on another thread can close a request that is still
	 * in flight.
	 */
	private HttpConnection connection = null;
	private ScoreMIDlet listener = null;
	
	private String ident = null;
	private String subno = null;

	/**
	 * Constructs a new messenger to handle incoming and outgoing messages to
	 * the server. This constructor keeps a handle to the "application" class.
	 * 
	 * @param listener The object which keeps handles incoming message requests.
	 */
	public ServerMessenger(ScoreMIDlet listener) {
		this.listener = listener;
		this.running = true;
	}

	/**
	 * Enqueues a server request.
	 * 
	 * @param messageKey The key associated with the request.
	 * @param xmlString The message string.
	 * @param urlString The destination URL for the message.
	 * @param m_readFrom flag to indicate if the sender is going to wait for a result to 
	 * 		be returned, or mearely queueing the event for asynch processing.
	 * @throws Exception if the request could not be queued.
	 */
	public final synchronized void enqueue(String messageKey, String xmlString,
			String urlString, boolean m_readFrom) throws Exception {
		Hashtable ht = new Hashtable();
		ht.put("m_readFrom", new Boolean (m_readFrom) );
		ht.put("xmlString", xmlString);
		ht.put("urlString", urlString);
		ht.put("messageKey", messageKey);
		pendingRequests.addElement(ht);
		notify();
	}

	/**
	 * Our threaded run method. We make synchronous requests out until we
	 * have nothing left to wait for.
	 */
	public final void run() {
		while (this.running) {
			// The thread sleeps until enqueue() or terminate() calls notify(). The queue and
			// running are checked under the same lock first, so requests queued before the thread
			// waits, or while it is busy sending, are still sent.
			try { synchronized (this) { if (this.running && this.pendingRequests.size() == 0) wait(); } } catch (InterruptedException ie) { }
			if (this.running) {
				while (this.pendingRequests.size() > 0) {
					Hashtable request;
					// Taken under the queue's lock, so cancelPending() cannot empty it in between.
					synchronized (this.pendingRequests) {
						if (this.pendingRequests.size() == 0)
							break;
						request = (Hashtable) this.pendingRequests
							.elementAt(0);
						// The request is removed before it is sent, so a request that throws is
						// dropped rather than retried forever.
						this.pendingRequests.removeElementAt(0);
					}
					boolean readFrom = ((Boolean) request.get("m_readFrom")).booleanValue();
					try {
						if ( readFrom ) {
							this.lastResponse = sendRequest(request);
							this.listener.wakeUp();
						} else {
							sendRequest(request);
						}
					} catch (Exception e) {
						e.printStackTrace();
								
						// The waiting caller is woken even on failure so that it is not left
						// blocked. In that case lastResponse keeps its previous value.
						if ( readFrom )
							this.listener.wakeUp();
					}
				}
			}
		}
	}

	/**
	 * Cancels outgoing messages that should be marked "pending."
	 * 
	 * @throws Exception if pending messages could not be cleared.
	 */
	public final void cancelPending() throws Exception {
		this.pendingRequests.removeAllElements();
		// Closing the live connection makes a send in progress fail. The finally block in
		// sendRequest tolerates the resulting close error.
		this.closeConnection();
	}

	/**
	 * Termainate this thread.
	 * @throws Exception if pending request is not cleared and the connection is not terminated.
	 */
	public final synchronized void terminate() throws Exception {
		this.cancelPending();
		// running is cleared before notify(), so the woken thread leaves its loop instead of
		// waiting again.
		this.running = false;
		this.notify();
	}

	/**
	 * Closes the incoming HttpConnection.
	 * 
	 * @throws Exception if the connection could not be closed.
	 */
	public final void closeConnection() throws Exception {
		if (this.connection != null) {
			this.connection.close();
			this.connection = null;
		}
	}

	/**
	 * Gets the most recent response from the server.
	 * 
	 * @return The response from the server, formatted for onResponse()
	 */
	public final Hashtable getLastResponse() {
		return this.lastResponse;
	}

	/**
	 * Sends a request to the server and waits for the response.
	 * 
	 * @param request A Hashtable containing the "xmlString" (the request
	 *   body), "urlString" (the destination URL) and "messageKey"
	 *   (the local key for this request) keys.
	 * @return The response from the server, with all the relevant fields
	 *   included as keys.
	 * @throws Exception if there was a connection error or if there's a 
	 *   problem with the delivery to the server..
	 */
	public final Hashtable sendRequest(Hashtable request) throws Exception {
		DataInputStream dis = null;
		DataOutputStream dos = null;
		StringBuffer responseTextBuf = new StringBuffer();

		StringBuffer debugbuffer = new StringBuffer();
		StringBuffer tmpXml = new StringBuffer((String) request.get("xmlString"));
		String urlString = (String) request.get("urlString");
		String messageKey = (String) request.get("messageKey");
		boolean readFrom = ((Boolean) request.get("m_readFrom")).booleanValue();
		
		try {
			if (this.ident != null)
				System.out.println("urlString: " + urlString);

			debugbuffer.append("opening my connection");
			
			connection =
					(HttpConnection) Connector.open(
							urlString,
							Connector.READ_WRITE
					);

			debugbuffer.append("connection opened");
			
			if (this.ident != null) {
				
				// Form parameters are joined with "&", with none before the first. For example,
				// "a=1" becomes "a=1&ident=X", while an empty body becomes "ident=X".
				if ( tmpXml.length() > 0 )
					tmpXml.append( "&ident=" + this.ident);
				else
					tmpXml.append( "ident=" + this.ident);
				
				System.out.println("tmpXml: "+ tmpXml.toString() );
			}
			
			// This is always appended, so the body sent is never empty.
			if ( tmpXml.length() > 0 )
				tmpXml.append( "&class=" + this.listener.getClass().getName() + "&v=3.0" );
			else
				tmpXml.append( "class=" + this.listener.getClass().getName() + "&v=3.0" );

			/* Create client header and specify the content length. */
			connection.setRequestMethod(HttpConnection.POST);
			// This counts characters, which matches the bytes written only when getBytes() gives
			// one byte per character.
			connection.setRequestProperty( "Content-Length", String.valueOf(tmpXml.length()));
			connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty( "Connection", "close" );
			connection.setRequestProperty( "x-up-subno", this.subno );

			debugbuffer.append("setting properties");
			
			dos = ((OutputConnection) connection).openDataOutputStream();

			dos.write(tmpXml.toString().getBytes(), 0, tmpXml.length());

			debugbuffer.append("writing stream");
			
			dis = ((InputConnection) connection).openDataInputStream();

			debugbuffer.append("reading stream");
			
			int character;
			// Each byte is cast straight to a char, so multi-byte text is not decoded.
			while ((character = dis.read()) != -1)
				responseTextBuf.append((char) character);
		} catch (Exception e) {
			// debugbuffer holds every step reached, run together with no separator, for example
			// "opening my connectionconnection opened". This shows how far the send got.
			Hashtable errorResponse = errorResponse(messageKey,
					String.valueOf(ServerMessenger.ERROR_CONNECTION),
						debugbuffer.toString()
					);
			try {
				// On a connection failure the listener is told here whatever readFrom is. The same
				// table is also returned, and run() then stores it as lastResponse.
				this.listener.onResponse(errorResponse);
			} catch (Exception e1) {
				e1.printStackTrace();
				// If the listener itself throws, an ERROR_RX_DATA table is returned in place of
				// the connection error.
				return errorResponse(messageKey, String.valueOf(ERROR_RX_DATA),
						"rxdata returned an exception" );
			}
			
			if (this.ident != null) {
				e.printStackTrace();
				System.out.println("the server returned an error:" + e.toString());
			}

			return errorResponse;
			
		} finally {
			try {
				// Each close runs even when an earlier one throws.
				try {
					if (dis != null)
						dis.close();
				} finally {
					try {
						if (dos != null)
							dos.close();
					} finally {
						if (connection != null) {
							connection.close();
							// Cleared so that a later closeConnection() does not close it again.
							connection = null;
						}
					}
				}
			} catch (Exception e) {
				/* if the user canceled the request then the connection was
			 	 * is closed before we can get here. So we have to be sure to
			 	 * catch any IO errors or it will snowball.
			 	 */
				if (this.ident != null)
					System.out.println("cannot close: " +e.toString() );
				System.out.println("we could not close files.." );
			}
		}

		if (this.ident != null)
			System.out.println("about to parse response on message:\n<" + responseTextBuf.toString() + ">\n");

		// For queued (non-waiting) requests, a parse failure is only logged, and the listener is
		// called only when parsing gave a table.
		if ( !readFrom ) {
			Hashtable hashtable = null;
			try {
				hashtable = parseResponse(responseTextBuf.toString(), false, messageKey);
			} catch (Exception e) {
				System.out.println("exception from parseResponse: " + e.toString() );
			}
			try {
				if ( hashtable != null )
					this.listener.onResponse(hashtable);
			    
			} catch (Exception e) {
				System.out.println("exception from rxData: " + e.toString() );
				e.printStackTrace();
			}
			
			return hashtable;
		}
		
		// Waiting requests let parse exceptions reach run(), which wakes the listener without
		// updating lastResponse.
		return parseResponse(responseTextBuf.toString(), false, messageKey);
	}

	/**
	 * Returns a Hashtable-ized error message.
	 * 
	 * @param messageKey The key of the original message.
	 * @param errorCode The code number of the error.
	 * @param description A brief description of the error.
	 * @return The error, Hashtable-ized.
	 */
	public static final Hashtable errorResponse(String messageKey, String errorCode,
			String description) {
		Hashtable response = new Hashtable();
		response.put("methodKey", messageKey);
		response.put("msgType", "error");
		response.put("code", errorCode);
		response.put("description", description);
		return response;
	}

	/**
	 * Processes a response from the server.
	 * <pre>
	 *   message
	 *   methodKey=...
	 *   name=...
	 *   public:Z=false
	 *   
	 * OR:
	 * 
	 *   error
	 *   methodKey=...
	 *   code=...
	 *   description=...
	 * </pre>
	 * 
	 * @param response Raw response from the server.
	 * @param strict Whether the parser should throw exceptions on errors.
	 * @param messageKey A local key associated with this response.
	 * @return Hashtable representation of the response.
	 * @throws Exception if a parsing error occured.
	 */
	public static final Hashtable parseResponse(String response, boolean strict, String messageKey)
		throws Exception {

		/* Confirm that the message packer at the server side returned a valid
		 * full message before continuing. */
		if (response == null) {
			if (strict) {
				throw new Exception(	ERROR_NO_RESPONSE + SEPARATOR +
										"No response from server."
									);
			}
			return errorResponse(messageKey, String.valueOf(ERROR_NO_RESPONSE),
					"No response from server.");
		}

		/* Seperate the message type from the useful data. */
		int index1 = response.indexOf('\n', 0);
		if (index1 == -1) {
			if (strict)
				throw new Exception(MALFORMED_MESSAGE);
			return errorResponse(messageKey, String.valueOf(ERROR_MALFORMED),
					"Response not formatted properly.");
		}

		/* Extract msgType and create the resulting Hashtable. */
		String msgType = response.substring(0, index1);
		// The first line must be exactly "message" or "error".
		if (!"message".equals(msgType) && !"error".equals(msgType)) {
			if (strict) {
				throw new Exception(
					ERROR_UNKNOWN_MESSAGE + SEPARATOR +
					"Unknown server message.");
			}
			return errorResponse(messageKey,
					String.valueOf(ERROR_UNKNOWN_MESSAGE),
					"Unknown server message.");
		}

		Hashtable fields = new Hashtable();
		int parsed =
			parseFields(response.substring(index1 + 1), fields);

		// parseFields must consume the whole remainder. For example, "message\nmethodKey=a" has no
		// final newline, so 0 characters are parsed and this throws.
		if (index1 + 1 + parsed != response.length())
			throw new Exception(MALFORMED_MESSAGE);

		// This check and the one above throw even when strict is false.
		if (fields.get("methodKey") == null)
			throw new Exception(ERROR_MALFORMED + SEPARATOR +
				"Unrecognized response from server");

		if ("error".equals(msgType)) {
			if (fields.get("code") == null ||
				fields.get("description") == null) {
				if (strict) {
					throw new Exception(
						ERROR_MALFORMED + SEPARATOR +
						"Unrecognized error from server"
					);
				}
				return errorResponse(messageKey, String.valueOf(ERROR_MALFORMED),
					"Unrecognized error from server.");
			} else if (strict)
				throw new Exception(
					fields.get("code") + SEPARATOR +
					fields.get("description")
				);
		}

		// Put last, so it overrides any msgType field sent by the server.
		fields.put("msgType", msgType);
		return fields;
	}

	/**
	 * Parses a response from the server and fills out the fields in the
	 * passed-in Hashtable.
	 * 
	 * @param response The raw response text from the server.
	 * @param ht The Hashtable to which the parsed response is added.
	 * @return The number of characters parsed.
	 */
	private static int parseFields(String response, Hashtable ht)
		throws Exception {
		int index2, index1, index3, temp;
		StringBuffer data;
		int dataIndex = 0;
		// indexOf is tested first, so charAt is reached only while a newline remains. A line
		// starting with ',', ')' or '}' ends this block and is left for the caller.
		while ((index2 = response.indexOf('\n', dataIndex)) != -1 &&
				response.charAt(dataIndex) != ','
				&& response.charAt(dataIndex) != ')'
				&& response.charAt(dataIndex) != '}') {
			// index1 > 0 requires a non-empty key, and the '=' must lie on the current line.
			if ((index1 = response.indexOf('=', dataIndex)) > 0 &&
				index1 < index2) {

				/* Extract the key and value. */
				String key = response.substring(dataIndex, index1);

				data = new StringBuffer(response.substring(index1 + 1, index2));

				// Continuation lines start with one space, which is dropped, and the lines are
				// joined with "\n". For example, "d=ab\n cd\n" gives "ab\ncd". dataIndex ends at
				// the next field line.
				while ((dataIndex = index2 + 1) < response.length() &&
					response.charAt(dataIndex) == ' ' &&
					(index2 = response.indexOf('\n', dataIndex)) != -1)
					data.append("\n").append(
						response.substring(dataIndex + 1, index2));

				// A ':' suffix sets the type. For example, "public:Z=false" stores key "public" as
				// Boolean false, and any Z value except "true" is false. Bad numbers throw
				// NumberFormatException, and an unknown suffix stores nothing.
				if ((index3 = key.indexOf(':')) > 0 && index3 < key.length()) {
					String type = key.substring(index3 + 1);
					if ("Z".equals(type)) {
						ht.put(key.substring(0, index3),
							new Boolean("true".equals(data.toString())));
					} else if ("S".equals(type)) {
						ht.put(key.substring(0, index3),
							new Short(Short.parseShort(data.toString())));
					} else if ("J".equals(type)) {
						ht.put(key.substring(0, index3),
							new Long(Long.parseLong(data.toString())));
					} else if ("B".equals(type)) {
						ht.put(key.substring(0, index3),
							new Byte(Byte.parseByte(data.toString())));
					} else if ("I".equals(type)) {
						ht.put(key.substring(0, index3),
							new Integer(data.toString()));
					}
				} else
					ht.put(key, data.toString());
			}

			/* Likely we're still indented-- and this could be a subfield, as
			 * in
			 *   ctl=(
			 *     ...
			 *     ...
			 *   )
			 * In which case we need to keep parsing until we find the start of
			 * the next field (indicated by ",\n" or "\n" but after the above
			 * checks, we know for sure that we're either looking at "," or
			 * "\n").
			 */
			else if (index2 > 0 && response.charAt(index2 - 1) == '(') {
				/* If we get here, we know we're in a list;
				 * so we need to parse the list into a Vector,
				 * and make ht.get(nameOfList) the Vector.
				 */

				/* Extract the key and value. */
				String key = response.substring(dataIndex, index2 - 1);

				/* Loop through the next lines and add them to
				 * the Vector field.
				 */
				dataIndex = index2 + 1;
				Vector v = new Vector();
				// Items are nested field blocks separated by a ",\n" line. Empty items are not
				// added.
				while (true) {
					Hashtable listItem = new Hashtable();
					temp =
						parseFields(response.substring(dataIndex), listItem);
					dataIndex += temp;
					if (listItem.size() > 0)
						v.addElement(listItem);
					if (response.charAt(dataIndex) != ',')
						break;
					else {
						// Skips the ",\n" separator.
						dataIndex += 2;
						continue;
					}
				}

				// The list must close with ")\n". Input that ends inside the list throws
				// StringIndexOutOfBoundsException here.
				if (response.charAt(dataIndex) == ')')
					dataIndex += 2;
				else {
					throw new Exception(MALFORMED_MESSAGE);
				}
				
				ht.put(key, v);
			}

			/* Parse sub-objects. */
			else if (index2 > 0 && response.charAt(index2 - 1) == '{') {
				/* If we're in this code block,
				 * then we know we have a new
				 * subobject starting in the future.
				 */

				/* Extract the key and value. */
				String key = response.substring(dataIndex, index2 - 1);

				dataIndex = index2 + 1;

				Hashtable hsub = new Hashtable();
				temp = parseFields(response.substring(dataIndex), hsub);
				dataIndex += temp;

				ht.put(key, hsub);

				// The sub-object must close with "}\n".
				if (response.charAt(dataIndex) == '}')
					dataIndex += 2;
				else {
					throw new Exception(MALFORMED_MESSAGE);
				}
			}

			/* This is an empty line. */
			else if (index2 == (dataIndex)) {
				dataIndex += 1;
			}

			/* The message is malformed.*/
			else {
				// A line with no '=' that does not end in '(' or '{' is rejected.
				throw new Exception(MALFORMED_MESSAGE);
			}
		}
		// This is relative to the substring passed in, so callers add their own offset.
		return dataIndex;
	}
	
	public final void setSubno( String subno ) {
		this.subno  = subno;
	}
	
	public final void setIdent( String ident ) {
		this.ident  = ident;
	}
}
