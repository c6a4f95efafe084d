/*
 * Holds the fields of one log line, filled through a chained Builder and read directly by the
 * logger in the same package. The fields are package-private and have no getters, so only classes
 * of this package can read them. The level starts at d and the type at null.
 */
package com.caltanix.sdk.utils.LogUtils;

/**
 * One log line of a module logger, and what is reported with it.
 */
public class LogParams {

    CGLog.LogType logType;
    CGLog.LogLevel logLevel = CGLog.LogLevel.d;
    String methodName;
    String className;
    String eTag;
    String currentState;
    String eventParams;
    /**
     * A boxed Integer, so a line that never sets an error code stays null instead of reporting 0.
     */
    Integer errorCode;
    String logs;

    public static class Builder {
        /**
         * The builder fills a single instance and build hands back that same instance, so setters
         * called after build, or a second build, change the line already built.
         */
        private final LogParams params = new LogParams();

        /**
         * With a type the line is also reported on that channel; without one it stays local.
         */
        public Builder logType(CGLog.LogType logType) {
            params.logType = logType;
            return this;
        }

        public Builder logLevel(CGLog.LogLevel logLevel) {
            params.logLevel = logLevel;
            return this;
        }

        public Builder methodName(String methodName) {
            params.methodName = methodName;
            return this;
        }

        public Builder className(String className) {
            params.className = className;
            return this;
        }

        public Builder eTag(String eTag) {
            params.eTag = eTag;
            return this;
        }

        public Builder currentState(String currentState) {
            params.currentState = currentState;
            return this;
        }

        public Builder eventParams(String eventParams) {
            params.eventParams = eventParams;
            return this;
        }

        public Builder errorCode(int errorCode) {
            params.errorCode = errorCode;
            return this;
        }

        public Builder logs(String logs) {
            params.logs = logs;
            return this;
        }

        public LogParams build() {
            return params;
        }
    }
}
