package app.util

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import androidx.work.c_2
import androidx.work.impl.WorkDatabase
import androidx.work.w_2
import collection.SparseArrayCompat
import continuations.Continuation
import coroutines.Deferred
import defaults.DefaultContainerHolder
import descriptors.Type
import descriptors.TypeIterator
import dispatch.Cancellable
import div.Div
import divview.Div2View
import encoding.Decoder
import encoding.Encoder
import expressions.ExpressionResolver
import features.Features
import functions.SuspendBlock
import futures.Completer
import futures.SafeFuture
import holders.ContainerHolder
import intrinsics.CoroutineUtils
import intrinsics.Releasable
import java.util.Collections
import json.JsonDecoder
import json.JsonEncoder
import levels.LogLevel
import logging.Log
import org.json.JSONArray
import org.json.JSONObject
import overflow.OverflowStrategy
import random.RandomHolder
import resolvers.FutureResolver
import taskexecutor.TaskExecutor
import tokens.RandomToken
import viewcontext.ViewContext
import workimpl.EnqueueRunnable
import workimpl.EnqueueTask
import workimpl.OperationImpl
import workimpl.Processor
import workimpl.Scheduler
import workimpl.Schedulers
import workimpl.UpdateRunnable
import workimpl.WorkManagerImpl
import workimpl.WorkSpecTypeName
import workspec.WorkSpec

/**
 * If the given [value] is null, throws [IllegalArgumentException] with the given [message].
 */
fun requireNotNull(value: Any?, message: String) {
  if (value == null) {
    throw IllegalArgumentException(message)
  }
}

/**
 * Get a string of the given [length], made by repeating the characters of [alphabet] in order.
 * If [alphabet] is empty, [token] is released. If [alphabet] is empty or [length] is not
 * positive, an empty string is returned.
 *
 * @param token The [RandomToken] released when [alphabet] is empty.
 * @param length The length of the generated string.
 * @param alphabet The characters the string is composed of.
 *
 * @return Generated string based on the given parameters.
 */
fun RandomHolder.randomString(token: RandomToken, length: Int, alphabet: String): String = if (alphabet.isEmpty() || length <= 0) {
  // The token is released only for an empty alphabet, not for a non-positive length.
  if (alphabet.isEmpty()) {
    (pool as Releasable).release(token)
  }
  ""
} else {
  buildString(length) {
    // Characters repeat cyclically: length 5 over "ab" gives "ababa".
    repeat(length) { this.append(alphabet[it % alphabet.length]) }
  }
}

/**
 * Picks the strategy named by the `overflow` query parameter of [sourceUri]; clamp is the default.
 */
fun buildOverflowStrategy(
  sourceUri: Uri,
  width: Int,
  height: Int,
  newWidth: Int,
  newHeight: Int,
  displayMetrics: DisplayMetrics,
): OverflowStrategy {
  // An unknown or absent overflow value falls back to clamp.
  return when (sourceUri.getQueryParameter("overflow")) {
    "clamp" -> OverflowStrategy.Clamp(width, height, newWidth, newHeight, displayMetrics)
    "ring" -> OverflowStrategy.Ring(width, height, newWidth, newHeight, displayMetrics)
    else -> OverflowStrategy.Clamp(width, height, newWidth, newHeight, displayMetrics)
  }
}

/**
 * Try to convert this [Decoder] to a [JsonDecoder] or fail.
 *
 * @throws IllegalStateException If this [Decoder] is not a [JsonDecoder].
 */
fun Decoder.asJsonDecoder(): JsonDecoder =
  this as? JsonDecoder ?: error(
    "This serializer can be used only with Json format." +
      "Expected Decoder to be JsonDecoder, got ${this::class}"
  )

/**
 * Try to convert this [Encoder] to a [JsonEncoder] or fail.
 *
 * @throws IllegalStateException If this [Encoder] is not a [JsonEncoder].
 */
fun Encoder.asJsonEncoder(): JsonEncoder =
  this as? JsonEncoder ?: error(
    "This serializer can be used only with Json format." +
      "Expected Encoder to be JsonEncoder, got ${this::class}"
  )

