/*
 * Acts as a multi-role helper in which kind picks the behaviour of the validation and
 * component-factory methods, while the mapping and delegating methods ignore kind. Its own logic
 * turns stored work rows into WorkInfo objects and builds a HeartBeatController from a component
 * container.
 */
package app.work

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.work.Data
import androidx.work.WorkInfo
import appcore.AppHandle
import com.applovin.exoplayer2.e.B_2
import com.applovin.exoplayer2.e.h_2
import com.applovin.exoplayer2.e.l_2
import com.applovin.exoplayer2.g_2
import com.google.firebase.remoteconfig.RemoteConfigRegistrar
import components.ComponentContainer
import components.ComponentFactory
import mapping.Mapper
import useragent.UserAgentSource
import validation.ListValidator
import validation.ValueValidator
import workmodel.WorkSpecModel
import java.util.UUID

class WorkInfoMapper(@JvmField val kind: Int) :
    ComponentFactory, Mapper, l_2, g_2.a_2, ListValidator, ValueValidator {

    /**
     * Every kind only checks that the list is non-empty.
     */
    override fun isValid(list: List<*>): Boolean {
        return when (kind) {
            16 -> list.size >= 1
            17 -> list.size >= 1
            13 -> list.size >= 1
            14 -> list.size >= 1
            12 -> list.size >= 1
            else -> list.size >= 1
        }
    }

    override fun a(uri: Uri, map: Map<*, *>?): Array<h_2> {
        return B_2.a(this, uri, map)
    }

    override fun getComponents(u: ComponentContainer): Any {
        return when (kind) {
            // Kind 0 builds the controller from the container's context, the app handle's
            // persistence key, the set of HeartBeatConsumer instances and a UserAgentSource
            // provider; any other kind defers to the remote config registrar.
            0 -> HeartBeatController(u.get(Context::class.java),
                u.get(AppHandle::class.java).persistenceKey(),
                u.setOf(HeartBeatConsumer::class.java),
                u.provider(UserAgentSource::class.java))

            else -> RemoteConfigRegistrar.a(u)
        }
    }

    override fun checkValue(value: Any): Boolean {
        // Most kinds need a non-negative Long. Kind 23 needs a positive Long (0 fails), kind 10 a
        // Double above 0.0, and kind 22 a non-empty String. Kind 21 and every unlisted kind need a
        // Double from 0.0 to 1.0, and a value of another type throws ClassCastException.
        return when (kind) {
            21 -> (value as Double) >= 0.0 && value <= 1.0
            11 -> value as Long >= 0
            8 -> value as Long >= 0
            25 -> value as Long >= 0
            18 -> value as Long >= 0
            27 -> value as Long >= 0
            24 -> value as Long >= 0
            20 -> value as Long >= 0
            23 -> (value as Long) > 0
            10 -> (value as Double) > 0.0
            7 -> value as Long >= 0
            9 -> value as Long >= 0
            22 -> (value as String).length >= 1
            19 -> value as Long >= 0
            26 -> value as Long >= 0
            15 -> value as Long >= 0
            else -> (value as Double) >= 0.0 && value <= 1.0
        }
    }

    override fun fromBundle(bundle: Bundle?): g_2 {
        return com.applovin.exoplayer2.h.a.a_2.a_3.b(bundle)
    }

    override fun createExtractors(): Array<h_2> {
        return com.applovin.exoplayer2.e.a.a_2.e()
    }

    override fun apply(list: Any?): List<WorkInfo>? {
        // Null input maps to null, and each row becomes one WorkInfo in the same order; a row id
        // that is not a valid UUID string makes UUID.fromString throw.
        val input = list as List<WorkSpecModel.WorkInfoRow>?
        return input?.map { data ->
            // Progress falls back to empty data when none is stored
            val progress = if (data.progress.isNotEmpty()) data.progress[0] else Data.EMPTY

            // Only the first stored progress entry is used, and any later ones are ignored.
            WorkInfo(
                UUID.fromString(data.id),
                data.state,
                data.output,
                data.tags,
                progress,
                data.runAttemptCount,
                data.generation
            )
        }
    }

    companion object {
        @JvmStatic
        fun concat3(value: String, middle: String, version: String): String {
            // Joins the three strings in order, so ("a", "b", "c") gives "abc".
            val sb = StringBuilder(value)
            sb.append(middle)
            sb.append(version)
            return sb.toString()
        }
    }
}
