package service;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the speech-evaluation service: a WebSocket server on 127.0.0.1. It checks each
 * connection's signature with the secret key it was started with (a mismatch is answered with a
 * non-final frame with a nonzero code), takes the PCM audio (16 kHz, mono, 16-bit little-endian)
 * sent as binary frames, and answers the end marker with a final result: one word a word of
 * ref_text, each scored by how much of its share of the audio is voiced, so silence scores low.
 */
public final class EvaluationService implements Closeable {
    private static final int FRAME = 160;
    private static final double VOICED_RMS = 500;
    private final MockWebServer server = new MockWebServer();
    private final String secretKey;

    public EvaluationService(String secretKey) throws IOException {
        this.secretKey = secretKey;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new Session(request));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The value of the soe.endpoint setting that points the SDK here. */
    public String endpoint() {
        return "ws://127.0.0.1:" + server.getPort() + "/soe/";
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private final class Session extends WebSocketListener {
        private final HttpUrl url;
        private final String host;
        private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        private boolean signed;

        Session(RecordedRequest request) {
            url = request.getRequestUrl();
            host = request.getHeader("Host");
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            signed = sign(host + url.encodedPath()).equals(url.queryParameter("signature"));
            if (!signed) {
                webSocket.send(frame(4002, "signature mismatch", 0, null).toString());
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            audio.write(bytes.toByteArray(), 0, bytes.size());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            if (signed && "end".equals(message.get("type").getAsString())) {
                webSocket.send(frame(0, "success", 1, score()).toString());
            }
        }

        // Answers the client's close, which ends the connection.
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        private String sign(String hostAndPath) {
            TreeMap<String, String> query = new TreeMap<>();
            for (String name : url.queryParameterNames()) {
                if (!name.equals("signature")) {
                    query.put(name, url.queryParameter(name));
                }
            }
            StringJoiner plain = new StringJoiner("&");
            for (Map.Entry<String, String> entry : query.entrySet()) {
                plain.add(entry.getKey() + "=" + entry.getValue());
            }
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                byte[] digest = mac.doFinal((hostAndPath + "?" + plain).getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(digest);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private JsonObject frame(int code, String message, int isFinal, JsonObject result) {
            JsonObject frame = new JsonObject();
            frame.addProperty("code", code);
            frame.addProperty("message", message);
            frame.addProperty("voice_id", url.queryParameter("voice_id"));
            frame.addProperty("final", isFinal);
            if (result != null) {
                frame.add("result", result);
            }
            return frame;
        }

        private JsonObject score() {
            ShortBuffer samples = ByteBuffer.wrap(audio.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            String refText = url.queryParameter("ref_text");
            String[] words = refText == null || refText.trim().isEmpty() ? new String[0] : refText.trim().split("\\s+");
            JsonArray scored = new JsonArray();
            double accuracy = 0;
            int complete = 0;
            for (int i = 0; i < words.length; i++) {
                int from = samples.limit() * i / words.length;
                double voiced = voicedShare(samples, from, samples.limit() * (i + 1) / words.length);
                JsonObject word = new JsonObject();
                word.addProperty("Word", words[i]);
                word.addProperty("PronAccuracy", voiced * 100);
                word.addProperty("PronFluency", voiced);
                word.addProperty("PronCompletion", voiced > 0.5 ? 1 : 0);
                scored.add(word);
                accuracy += voiced * 100 / words.length;
                complete += voiced > 0.5 ? 1 : 0;
            }
            JsonObject result = new JsonObject();
            result.addProperty("PronAccuracy", accuracy);
            result.addProperty("PronFluency", voicedShare(samples, 0, samples.limit()));
            result.addProperty("PronCompletion", words.length == 0 ? 0 : (double) complete / words.length);
            result.addProperty("Duration", samples.limit() / 16000.0);
            result.add("Words", scored);
            return result;
        }

        // The share of the 10 ms frames in [from, to) whose loudness is above the voiced level.
        private double voicedShare(ShortBuffer samples, int from, int to) {
            int frames = 0;
            int voiced = 0;
            for (int start = from; start < to; start += FRAME) {
                double sum = 0;
                int end = Math.min(start + FRAME, to);
                for (int i = start; i < end; i++) {
                    sum += (double) samples.get(i) * samples.get(i);
                }
                frames++;
                voiced += Math.sqrt(sum / (end - start)) > VOICED_RMS ? 1 : 0;
            }
            return frames == 0 ? 0 : (double) voiced / frames;
        }
    }
}
