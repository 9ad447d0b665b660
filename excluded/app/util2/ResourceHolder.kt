/*
 * Holds one constructor-chosen object in lock and an optional second object in storage, and each
 * group of methods assumes a particular pair. The file-lock factory stores a channel and its
 * exclusive lock. The no-arg constructor pairs a plain monitor with a LinkedHashMap of WorkId to
 * RunToken, guarded by synchronized(lock). The initializer constructor fills storage lazily in
 * getLazy, and the EditText constructor keeps an emoji helper used for input connections, key
 * listeners and enabling. The ImageLoader constructor wraps the loader and runs every URL through
 * a preprocessor list first.
 */
package app.util2

import android.content.Context
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.AttributeSet
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import appcompat.StyleableAttrs
import appcontext.ContextStore
import cache.CacheSource
import checks.Requirements
import emojiview.EditTextEmojiHelper
import emojiview.EmojiAwareInputConnection
import emojiview.EmojiAwareKeyListener
import emojiview.EmojiAwareTextWatcher
import imageloading.WrappedImageLoader
import images.ImageCallback
import images.ImageLoader
import images.LoadReference
import urls.DefaultUrlPreprocessor
import urls.UrlPreprocessor
import work.RunToken
import workmodel.WorkId
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.Collections
import java.util.ConcurrentModificationException
import java.util.HashMap
import java.util.LinkedHashMap

// What [lock] and [storage] hold depends on the constructor that was used.
@Suppress("UNCHECKED_CAST")
class ResourceHolder private constructor(@JvmField val lock: Any) : ImageLoader {

    /**
     * Second slot whose meaning depends on the constructor: a FileLock, a map, an emoji helper, a
     * preprocessor list, a ContextStore, or the cached result of getLazy.
     */
    @JvmField
    var storage: Any? = null

    /**
     * Runs the function held in lock only while storage is null, then returns the cached value. If
     * storage is still null afterwards, for example because the function returned null, it throws
     * ConcurrentModificationException. No lock is taken here.
     */
    fun getLazy(): Any {
        if (storage == null) {
            storage = (lock as () -> Any?).invoke()
        }
        val value = storage
        if (value == null) {
            throw ConcurrentModificationException("Set to null by another thread")
        }
        return value
    }

    /**
     * Every map-backed method synchronizes on lock, the private monitor from the no-arg
     * constructor, so reads and updates of storage run one at a time.
     */
    fun contains(id: WorkId): Boolean {
        synchronized(lock) {
            return (storage as LinkedHashMap<WorkId, RunToken>).containsKey(id)
        }
    }

    fun remove2(id: WorkId): RunToken? {
        synchronized(lock) {
            return (storage as LinkedHashMap<WorkId, RunToken>).remove(id)
        }
    }

    companion object {
        @JvmStatic
        fun acquireFileLock(context: Context): ResourceHolder? {
            var channel: FileChannel? = null
            var lock: FileLock? = null
            try {
                val lockFile = File(context.filesDir, "generatefid.lock")

                channel = RandomAccessFile(lockFile, "rw").channel
                // Blocks until no other process holds the lock; OverlappingFileLockException is
                // thrown if this JVM already holds an overlapping lock on the file.
                lock = channel!!.lock()
                return ResourceHolder(channel, lock)
            } catch (ex: Throwable) {
                if (ex !is IOException && ex !is Error && ex !is OverlappingFileLockException) {
                    throw ex
                }
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", ex)
            }

            // At this point we could have allocated the channel or acquired the lock and failed on
            // the next operation. Release and close whatever was obtained.
            try {
                // Each cleanup step has its own try, so a failing release still lets the channel
                // close.
                lock?.release()
            } catch (ex: IOException) {
            }
            try {
                channel?.close()
            } catch (ex: IOException) {
                // Nothing more we can do if we cannot close the channel.
            }
            return null
        }
    }

    /**
     * Looks up and, when absent, creates and stores the token under one lock, so two callers with
     * equal ids receive the same RunToken.
     */
    fun getOrCreate(id: WorkId): RunToken {
        synchronized(lock) {
            val map = (storage as LinkedHashMap<WorkId, RunToken>)

            var info: RunToken? = map.get(id)
            if (info == null) {
                info = RunToken(id)
                map.put(id, info)
            }
            return info
        }
    }

    /**
     * Releases the lock before closing its channel; an IOException from either step is logged and
     * not rethrown.
     */
    fun releaseLock() {
        try {
            (storage as FileLock).release()
            (lock as FileChannel?)!!.close()
        } catch (ex: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", ex)
        }
    }

    /**
     * Collects matches into a separate map and removes them in a second pass, because removing
     * from storage while iterating over it would throw ConcurrentModificationException. Returns
     * the removed values in insertion order, or an empty list when no key has that workSpecId.
     */
    fun remove(workSpecId: String): List<Any> {
        synchronized(lock) {
            val result = LinkedHashMap<WorkId, Any>()
            val storage = (storage as LinkedHashMap<WorkId, Any>)
            for ((key, value) in storage) {
                if (key.workSpecId == workSpecId) {
                    result.put(key, value)
                }
            }
            for (key in result.keys) {
                storage.remove(key)
            }
            return result.values.toList()
        }
    }

