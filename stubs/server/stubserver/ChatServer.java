/*
 * Runs the stand-in for the app's chat server: Debian's prosody (the real XMPP server, configured by
 * stubs/xmpp/prosody.cfg.lua with stubs/xmpp/mod_share.lua) on a free loopback port, with a fresh
 * data folder under target/chat/. The TLS certificate for the service name the app gives
 * (chat.messaging.example) is made once under target/chat/ and trusted by this JVM through
 * javax.net.ssl.trustStore. Accounts are <uid>share with the password the app builds. The API
 * stand-in reads the messages the server carried from its archive (prosody's SQLite storage).
 */
package stubserver;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public final class ChatServer {
    public static final String HOST = "chat.messaging.example";
    /** The password suffix that sys_xmpp_service adds to the lower-case uid. */
    static final String PASSWORD_SUFFIX = "YOUR_PASSWORD_SUFFIX";
    static final Path CONF = Paths.get("stubs", "xmpp").toAbsolutePath();
    static final Path ROOT = Paths.get("target", "chat").toAbsolutePath();

    /** The chat server running now, if any (the API stand-in reads its archive). */
    static volatile ChatServer running;

    public final int port;
    private final Path dir;
    private final Set<String> accounts = new HashSet<>();
    private Process process;

    /** One message the server archived for a user: when, with whom (a bare JID) and the stanza. */
    static final class Archived {
        final long when;
        final String with;
        final Element stanza;

        Archived(long when, String with, Element stanza) {
            this.when = when;
            this.with = with;
            this.stanza = stanza;
        }
    }

    private ChatServer(int port) throws IOException {
        this.port = port;
        this.dir = Files.createTempDirectory(Files.createDirectories(ROOT), port + "-"); // a fresh one: ports come again
    }

    /** Starts prosody on a free loopback port with an account for each user the API stand-in holds. */
    public static ChatServer start(ApiServer api) throws IOException, InterruptedException {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        ChatServer chat = new ChatServer(port);
        Files.createDirectories(chat.dir);
        trustCertificate();
        Files.copy(ROOT.resolve("chat.crt"), chat.dir.resolve("chat.crt"));
        Files.copy(ROOT.resolve("chat.key"), chat.dir.resolve("chat.key"));
        // Write-ahead logging, so the archive is read while prosody writes: in the default journal mode a
        // read at prosody's commit fails the commit, and prosody leaves that transaction open and locked.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + chat.dir.resolve("prosody.sqlite"));
             java.sql.Statement wal = db.createStatement()) {
            wal.execute("PRAGMA journal_mode=WAL");
        } catch (SQLException e) {
            throw new IOException(e);
        }
        for (String uid : api.users.keySet()) chat.addAccount(uid);
        chat.process = chat.command("prosody", "--config", CONF.resolve("prosody.cfg.lua").toString(), "-F")
                .redirectOutput(chat.dir.resolve("out.log").toFile()).redirectErrorStream(true).start();
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 500);
                break;
            } catch (IOException e) {
                if (!chat.process.isAlive() || System.currentTimeMillis() > deadline) {
                    chat.stop();
                    throw new IOException("prosody did not start, see " + chat.dir.resolve("out.log"), e);
                }
                Thread.sleep(50);
            }
        }
        running = chat;
        return chat;
    }

    /** Points the app's chat host and port settings at this server. */
    public ChatServer useForApp() {
        System.setProperty("shareapp.chat.host", "127.0.0.1");
        System.setProperty("shareapp.chat.port", String.valueOf(port));
        return this;
    }

    public void stop() {
        if (running == this) running = null;
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static String user(String uid) {
        return uid.toLowerCase(Locale.ROOT) + "share";
    }

    /** Makes the chat account of a user of the API stand-in, once. */
    synchronized void addAccount(String uid) throws IOException {
        if (!accounts.add(uid)) return;
        try {
            Process p = command("prosodyctl", "--config", CONF.resolve("prosody.cfg.lua").toString(), "register",
                    user(uid), HOST, uid.toLowerCase(Locale.ROOT) + PASSWORD_SUFFIX).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) throw new IOException("prosodyctl register " + uid + ": " + out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** How many stanzas prosody archived for a user: tests wait on it for a message to be carried. */
    public int archived(String uid) {
        return archive(uid).size();
    }

    /** The messages prosody archived for a user, oldest first (read again while prosody holds a lock). */
    List<Archived> archive(String uid) {
        for (int attempt = 0; ; attempt++) {
            try {
                return readArchive(uid);
            } catch (IllegalStateException e) {
                if (attempt > 200 || !String.valueOf(e.getMessage()).contains("SQLITE_BUSY")) throw e;
                try {
                    Thread.sleep(25);
                } catch (InterruptedException i) {
                    throw e;
                }
            }
        }
    }

    private List<Archived> readArchive(String uid) {
        List<Archived> list = new ArrayList<>();
        String sql = "SELECT \"when\", \"with\", \"value\" FROM \"prosodyarchive\" WHERE \"host\" = ? AND \"user\" = ?"
                + " AND \"store\" = 'archive' ORDER BY \"sort_id\"";
        org.sqlite.SQLiteConfig config = new org.sqlite.SQLiteConfig();
        config.setBusyTimeout(1000); // prosody may be checkpointing
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("prosody.sqlite"), config.toProperties());
             PreparedStatement q = db.prepareStatement(sql)) {
            q.setString(1, HOST);
            q.setString(2, user(uid));
            try (ResultSet rows = q.executeQuery()) {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                while (rows.next()) {
                    Element stanza = f.newDocumentBuilder().parse(new InputSource(new StringReader(rows.getString(3))))
                            .getDocumentElement();
                    list.add(new Archived(rows.getLong(1) * 1000, rows.getString(2), stanza));
                }
            }
        } catch (SQLException e) {
            if (!String.valueOf(e.getMessage()).contains("no such table")) throw new IllegalStateException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private ProcessBuilder command(String... args) {
        ProcessBuilder b = new ProcessBuilder(args);
        b.environment().put("SHARE_CHAT_DIR", dir.toString());
        b.environment().put("SHARE_CHAT_CONF", CONF.toString());
        b.environment().put("SHARE_CHAT_PORT", String.valueOf(port));
        return b;
    }

    /** Makes the certificate for the service name once, and has this JVM trust it. */
    private static synchronized void trustCertificate() throws IOException, InterruptedException {
        Path crt = ROOT.resolve("chat.crt"), store = ROOT.resolve("truststore.p12");
        if (!Files.exists(store)) {
            Process p = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
                    "-subj", "/CN=" + HOST, "-addext", "subjectAltName=DNS:" + HOST,
                    "-keyout", ROOT.resolve("chat.key").toString(), "-out", crt.toString())
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) throw new IOException("openssl: " + out);
            try (InputStream in = Files.newInputStream(crt); OutputStream o = Files.newOutputStream(store)) {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(null, null);
                ks.setCertificateEntry(HOST, CertificateFactory.getInstance("X.509").generateCertificate(in));
                ks.store(o, "changeit".toCharArray());
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        System.setProperty("javax.net.ssl.trustStore", store.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
