/*
 * Adapts one wrapped object to several unrelated roles, and each method casts [target] to the type
 * its role needs. The target can be a tag-to-factory map for view pooling, a parameterized type
 * for building empty EnumSets, a WebView provider factory whose results are wrapped in boundary
 * proxies, an event connector, a template map, a continuation resumed from HTTP callbacks, or a
 * settings file. The secondary constructors choose the target: an int code selects an empty
 * container, and a FileStore selects a JSON file in its directory. Calling a method whose role
 * does not match the target throws ClassCastException.
 */
package app.settings

import analytics.EventConnector
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import collection.ArrayBackedMap
import com.google.gson.h_2
import com.google.gson.internal.ObjectConstructor
import common.StreamUtils
import concurrency.ResumableContinuation
import events.EventReceiver
import json.JsonTemplate
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.json.JSONObject
import persistence.FileStore
import reflection.BoundaryProxies
import rest.Call
import rest.Callback
import rest.HttpException
import rest.Invocation
import rest.Response
import templates.TemplateLookup
import templates.TemplateProvider
import viewpool.ViewFactory
import viewpool.ViewPool
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumSet
import java.util.NoSuchElementException
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

// Each implemented role expects its own kind of object in [target].
@Suppress("UNCHECKED_CAST")
class SettingsWebAdapter(@JvmField val target: Any) : WebViewProviderFactory, TemplateProvider, Callback, ObjectConstructor<Any>, EventReceiver, ViewPool {

    /**
     * Looks up the factory stored under tag by register and builds a new view on every call; an
     * unknown tag throws NoSuchElementException instead of returning null.
     */
    override fun obtain(tag: String): View {
        return ((target as ConcurrentHashMap<String, ViewFactory>)[tag] ?: throw NoSuchElementException()).createView()
    }

    /**
     * Target must be a parameterized type whose first type argument is a plain Class, so
     * EnumSet<Color> yields an empty set of Color; a raw type or a wildcard or type-variable
     * argument throws h_2.
     */
    override fun construct(): Any {
        val t = target as Type
        if (t !is ParameterizedType) {
            throw h_2("Invalid EnumSet type: " + t.toString())
        }
        val elementType = t.actualTypeArguments[0]
        if (elementType is Class<*>) {
            return EnumSet.noneOf(elementType as Class<Nothing>)
        }
        throw h_2("Invalid EnumSet type: " + t.toString())
    }

    /**
     * Maps a code to an empty container for target: 2 gives an ArrayBackedMap, 3 a
     * ConcurrentLinkedQueue, 8 a ConcurrentHashMap, and any other value, e.g. 0, a WeakHashMap.
     * Only code 8 fits the cast in obtain and register, and only code 2 fits the cast in get.
     */
    constructor(i: Int) : this(
        when (i) {
            2 -> ArrayBackedMap<Any, Any>()
            3 -> ConcurrentLinkedQueue<Any>()
            8 -> ConcurrentHashMap<Any, Any>()
            else -> WeakHashMap<Any, Any>()
        }
    )

    /**
     * Points target at a fixed settings JSON file inside the store's directory, which
     * readCachedSettings later reads.
     */
    constructor(store: FileStore) : this(File(store.directory, "com.crashlytics.settings.json"))

    /**
     * Replaces any factory already stored for the same tag.
     */
    override fun register(tag: String, factory: ViewFactory, capacity: Int) {
        (target as ConcurrentHashMap<String, ViewFactory>).put(tag, factory)
    }

    /**
     * Delegates to the wrapped factory and wraps the returned object in a proxy implementing
     * WebViewProviderBoundaryInterface through BoundaryProxies.create.
     */
    override fun createWebView(view: WebView): WebViewProviderBoundaryInterface {
        return BoundaryProxies.create(
            WebViewProviderBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).createWebView(view)
        )
    }

    override fun getSupportedFeatures(): Array<String> {
        return (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    /**
     * Forwards the bundle unchanged under the fixed origin and event name strings shown.
     */
    override fun onEvent(bundle: Bundle) {
        val connector = target as EventConnector
        connector.logEvent("clx", "_ae", bundle)
    }

    /**
     * getOrDefault with null turns a missing id into null, while a stored value that is not a
     * JsonTemplate throws ClassCastException.
     */
    override fun get(id: String): JsonTemplate? {
        return (target as ArrayBackedMap<String, Any?>).getOrDefault(id, null) as JsonTemplate?
    }

    override fun getStatics(): StaticsBoundaryInterface? {
        return BoundaryProxies.create(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).statics
        )
    }

    /**
     * Passes this adapter as the provider to TemplateLookup.resolve, together with id and the JSON
     * object.
     */
    override fun getTemplate(id: String, `object`: JSONObject): JsonTemplate {
        return TemplateLookup.resolve(this, id, `object`)
    }

    override fun onLog(priority: Int, message: String) {}

    /**
     * Resumes the continuation at most once. A successful status with a body resumes with the
     * body. A successful status with a null body fails with KotlinNullPointerException naming the
     * method taken from the request's Invocation tag. Any unsuccessful status fails with
     * HttpException wrapping the response.
     */
    override fun onResponse(call: Call, response: Response) {
        val continuation = target as ResumableContinuation<Any?>
        val result = if (response.raw.isSuccessful()) {
            val body = response.body
            if (body != null) {
                continuation.resumeWith(Result.success<Any?>(body))
                // Returns early so the shared resumeWith at the end does not run a second time.
                return
            }
            // A missing Invocation tag throws here, and the continuation is not resumed on that
            // path.
            val invocation = Invocation::class.java.cast(call.request().tags.get(Invocation::class.java))
                ?: throw KotlinNullPointerException()
            val method: Method = invocation.method
            val declaringClass = method.declaringClass
            Result.failure<Any?>(
                KotlinNullPointerException(
                    "Response from " + declaringClass.name + "." + method.name +
                        " was null but response body type was declared as non-null"
                )
            )
        } else {
            Result.failure<Any?>(HttpException(response))
        }
        continuation.resumeWith(result)
    }

    /**
     * Fails the continuation with the throwable exactly as received.
     */
    override fun onFailure(call: Call, e: Throwable) {
        val result = Result.failure<Any?>(e)
        (target as ResumableContinuation<Any?>).resumeWith(result)
    }

    /**
     * Returns null when the file is missing or when reading or parsing throws, which is logged at
     * error level; otherwise it returns the parsed object. The finally block closes the stream on
     * every path, including the early return.
     */
    fun readCachedSettings(): JSONObject? {
        val TAG = "FirebaseCrashlytics"
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Checking for cached settings...", null)
        }
        var fis: FileInputStream? = null
        var cachedSettings: JSONObject? = null
        try {
            val target = target as File
            if (!target.exists()) {
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Settings file does not exist.", null)
                }
                return null
            }
            // The stream is stored in fis before parsing so finally can still close it when
            // JSONObject rejects the text.
            fis = FileInputStream(target)
            cachedSettings = JSONObject(StreamUtils.readToString(fis))
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch cached settings", e)
        } finally {
            StreamUtils.closeOrLog(fis, "Error while closing settings cache file.")
        }
        return cachedSettings
    }

}
