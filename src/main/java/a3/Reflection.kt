package a3

/** Renders a lambda as its function type, for example "Function0<kotlin.Unit>". */
internal object Reflection {
    private const val FUNCTIONS_PREFIX = "kotlin.jvm.functions."

    fun renderLambdaToString(lambda: FunctionBase<*>): String {
        // Falls back to the generic superclass when the class implements no interface.
        val type = lambda.javaClass.genericInterfaces.firstOrNull() ?: lambda.javaClass.genericSuperclass
        return type.toString().removePrefix(FUNCTIONS_PREFIX)
    }
}
