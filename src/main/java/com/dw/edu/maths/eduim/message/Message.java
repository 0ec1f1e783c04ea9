package com.dw.edu.maths.eduim.message;

/**
 * The IM protocol's message definitions (protobuf style): the message types and their wire
 * numbers.
 */
public final class Message {

    private Message() {
    }

    public enum MessageType {
        MT_TEXT(1),
        MT_IMAGE(2),
        MT_AUDIO(3),
        MT_VIDEO(6),
        MT_SHARE(7),
        /** The service's answer to a question asked through aiService. */
        MT_ANSWER(8);

        private final int value;

        MessageType(int value) {
            this.value = value;
        }

        public int getNumber() {
            return value;
        }

        /** The type with this number, or null. */
        public static MessageType forNumber(int value) {
            for (MessageType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
