/*
 * Checks remote config values and lists with a rule chosen by kind, and also logs failures and
 * acts as a continuation that discards its input.
 */
package app.support

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import logging.Logger
import validation.ListValidator
import validation.ValueValidator

class RemoteConfigValidator(@JvmField val kind: Int) :
    OnFailureListener,
    SuccessContinuation<com.google.firebase.remoteconfig.internal.a_2.a_3?, Void?>,
    ListValidator,
    ValueValidator {

    /**
     * Every kind only requires at least one element, so an empty list always fails.
     */
    override fun isValid(list: List<*>): Boolean {
        return when (kind) {
            5 -> list.size >= 1
            7 -> list.size >= 1
            21 -> list.size >= 1
            22 -> list.size >= 1
            23 -> list.size >= 1
            else -> list.size >= 1
        }
    }

    override fun checkValue(value: Any): Boolean {
        // Longs must be non-negative, except that kind 13 must also be below 100 (99 passes, 100
        // fails). Kinds 8, 11 and 25 to 27 take a Double from 0.0 to 1.0, kind 18 takes a
        // non-empty String, and unlisted kinds need a Double above 0.0. A value of any other type
        // throws ClassCastException.
        return when (kind) {
            3 -> value as Long >= 0
            4 -> value as Long >= 0
            6 -> value as Long >= 0
            8 -> (value as Double) >= 0.0 && value <= 1.0
            9 -> value as Long >= 0
            10 -> value as Long >= 0
            11 -> (value as Double) >= 0.0 && value <= 1.0
            12 -> value as Long >= 0
            13 -> (value as Long) >= 0 && value < 100
            14 -> (value as Long) >= 0
            15 -> value as Long >= 0
            16 -> value as Long >= 0
            17 -> value as Long >= 0
            18 -> (value as String).length >= 1
            19 -> (value as Long) >= 0
            20 -> value as Long >= 0
            24 -> value as Long >= 0
            25 -> (value as Double) >= 0.0 && value <= 1.0
            26 -> (value as Double) >= 0.0 && value <= 1.0
            27 -> (value as Double) >= 0.0 && value <= 1.0
            else -> (value as Double) > 0.0
        }
    }

    override fun onFailure(exception: Exception) {
        Logger.tag("PremiumHelper").log(exception)
    }

    /**
     * Completes at once with null, whatever result arrives.
     */
    override fun then(result: com.google.firebase.remoteconfig.internal.a_2.a_3?): Task<Void?> {
        return Tasks.forResult(null)
    }

    companion object {
        @JvmStatic
        fun appendAll(builder: StringBuilder, number: Int, text: String, otherNumber: Int, otherText: String) {
            builder.append(number)
            builder.append(text)
            builder.append(otherNumber)
            builder.append(otherText)
        }
    }
}