    /**
     * Each preprocessor receives the previous one's output. With the single DefaultUrlPreprocessor
     * set by the constructor, the URL is processed once before the wrapped loader sees it.
     */
    override fun loadImage(imageUrl: String, callback: ImageCallback): LoadReference {
        var processedUrl = imageUrl
        for (interceptor in (storage as List<UrlPreprocessor>)) {
            processedUrl = interceptor.process(processedUrl)
        }
        return (lock as WrappedImageLoader).loadImage(processedUrl, callback)
    }

    override fun loadImageBytes(imageUrl: String, callback: ImageCallback): LoadReference {
        var processedUrl = imageUrl
        for (interceptor in (storage as List<UrlPreprocessor>)) {
            processedUrl = interceptor.process(processedUrl)
        }
        return (lock as WrappedImageLoader).loadImageBytes(processedUrl, callback)
    }

    /**
     * Reports no SVG support regardless of the wrapped loader.
     */
    override fun hasSvgSupport(): Boolean {
        return false
    }

    /**
     * Keeps the channel in lock and the FileLock in storage, the pair that releaseLock expects.
     */
    constructor(channel: FileChannel, lock: FileLock) : this(channel) {
        this.storage = lock
    }

    constructor() : this(Any()) {
        storage = LinkedHashMap<Any, Any>()
    }

    /**
     * Keeps the source in lock and a synchronized HashMap in storage.
     */
    constructor(source: CacheSource) : this(source as Any) {
        storage = Collections.synchronizedMap(HashMap<Any, Any>())
    }

    constructor(editText: EditText) : this(editText as Any) {
        storage = EditTextEmojiHelper(editText)
    }

    /**
     * An EmojiAwareInputConnection is returned as is, any other non-null connection is wrapped
     * around the helper's EditText with outAttrs, and null stays null.
     */
    fun createInputConnection(ic: InputConnection?, outAttrs: EditorInfo): EmojiAwareInputConnection? {
        val helper = storage as EditTextEmojiHelper
        var connection = ic
        if (connection != null) {
            val impl = helper.impl
            if (connection !is EmojiAwareInputConnection) {
                connection = EmojiAwareInputConnection(impl.editText, connection, outAttrs)
            }
        }
        return connection as EmojiAwareInputConnection?
    }

    /**
     * Does nothing when the state already matches. Otherwise it removes the watcher's init
     * callback from the b collection of the object f_2.a() returns, sets enabled, and when
     * enabling reprocesses the EditText's current text with the current load state.
     */
    fun setEnabled(enabled: Boolean) {
        val watcher = (storage as EditTextEmojiHelper).impl.textWatcher
        if (watcher.enabled != enabled) {
            if (watcher.initCallback != null) {
                val emojiCompat = androidx.emoji2.text.f_2.a()
                val initCallback = watcher.initCallback
                Requirements.requireNotNull(initCallback, "initCallback cannot be null")
                // Removal happens under that object's write lock, and unlock runs in finally even
                // if remove throws.
                emojiCompat.a.writeLock().lock()
                try {
                    emojiCompat.b.remove(initCallback)
                } finally {
                    emojiCompat.a.writeLock().unlock()
                }
            }
            watcher.enabled = enabled
            if (enabled) {
                val loadState = androidx.emoji2.text.f_2.a().b()
                EmojiAwareTextWatcher.processTextOnEnabling(watcher.editText, loadState)
            }
        }
    }

    /**
     * Stores the function for getLazy; storage starts null, so the first getLazy call invokes it.
     */
    constructor(initializer: () -> Any?) : this(initializer as Any)

    /**
     * Reads attribute index 14 of the TEXT_VIEW styleable as a boolean, defaulting to true when it
     * is absent. The TypedArray is recycled even if reading throws, and the result goes to
     * setEnabled.
     */
    fun loadAttributes(atttr: AttributeSet, n: Int) {
        val context = (lock as EditText).context
        val array = context.obtainStyledAttributes(atttr, StyleableAttrs.TEXT_VIEW, n, 0)
        val value = try {
            if (array.hasValue(14)) array.getBoolean(14, true) else true
        } finally {
            array.recycle()
        }
        setEnabled(value)
    }

    /**
     * Returns NumberKeyListener and EmojiAwareKeyListener instances unchanged so wrapping never
     * stacks, returns null for null, and wraps every other listener in an EmojiAwareKeyListener.
     */
    fun wrapKeyListener(listener: KeyListener?): KeyListener? {
        var originalKeyListener = listener
        if (originalKeyListener is NumberKeyListener
            || originalKeyListener is EmojiAwareKeyListener
        ) {
            return listener
        }

        if (originalKeyListener == null) {
            return null
        }
        return if (originalKeyListener is NumberKeyListener)
            originalKeyListener
        else
            EmojiAwareKeyListener(originalKeyListener)
    }

    /**
     * options is not used; both overloads go through the same URL preprocessing.
     */
    override fun loadImage(imageUrl: String, callback: ImageCallback, options: Int): LoadReference {
        return loadImage(imageUrl, callback)
    }

    override fun loadImageBytes(imageUrl: String, callback: ImageCallback, options: Int): LoadReference {
        return loadImageBytes(imageUrl, callback)
    }

    constructor(context: Context) : this(context as Any) {
        storage = ContextStore(context)
    }
    /**
     * Wraps the given loader and installs a single DefaultUrlPreprocessor, which every load method
     * applies before delegating.
     */
    constructor(providedImageLoader: ImageLoader) : this(WrappedImageLoader(providedImageLoader) as Any) {
        storage = listOf(DefaultUrlPreprocessor())
    }
}
