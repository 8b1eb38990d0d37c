// Stand-in for the Zopim chat SDK v1 (com.zopim.android.sdk.api.ZopimChat), not rebuilt: it keeps the chat
// visitor's details, and SessionConfig says how a chat is opened.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.PreChatForm;

public final class ZopimChat {

    private static volatile VisitorInfo visitorInfo = new VisitorInfo.Builder().build();

    private ZopimChat() {
    }

    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    /** Stand-in only: the visitor set last (nobody before any is set). */
    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    public static class SessionConfig {

        private String department;

        public SessionConfig preChatForm(PreChatForm preChatForm) {
            return this;
        }

        public SessionConfig department(String department) {
            this.department = department;
            return this;
        }

        /** Stand-in only: the department the chat goes to. */
        public String getDepartment() {
            return department;
        }
    }
}
