// Stand-in for SurveyMonkey's error (not served here): a code, a domain (server or client) and a
// description.
package com.surveymonkey.surveymonkeyandroidsdk.utils;

public class SMError {

    /** The error codes, numbered as CGSurveyHelper maps them. */
    public enum ErrorType {
        ERROR_CODE_TOKEN(1),
        ERROR_CODE_BAD_CONNECTION(2),
        ERROR_CODE_RESPONSE_PARSE_FAILED(3),
        ERROR_CODE_COLLECTOR_CLOSED(4),
        ERROR_CODE_RETRIEVING_RESPONSE(5),
        ERROR_CODE_USER_CANCELED(8),
        ERROR_CODE_NONEXISTENT_LINK(9),
        ERROR_CODE_INTERNAL_SERVER_ERROR(10);

        private final int value;

        ErrorType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public final int errorCode;
    private final String domain;
    private final String description;

    private SMError(ErrorType type, String domain, Exception cause) {
        this.errorCode = type.getValue();
        this.domain = domain;
        this.description = type.name() + (cause == null ? "" : ": " + cause);
    }

    public static SMError sdkServerErrorFromCode(ErrorType type, Exception cause) {
        return new SMError(type, "server", cause);
    }

    public static SMError sdkClientErrorFromCode(ErrorType type, Exception cause) {
        return new SMError(type, "client", cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDomain() {
        return domain;
    }

    public String getDescription() {
        return description;
    }
}
