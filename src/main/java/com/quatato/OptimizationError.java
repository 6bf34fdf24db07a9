package com.quatato;

/**
 * An optimization error, described by a message and/or a throwable.
 */
class OptimizationError {
    private String errorMessage;
    private Throwable errorObject;

    /**
     * Either argument may be null; getters return whatever was given.
     */
    OptimizationError(String description, Throwable errorObject) {
        errorMessage = description;
        this.errorObject = errorObject;
    }

    /**
     * The throwable stays null here.
     */
    OptimizationError(String description) {
        errorMessage = description;
    }

    /**
     * The message stays null here, so getErrorMessage() may return null.
     */
    OptimizationError(Throwable errorObject) {
        this.errorObject = errorObject;
    }

    String getErrorMessage() {
        return errorMessage;
    }

    Throwable getErrorThrowable() { return errorObject; }

    /**
     * Set an error message.
     * @param errorMessage the error message to set
     */
    void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Set a throwable.
     * @param errorObject the throwable to set
     */
    void setErrorObject(Throwable errorObject) {
        this.errorObject = errorObject;
    }
}
