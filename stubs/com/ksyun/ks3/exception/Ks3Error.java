// Stand-in for the KS3 SDK's error type (com.ksyun.ks3.exception.Ks3Error): the message of a failed
// request.
package com.ksyun.ks3.exception;

public class Ks3Error {
    private final String errorMessage;

    public Ks3Error(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
