package com.brileren.internal

/**
 * With no validators added, validateAll returns true.
 */
class ValidatorChain {
    val validators: ArrayList<FlagProvider> = ArrayList()

    fun addFlagProvider(validate: FlagProvider) {
        validators.add(validate)
    }

    // Every validator is run, even after one has failed
    fun validateAll(): Boolean {
        var result = true
        for (validator in validators) {
            // `and` does not short-circuit, so isActive is called on every validator.
            result = result and validator.isActive()
        }
        return result
    }
}
