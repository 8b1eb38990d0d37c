// Stand-in for the Zopim chat SDK v1 (com.zopim.android.sdk.prechat.PreChatForm), not rebuilt: which
// fields the visitor is asked before a chat. The stand-in chat screen asks nothing, so the form is only
// carried.
package com.zopim.android.sdk.prechat;

public final class PreChatForm {

    public enum Field {
        NOT_REQUIRED
    }

    private PreChatForm() {
    }

    public static final class Builder {

        public Builder name(Field field) {
            return this;
        }

        public Builder email(Field field) {
            return this;
        }

        public Builder phoneNumber(Field field) {
            return this;
        }

        public Builder message(Field field) {
            return this;
        }

        public PreChatForm build() {
            return new PreChatForm();
        }
    }
}
