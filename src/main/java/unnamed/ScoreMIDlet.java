/*
 * Talks to a remote score service from a MIDlet. Each public call turns its arguments into a
 * key=value&… message and passes it, with a request type, to a ServerMessenger thread that sends
 * it to the service URL followed by "/" and that type. initService must run first, because it
 * creates and starts that client and builds the URL from application properties. A waiting call
 * parks in sendRequest until the client calls wakeUp, then reads the client's last response. A
 * server error is turned into an Exception whose message is the code, SEPARATOR and the
 * description, and startSession and isPlayerRegistered split that message to spot the
 * server-failure code.
 */
package unnamed;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class ScoreMIDlet extends MIDlet
{
  /**
   * The base URL built from the M7-URI and M7-API properties; each request type is appended to it
   * after a slash.
   */
  private String serviceUrl;
  /**
   * Set by startSession when the server reports ERROR_SERVER_FAILURE. While it is true and no name
   * is cached, isPlayerRegistered answers false without asking the server.
   */
  private boolean registered;
  private ServerMessenger client;
  /**
   * The cached player name, filled by startSession, getPlayerName and waited score submissions.
   */
  private String playerName;
  /**
   * Read only by submitScore, which sends 0 for b and e while these are null.
   */
  private Date sessionEnd;
  private Date sessionStart;
  public boolean debugMode;
  /** Set while a caller of sendRequest waits for its reply, and replied once wakeUp() has come. */
  private boolean awaitingReply;
  private boolean replied;

  public void initService()
  {
    this.registered = false;
    this.sessionStart = null;
    this.sessionEnd = null;
    this.debugMode = false;

    this.client = new ServerMessenger(this);
    this.client.start();

    // The subscriber id comes from CarrierDeviceId when that property is set, otherwise from
    // x-up-subno.
    if (getAppProperty("CarrierDeviceId") != null)
      this.client.setSubno(getAppProperty("CarrierDeviceId"));
    else {
      this.client.setSubno(getAppProperty("x-up-subno"));
    }

    this.serviceUrl = (getAppProperty("M7-URI") + getAppProperty("M7-API"));
  }

  public abstract void onResponse(Hashtable paramHashtable);

  public void startSession()
    throws MIDletStateChangeException
  {
    if (this.debugMode) {
      System.out.println("GLMIDlet.startApp() called....");
    }
    try
    {
      // Uses the raw property text, not getGameCode, so a missing code is sent as part of the
      // message instead of throwing here.
      String msg = "code=" + getAppProperty("M7-Game-Code");
      Hashtable reply;
      // Waits for the reply only while no name is cached. Without waiting, sendRequest returns
      // null, so the name is left as it is.
      if (((reply = sendRequest("sta", msg, this.playerName == null)) != null) && (this.playerName == null))
        this.playerName = ((String)reply.get("name"));
      if (this.debugMode) {
        System.out.println("GLMIDlet.startApp() sendmessage done");
      }

    }
    catch (Exception ex)
    {
      int sepPos;
      if (this.debugMode)
      {
        System.out.println("GLMIDlet.startApp() EXCEPTION");
        ex.printStackTrace();
      }

      String exceptionMessage = ex.getMessage();
      // Only a message that starts with the server-failure code and SEPARATOR sets registered.
      // Other failures leave it unchanged and are not rethrown.
      if (((sepPos = exceptionMessage.indexOf(ServerMessenger.SEPARATOR)) != -1) && (Integer.parseInt(exceptionMessage.substring(0, sepPos)) == ServerMessenger.ERROR_SERVER_FAILURE)) {
        this.registered = true;
        System.out.println("playerregchecked: " + this.registered);
      }
    }
  }

  public void destroyApp(boolean unconditional)
    throws MIDletStateChangeException
  {
    try
    {
      // Waits for the server's reply before the client is stopped, and stops it even when the
      // request fails. Errors are printed, not rethrown.
      try
      {
        sendRequest("spa", "code=" + getGameCode(), true);
      }
      finally
      {
        shutdownClient();
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public void setTestMode(boolean enableTestMode, String testIdent)
  {
    this.debugMode = enableTestMode;
    if (enableTestMode)
    {
      System.out.println("setTestMode: setting ident to " + testIdent);
      this.client.setIdent(testIdent);
    }
    else {
      this.client.setIdent(null);
    }
  }

  public boolean isPlayerRegistered()
    throws Exception
  {
    if (this.debugMode) {
      System.out.println("isPlayerRegistered() called...");
    }
    boolean done = false;

    // A cached name answers true at once. Otherwise, unless startSession saw a server failure, a
    // fresh name lookup decides the answer.
    if (this.playerName != null)
    {
      done = true;
    }
    else if (!this.registered)
    {
      try
      {
        getPlayerName(true);
        done = true;
      }
      catch (Exception ex)
      {
        int sepPos;
        if (this.debugMode) {
          System.out.println("GLMIDlet.isPlayerRegistered EXCEPTION..." + ex.getMessage());
        }
        String exceptionMessage = ex.getMessage();
        // Rethrows unless the message carries the server-failure code, in which case done stays
        // false and the caller sees "not registered".
        if ((((sepPos = exceptionMessage.indexOf(ServerMessenger.SEPARATOR)) != -1) && (Integer.parseInt(exceptionMessage.substring(0, sepPos)) != ServerMessenger.ERROR_SERVER_FAILURE)) || 
          (sepPos == -1))
          throw ex;
      }
    }
    return done;
  }

  public String getPlayerName(boolean refresh)
    throws Exception
  {
    if (this.debugMode) {
      System.out.println("GLMIDlet.getPlayerName() called");
    }
    if ((refresh) || (this.playerName == null)) {
      // A waited call returns either a table or an exception, never null. The table may still lack
      // a name entry, which leaves null cached.
      Hashtable t = sendRequest("getPN", "", true);
      if (this.debugMode) {
        System.out.println("getPlayerName() t: " + t);
      }
      this.playerName = ((String)t.get("name"));
    }
    return this.playerName;
  }

  public void createUser(String name, long phoneNumber, boolean wait)
    throws Exception
  {
    sendRequest("cnu", "name=" + name + "&" + "phone=" + phoneNumber, wait);
  }

  public void requestToken(boolean wait)
    throws Exception
  {
    sendRequest("rtg", "code=" + getGameCode(), wait);
  }

  public String submitScore(String alternateName, long score, boolean wait, Hashtable extParams, Integer subGameCode)
    throws Exception
  {
    StringBuffer buf = new StringBuffer();
    buf.append("code=" + getGameCode());
    // For example, game code 12, altName AB, no session dates and score 500 give
    // "code=12&altName=AB&b=0&e=0&score=500".
    buf.append("&altName=" + alternateName + "&b=" + (this.sessionStart != null ? this.sessionStart.getTime() : 0L) + "&e=" + (this.sessionEnd != null ? this.sessionEnd.getTime() : 0L) + "&score=" + score);
    if (extParams != null)
    {
      Enumeration keyEnum = extParams.keys();
      while (keyEnum.hasMoreElements())
      {
        String curKey = (String)keyEnum.nextElement();
        // Extra pairs follow the Hashtable's enumeration order, and their keys and values are
        // added as they are.
        buf.append("&" + curKey + "=" + (String)extParams.get(curKey));
      }
    }
    if (subGameCode != null)
    {
      buf.append("&sgcode=" + subGameCode);
    }

    if (wait)
    {
      // Only a waited submission updates the cached name from the reply; a queued one returns
      // null.
      Hashtable t = sendRequest("ptsc", buf.toString(), true);
      this.playerName = ((String)t.get("name"));
      return this.playerName;
    }
    sendRequest("ptsc", buf.toString(), false);

    return null;
  }

  public Vector getLeaders(boolean wait, Integer subGameCode)
    throws Exception
  {
    // Without waiting, sendRequest returns null, so parseLeaders returns null as well.
    Hashtable t = sendRequest("vt10", "code=" + getGameCode() + (subGameCode != null ? "&sgcode=" + subGameCode : ""), wait);
    return parseLeaders(t);
  }

  public Vector parseLeaders(Hashtable t)
  {
    if (t == null) {
      return null;
    }
    return (Vector)t.get("leaders");
  }

  public Hashtable getUserStats(boolean wait, Integer subGameCode)
    throws Exception
  {
    // Returns null when not waiting; when waiting, it returns the server's reply table.
    return sendRequest("vus", "code=" + getGameCode() + (subGameCode != null ? "&sgcode=" + subGameCode : ""), wait);
  }

  public boolean rateGame(short rating, boolean wait)
    throws Exception
  {
    sendRequest("rg", "code=" + getGameCode() + "&rating=" + rating, wait);

    // Returns true whenever sendRequest does not throw, whether or not it waited.
    return true;
  }

  private void shutdownClient()
    throws Exception
  {
    // destroyApp calls this in a finally block, so the client is stopped even when the final
    // request fails.
    this.client.terminate();
  }

  public int getGameCode()
    throws Exception
  {
    String code = null;

    if ((code = getAppProperty("M7-Game-Code")) == null) {
      // Uses the same code, SEPARATOR, text form as server errors, so callers can split it the
      // same way.
      throw new Exception(ServerMessenger.ERROR_UNKNOWN_FIELD + ServerMessenger.SEPARATOR + "Game code not specified in JAD file.");
    }

    // A property that is not a whole number makes parseInt throw NumberFormatException.
    return Integer.parseInt(code);
  }

  // queues the request; when waiting, blocks until wakeUp() is called by the client
  private synchronized Hashtable sendRequest(String type, String message, boolean wait)
    throws Exception
  {
    // The client keeps only the last response, so one caller at a time waits for a reply.
    while (wait && this.awaitingReply)
      wait();
    // A non-waiting call does not check awaitingReply, so it can queue while another caller is
    // parked below.
    this.client.enqueue(type, message, this.serviceUrl + "/" + type, wait);
    Hashtable t = null;
    if (wait)
    {
      // wait() releases this object's monitor so the client can enter wakeUp(). The response is
      // read only after that notify, and before the next caller may send its request.
      this.awaitingReply = true;
      this.replied = false;
      while (!this.replied)
        wait();
      this.awaitingReply = false;
      notifyAll();

      // A missing response is treated as an error, so a waiting caller always gets either a table
      // or an exception.
      if ((t = this.client.getLastResponse()) == null)
      {
        t = new Hashtable();
        t.put("msgType", "error");
      }

      // For example, a reply with msgType error, code 5 and description X throws with the message
      // "5" + SEPARATOR + "X". A reply missing either field throws ERROR_MALFORMED instead.
      if ("error".equals(t.get("msgType")))
        if (t.get("code") != null && t.get("description") != null)
          throw new Exception(t.get("code") + ServerMessenger.SEPARATOR + t.get("description"));
        else
          throw new Exception(ServerMessenger.ERROR_MALFORMED + ServerMessenger.SEPARATOR + "Unrecognized error from server");
    }

    return t;
  }

  public synchronized void wakeUp()
  {
    // Wakes the thread parked in sendRequest for this reply. The client has to store its response
    // before calling this, since the woken thread reads it right away.
    this.replied = true;
    notifyAll();
  }
}