fun <T> Deferred<T>.toListenableFuture(): SafeFuture<T> {
  val completer = Completer<T>()
  val future = SafeFuture(completer)
  completer.future = future
  // the resolver's class serves as tag until the resolver supplies its own
  completer.tag = FutureResolver::class.java
  // The listener is registered before the tag is replaced; if registration throws, the future
  // fails with that exception and keeps the resolver-class tag.
  try {
    invokeOnCompletion { cause ->
      if (cause != null) {
        completer.setException(cause)
      } else {
        // Reached only when cause is null, so the deferred completed normally and getCompleted
        // does not throw for a missing result.
        completer.set(getCompleted())
      }
    }
    completer.tag = "Deferred.asListenableFuture"
  } catch (e: Exception) {
    // The exception goes to the future's delegate rather than the completer, so callers see the
    // failure through the returned future.
    future.delegate.setException(e)
  }
  return future
}

/**
 * Append the given number [n] of sql placeholders into this [stringBuilder].
 */
fun appendSqlPlaceholders(stringBuilder: StringBuilder, n: Int) {
  if (n <= 0) return
  // n = 3 appends "?,?,?"; zero or negative n appends nothing.
  stringBuilder.append(List(n) {"?" }.joinToString(","))
}

/**
 * Checks [radix] for use as a radix.
 *
 * @throws IllegalArgumentException If [radix] is not in range 2 to 36.
 */
fun checkRadix(radix: Int) {
  require(radix >= 2 && radix <= 36) { "radix $radix was not in valid range ${2..36}" }
}

/**
 * Truncates a [JSONArray] to a specified [maxDepth].
 *
 * If the [JSONArray] contains nested [JSONObject]s or [JSONArray]s beyond the [maxDepth],
 * they will be replaced with the string `"..."`.
 *
 * @param jsonArray The [JSONArray] to be truncated.
 * @param maxDepth The maximum depth to which the [JSONArray] should be truncated.
 * A [maxDepth] of 0 means no nested [JSONObject]s or [JSONArray]s are allowed, and they will
 * be replaced with the string `"..."`.
 * A [maxDepth] of 1 means nested [JSONObject]s or [JSONArray]s at the first level are
 * included, with anything nested inside them replaced with the string `"..."`.
 *
 * @return The truncated [JSONArray].
 */
fun truncateJsonArray(jsonArray: JSONArray, maxDepth: Int): JSONArray {
  val truncatedArray = JSONArray()
  for (i in 0 until jsonArray.length()) {
    var element = jsonArray.opt(i)
    if (element is JSONObject) {
      // Depth drops by one per nesting level; at zero a nested container becomes "..." while
      // scalars are always copied.
      element = if (maxDepth != 0) truncateJsonObject(element, maxDepth = maxDepth - 1) else "..."
    } else if (element is JSONArray) {
      element = if (maxDepth != 0) truncateJsonArray(element, maxDepth = maxDepth - 1) else "..."
    }
    truncatedArray.put(element)
  }
  return truncatedArray
}

/**
 * Truncates a [JSONObject] to a specified [maxDepth].
 *
 * If the [JSONObject] contains nested [JSONObject]s or [JSONArray]s beyond the [maxDepth],
 * they will be replaced with the string `"..."`.
 *
 * @param jsonObject The [JSONObject] to be truncated.
 * @param maxDepth The maximum depth to which the [JSONObject] should be truncated.
 * A [maxDepth] of 0 means no nested [JSONObject]s or [JSONArray]s are allowed, and they will
 * be replaced with the string `"..."`.
 * A [maxDepth] of 1 means nested [JSONObject]s or [JSONArray]s at the first level are
 * included, with anything nested inside them replaced with the string `"..."`.
 *
 * @return The truncated [JSONObject].
 */
fun truncateJsonObject(jsonObject: JSONObject, maxDepth: Int): JSONObject {
  val truncatedObject = JSONObject()
  for (key in jsonObject.keys()) {
    var value = jsonObject.opt(key)
    if (value is JSONObject) {
      value = if (maxDepth != 0) truncateJsonObject(value, maxDepth = maxDepth - 1) else "..."
    } else if (value is JSONArray) {
      value = if (maxDepth != 0) truncateJsonArray(value, maxDepth = maxDepth - 1) else "..."
    }
    truncatedObject.put(key, value)
  }
  return truncatedObject
}

