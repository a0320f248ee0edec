package mobi.normerio.lib.session;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import mobi.normerio.lib.net.StunRequest;
import mobi.normerio.lib.phone.PlatformUtils;

/**
 * This class sends a STUN request to discover the mapped address of a local socket.
 */
public final class StunClient {

  private static final String TAG = "SessionTask";

  private String label;
  /**
   * Fixed set of default stun servers; one is picked at random.
   */
  private static String[] StunServers = new String[]{
      "stun.l.google.com",
      "stun1.l.google.com",
      "stun2.l.google.com",
      "stun3.l.google.com",
      "stun4.l.google.com"
  };
  /** The server that discoverMappedAddress asks; tests point it at this machine. */
  public static String stunHost = "stun.l.google.com";
  public static int stunPort = 19302;
  private InetSocketAddress mappedAddress;

  private int counter;

  /**
   * Returns the socket that was queried so the caller keeps the same local port whose mapping was
   * discovered. Returns null on IOException, after closing the socket, and mappedAddress then keeps its earlier value.
   */
  public DatagramSocket discoverMappedAddress() {
    DatagramSocket socket = null;
    try {
      socket = new DatagramSocket();
      // Queries stunHost:stunPort; pickStunServer is not used here.
      InetSocketAddress stunServer = new InetSocketAddress(stunHost, stunPort);
      StunRequest request = new StunRequest(stunServer, socket);
      this.mappedAddress = request.queryMappedAddress();
      new StringBuilder("My MappedAddress = ").append(this.mappedAddress);
      new StringBuilder("My DatagramInfo:Remote:").append(socket.getPort()).append("Local:")
          .append(socket.getLocalPort());
    } catch (IOException e) {
      e.printStackTrace();
      if (socket != null) {
        socket.close();
      }
      return null;
    }
    return socket;
  }

  public InetSocketAddress getMappedAddress() {
    return this.mappedAddress;
  }

  public static String pickStunServer() {
    // randomInRange must yield 0 to 4 to stay inside the five entries.
    int index = PlatformUtils.randomInRange(0, 4);
    return StunServers[index];
  }
}
