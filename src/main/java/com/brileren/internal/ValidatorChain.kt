package com.brileren.internal

/**
 * With no validators added, validateAll returns true.
 */
class ValidatorChain {
    val validators: ArrayList<FieldValidator> = ArrayList()

    fun addValidator(validator: FieldValidator) {
        validators.add(validator)
    }

    // Every validator is run, even after one has failed
    fun validateAll(): Boolean {
        var result = true
        for (validator in validators) {
            // `and` does not short-circuit, so validate is called on every validator.
            result = result and validator.validate()
        }
        return result
    }
}
