/*
 * Describes one purchasable coin package; all fields are read-only and the cost stays text, so any
 * arithmetic needs parsing first.
 */
package elvora.com.cracknel.models;

/**
 * A coin offer of a provider. extra is the billing SKU id of Google offers; cost is a decimal
 * number as text ("4.99").
 */
public class OffersModel {

    private String offerId;
    private String provider;
    private String extra;
    /**
     * May be null or empty; OffersViewModelLinear then shows the euro sign.
     */
    private String currency;
    private int coins;
    private String cost;

    public String getOfferId() {
        return offerId;
    }

    public String getProvider() {
        return provider;
    }

    public String getExtra() {
        return extra;
    }

    public String getCurrency() {
        return currency;
    }

    public int getCoins() {
        return coins;
    }

    public String getCost() {
        return cost;
    }
}
