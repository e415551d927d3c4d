/*
 * Sends each plug-in call through the message channel to a local evaluation service keyed
 * "secret", with a microphone source that plays a 32000-sample array, and checks the reply codes
 * and results. Calls whose evaluation ends on another thread are awaited through Reply. Refusals
 * and cancellations are checked at once, because their replies come back during the call. Every
 * AudioRecord reads the same array through the shared index read.
 */
package app.elnezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import app.socket.EvaluationTask;
import binding.PluginBinding;
import messaging.BinaryMessenger;
import messaging.MethodCall;
import reply.Result;
import service.EvaluationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The plug-in's calls, sent over its channel as the framework does, against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TencentElneZoPluginTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own plug-in, channel and
     * recording state.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final PluginBinding binding = new PluginBinding(messenger);
    private final TencentElneZoPlugin plugin = new TencentElneZoPlugin();
    /**
     * Keyed "secret", so initialize("wrong key") makes every signature fail its check.
     */
    private EvaluationService service;
    // One second of a loud tone, then one second of silence.
    private final short[] microphone = toneThenSilence();
    /**
     * Counts the samples already handed out; it stays at 32000 once the array is used up, so later
     * reads return 0.
     */
    private int read;

    @Before
    public void setUp() throws Exception {
        service = new EvaluationService("secret");
        // Set before any evaluation starts, since each one builds its ServiceConfig when it
        // starts.
        System.setProperty("soe.endpoint", service.endpoint());
        plugin.onAttachedToEngine(binding);
        ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                int count = Math.min(size, microphone.length - read);
                System.arraycopy(microphone, read, buffer, offset, count);
                read += count;
                return count;
            }
        };
        ShadowAudioRecord.setSourceProvider(record -> source);
    }

    @After
    public void tearDown() throws Exception {
        plugin.onDetachedFromEngine(binding);
        ShadowAudioRecord.clearSource();
        service.close();
    }

    @Test
    public void initializeChecksTheConfiguration() throws Exception {
        assertEquals("", initialize("secret").code);
        // A non-numeric appId and a missing secretKey are both refused.
        assertEquals("INVALID_CONFIG", call("initialize", "appId", "abc", "secretId", "id", "secretKey", "k").code);
        assertEquals("INVALID_CONFIG", call("initialize", "appId", "1251", "secretId", "id").code);
    }

    @Test
    public void getPlatformVersion() throws Exception {
        assertEquals("Android 15", call("getPlatformVersion").value);
    }

    @Test
    public void evaluateAudioDataScoresTheAudioAgainstRefText() throws Exception {
        // Refused before initialize; after it, empty audio is still refused.
        assertEquals("NOT_INITIALIZED", call("evaluateAudioData", "audioData", pcm(microphone)).code);
        initialize("secret");
        assertEquals("INVALID_ARGUMENT", call("evaluateAudioData", "audioData", new byte[0]).code);

        // Awaited because the result comes from the evaluation thread. refText "hello world" comes
        // from initialize, and with the first word at 100 and the second at 0, completeness is 50.
        Map<?, ?> result = (Map<?, ?>) call("evaluateAudioData", "audioData", pcm(microphone)).await().value;
        assertEquals(true, result.get("success"));
        // 32000 samples at 16 kHz last 2 seconds.
        assertEquals(2.0, result.get("audioDuration"));
        List<?> words = (List<?>) result.get("wordScores");
        assertEquals("hello", ((Map<?, ?>) words.get(0)).get("word"));
        assertEquals(100.0, ((Map<?, ?>) words.get(0)).get("pronunciationScore"));
        assertEquals(0.0, ((Map<?, ?>) words.get(1)).get("pronunciationScore"));
        assertEquals(50.0, result.get("completenessScore"));
    }

    @Test
    public void evaluateAudioFileReadsTheFile() throws Exception {
        initialize("secret");
        File file = File.createTempFile("speech", ".pcm");
        Files.write(file.toPath(), pcm(microphone));
        // An empty path and a missing file each get their own error code.
        assertEquals("INVALID_ARGUMENT", call("evaluateAudioFile", "audioPath", "").code);
        assertEquals("FILE_NOT_FOUND", call("evaluateAudioFile", "audioPath", file.getPath() + ".none").code);

        Map<?, ?> result = (Map<?, ?>) call("evaluateAudioFile", "audioPath", file.getPath()).await().value;
        assertEquals(50.0, result.get("pronunciationScore"));
        file.delete();
    }

    @Test
    public void recordingStreamsTheMicrophoneUntilStopped() throws Exception {
        // Refused even before initialize, since nothing is recording.
        assertEquals("NOT_RECORDING", call("stopRecording").code);
        // Initialized here without refText, so startRecording with no refText is refused;
        // initialize() would have supplied one.
        call("initialize", "appId", "1251", "secretId", "id", "secretKey", "secret");
        assertEquals("INVALID_REFTEXT", call("startRecording").code);

        // Not awaited yet: this reply comes only when the evaluation ends.
        Reply recording = call("startRecording", "refText", "hello world");
        assertEquals("ALREADY_RECORDING", call("startRecording", "refText", "again").code);
        // stopRecording answers success on its own; the result arrives on the startRecording
        // reply.
        assertEquals("", call("stopRecording").await().code);
        Map<?, ?> result = (Map<?, ?>) recording.await().value;
        assertEquals(2.0, result.get("audioDuration"));
        assertEquals(50.0, result.get("completenessScore"));
        // The plug-in keeps every streamed result, and RecordingListener has cleared the flag
        // before replying.
        assertEquals(List.of(result), plugin.getResults());
        assertFalse(plugin.getRecording());
    }

    @Test
    public void cancelEvaluationEndsTheRecording() throws Exception {
        initialize("secret");
        Reply recording = call("startRecording", "refText", "hello");
        EvaluationTask task = (EvaluationTask) plugin.getSession().evaluator;
        // Waits up to 500 × 10 ms, 5 seconds, for the socket to open, so the cancel closes a live
        // one.
        for (int i = 0; i < 500 && task.webSocket == null; i++) {
            Thread.sleep(10);
        }

        assertEquals("", call("cancelEvaluation").code);
        // Checked without await: the CANCELLED reply is sent during the cancelEvaluation call.
        assertEquals("CANCELLED", recording.code);
        assertTrue(task.cancelled);
        assertNull(task.webSocket);
        // The cancel stopped the recorder as well as the socket.
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, task.recorder.getRecordingState());
    }

    @Test
    public void detachingAndCleanupReleaseTheRecording() throws Exception {
        initialize("secret");
        call("startRecording", "refText", "hello");
        EvaluationTask first = (EvaluationTask) plugin.getSession().evaluator;
        // cleanupResources cancels the task and drops the session, but the channel still answers.
        plugin.cleanupResources();
        assertTrue(first.cancelled);
        assertNull(plugin.getSession());
        assertEquals("NOT_IMPLEMENTED", call("unknownMethod").code);

        // The flag is cleared by hand before the second start, which is refused while it is set.
        plugin.setRecording(false);
        call("startRecording", "refText", "hello");
        EvaluationTask second = (EvaluationTask) plugin.getSession().evaluator;
        plugin.onDetachedFromEngine(binding);
        assertTrue(second.cancelled);
        assertFalse(plugin.getRecording());
        // After detaching, even a known method gets NOT_IMPLEMENTED.
        assertEquals("NOT_IMPLEMENTED", call("getPlatformVersion").code);
    }

    @Test
    public void serviceErrorsEndTheEvaluationWithAnErrorReply() throws Exception {
        // The wrong key fails the signature check, so the one-shot reply carries the service's
        // error as describeError formats it.
        initialize("wrong key");
        Reply oneShot = call("evaluateAudioData", "audioData", pcm(microphone)).await();
        assertEquals("EVALUATION_ERROR", oneShot.code);
        assertEquals("Service error 4002: signature mismatch", oneShot.message);

        // The same failure on a recording comes back through RecordingListener, which clears the
        // flag.
        Reply recording = call("startRecording", "refText", "hello").await();
        assertEquals("RECORDING_ERROR", recording.code);
        assertFalse(plugin.getRecording());

        // With the service closed, connecting fails, so the message comes from the connection
        // branch.
        service.close();
        Reply refused = call("evaluateAudioData", "audioData", pcm(microphone)).await();
        assertTrue(refused.message.startsWith("Connection error -106"));
        // The one-shot evaluation's thread ends after the failure.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("soe-evaluation")) {
                // Waits at most 5 seconds for each thread named soe-evaluation, the name
                // SoeSession gives every evaluation thread.
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void recorderErrorsAnswerStartRecording() throws Exception {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Every read fails, so run's first read takes the count < 0 path.
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        initialize("secret");
        // No refText is passed here, but initialize() supplied one, so the call starts and the
        // read failure ends it.
        Reply recording = call("startRecording").await();
        assertEquals("RECORDING_ERROR", recording.code);
        // fail wraps the count in a ConnectionError with code -1, and describeError formats it.
        assertEquals("Connection error -1: AudioRecord read error -3", recording.message);
    }

    @Test
    public void parseEvaluationResultScalesAndReadsWords() {
        // The assertions show 80 kept as 80.0, while the fractions 0.9 and 0.5 become 90.0 and
        // 50.0.
        Map<String, Object> result = plugin.parseEvaluationResult("{\"voice_id\":\"v1\",\"result\":{\"PronAccuracy\":80,"
                + "\"PronFluency\":0.9,\"PronCompletion\":1.0,\"Words\":[{\"Word\":\"hi\",\"PronFluency\":0.5,"
                + "\"ReferencePhone\":\"h ai\"}]}}");
        assertEquals(80.0, result.get("pronunciationScore"));
        assertEquals(90.0, result.get("fluencyScore"));
        assertEquals(90.0, (double) result.get("totalScore"), 1e-9);
        assertEquals("v1", result.get("sessionId"));
        Map<?, ?> word = (Map<?, ?>) ((List<?>) result.get("wordScores")).get(0);
        assertEquals(50.0, word.get("fluencyScore"));
        // The word has no PronCompletion, so its completeness is 0.0; ReferencePhone becomes
        // refPhoneme, and with no actual phones in the input, actualPhoneme is absent.
        assertEquals(0.0, word.get("completenessScore"));
        assertEquals("h ai", word.get("refPhoneme"));
        assertFalse(word.containsKey("actualPhoneme"));

        // A top level that is not an object, and a null word, both give success false.
        assertEquals(false, plugin.parseEvaluationResult("[1]").get("success"));
        assertEquals(false, plugin.parseEvaluationResult("{\"Words\":[null]}").get("success"));
        // With word scores turned off, the key is left out, not emptied.
        plugin.setEnableWordScore(false);
        assertFalse(plugin.parseEvaluationResult("{\"Words\":[]}").containsKey("wordScores"));
    }

    private Reply initialize(String secretKey) {
        // Supplies refText "hello world", which calls without their own refText fall back on.
        return call("initialize", "appId", "1251", "secretId", "id", "secretKey", secretKey,
                "language", 1, "refText", "hello world");
    }

    private Reply call(String method, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        // Arguments come in key, value pairs.
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        Reply reply = new Reply();
        // Returns without waiting; replies sent during the call are already filled in.
        messenger.send("tencent_soe_flutter", new MethodCall(method, map), reply);
        return reply;
    }

    private static short[] toneThenSilence() {
        // 16000 samples of tone at 16 kHz make one second; the sign flips every 18 samples, a
        // 36-sample period of about 444 Hz.
        short[] samples = new short[32000];
        for (int i = 0; i < 16000; i++) {
            // A square wave whose byte-swapped form (0x0020, 0x00E0) would be near silence.
            samples[i] = (short) (i / 18 % 2 == 0 ? 0x2000 : -0x2000);
        }
        return samples;
    }

    private static byte[] pcm(short[] samples) {
        // Little-endian, the order EvaluationTask sends, so one-shot and streamed calls carry the
        // same bytes.
        ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(samples);
        return bytes.array();
    }

    /** A reply as the framework hands it back: the value, or the error's code ("" for success). */
    private static final class Reply implements Result {
        /**
         * Released by the first answer only; 10 seconds without one fails await with "no reply".
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because evaluation replies are written on another thread.
         */
        volatile Object value;
        volatile String code;
        volatile String message;

        @Override
        public void success(Object result) {
            value = result;
            code = "";
            done.countDown();
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            message = errorMessage;
            done.countDown();
        }

        @Override
        public void notImplemented() {
            code = "NOT_IMPLEMENTED";
            done.countDown();
        }

        Reply await() throws InterruptedException {
            assertTrue("no reply", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }
}
