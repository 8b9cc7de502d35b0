/*
 * Fans each analytics event out to every registered provider manager through the shared
 * IEventManager interface. getInstance builds the single instance once. It always adds the
 * Facebook and Fabric managers, and adds Adjust and Firebase only when their boolean resource
 * flags are true, so those flags are read only on the first call. Each event method walks the list
 * in insertion order and catches exceptions per manager, so one provider failing does not stop the
 * rest from receiving the event.
 */
package elvora.com.cracknel.helpers.eventManagers;

import android.content.Context;
import android.util.Log;

import elvora.com.cracknel.R;

import java.util.ArrayList;

public class EventManager implements IEventManager {
    public static final String EVENT_INSTALL = "dc_install";
    public static final String EVENT_LOGIN = "dc_user_logged_in";
    public static final String EVENT_LOGOUT = "dc_user_logged_out";
    public static final String EVENT_REGISTER = "dc_user_registered";
    /**
     * Has the same value as EVENT_PARAM_REGISTER_METHOD.
     */
    public static final String EVENT_REGISTER_METHOD = "dc_register_method";
    public static final String EVENT_PURCHASE = "dc_purchase";
    public static final String EVENT_ADDED_TO_CARD = "dc_added_to_card";

    public static final String EVENT_PARAM_CARD_ITEM_ID = "dc_card_item_id";
    public static final String EVENT_PARAM_CARD_ITEM_NAME = "dc_card_item_name";
    public static final String EVENT_PARAM_CARD_ITEM_TYPE = "dc_card_item_type";
    public static final String EVENT_PARAM_PURCHASE_VALUE = "dc_purchase_value";
    public static final String EVENT_PARAM_PURCHASE_CURRENCY = "dc_purchase_currency";
    public static final String EVENT_PARAM_REGISTER_METHOD = "dc_register_method";
    public static final String EVENT_PARAM_USER_ID = "dc_user_id";

    private static EventManager instance = null;

    /**
     * Public and mutable, so any entry added here after getInstance also receives every event.
     */
    public ArrayList<IEventManager> eventManagers = new ArrayList<IEventManager>();

    private EventManager() { }

    /**
     * Later calls ignore the context and return the list built on the first call.
     */
    public static EventManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventManager();
            instance.eventManagers.add(FacebookEventManager.getInstance(context));
            instance.eventManagers.add(FabricEventManager.getInstance(context));

            // Adjust is configured only when it is included here, because its getInstance call is
            // what runs Adjust.onCreate.
            if (context.getResources().getBoolean(R.bool.adjust_feature)) {
                instance.eventManagers.add(AdjustEventManager.getInstance(context));
            }

            if (context.getResources().getBoolean(R.bool.ga_feature)) {
                instance.eventManagers.add(FirebaseEventManager.getInstance(context));
            }
        }

        return instance;
    }

    @Override
    public void installEvent() {
        // Iterates the static instance's list, which is this same object because the constructor
        // is private and getInstance creates the only instance; null entries are skipped.
        for (IEventManager eventManager : instance.eventManagers) {
            if (eventManager != null) {
                try {
                    eventManager.installEvent();
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null", so the
                    // log call always gets a message.
                    Log.e("EventManager", String.valueOf(e.getMessage()));
                }
            }
        }
    }

    @Override
    public void loginEvent(int userId) {
        for (IEventManager eventManager :  instance.eventManagers) {
            if (eventManager != null) {
                try {
                    eventManager.loginEvent(userId);
                } catch (Exception e) {
                    Log.e("EventManager", String.valueOf(e.getMessage()));
                }
            }
        }
    }

    @Override
    public void logoutEvent() {
        for (IEventManager eventManager :  instance.eventManagers) {
            if (eventManager != null) {
                try {
                    eventManager.logoutEvent();
                } catch (Exception e) {
                    Log.e("EventManager", String.valueOf(e.getMessage()));
                }
            }
        }
    }

    @Override
    public void completedRegistrationEvent(String method, int userId) {
        for (IEventManager eventManager :  instance.eventManagers) {
            if (eventManager != null) {
                try {
                    eventManager.completedRegistrationEvent(method, userId);
                } catch (Exception e) {
                    Log.e("EventManager", String.valueOf(e.getMessage()));
                }
            }
        }
    }

    @Override
    public void addedToCartEvent(String contentId, String contentType, String currency, double price) {
        for (IEventManager eventManager :  instance.eventManagers) {
            if (eventManager != null) {
                try {
                    eventManager.addedToCartEvent(contentId, contentType, currency, price);
                } catch (Exception e) {
                    Log.e("EventManager", String.valueOf(e.getMessage()));
                }
            }
        }
    }

    @Override
    public void purchaseEvent(String contentId, String contentType, String currency, double price) {
        // A failure in one provider, such as an unknown currency code in the Facebook manager, is
        // logged here and the loop moves on to the next provider.
        for (IEventManager eventManager :  instance.eventManagers) {
            if (eventManager != null) {
                try {
                    eventManager.purchaseEvent(contentId, contentType, currency, price);
                } catch (Exception e) {
                    Log.e("EventManager", String.valueOf(e.getMessage()));
                }
            }
        }
    }
}
