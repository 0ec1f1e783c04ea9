package com.dw.edu.maths.eduim;

import com.dw.edu.maths.eduim.engine.IMEngine;

/**
 * The IM module's provider ("/providers/im", named in the manifest): what other modules ask of
 * the customer-service chat through BTUrlHelper. Return types are the ones BTUrlHelper casts to.
 */
public class IMProvider {

    /** Connects the IM link again: failed messages are sent again, new ones fetched. */
    public void imRecoverConnect() {
        IMEngine.singleton().getImMgr().connect();
    }

    /** Asks the robot service a question; the answer arrives in the chat. */
    public void aiService(String content, String extInfo) {
        IMEngine.singleton().getImMgr().aiService(content, extInfo);
    }

    /** Asks for a human agent. */
    public void humanService(String extInfo) {
        IMEngine.singleton().getImMgr().humanService(extInfo);
    }

    public Integer getUnReadMsgCount() {
        return IMEngine.singleton().getImMgr().getUnReadMsgCount();
    }

    /** Closes the IM link at once (logout, app in the background). */
    public void sendShutDownImmediatelyAction() {
        IMEngine.singleton().getImMgr().disconnect();
    }

    /** Wipes the kept conversation, IM users and IM preferences (logout). */
    public void deleteImCache() {
        IMEngine.singleton().getImMgr().deleteAll();
    }
}
