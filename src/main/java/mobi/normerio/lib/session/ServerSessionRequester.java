/*
 * Requests a session from the control server through SessionWaiter.requestAndWait and maps the
 * outcome to a SessionResult code. Only a proceeding response stores the session id, server
 * address and destination port, which the getters return. On no response or a rejection, the
 * fields keep their previous values, which are zero or null before any success.
 */
package mobi.normerio.lib.session;

import com.talkray.arcvoice.client.ArcClient;

import mobi.normerio.app.ptt.client.SessionWaiter;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.wire.control.ConnectionOptions;
import mobi.normerio.lib.wire.control.SessionReqMsg;
import mobi.normerio.lib.wire.control.SessionRequest;
import mobi.raltetec.wire.control.ControlMessages;

/**
 * Manages the Session Request Message State.
 */
public final class ServerSessionRequester {
  private static final String TAG = "ServerSessionRequester";

  private int sessionId;
  private String serverAddress;
  private int serverPort;

  /**
   * Takes a single remote party, converts it to a GlobalizedNumber, and sends a SessionRequest
   * whose callee array holds just that one entry.
   */
  public int requestSessionTo(String remoteName) {
    SessionWaiter waiter = new SessionWaiter();
    new StringBuilder("constructed caller ").append(waiter);

    GlobalizedNumber localNumber = ArcClient.INSTANCE.getLocalNumber();
    GlobalizedNumber name = ArcClient.INSTANCE.toGlobalizedNumber(remoteName);

    ControlMessages.SessionResponse sess =
        waiter.requestAndWait(new SessionRequest(localNumber, new GlobalizedNumber[] { name }));
    // A null response is checked before getProceed, so it maps to NO_RESPONSE and is never
    // dereferenced.
    if (sess == null) {
      return SessionResult.NO_RESPONSE;
    }
    
    if (!sess.getProceed()) {
      return SessionResult.REJECTED;
    }

    // Set up IP/port from the response.
    this.sessionId = sess.getSessionId();
    this.serverAddress = sess.getServerAddress();
    this.serverPort = sess.getDestPort();
    new StringBuilder("Session ").append(this.sessionId).append(" at ").append(this.serverAddress)
        .append(":").append(this.serverPort);
    return SessionResult.SET_UP;
  }
  
  /**
   * Request SIP session using SIP domain and sip credentials
   */
  public int requestSessionWithCredentials(String remoteNumber, boolean useSip, String sipDomain, 
                  String sipCredential) {
    SessionWaiter waiter = new SessionWaiter();
    new StringBuilder("constructed caller ").append(waiter);

    GlobalizedNumber localNumber = ArcClient.INSTANCE.getLocalNumber();
    
    // Unlike requestSessionTo, the remote number goes into SessionReqMsg as the raw string,
    // without globalizing.
    SessionReqMsg sMsg = new SessionReqMsg(localNumber, remoteNumber);
    // Connection options are attached only when useSip is true; otherwise sipDomain and
    // sipCredential are ignored.
    if (useSip) {
      ConnectionOptions options = new ConnectionOptions(false, useSip, sipDomain, sipCredential);
      sMsg.session = options;
    }
    
    ControlMessages.SessionResponse sess = waiter.requestAndWait(sMsg);
    
    if (sess == null) {
      return SessionResult.NO_RESPONSE;
    }
    
    if (!sess.getProceed()) {
      return SessionResult.REJECTED;
    }

    // Set up IP/port from the response.
    this.sessionId = sess.getSessionId();
    this.serverAddress = sess.getServerAddress();
    this.serverPort = sess.getDestPort();
    new StringBuilder("Session ").append(this.sessionId).append(" at ").append(this.serverAddress)
        .append(":").append(this.serverPort);
    return SessionResult.SET_UP;
  }

  /**
   * These getters reflect the most recent SET_UP outcome from either request method.
   */
  public int getSessionId() {
    return sessionId;
  }

  public String getServerAddress() {
    return serverAddress;
  }

  public int getServerPort() {
    return serverPort;
  }
}
