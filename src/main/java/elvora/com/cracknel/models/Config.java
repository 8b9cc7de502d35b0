/*
 * Serializable coin prices for friendship requests and pokes, stored with the user.
 */
package elvora.com.cracknel.models;

import java.io.Serializable;

/**
 * Costs in coins sent with the signed-in user.
 */
public class Config implements Serializable {

    /**
     * Fixed so saved copies keep loading.
     */
    private static final long serialVersionUID = 1L;

    private int friendship_cost;
    private int poke_cost;

    public int getFriendship_cost() {
        return friendship_cost;
    }

    public int getPoke_cost() {
        return poke_cost;
    }
}
