/*
 * Exposes speech evaluation to a Flutter app over one method channel, dispatching each incoming
 * method name in onMethodCall. "initialize" stores credentials and scoring options in fields that
 * every later call reuses, and the other branches treat a non-zero appId as proof that it
 * succeeded. Live recording keeps one SoeSession in a field and parks the caller's Result in
 * pendingResult instead of answering it. File and byte-array evaluation each build a local session
 * and hand the Result to a SessionCallback. Both paths get their EvalParams from buildConfig, and
 * parseEvaluationResult flattens a JSON response into a map of scores.
 */
package app.elnezo

import bridge.MethodChannel
import bridge.SoeSession
import evaluation.OralEvaluator
import config.EvalParams
import binding.PluginBinding
import reply.Result
import messaging.MethodCall
import messaging.MethodCallHandler
import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Build
import android.util.Log
import callbacks.SessionCallback
import plugin.FlutterPlugin
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import audio.AudioConfig
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.TreeMap

/** TencentElneZoPlugin */
class TencentElneZoPlugin: FlutterPlugin, MethodCallHandler {
  /**
   * Assigned only in onAttachedToEngine, so onDetachedFromEngine relies on attachment having
   * happened first.
   */
  lateinit var channel: MethodChannel

  // Tencent Soe SDK
  var session: SoeSession? = null

  // Configuration data
  var appId: Int = 0
  /**
   * Copied into EvalParams by buildConfig, where a null secretId or secretKey becomes an empty
   * string and token is forwarded only when non-empty.
   */
  var secretId: String? = null
  var secretKey: String? = null
  var token: String? = null
  /**
   * Set by initialize, replaced by any non-empty refText passed to startRecording, and read by
   * buildConfig, so a later file or data evaluation reuses the last text given.
   */
  var refText: String? = null
  /**
   * Mapped to eval_mode in buildConfig, where any value outside 0 to 3 falls back to 1.
   */
  var mode: Int = 0
  var language: Int = 0
  /**
   * Controls both sentence_info_enabled in the request and whether parseEvaluationResult builds
   * wordScores.
   */
  var enableWordScore: Boolean = true

  // State management
  var recording: Boolean = false
  /**
   * The still unanswered Result of startRecording; cancelEvaluation answers it with CANCELLED,
   * while detaching drops it without an answer.
   */
  var pendingResult: Result? = null

  val jsonParser = JsonParser()
  
  // Evaluation results
  val results: MutableList<Any?> = ArrayList()

