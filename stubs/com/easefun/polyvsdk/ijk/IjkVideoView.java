package com.easefun.polyvsdk.ijk;

import android.util.Log;

/**
 * STAND-IN for the vendor's decoding player view, which is not rebuilt here: only its error reason
 * and error types, which the question controller hands to its error listener. It logs each reason made.
 */
public class IjkVideoView {

    public static class ErrorReason {
        private final ErrorType type;

        public ErrorReason(ErrorType type) {
            Log.i("IjkVideoView", "ErrorReason " + type);
            this.type = type;
        }

        public ErrorType getType() {
            return type;
        }

        public enum ErrorType {
            /** The questions could not be loaded. */
            QUESTION_ERROR(30012);

            private final int code;

            ErrorType(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }

            /** The type with this code, or null for an unknown code. */
            public static ErrorType getErrorType(int code) {
                for (ErrorType type : values()) {
                    if (type.code == code) {
                        return type;
                    }
                }
                return null;
            }
        }
    }
}
