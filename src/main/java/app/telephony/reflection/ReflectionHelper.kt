package app.telephony.reflection

class ReflectionHelper {

    /** The value of the field that className declares, read from target; null on any reflection failure. */
    fun readField(className: String, field: LteSignalField, target: Any?): Any? = try {
        Class.forName(className).getDeclaredField(field.fieldName).apply { isAccessible = true }.get(target)
    } catch (e: Exception) {
        null
    }
}
