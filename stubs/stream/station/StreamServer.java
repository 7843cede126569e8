/*
 * Stand-in for the station's stream server, which can't be had here: a loopback HTTP server that
 * answers any address it is asked for, directly or as a proxy, with an endless audio/mpeg stream
 * of MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, silent), for as long as the client reads.
 * Built for the tests and the start command only, not into the app.
 */
package station;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StreamServer implements AutoCloseable {

    /** 144 * 128000 / 44100 bytes, no padding. */
    private static final byte[] FRAME = new byte[417];

    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
        FRAME[2] = (byte) 0x90; // 128 kbit/s, 44100 Hz
        FRAME[3] = (byte) 0xC0; // mono
    }

    private final ServerSocket serverSocket;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public StreamServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        startDaemon(this::acceptLoop);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The request lines received so far, such as "GET http://host/path HTTP/1.1". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                startDaemon(() -> serve(socket));
            }
        } catch (IOException closed) {
            // The server was closed.
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            String header;
            do {
                header = in.readLine();
            } while (header != null && !header.isEmpty());
            if (requestLine == null) {
                return;
            }
            requests.add(requestLine);
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            while (true) {
                out.write(FRAME);
            }
        } catch (IOException clientGone) {
            // The client stopped reading.
        }
    }

    private static void startDaemon(Runnable task) {
        Thread thread = new Thread(task, "stream-stand-in");
        thread.setDaemon(true);
        thread.start();
    }
}
