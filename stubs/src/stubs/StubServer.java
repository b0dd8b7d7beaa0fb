/*
 * Stand-in server, not a real one: it takes the place of the radio station and the audio hosts
 * that the app talks to, which can't be had here. A small HTTP server on loopback that serves
 *   - every file under stubs/www (audio files, pages, lists), by path;
 *   - one live station at /stream: the audio files under stubs/www/station played in turn at the
 *     station's bitrate, with ICY metadata (StreamTitle) interleaved when the client sends
 *     "Icy-MetaData: 1";
 *   - the station's status page at /7.html: current listeners, source status, peak listeners,
 *     max listeners, unique listeners, bitrate and the song on air, from the live state.
 * Start it by hand with: java stubs/src/stubs/StubServer.java [port]   (default port 8765)
 * Tests start it with StubServer.start().
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class StubServer {
    public static final int DEFAULT_PORT = 8765;
    static final String STATION_NAME = "Stand-in Station";
    static final int BITRATE_KBPS = 128;
    static final int META_INT = 8192;
    static final int MAX_LISTENERS = 32;

    private final File root;
    private final ServerSocket serverSocket;
    private final long onAirSince = System.currentTimeMillis();
    private int listeners;
    private int peakListeners;
    private final Set<String> uniqueListeners = new HashSet<>();

    private StubServer(File root, int port) throws IOException {
        this.root = root;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "stub-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Starts the server on the default port, serving stubs/www below the working directory. When
     * the port is taken, an instance started elsewhere is serving it, and null is returned.
     */
    public static StubServer start() throws IOException {
        try {
            return new StubServer(new File("stubs/www"), DEFAULT_PORT);
        } catch (BindException e) {
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StubServer(new File("stubs/www"), port);
        System.out.println("Stand-in server on http://localhost:" + port + "/ serving stubs/www");
        Thread.currentThread().join();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "stub-client");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) {
                return;
            }
            boolean wantsMetadata = false;
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                if (line.toLowerCase(Locale.ROOT).startsWith("icy-metadata:") && line.trim().endsWith("1")) {
                    wantsMetadata = true;
                }
            }
            String[] parts = requestLine.split(" ");
            String path = parts.length > 1 ? parts[1].split("\\?")[0] : "/";
            boolean head = "HEAD".equals(parts[0]);
            OutputStream out = s.getOutputStream();
            if ("/7.html".equals(path)) {
                sendStatusPage(out, head);
            } else if ("/stream".equals(path)) {
                stream(out, s.getInetAddress().getHostAddress(), wantsMetadata, head);
            } else {
                sendFile(out, path, head);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private void sendFile(OutputStream out, String path, boolean head) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        if (path.contains("..") || !file.isFile()) {
            byte[] body = "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.ISO_8859_1);
            writeHeaders(out, "404 Not Found", "text/html", body.length, "");
            out.write(body);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        writeHeaders(out, "200 OK", contentType(file.getName()), body.length, "");
        if (!head) {
            out.write(body);
        }
    }

    static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".ogg")) return "audio/ogg";
        if (lower.endsWith(".wav")) return "audio/x-wav";
        if (lower.endsWith(".m3u")) return "audio/x-mpegurl";
        if (lower.endsWith(".pls")) return "audio/x-scpls";
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html";
        if (lower.endsWith(".xml") || lower.endsWith(".rss")) return "application/rss+xml";
        if (lower.endsWith(".json")) return "application/json";
        if (lower.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    private static void writeHeaders(OutputStream out, String status, String type, long length, String extra)
            throws IOException {
        String headers = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\n"
                + (length >= 0 ? "Content-Length: " + length + "\r\n" : "") + extra + "Connection: close\r\n\r\n";
        out.write(headers.getBytes(StandardCharsets.ISO_8859_1));
    }

    private File[] stationTracks() {
        File[] tracks = new File(root, "station").listFiles(File::isFile);
        if (tracks == null) {
            return new File[0];
        }
        Arrays.sort(tracks);
        return tracks;
    }

    private static String titleOf(File track) {
        String name = track.getName();
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name).replace('_', ' ');
    }

    private static long bytesPerSecond() {
        return BITRATE_KBPS * 1000L / 8;
    }

    /** The station plays its tracks in turn from the moment it went on air: what is on air at a byte offset. */
    private static File trackAt(File[] tracks, long offset) {
        long total = 0;
        for (File track : tracks) {
            total += track.length();
        }
        long position = total > 0 ? offset % total : 0;
        for (File track : tracks) {
            if (position < track.length()) {
                return track;
            }
            position -= track.length();
        }
        return null;
    }

    private long onAirOffset() {
        return (System.currentTimeMillis() - onAirSince) * bytesPerSecond() / 1000;
    }

    private void sendStatusPage(OutputStream out, boolean head) throws IOException {
        File onAir = trackAt(stationTracks(), onAirOffset());
        String status;
        synchronized (this) {
            status = listeners + "," + (onAir != null ? 1 : 0) + "," + peakListeners + "," + MAX_LISTENERS + ","
                    + uniqueListeners.size() + "," + BITRATE_KBPS + "," + (onAir != null ? titleOf(onAir) : "");
        }
        byte[] body = ("<html><body>" + status + "</body></html>").getBytes(StandardCharsets.ISO_8859_1);
        writeHeaders(out, "200 OK", "text/html", body.length, "");
        if (!head) {
            out.write(body);
        }
    }

    private void stream(OutputStream out, String client, boolean wantsMetadata, boolean head)
            throws IOException, InterruptedException {
        File[] tracks = stationTracks();
        ByteArrayOutputStream programme = new ByteArrayOutputStream();
        for (File track : tracks) {
            programme.write(Files.readAllBytes(track.toPath()));
        }
        byte[] audio = programme.toByteArray();
        if (audio.length == 0) {
            writeHeaders(out, "503 Service Unavailable", "text/html", 0, "");
            return;
        }
        writeHeaders(out, "200 OK", "audio/mpeg", -1, "icy-name: " + STATION_NAME + "\r\nicy-br: " + BITRATE_KBPS
                + "\r\n" + (wantsMetadata ? "icy-metaint: " + META_INT + "\r\n" : ""));
        if (head) {
            return;
        }
        // The stub reports MAX_LISTENERS on the status page but never checks it here, so any
        // number of clients can connect, unlike a real station, which refuses listeners once its
        // maximum is reached.
        synchronized (this) {
            listeners++;
            peakListeners = Math.max(peakListeners, listeners);
            uniqueListeners.add(client);
        }
        try {
            long offset = onAirOffset();
            int untilMetadata = META_INT;
            String lastTitle = null;
            int chunk = (int) (bytesPerSecond() / 10);
            while (true) {
                for (int sent = 0; sent < chunk; ) {
                    int n = Math.min(chunk - sent, audio.length - (int) (offset % audio.length));
                    if (wantsMetadata) {
                        n = Math.min(n, untilMetadata);
                    }
                    out.write(audio, (int) (offset % audio.length), n);
                    offset += n;
                    sent += n;
                    untilMetadata -= n;
                    if (wantsMetadata && untilMetadata == 0) {
                        String title = titleOf(trackAt(tracks, offset));
                        // The title goes out when it changes; an unchanged title is an empty block.
                        writeMetadata(out, title.equals(lastTitle) ? "" : "StreamTitle='" + title + "';");
                        lastTitle = title;
                        untilMetadata = META_INT;
                    }
                }
                out.flush();
                Thread.sleep(100);
            }
        } finally {
            synchronized (this) {
                listeners--;
            }
        }
    }

    private static void writeMetadata(OutputStream out, String metadata) throws IOException {
        byte[] text = metadata.getBytes(StandardCharsets.ISO_8859_1);
        int blocks = (text.length + 15) / 16;
        out.write(blocks);
        out.write(text);
        out.write(new byte[blocks * 16 - text.length]);
    }
}
