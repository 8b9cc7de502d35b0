/*
 * Contract for analytics back ends: install, login, logout, completed registration, add-to-cart
 * and purchase events, each taking ids and price data as arguments.
 */
package elvora.com.cracknel.helpers.eventManagers;

/**
 * Analytics events sent to every manager by EventManager.
 */
public interface IEventManager {

    void installEvent();

    void loginEvent(int userId);

    void logoutEvent();

    void completedRegistrationEvent(String method, int userId);

    void addedToCartEvent(String contentId, String contentType, String currency, double price);

    void purchaseEvent(String contentId, String contentType, String currency, double price);
}
