/*
 * Implements several single-method interfaces in one class, and [type] selects the rule that
 * isInRange applies. getComponents delegates to the registrar's a method, isValid accepts any list
 * with at least one element, and the companion joins strings with StringBuilder.
 */
package app.util2

import bytes.ByteSequence
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import components.ComponentCreator
import components.ScopedContainer
import predicates.Checks
import validation.ListValidator
import validation.Validator

class ValueValidator(@JvmField val type: Int)  :
    ComponentCreator,
    Checks.Check,
    Validator,
    ListValidator
{
    override fun getComponents(container: ScopedContainer): Any {
        return FirebaseInstallationsRegistrar.a(container)
    }


    // Types 13, 10 and 18 accept a Double in [0.0, 1.0], so 1.0 passes and 1.5 fails. Type 20
    // needs a non-empty String, type 24 a Long above zero, and any other type a Long of zero or
    // more. A value of another class throws ClassCastException.
    override fun isInRange(value: Any?): Boolean {
        return when (type) {
            13, 10, 18 -> (value as Double).let { it >= 0.0 && it <= 1.0 }
            20 -> (value as String).length >= 1
            24 -> (value as Long ) > 0
            else -> (value as Long ) >= 0
        }
    }
    override fun isValid(objects: List<Any?>): Boolean {
        return objects.size >= 1
    }

    companion object {
        @JvmStatic
        fun concatWithInt(number: Int, prefix: String, suffix: String): String {
            return StringBuilder(prefix).append(number).append(suffix).toString()
        }

        @JvmStatic
        fun concatWithObject(prefix: String, value: ByteSequence): String {
            return StringBuilder(prefix).append(value).toString()
        }

        @JvmStatic
        fun concatFour(first: String, second: String, third: String, fourth: String): String {
            return StringBuilder(first).append(second).append(third).append(fourth).toString()
        }
    }
}