/**
 * Enqueues [workRequest] under [name] on the serial task executor.
 */
fun WorkManagerImpl.enqueueWorkRequest(name: String, workRequest: w_2): OperationImpl {
  val operation = OperationImpl()
  val enqueueRunnable = EnqueueRunnable(workRequest, this, name, operation)
  (workTaskExecutor as TaskExecutor).serialTaskExecutor.execute(
    EnqueueTask(this, name, operation, enqueueRunnable, workRequest, 0)
  )
  return operation
}

/**
 * Check whether these two characters match, depending on [ignoreCase] parameter.
 * If [ignoreCase] parameter is `false`, just compare the given characters.
 */
fun charsMatch(
  thisChar: Char,
  otherChar: Char,
  ignoreCase: Boolean
): Boolean {
  if (thisChar == otherChar) return true
  if (!ignoreCase) return false
  val thisCharUpperCase = thisChar.uppercaseChar()
  val otherCharUpperCase = otherChar.uppercaseChar()
  // Both upper and lower forms are compared because some characters match only in one case
  // mapping.
  return thisCharUpperCase == otherCharUpperCase ||
    thisCharUpperCase.lowercaseChar() == otherCharUpperCase.lowercaseChar()
}

fun formatDuration(duration: Long): String {
  // Milliseconds are split into hours, minutes and seconds; 3725000 gives 1, 2 and 5, formatted as
  // "1:02:05", while 65000 gives "01:05" with no hour part.
  val hour = (duration / 3600000L).toInt()
  val minutes = (duration % 3600000L).toInt() / 60000
  val seconds = ((duration % 3600000L) % 60000L / 1000L).toInt()
  return "${if (hour > 0) "$hour:" else ""}${if (minutes < 10) "0$minutes" else "$minutes"}:" +
    if (seconds < 10) "0$seconds" else "$seconds"
}

fun getVideoDuration(context: Context, videoPath: String): String {
  val metadataRetriever = MediaMetadataRetriever()
  return try {
    // The path is resolved against the app's files directory, so videoPath must be relative to it.
    metadataRetriever.setDataSource("${context.filesDir.absolutePath}/$videoPath")
    // A missing duration makes the null assertion throw, which falls through to the "00:00" result
    // like any other failure.
    formatDuration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong())
  } catch (e: Exception) {
    "00:00"
  } finally {
    metadataRetriever.release()
  }
}

fun View.findOrCreateViewHolder(): ContainerHolder {
  return if (this is ContainerHolder) {
    this
  } else {
    @Suppress("UNCHECKED_CAST")
    val array = getTag(R.id.view_container_holder_tag) as? SparseArrayCompat<Any?>
      ?: SparseArrayCompat<Any?>().also {
        setTag(R.id.view_container_holder_tag, it)
      }
    val root = 0
    // Key 0 holds the holder, so repeated calls return the same instance.
    array.get(root, null) as? ContainerHolder
      ?: DefaultContainerHolder().also { array.put(root, it) }
  }
}

fun isFeatureEnabled(name: String): Boolean {
  val features = Collections.unmodifiableSet(Features.all)
    .filter { it.name == name }
    .toSet()

  // An unmatched name throws instead of returning false; with several matches one enabled entry is
  // enough.
  if (features.isEmpty()) {
    throw RuntimeException("Unknown feature $name")
  }
  return features.any { it.isEnabled() }
}

/**
 * Check whether the given character is a space or whitespace character.
 */
val Char.isWhitespaceOrSpace: Boolean
  get() = this.isWhitespace() || Character.isSpaceChar(this)

fun tryApplyExtension(
  extension: Div?,
  pagerView: ViewContext,
  expressionResolver: ExpressionResolver,
): Boolean {
  if (extension == null) {
    return false
  }

  if (pagerView !is Div2View) {
    return false
  }

  val handlers = pagerView.div2Component.extensionController.extensionHandlers

  // any stops at the first handler whose matches returns true.
  val handled = handlers.any { it.matches(extension, pagerView, expressionResolver) }
  if (!handled) {
    // level check only; nothing is logged here
    Log.isEnabled(LogLevel.DEBUG)
  }

  return handled
}

