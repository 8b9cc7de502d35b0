package elvora.com.cracknel.models;

/**
 * A gift that can be sent (EndpointAPI.getGifts).
 */
public class GiftItem {
}
