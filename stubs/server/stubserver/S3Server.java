/*
 * Stand-ins for the app's image store, one set per JVM (the app keeps its S3 client for the whole
 * process): the S3 server is s3rver from the npm registry (stubs/s3, installed by the build), run
 * by node on a loopback port with the buckets the app names; Cognito, a sign-in service, is a plain
 * stand-in on its own loopback port that answers the two calls the AWS SDK makes (GetId,
 * GetCredentialsForIdentity) with s3rver's own key. useForApp() points the app's settings at both.
 */
package stubserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class S3Server {
    public static final String[] BUCKETS = {"shareapisp", "xmppbucketsp", "shareappimg", "sample-bucket"};
    private static S3Server running;

    /** The S3 server's root URL, e.g. http://127.0.0.1:40123 */
    public final String endpoint;
    private final Path data;
    private final File regions;
    private final NanoHTTPD cognito;

    private S3Server(String endpoint, Path data, NanoHTTPD cognito) throws IOException {
        this.endpoint = endpoint;
        this.data = data;
        this.cognito = cognito;
        regions = File.createTempFile("aws-regions", ".xml");
        regions.deleteOnExit();
        String host = "127.0.0.1:" + cognito.getListeningPort();
        Files.write(regions.toPath(), ("<XmlFile><Regions><Region><Name>ap-northeast-1</Name><Domain>amazonaws.com</Domain>"
                + "<Endpoint><ServiceName>cognito-identity</ServiceName><Http>true</Http><Https>true</Https><Hostname>" + host
                + "</Hostname></Endpoint></Region></Regions></XmlFile>").getBytes(StandardCharsets.UTF_8));
    }

    /** Starts s3rver and the Cognito stand-in on first use; later calls return the running pair. */
    public static synchronized S3Server start() throws IOException {
        if (running != null) return running;
        Path data = Files.createTempDirectory("s3rver");
        ProcessBuilder pb = new ProcessBuilder("node", "stubs/s3/node_modules/s3rver/bin/s3rver.js",
                "-d", data.toString(), "-a", "127.0.0.1", "-p", "0", "--allow-mismatched-signatures");
        for (String bucket : BUCKETS) pb.command().addAll(java.util.Arrays.asList("--configure-bucket", bucket));
        Process node = pb.redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(node::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(node.getInputStream(), StandardCharsets.UTF_8));
        String address = null;
        for (String line; address == null && (line = out.readLine()) != null; ) {
            Matcher m = Pattern.compile("listening on (\\S+:\\d+)").matcher(line);
            if (m.find()) address = m.group(1);
        }
        if (address == null) throw new IOException("s3rver did not start (the build installs it into stubs/s3)");
        Thread drain = new Thread(() -> { try { while (out.readLine() != null) { } } catch (IOException ignored) { } });
        drain.setDaemon(true);
        drain.start();
        NanoHTTPD cognito = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return answerCognito(session);
            }
        };
        cognito.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        running = new S3Server("http://" + address, data, cognito);
        return running;
    }

    /** Points the app's S3 client, its Cognito sign-in and its public image URLs at these stand-ins. */
    public S3Server useForApp() {
        System.setProperty("shareapp.s3.endpoint", endpoint);
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.getAbsolutePath());
        System.setProperty("shareapp.profile.images", endpoint + "/sample-bucket/");
        System.setProperty("shareapp.wish.images", endpoint + "/shareappimg/wish/");
        System.setProperty("shareapp.sue.images", endpoint + "/shareappimg/");
        return this;
    }

    /** GetId gives a new identity; GetCredentialsForIdentity gives s3rver's key for an hour. */
    private static NanoHTTPD.Response answerCognito(NanoHTTPD.IHTTPSession session) {
        java.util.Map<String, String> body = new java.util.HashMap<>();
        try {
            session.parseBody(body);
        } catch (IOException | NanoHTTPD.ResponseException e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain", e.getMessage());
        }
        String target = session.getHeaders().getOrDefault("x-amz-target", "");
        Matcher asked = Pattern.compile("\"IdentityId\":\"([^\"]+)\"").matcher(String.valueOf(body.get("postData")));
        String id = asked.find() ? asked.group(1) : "ap-northeast-1:" + UUID.randomUUID();
        String answer;
        if (target.endsWith(".GetId")) {
            answer = "{\"IdentityId\":\"" + id + "\"}";
        } else if (target.endsWith(".GetCredentialsForIdentity")) {
            answer = "{\"IdentityId\":\"" + id + "\",\"Credentials\":{\"AccessKeyId\":\"S3RVER\",\"SecretKey\":\"S3RVER\","
                    + "\"SessionToken\":\"" + UUID.randomUUID() + "\",\"Expiration\":" + (System.currentTimeMillis() / 1000 + 3600) + "}}";
        } else {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "application/x-amz-json-1.1",
                    "{\"__type\":\"InvalidParameterException\",\"message\":\"unknown operation\"}");
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/x-amz-json-1.1", answer);
    }

    /** Reads an object back by its URL, as any client would; null when the server has none. */
    public static byte[] fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (c.getResponseCode() != 200) return null;
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toByteArray();
        }
    }

    /** The keys the bucket holds under the prefix, listed through the S3 API; none when it can't be read. */
    public java.util.List<String> keys(String bucket, String prefix) {
        java.util.List<String> keys = new java.util.ArrayList<>();
        try {
            byte[] list = fetch(endpoint + "/" + bucket + "?prefix=" + prefix);
            if (list != null) {
                Matcher m = Pattern.compile("<Key>([^<]*)</Key>").matcher(new String(list, StandardCharsets.UTF_8));
                while (m.find()) keys.add(m.group(1));
            }
        } catch (IOException e) {
            return keys;
        }
        return keys;
    }

    /** Takes a bucket away with its objects, so that the server refuses uploads to it. */
    public void dropBucket(String bucket) throws IOException {
        try (java.util.stream.Stream<Path> files = Files.walk(data.resolve(bucket))) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** Creates a bucket (again) through the S3 API. */
    public void makeBucket(String bucket) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint + "/" + bucket).openConnection();
        c.setRequestMethod("PUT");
        if (c.getResponseCode() != 200) throw new IOException("bucket " + bucket + ": " + c.getResponseCode());
    }

    /** Stores an object through the S3 API, as an earlier upload would have; gives its URL. */
    public String put(String bucket, String key, byte[] bytes) throws IOException {
        String url = endpoint + "/" + bucket + "/" + key;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(bytes);
        }
        if (c.getResponseCode() != 200) throw new IOException(url + ": " + c.getResponseCode());
        return url;
    }
}
