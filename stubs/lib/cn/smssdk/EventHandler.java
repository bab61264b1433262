/*
 * Stand-in for Mob SMSSDK's EventHandler, written for this project: what the screens register
 * with SMSSDK to hear how a code request or a code check ended (see SMSSDK for when and how it
 * is called).
 */
package cn.smssdk;

public abstract class EventHandler {

    /**
     * event: SMSSDK.EVENT_GET_VERIFICATION_CODE or EVENT_SUBMIT_VERIFICATION_CODE; result:
     * SMSSDK.RESULT_COMPLETE or RESULT_ERROR; data: on error a Throwable whose message is JSON
     * with "status" and "detail".
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
