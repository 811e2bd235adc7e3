package app.compat.suppress

import android.os.Build

import app.compat.throwable.ThrowableSuppressor

open class ApiSuppressor : ThrowableSuppressor() {
    /**
     * Holds the running SDK level, if it can be found.
     */
    private object SdkInfo {
        // Use nullable Int as the return value. This will be null when Build.VERSION.SDK_INT
        // cannot be read.
        val sdkInt: Int? = try {
            // Reading the field by reflection returns null instead of throwing where the class or
            // field is unavailable.
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        } catch (e: Throwable) {
            // Any failure is treated as an unknown SDK level.
            null
        }.let { integer -> // ensure a positive int must be returned.
            if (integer != null && integer > 0) { integer } else { null }
        }
    }

    /**
     * Checks if the running API is at least the expected level.
     *
     * @param apiLevel the minimum API level
     * @return true if the SDK level is unknown or at least [apiLevel]
     */
    private fun isApiAtLeast(apiLevel: Int): Boolean =
        SdkInfo.sdkInt.let { sdkInt -> sdkInt == null || sdkInt >= apiLevel }

    /**
     * An unknown SDK level counts as new enough, so the direct call is taken.
     */
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Call addSuppressed directly where the API level allows it, else fall back to reflection.
        if (Build.VERSION_CODES.KITKAT.let(::isApiAtLeast)) {
            // addSuppressed was added to Throwable in API 19, which is KITKAT.
            cause.addSuppressed(exception)
        } else {
            // Falls back to reflection, which does nothing if the method is absent.
            super.addSuppressed(cause, exception)
        }
    }
}
