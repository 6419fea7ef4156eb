package com.norriria.AppIntegrity;

/**
 * The answer to a Play Integrity request: the decoded verdict, or a failure with its error.
 */
public abstract class ResponseType {

    public static class SuccessPlayIntegrity extends ResponseType {
        private final PlayIntegrityStatement value;

        public SuccessPlayIntegrity(PlayIntegrityStatement value) {
            this.value = value;
        }

        public PlayIntegrityStatement getValue() {
            return value;
        }
    }

    /**
     * errorCode follows the Play Integrity error codes; -3 is a network error, which the caller
     * retries.
     */
    public static class Failure extends ResponseType {
        private final Exception error;
        private final int errorCode;
        private final String message;

        public Failure(Exception error, int errorCode, String message) {
            this.error = error;
            this.errorCode = errorCode;
            this.message = message;
        }

        public Exception getError() {
            return error;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getMessage() {
            return message;
        }
    }
}
