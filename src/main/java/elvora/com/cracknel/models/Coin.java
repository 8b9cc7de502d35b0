/*
 * Holds one number: the coin balance returned by the server.
 */
package elvora.com.cracknel.models;

/**
 * The user's coin balance after an action that costs or brings coins.
 */
public class Coin {

    private int coins;

    public int getCoins() {
        return coins;
    }
}
