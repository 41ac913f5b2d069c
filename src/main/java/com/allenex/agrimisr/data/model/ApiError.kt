/*
 * Holds an error message and per-key lists of messages, both nullable.
 */
package com.allenex.agrimisr.data.model

class ApiError {
    var message: String? = null
    var errors: Map<String, List<String>>? = null
}
