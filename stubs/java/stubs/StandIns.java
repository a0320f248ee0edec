// Starts the stand-ins of the service (HttpStandIn, ControlServer, VoiceRelay) together on loopback;
// it replaces the service's servers as a whole for tests and runs of the example.
package stubs;

import java.io.Closeable;
import java.io.IOException;

/** server() is the "host:port" string that ArcClient.start takes. */
public final class StandIns implements Closeable {
    public final HttpStandIn http;
    public final ControlServer control;
    public final VoiceRelay relay;

    public StandIns() throws IOException {
        http = new HttpStandIn();
        relay = new VoiceRelay(0);
        control = new ControlServer("127.0.0.1", relay.getPort(), http.filesUrl());
        http.setControlPort(control.getPort());
    }

    public String server() {
        return "127.0.0.1:" + http.getPort();
    }

    @Override
    public void close() throws IOException {
        control.close();
        http.close();
        relay.close();
    }

    /** Runs the stand-ins in their own process until stdin closes; prints the server string. */
    public static void main(String[] args) throws IOException {
        try (StandIns standIns = new StandIns()) {
            System.out.println(standIns.server());
            System.out.flush();
            while (System.in.read() != -1) {
                // runs until stdin closes
            }
        }
    }
}
