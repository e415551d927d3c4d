/*
 * A Phaser ties the run together. This thread is one party, every call adds one before it is sent,
 * and its Printer removes it on reply, so the final wait ends once every reply has been printed.
 * The microphone file is served through one source shared by all recorders. The service's endpoint
 * is published in soe.endpoint before the plug-in is attached.
 */
package app.elnezo;

import binding.PluginBinding;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import messaging.BinaryMessenger;
import messaging.MethodCall;
import reply.Result;
import service.EvaluationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Phaser;
import java.util.concurrent.TimeUnit;

/**
 * Plays the app framework's part (see README): attaches the plug-in, sends the calls that the
 * file -Dexample.calls names over its channel, one a line (the method, then its arguments as
 * JSON), prints each reply as it comes, and waits for the pending ones before detaching. The
 * microphone plays the PCM file -Dexample.microphone; the service stand-in checks signatures
 * with -Dexample.secretKey. Surefire runs this class only when it is named.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    @Test
    public void run() throws Exception {
        byte[] pcm = Files.readAllBytes(Paths.get(System.getProperty("example.microphone")));
        // Read as little-endian 16-bit samples, the order EvaluationTask sends; the short view
        // drops an odd trailing byte.
        ShortBuffer microphone = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Hands out at most size samples, and 0 once the file is used up. EvaluationTask
                // only stops reading on 0 after a stop, so a recording lasts until stopRecording.
                int count = Math.min(size, microphone.remaining());
                microphone.get(buffer, offset, count);
                return count;
            }
        };
        // Every AudioRecord shares this source, so a second recording resumes where the first one
        // stopped reading.
        ShadowAudioRecord.setSourceProvider(record -> source);
        try (EvaluationService service = new EvaluationService(System.getProperty("example.secretKey"))) {
            // Set before any call is sent, since each evaluation reads the property when it
            // starts.
            System.setProperty("soe.endpoint", service.endpoint());
            BinaryMessenger messenger = new BinaryMessenger();
            PluginBinding binding = new PluginBinding(messenger);
            TencentElneZoPlugin plugin = new TencentElneZoPlugin();
            plugin.onAttachedToEngine(binding);
            Phaser pending = new Phaser(1);
            for (String line : Files.readAllLines(Paths.get(System.getProperty("example.calls")))) {
                // Splits at the first run of spaces: evaluateAudioData {"audioData":"a.pcm"} gives
                // the method and its JSON, and a blank line gives an empty method and is skipped.
                String[] parts = line.trim().split("\\s+", 2);
                if (parts[0].isEmpty()) {
                    continue;
                }
                Map<String, Object> arguments = new HashMap<>();
                if (parts.length > 1) {
                    // Only flat objects of primitives work; a nested object or array makes
                    // getAsJsonPrimitive throw.
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(parts[1]).getAsJsonObject().entrySet()) {
                        arguments.put(entry.getKey(), value(entry.getValue().getAsJsonPrimitive()));
                    }
                }
                if (parts[0].equals("evaluateAudioData")) {
                    // In the calls file this argument names a file; the call carries the file's
                    // bytes.
                    arguments.put("audioData", Files.readAllBytes(Paths.get((String) arguments.get("audioData"))));
                }
                pending.register();
                messenger.send("tencent_soe_flutter", new MethodCall(parts[0], arguments), new Printer(parts[0], pending));
            }
            // The phase advances once this thread and every outstanding reply have arrived; with
            // three calls, up to four parties must come in. A reply that came earlier has already
            // deregistered, and after 60 seconds a TimeoutException ends the run.
            pending.awaitAdvanceInterruptibly(pending.arrive(), 60, TimeUnit.SECONDS);
            plugin.onDetachedFromEngine(binding);
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    private static Object value(JsonPrimitive primitive) {
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            double number = primitive.getAsDouble();
            // Whole numbers become int, so the plug-in sees 1 rather than 1.0; 1.5 stays a double.
            return number == Math.rint(number) ? (Object) (int) number : (Object) number;
        }
        return primitive.getAsString();
    }

    /**
     * Counts as one reply whichever way the call ends.
     */
    private static final class Printer implements Result {
        private final String method;
        private final Phaser pending;

        Printer(String method, Phaser pending) {
            this.method = method;
            this.pending = pending;
        }

        private void print(String reply) {
            System.out.println(method + " -> " + reply);
            pending.arriveAndDeregister();
        }

        @Override
        public void success(Object result) {
            print(String.valueOf(result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            print("error " + errorCode + ": " + errorMessage);
        }

        @Override
        public void notImplemented() {
            print("not implemented");
        }
    }
}
