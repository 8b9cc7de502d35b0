/*
 * Callback that receives one string value when an action completes.
 */
package elvora.com.cracknel.listeners;

public interface OnActionDoneListener {
    void onActionDone(String value);
}
