/*
 * Creates one ReflectionHelper along with the factory and exposes it as helper.
 */
package app.telephony.reflection

class LteReflectionCollectorFactory {
    val helper = ReflectionHelper()
}