/**
 * Hash code of this [Type] combined with its [typeParams] and the names and variances of
 * its elements.
 */
fun Type.typeHashCode(typeParams: Array<Type>): Int {
    var result = name.hashCode()
    result = 31 * result + typeParams.contentHashCode()
    // Element names and variances are folded separately, so swapping them between elements changes
    // the hash.
    result = 31 * result + TypeIterator(this).asSequence().fold(1) { acc, arg -> acc * 31 + (arg.name?.hashCode() ?: 0) }
    result = 31 * result + TypeIterator(this).asSequence().fold(1) { acc, arg -> acc * 31 + (arg.variance?.hashCode() ?: 0) }
    return result
}

/**
 * Appends new value to current value or stored values of the same key.
 *
 * @param currentValue currently stored value with the same key, `null` if not available
 * @param value value to store
 * @return [value] if [currentValue] is `null`, otherwise a list holding the stored values and [value]
 */
fun appendToValues(currentValue: Any?, value: Any?): Any? {
    return when (currentValue) {
        null -> value
        is ArrayList<*> -> {
            @Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
            val currentValue = currentValue as ArrayList<Any?>
            // An existing list is mutated in place and returned, so the caller's stored reference
            // sees the new value.
            currentValue.add(value)
            currentValue
        }

        else -> ArrayList<Any?>(4).apply {
            add(currentValue)
            add(value)
        }
    }
}

fun SuspendBlock.startCoroutine(receiver: Any?, completion: Continuation<Any?>) {
  try {
    Cancellable.resumeCancellableWith(
      CoroutineUtils.intercepted(CoroutineUtils.createCoroutineUnintercepted(this, receiver, completion)),
      Result.success(Unit),
      null
    )
  } catch (e: Throwable) {
    // The completion is failed before rethrowing, so a caller waiting on it is not left suspended
    // when startup throws.
    completion.resumeWith(Result.failure(e))
    throw e
  }
}

fun updateWorkRequest(
  processor: Processor,
  workDatabase: WorkDatabase,
  configuration: c_2,
  schedulers: List<Scheduler>,
  newWorkSpec: WorkSpec,
  tag: Set<String>
) {
  val workSpecDao = workDatabase.workSpecDao()
  val id = newWorkSpec.id
  val oldWorkSpec = workSpecDao.getWorkSpec(id)

  if (oldWorkSpec == null) {
    throw IllegalArgumentException("Worker with $id doesn't exist")
  }

  // Finished work is left unchanged and the call returns without error.
  if (oldWorkSpec.state.isFinished()) {
    return
  }

  // xor is true when exactly one spec is periodic, so a periodic spec cannot become one-time or
  // the reverse.
  if (oldWorkSpec.isPeriodic() xor newWorkSpec.isPeriodic()) {
    throw UnsupportedOperationException("Can't update ${WorkSpecTypeName.INSTANCE.invoke(oldWorkSpec) as String} Worker to " +
      "${WorkSpecTypeName.INSTANCE.invoke(newWorkSpec) as String} Worker. Update operation must preserve worker's type.")
  }

  val isEnqueued = processor.isEnqueued(id)

  // Work the processor is not running is cancelled on every scheduler here and rescheduled after
  // the update commits, so schedulers pick up the new spec.
  if (!isEnqueued) {
    for (scheduler in schedulers) {
      scheduler.cancel(id)
    }
  }

  val runnable = UpdateRunnable(workDatabase, newWorkSpec, oldWorkSpec,
    schedulers, id, tag, isEnqueued)
  // The update runs in one transaction; if run throws, setTransactionSuccessful is skipped and
  // endTransaction rolls the changes back.
  workDatabase.beginTransaction()
  try {
    runnable.run()
    workDatabase.setTransactionSuccessful()
  } finally {
    workDatabase.endTransaction()
  }
  if (!isEnqueued) {
    Schedulers.schedule(configuration, workDatabase, schedulers)
  }
}
