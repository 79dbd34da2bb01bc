/*
 * A JUnit rule for email tests. Before each test it adds a Google account on the AccountManager
 * shadow and writes the email settings. It then starts a JDK HttpServer on the loopback address
 * and stores its URL under key_gmail_root_url, so the app's send requests reach it. Each request's
 * base64url "raw" field is parsed into a MimeMessage and queued, and tests read the messages with
 * next and inspect them with the static helpers. The server stops after each test.
 */
package com.melterex.crookcatches.utilities;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Loopback stand-in for the Gmail server (users.messages.send), as a test rule: keeps the MIME
 * messages sent to it, and the app's sender account is signed in.
 */
public class GmailLoopback extends ExternalResource {
    /**
     * The default shared preferences file that both the app and these tests read.
     */
    public static final String PREFS = "com.melterex.crookcatches_preferences";
    private HttpServer server;
    /**
     * Filled by the server's handler thread and drained by next on the test thread; the blocking
     * queue hands messages across threads.
     */
    private final LinkedBlockingQueue<MimeMessage> received = new LinkedBlockingQueue<>();
    /**
     * The Authorization header of the latest request, written on the server thread, so volatile
     * for reads from the test.
     */
    public volatile String authorization;

    @Override
    protected void before() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        signIn(context, "owner@gmail.com", "a@example.com, b@example.org");
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gmail/v1/users/me/messages/send", this::handle);
        server.start();
        InetSocketAddress a = server.getAddress();
        context.getSharedPreferences(PREFS, 0).edit().putString("key_gmail_root_url",
                "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/").commit();
    }

    /** What the email setup leaves behind, the sender being one of the device's Google accounts. */
    public static void signIn(Context context, String sender, String recipients) {
        shadowOf(AccountManager.get(context)).addAccount(new Account(sender, "com.google"));
        context.getSharedPreferences(PREFS, 0).edit().putBoolean("key_send_email", true)
                .putString("key_email_sender_account", sender).putString("key_email_sender_recipient", recipients).commit();
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        // A gzip-encoded body is decompressed before the JSON is searched.
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        // The regex takes the first "raw" string value; base64url text contains no quotes, so the
        // value ends at the closing quote.
        Matcher raw = Pattern.compile("\"raw\"\\s*:\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
        raw.find();
        authorization = exchange.getRequestHeaders().getFirst("Authorization");
        try {
            // The base64url text decodes to RFC 822 bytes, which are parsed with a bare session.
            received.add(new MimeMessage(Session.getInstance(new Properties()),
                    new ByteArrayInputStream(Base64.getUrlDecoder().decode(raw.group(1)))));
        } catch (MessagingException e) {
            // Wrapped because the handler may only throw IOException.
            throw new IOException(e);
        }
        // A 200 reply with an id and an exact content length, as a successful send returns.
        byte[] answer = "{\"id\":\"loopback\"}".getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /**
     * Returns null if no message arrives within millis.
     */
    public MimeMessage next(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    public static String recipients(MimeMessage message) throws Exception {
        return InternetAddress.toString(message.getRecipients(Message.RecipientType.TO));
    }

    public static List<String> attachmentNames(MimeMessage message) throws Exception {
        List<String> names = new ArrayList<>();
        MimeMultipart parts = (MimeMultipart) message.getContent();
        // Part 0 is the text body, so the count starts at 1 and only the attachments are named.
        for (int i = 1; i < parts.getCount(); i++) names.add(parts.getBodyPart(i).getFileName());
        return names;
    }

    /**
     * The text of the first MIME part, read as a String.
     */
    public static String text(MimeMessage message) throws Exception {
        return (String) ((MimeMultipart) message.getContent()).getBodyPart(0).getContent();
    }

    @Override
    protected void after() {
        server.stop(0);
    }
}
