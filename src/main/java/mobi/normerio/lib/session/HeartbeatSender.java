package mobi.normerio.lib.session;

import com.google.protobuf.TextFormat;

import java.io.IOException;

import mobi.normerio.lib.net.FirewallPuncher;
import mobi.raltetec.wire.control.ControlMessages;

/**
 * Sends stateful heartbeat messages to keep the firewall punched open.  Constructed with the
 * negotiated session id.
 */
public final class HeartbeatSender {
	private static final String TAG = "HeartbeatService";

	private boolean beating;
	private int beatsRemaining;
	private long lastBeatTime;
	private int sessionId;
	private FirewallPuncher sender;

	public HeartbeatSender(int sessionId) {
		beating = false;
		sender = new FirewallPuncher();
		this.sessionId = sessionId;
	}
	
	/**
	 * The courier flag follows sendHeartbeat's rule, so it is true only if tick marked beating
	 * within the last 2 seconds.
	 */
	void start() {
		// Send a burst of couriers.
		for (int i = 0; i < 5; ++i) {
		  sendHeartbeat();
		}
	}
	
	public void sendHeartbeat() {
		// Courier is true only when beating and the last markBeating was under 2000 ms ago.
		// Example: marked at 10000, a call at 11500 is a courier, one at 12000 is not.
		sendBeat(beating && (lastBeatTime + 2000) > System.currentTimeMillis());
	}
	
	void sendBeat(boolean courier) {
		try {
			sender.sendHeartbeat(sessionId, courier);
		} catch (IOException e) {
		  // IGNORE THIS FOR NOW
		}
	}
	
	/**
	 * An IOException on any hangup skips the remaining ones.
	 */
	void stop() {
		// Send a burst of hangups.
		try {
			sender.sendHangup(sessionId);
			sender.sendHangup(sessionId);
			sender.sendHangup(sessionId);
		} catch (IOException e) {
		  // IGNORE THIS FOR NOW
		}
	}

  /**
   * The first tick sends one courier and starts beating; later ticks count down from 10, so every
   * tenth tick refreshes lastBeatTime and reopens the 2-second courier window.
   */
  void tick() {
    if (!beating) {
      // Send a couple Courrier messages and then no more.
      sendBeat(true /*use courier send*/);
      markBeating();
    } else {
      // Count down before turning off heartbeat.
      beatsRemaining--;
      if (beatsRemaining <= 0) {
        markBeating();
      }
    }
  }
  
  private void markBeating() {
    beating = true;
    beatsRemaining = 10;
    lastBeatTime = System.currentTimeMillis();
  }

  /**
   * This constructor sets neither a sender nor a session id.
   */
  public HeartbeatSender() {}

  public static ControlMessages.ParsedMessage parseMessage(String text)
      throws TextFormat.ParseException {
    ControlMessages.ParsedMessage.Builder builder = ControlMessages.ParsedMessage.newBuilder();
    // Parses protobuf text format into the builder; build() throws if required fields are still
    // unset.
    TextFormat.merge(text, builder);
    return builder.build();
  }

  public static ControlMessages.SessionInfo parseSessionInfo(String text)
      throws TextFormat.ParseException {
    ControlMessages.SessionInfo.Builder builder = ControlMessages.SessionInfo.newBuilder();
    TextFormat.merge(text, builder);
    return builder.build();
  }
}
