package com.brileren.internal

/**
 * Exception carrying the result of a failed operation.
 */
class ApiException @JvmOverloads constructor(
    /** `IabResult` instance associated with this exception.  */
    val error: IabResult, cause: Exception? = null
) : Exception(error.getMessage(), cause) {

    /**
     * Wraps the code and message in an IabResult with no cause. The exception message comes from
     * that IabResult.
     */
    constructor(responseCode: Int, message: String) : this(IabResult(responseCode, message))

    /**
     * Create an exception with a response code, a message and a nested exception.
     * @param responseCode the response code of the operation that threw this exception.
     * @param message a message describing the operation that was interrupted.
     * @param cause the underlying exception.
     */
    constructor(responseCode: Int, message: String, cause: Exception) : this(IabResult(responseCode, message), cause)

}
