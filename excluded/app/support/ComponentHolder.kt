/*
 * Holds two untyped fields whose meaning depends on which constructor built the instance, and each
 * method casts them back to the types its role needs. A name string with a FileStore serves
 * marker-file creation. A ViewPager with a scratch Rect serves inset dispatch. A compute function
 * with a map serves cached serializer lookup. A TaskRegistry with a TaskCompletionSource serves
 * completion cleanup. Calling a method on a holder built for another role throws
 * ClassCastException.
 */
package app.support

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import functions.UnaryFunction
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import reflection.ClassMapping
import serial.Serializer
import serialcache.CacheEntry
import serialcache.SerializerLookup
import storage.FileStore
import tasks.TaskRegistry
import types.TypeRef
import windowinsets.InsetsListener
import windowinsets.ViewInsetsCompat
import windowinsets.WindowInsetsHolder

class ComponentHolder : InsetsListener, OnCompleteListener<Void?>, SerializerLookup {
    @JvmField
    val name: Any?

    @JvmField
    val version: Any?

    fun createMarkerFile() {
        val marker = name as String
        try {
            val crash = version as FileStore
            // A failure is logged and swallowed, so callers get no signal, and an existing file is
            // left as it is.
            File(crash.directory, marker).createNewFile()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", "Error creating marker: " + marker, e)
        }
    }

    override fun applyWindowInsets(view: View, insets: WindowInsetsHolder): WindowInsetsHolder {
        val platformInsets = ViewInsetsCompat.onApplyInsets(view, insets)
        // Consumed insets are returned unchanged and the children are never visited.
        if (platformInsets.impl.isConsumed()) {
            return platformInsets
        }
        // The same Rect is reused across calls and fully overwritten here, so no earlier values
        // carry over; with no children it keeps the platform values.
        val value = name as Rect
        value.left = platformInsets.insetLeft()
        value.top = platformInsets.insetTop()
        value.right = platformInsets.insetRight()
        value.bottom = platformInsets.insetBottom()

        // Keep the smallest inset that any child consumed
        val extra = version as ViewPager
        for (i in 0 until extra.childCount) {
            val childInsets = ViewInsetsCompat.dispatchInsets(extra.getChildAt(i), platformInsets)
            value.left = Math.min(childInsets.insetLeft(), value.left)
            value.top = Math.min(childInsets.insetTop(), value.top)
            value.right = Math.min(childInsets.insetRight(), value.right)
            value.bottom = Math.min(childInsets.insetBottom(), value.bottom)
        }

        return platformInsets.replaceInsets(value.left, value.top, value.right, value.bottom)
    }

    override fun resolve(key: TypeRef<*>): Serializer<*>? {
        val cache = this.version as ConcurrentHashMap<Any, Any>
        val k = ClassMapping.javaClassOf(key)
        var value = cache[k]
        if (value == null) {
            // A null result is still wrapped, so misses are cached too and the compute function
            // runs at most once per class unless threads race.
            value = CacheEntry((this.name as UnaryFunction<TypeRef<*>, Serializer<*>?>).invoke(key))
            // If two threads compute at once, the first stored entry wins and both return it.
            val existing = cache.putIfAbsent(k, value)
            if (existing != null) {
                value = existing
            }
        }
        return (value as CacheEntry<*>).serializer as Serializer<*>?
    }

    override fun onComplete(task: Task<Void?>) {
        val tokenResult = this.name as TaskRegistry
        val tcs = this.version as TaskCompletionSource<*>
        synchronized(tokenResult.lock) {
            // Removal happens under the registry's lock so it does not interleave with other code
            // holding that lock.
            tokenResult.pending.remove(tcs)
        }
    }

    constructor() {
        this.name = "Vungle"
        this.version = "7.4.1"
    }

    constructor(result: BillingResult, items: ArrayList<*>) {
        this.version = result
        this.name = items
    }

    constructor(pager: ViewPager) {
        this.version = pager
        this.name = Rect()
    }

    constructor(value: Any?, extra: Any?) {
        this.name = value
        this.version = extra
    }

    constructor(compute: UnaryFunction<TypeRef<*>, Serializer<*>?>)
        : this(compute, ConcurrentHashMap<Any, Any>())
}
