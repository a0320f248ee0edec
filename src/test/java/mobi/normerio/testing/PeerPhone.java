/*
 * Runs a second SDK client in a child JVM so one test can drive two phones. The parent launches
 * java with its own classpath and library path, passing number and server as system properties,
 * and runs Child through JUnitCore. It writes commands to the child's stdin, and a daemon thread
 * collects "EVENT" lines from the child's stdout into the queue that await reads. The child starts
 * ArcClient with a listener that prints every callback, then polls commands every 20 ms while
 * advancing the Robolectric main looper. close asks the child to quit and kills it if it has not
 * exited within 10 s.
 */
package mobi.normerio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talkray.arcvoice.client.ArcClient;
import com.talkray.arcvoice.client.ArcClientListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Writer;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mobi.normerio.app.ptt.client.SessionStarter;
import mobi.normerio.lib.audio.NativeAudio;
import mobi.normerio.lib.im.ChatManager;
import mobi.normerio.lib.net.ChatMessageWrapper;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.session.SessionManager;
import mobi.normerio.lib.wire.control.ChatMessage;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A second phone for tests: runs one SDK client in its own JVM under Robolectric. Each event of
 * its listener comes out as a line "EVENT name args"; commands go in on stdin:
 * "call NUMBER", "join ID", "hangup", "played" (audio frames played in the call), "chat NUMBER MSGID TEXT", "quit".
 */
public class PeerPhone {
    private final Process process;
    private final Writer commands;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /** Starts a phone with the given number ("cc#number") against the given server ("host:port"). */
    public PeerPhone(String number, String server) throws IOException {
        // Uses the java binary of the running JVM, so the child matches the parent's runtime.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Drobolectric.usePreinstrumentedJars=false",
                "-Dpeer.number=" + number, "-Dpeer.server=" + server,
                JUnitCore.class.getName(), Child.class.getName())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Uses the platform default charset; send flushes after every command so the child sees it
        // at once.
        commands = new java.io.OutputStreamWriter(process.getOutputStream());
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    // Keeps the text after the first "EVENT " anywhere in the line; lines without
                    // it, such as JUnit's own output, are dropped.
                    if (line.contains("EVENT ")) {
                        events.add(line.substring(line.indexOf("EVENT ") + 6));
                    }
                }
            } catch (IOException ignored) {
            }
        });
        // As a daemon it cannot keep the parent JVM alive; it ends when the child's stdout closes.
        reader.setDaemon(true);
        reader.start();
    }

    public void send(String command) throws IOException {
        commands.write(command + "\n");
        commands.flush();
    }

    /** Waits for an event line starting with the given text; returns it, or null on timeout. */
    public String await(String prefix, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The wait is kept at least 1 ms, and non-matching events are discarded. The loop ends
        // only when a poll comes back empty, so events already queued are still examined after the
        // deadline.
        for (String e; (e = events.poll(Math.max(1, end - System.currentTimeMillis()),
                TimeUnit.MILLISECONDS)) != null; ) {
            if (e.startsWith(prefix)) {
                return e;
            }
        }
        return null;
    }

    public void close() throws InterruptedException {
        try {
            // Sending may fail if the child is already gone; the wait below still applies.
            send("quit");
        } catch (IOException ignored) {
        }
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }

    /** The child's JUnit class (JUnit takes only a class with a no-argument constructor). */
    @RunWith(RobolectricTestRunner.class)
    public static class Child {
        @Test
        public void run() throws Exception {
            // Running as a test under RobolectricTestRunner gives runPhone an Android application
            // and main looper.
            runPhone();
        }
    }

    /** The child's side: the phone itself, as an app runs the SDK. */
    static void runPhone() throws Exception {
        // Callbacks may run on several threads; locking on this stream keeps each event line
        // whole.
        PrintStream out = System.out;
        ArcClientListener listener = (ArcClientListener) Proxy.newProxyInstance(
                ArcClientListener.class.getClassLoader(), new Class<?>[] {ArcClientListener.class},
                (proxy, method, args) -> {
                    // A proxy gets null for a method without arguments. The list prints as "[]" in
                    // that case, and as "[a, b]" otherwise.
                    List<Object> list = args == null ? List.of() : Arrays.asList(args);
                    synchronized (out) {
                        out.println("EVENT " + method.getName() + " " + list);
                        out.flush();
                    }
                    return null;
                });
        ArcClient.INSTANCE.start(RuntimeEnvironment.getApplication(), System.getProperty("peer.number"),
                listener, System.getProperty("peer.server"));
        SessionManager.INSTANCE.setAutoSpeaker(true);
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        // If the parent closes stdin, "quit" is queued so the child exits rather than loop
        // forever.
        Thread stdin = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (IOException ignored) {
            }
            input.add("quit");
        });
        stdin.setDaemon(true);
        stdin.start();
        SessionStarter starter = new SessionStarter();
        while (true) {
            // Each turn waits up to 20 ms for a command and then idles the main looper by 20 ms,
            // so tasks posted to the main thread run even when no commands arrive.
            String line = input.poll(20, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (line == null) {
                continue;
            }
            // A limit of 4 keeps spaces in the chat text: "chat cc#1 7 hi there" gives chat, cc#1,
            // 7 and "hi there".
            String[] cmd = line.split(" ", 4);
            switch (cmd[0]) {
                case "call":
                    starter.connectBySessionId(cmd[1]);
                    break;
                case "join":
                    starter.connectToSession(cmd[1]);
                    break;
                case "hangup":
                    starter.releaseSession();
                    break;
                case "played":
                    // Printed in the same bracketed form as listener arguments, so await handles
                    // it like any event.
                    out.println("EVENT played [" + new NativeAudio().setMobileConfig((short) 0, (short) 0, 1) + "]");
                    out.flush();
                    break;
                case "chat":
                    ChatMessage msg = new ChatMessage();
                    msg.source = ArcClient.INSTANCE.getLocalNumber();
                    msg.recipients = new GlobalizedNumber[] {GlobalizedNumber.parse(cmd[1])};
                    // A msgId that is not a number throws here, which ends the loop and fails the
                    // child's test.
                    msg.msgId = Integer.parseInt(cmd[2]);
                    msg.message = cmd[3];
                    ChatManager.INSTANCE.sendMessage(new ChatMessageWrapper(msg));
                    break;
                // "quit" and any unknown command both print a quit event and end the child JVM
                // with status 0.
                default:
                    out.println("EVENT quit []");
                    out.flush();
                    System.exit(0);
            }
        }
    }
}
