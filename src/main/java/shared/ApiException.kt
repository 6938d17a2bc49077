package shared

import java.io.IOException

/**
 * Thrown by ApiClient's requests when the device has no connection; callers show the
 * no-connectivity dialog for it.
 */
class ApiException(message: String? = null) : IOException(message)