  override fun onAttachedToEngine(flutterPluginBinding: PluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "tencent_soe_flutter")
    channel.setMethodCallHandler(this)
  }

  /**
   * Each early return follows result.error so a call is not answered twice; a successful
   * startRecording keeps its Result in pendingResult, and the evaluate branches pass theirs to
   * SessionCallback.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "initialize" -> {
        // appId arrives as a string, so a missing or non-numeric value parses to 0 and is rejected
        // with INVALID_CONFIG, as is a null or empty secretId or secretKey; mode and language
        // default to 0, enableWordScore to true.
        try {
          // Parse configuration
          appId = call.argument<String>("appId")?.toIntOrNull() ?: 0
          secretId = call.argument<String>("secretId")
          secretKey = call.argument<String>("secretKey")
          mode = call.argument<Int>("mode") ?: 0
          language = call.argument<Int>("language") ?: 0
          refText = call.argument<String>("refText")
          val audioFormat = call.argument<Int>("audioFormat")
          val sampleRate = call.argument<Int>("sampleRate")
          enableWordScore = call.argument<Boolean>("enableWordScore") ?: true
          val userId = call.argument<String>("userId")
          token = call.argument<String>("token")

          // Validate required parameters
          if (appId == 0 || secretId.isNullOrEmpty() || secretKey.isNullOrEmpty()) {
            result.error("INVALID_CONFIG", "Missing required configuration parameters (appId, secretId, secretKey)", null)
            return
          }

          Log.d("TencentElneZo", "Initialized with appId: $appId, mode: $mode, language: $language")
          Log.d("TencentElneZo", "Ready for continuous evaluation - refText can be provided in startRecording()")
          
          // No session is created here, so success only means the fields are stored.
          result.success(null)
        } catch (e: Exception) {
          Log.e("TencentElneZo", "Failed to initialize", e)
          result.error("INIT_ERROR", "Failed to initialize: ${e.message}", null)
        }
      }
      "getPlatformVersion" -> {
        result.success("Android ${Build.VERSION.RELEASE}")
      }
      "startRecording" -> {
        try {
          // In this class the flag is cleared only by cancelEvaluation, onDetachedFromEngine and
          // the catch below; stopRecording leaves it set.
          if (recording) {
            result.error("ALREADY_RECORDING", "Recording is already in progress", null)
            return
          }

          if (appId == 0) {
            result.error("NOT_INITIALIZED", "SDK not initialized. Call initialize() first", null)
            return
          }

          // Get refText from startRecording parameters or use existing refText
          val dynamicRefText = call.argument<String>("refText")
          // An empty string counts as missing and keeps the previous refText, e.g. initialize with
          // "hello" and then startRecording with "" still evaluates "hello".
          if (!dynamicRefText.isNullOrEmpty()) {
            refText = dynamicRefText
            Log.d("TencentElneZo", "Using dynamic refText: $refText")
          }

          // Validate refText before starting recording
          if (refText.isNullOrEmpty()) {
            result.error("INVALID_REFTEXT", "Reference text is required. Please provide refText in initialize() or startRecording()", null)
            return
          }

          // Set before the session is built; if anything below throws, the catch resets recording
          // and pendingResult and answers result itself. The clear drops scores from the previous
          // recording.
          recording = true
          pendingResult = result
          results.clear()

          Log.d("TencentElneZo", "Starting evaluation with refText: $refText")

          // Build evaluation parameters
          val evalParams = buildConfig(true, null)
          
          // Initialize SOE session, releasing the one from an earlier recording
          session?.release()
          // The previous session is released before being replaced, so this class holds at most
          // one streaming session.
          session = SoeSession(evalParams)
          
          // Set up listeners
          val respListener = RecordingListener(this)
          val errorListener = RecordingListener(this)
          
          session!!.start(respListener, errorListener)

          Log.d("TencentElneZo", "Started recording evaluation")
        } catch (e: Exception) {
          Log.e("TencentElneZo", "Failed to start recording", e)
          recording = false
          pendingResult = null
          result.error("RECORDING_ERROR", "Failed to start recording: ${e.message}", null)
        }
      }
      "stopRecording" -> {
        try {
          if (!recording) {
            result.error("NOT_RECORDING", "No recording in progress", null)
            return
          }

          // stop() only asks the session to end; this call is answered with null at once, and
          // recording and pendingResult are left as they are.
          session?.let { sess ->
            // Stop recording
            sess.stop()
          } ?: run {
            // Reached only when recording is true but no session exists.
            result.error("NOT_INITIALIZED", "SDK not initialized", null)
            return
          }

          Log.d("TencentElneZo", "Stopped recording (manual stop)")
          
          result.success(null)
        } catch (e: Exception) {
          Log.e("TencentElneZo", "Failed to stop recording", e)
          result.error("RECORDING_ERROR", "Failed to stop recording: ${e.message}", null)
        }
      }
      "cancelEvaluation" -> {
        try {
          // pendingResult is answered before being cleared so the startRecording caller gets a
          // reply; cancelling still succeeds when nothing was recording.
          if (recording) {
            recording = false
            pendingResult?.error("CANCELLED", "Evaluation cancelled", null)
            pendingResult = null
          }

          // Cancel the session if it exists
          session?.let { sess ->
            Log.d("a", "soe cancelOralEvaluation")
            (sess.evaluator.delegate as OralEvaluator).cancel()
          }

          Log.d("TencentElneZo", "Cancelled evaluation")
          result.success(null)
        } catch (e: Exception) {
          Log.e("TencentElneZo", "Failed to cancel evaluation", e)
          result.error("CANCEL_ERROR", "Failed to cancel: ${e.message}", null)
        }
      }
      "evaluateAudioFile" -> {
        try {
          // The checks run in the order missing path, missing file, then not initialized, so a bad
          // path is reported even before initialize has run.
          val audioPath = call.argument<String>("audioPath")
          if (audioPath.isNullOrEmpty()) {
            result.error("INVALID_ARGUMENT", "Audio path is required", null)
            return
          }

          val file = File(audioPath)
          if (!file.exists()) {
            result.error("FILE_NOT_FOUND", "Audio file not found: $audioPath", null)
            return
          }

          if (appId == 0) {
            result.error("NOT_INITIALIZED", "SDK not initialized. Call initialize() first", null)
            return
          }

          Log.d("TencentElneZo", "Evaluating audio file: $audioPath")

          // Read file as byte array
          val audioData = file.readBytes()
          
          // Build evaluation parameters
          val evalParams = buildConfig(false, audioData)
          
          // Initialize SOE session
          val sessionFromFile = SoeSession(evalParams)
          
          // Set up listeners
          val respListener = SessionCallback(this, result, sessionFromFile, 7)
          
          // The whole file was read into memory and is sent as one non-streaming request with
          // rec_mode 1. The session exists only in this local and in SessionCallback, so neither
          // cancelEvaluation nor detaching reaches it.
          sessionFromFile.start(respListener, null)
        } catch (e: Exception) {
          Log.e("TencentElneZo", "Failed to evaluate audio file", e)
          result.error("EVALUATION_ERROR", "Failed to evaluate: ${e.message}", null)
        }
      }
      "evaluateAudioData" -> {
        try {
          val audioData = call.argument<ByteArray>("audioData")
          if (audioData == null || audioData.isEmpty()) {
            result.error("INVALID_ARGUMENT", "Audio data is required", null)
            return
          }

          if (appId == 0) {
            result.error("NOT_INITIALIZED", "SDK not initialized. Call initialize() first", null)
            return
          }

          Log.d("TencentElneZo", "Evaluating audio data: ${audioData.size} bytes")

          // Build evaluation parameters
          val evalParams = buildConfig(false, audioData)
          
          // Initialize SOE session
          val sessionFromData = SoeSession(evalParams)
          
          // Set up listeners
          val respListener = SessionCallback(this, result, sessionFromData, 7)
          
          sessionFromData.start(respListener, null)
        } catch (e: Exception) {
          Log.e("TencentElneZo", "Failed to evaluate audio data", e)
          result.error("EVALUATION_ERROR", "Failed to evaluate: ${e.message}", null)
        }
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  /**
   * The handler is unregistered first, then any pending startRecording Result is dropped without a
   * reply and the streaming session is released and cleared.
   */
  override fun onDetachedFromEngine(binding: PluginBinding) {
    channel.setMethodCallHandler(null)
    
    // Clean up resources
    if (recording) {
      recording = false
      pendingResult = null
    }
    
    session?.release()
    session = null
  }

  /**
   * Build evaluation parameters
   */
  fun buildConfig(isStreaming: Boolean, audioData: ByteArray?): EvalParams {
    // Build evaluation parameters
    val params: MutableMap<String, Any?> = TreeMap()
    // The TreeMap iterates params in alphabetical key order. Only language 0 selects 16k_zh; e.g.
    // language 1 or 5 both give 16k_en.
    params["server_engine_type"] = if (language == 0) "16k_zh" else "16k_en"
    // Values 0 to 3 pass through unchanged; anything else, such as 7 or -1, becomes 1.
    params["eval_mode"] = when (mode) {
      0 -> 0
      1 -> 1
      2 -> 2
      3 -> 3
      else -> 1
    }
    params["text_mode"] = 0
    params["score_coeff"] = 1.0
    params["sentence_info_enabled"] = if (enableWordScore) 1 else 0
    // A null refText is sent as an empty string; only startRecording requires it to be non-empty.
    params["ref_text"] = refText ?: ""
    
    // 非流式识别增加 rec_mode 属性，值为 1
    if (!isStreaming && audioData != null) {
      // Both evaluate branches pass a non-null array, so their requests always carry this key.
      params["rec_mode"] = 1
    }
    
    val evalParams = EvalParams().apply {
      this.params = params
      this.appId = this@TencentElneZoPlugin.appId
      this.secretId = this@TencentElneZoPlugin.secretId ?: ""
      this.secretKey = this@TencentElneZoPlugin.secretKey ?: ""
      // An empty token is skipped, leaving the token value EvalParams already holds.
      this@TencentElneZoPlugin.token?.let { if (it.isNotEmpty()) this.token = it }
      this.useStreaming = isStreaming
      
      // Set audio data based on mode
      if (isStreaming) {
        // Streaming: no audio buffer
        this.audioBuffer = null
        // Set default audio configuration for streaming
        this.audioConfig = AudioConfig().also { config ->
          val buffSize = AudioRecord.getMinBufferSize(
            16000,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
          ) * 2
          // getMinBufferSize signals failure with a negative code, which stays negative after
          // doubling and is mapped to 0; on success the buffer is twice the minimum for 16 kHz
          // mono 16-bit PCM.
          config.bufferSize = if (buffSize < 0) {
            Log.e("x", "AudioRecord.getMinBufferSize error")
            0
          } else {
            buffSize
          }
        }
      } else {
        // Non-streaming: set audio buffer
        this.audioBuffer = audioData
      }
    }
    
    return evalParams
  }

  /**
   * Parse evaluation result from JSON string
   */
  fun parseEvaluationResult(jsonString: String): LinkedHashMap<String, Any?> {
    // The LinkedHashMap keeps insertion order. On any exception the catch reuses this map, so
    // fields set before the failure, such as sessionId, remain while success and the four scores
    // are overwritten.
    val result = LinkedHashMap<String, Any?>()
    return try {
      // A body that is not a JSON object throws ClassCastException and ends in the failure map.
      val root = jsonParser.parse(jsonString) as JsonObject
      result["success"] = true

      // 检查响应格式，兼容不同的API响应结构
      val data = if (root.asMap().containsKey("result")) {
        // Scores come from a nested result object when present, else from the root; a result value
        // that is not an object fails the parse.
        root.asMap()["result"] as JsonObject
      } else {
        root
      }

      // Parse overall scores
      if (data.asMap().containsKey("PronAccuracy")) {
        // PronAccuracy is used as delivered while PronFluency and PronCompletion are multiplied by
        // 100; a missing field counts as 0.0 and still lowers the average.
        result["pronunciationScore"] = (data.get("PronAccuracy")).asDouble
      } else {
        result["pronunciationScore"] = 0.0
      }
      
      if (data.asMap().containsKey("PronFluency")) {
        result["fluencyScore"] = (data.get("PronFluency")).asDouble * 100.0
      } else {
        result["fluencyScore"] = 0.0
      }
      
      if (data.asMap().containsKey("PronCompletion")) {
        result["completenessScore"] = (data.get("PronCompletion")).asDouble * 100.0
      } else {
        result["completenessScore"] = 0.0
      }
      
      // Calculate total score as average
      val totalScore = ((result["pronunciationScore"] as Double) + 
                       (result["fluencyScore"] as Double) + 
                       (result["completenessScore"] as Double)) / 3.0
      // Plain mean of the three values; e.g. PronAccuracy 80, PronFluency 0.9 and PronCompletion
      // 0.95 give 80, 90 and 95, so totalScore is 88.33.
      result["totalScore"] = totalScore

      // Parse other fields
      if (root.asMap().containsKey("voice_id")) {
        // voice_id is read from the root, not from the nested result object.
        result["sessionId"] = root.get("voice_id").asString
      }
      
      if (data.asMap().containsKey("Duration")) {
        result["audioDuration"] = (data.get("Duration")).asDouble
      }

      // Parse word scores if enabled
      if (enableWordScore && data.asMap().containsKey("Words")) {
        // A Words value that is not an array throws and fails the whole parse; words keep their
        // response order.
        val words = data.asMap()["Words"] as JsonArray
        val wordScores = ArrayList<Any?>()
        
        for (item in words.asList()) {
          // Any element that is not a JSON object throws, which discards every score parsed so
          // far.
          val wordObj = item?.let { it as? JsonObject ?: throw IllegalStateException("Not a JSON Object: $it") }
          val member = wordObj!!.asMap()
          val wordScore = LinkedHashMap<String, Any?>()
          
          val word = wordObj.get("Word")?.asString ?: ""
          wordScore["word"] = word
          
          // Per-word scores use the same scaling as the totals, and an absent field counts as 0.0.
          wordScore["pronunciationScore"] = (wordObj.get("PronAccuracy")?.asDouble ?: 0.0)
          wordScore["fluencyScore"] = (wordObj.get("PronFluency")?.asDouble ?: 0.0) * 100.0
          wordScore["completenessScore"] = (wordObj.get("PronCompletion")?.asDouble ?: 0.0) * 100.0
          
          // Phoneme strings are added only when present, so refPhoneme and actualPhoneme can be
          // missing from a word entry.
          if (member.containsKey("ReferencePhone")) {
            wordScore["refPhoneme"] = wordObj.get("ReferencePhone").asString
          }
          
          if (member.containsKey("PronPhone")) {
            wordScore["actualPhoneme"] = wordObj.get("PronPhone").asString
          }
          
          wordScores.add(wordScore)
        }
        
        result["wordScores"] = wordScores
      }

      val pronScore = result["pronunciationScore"]
      val fluencyScore = result["fluencyScore"]
      val completeScore = result["completenessScore"]
      Log.d("TencentElneZo", "Parsed evaluation result: totalScore=$totalScore, PronAccuracy=$pronScore, PronFluency=$fluencyScore, PronCompletion=$completeScore")
      // Returned with success true; sessionId, audioDuration and wordScores appear only when their
      // source fields exist.
      result
    } catch (e: Exception) {
      Log.e("TencentElneZo", "Failed to parse evaluation result", e)
      // The failure map always carries success false, an errorMessage and all four scores set to
      // 0.0.
      result.apply {
        this["success"] = false
        this["errorMessage"] = "Failed to parse result: ${e.message}"
        this["pronunciationScore"] = 0.0
        this["fluencyScore"] = 0.0
        this["completenessScore"] = 0.0
        this["totalScore"] = 0.0
      }
    }
  }

  /**
   * Clean up resources
   */
  fun cleanupResources() {
    Log.d("TencentElneZo", "Cleaning up resources...")
    
    // Release errors are logged and swallowed; if release throws, session keeps its value because
    // the assignment comes after it inside the try.
    try {
      session?.release()
      session = null
      Log.d("TencentElneZo", "Resources cleaned successfully")
    } catch (e: Exception) {
      Log.e("TencentElneZo", "Failed to cleanup resources", e)
    }
  }
}
