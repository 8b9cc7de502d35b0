/*
 * Declares the app's remote procedure calls as an interface with no method bodies. Each method
 * carries an RpcMethod annotation naming the remote method, and its parameters and return type
 * describe one call. Calling a method returns an RpcRequestBuilder, not a result. The builder's
 * type argument is the type the reply is read as: a GenericResponse wrapper, with or without a
 * payload type, or a bare model or model array. Several Java methods share one remote name, so the
 * annotation string, not the Java name, identifies the call.
 */
package elvora.com.cracknel.connections.volley.endpoints;

import elvora.com.cracknel.connections.volley.annotations.RpcMethod;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.models.ChatMessageResponse;
import elvora.com.cracknel.models.Coin;
import elvora.com.cracknel.models.Conversation;
import elvora.com.cracknel.models.Country;
import elvora.com.cracknel.models.Feed;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.GiftCategory;
import elvora.com.cracknel.models.GiftItem;
import elvora.com.cracknel.models.Interest;
import elvora.com.cracknel.models.InterestCategory;
import elvora.com.cracknel.models.Label;
import elvora.com.cracknel.models.Location;
import elvora.com.cracknel.models.OffersModel;
import elvora.com.cracknel.models.OldMessage;
import elvora.com.cracknel.models.Provider;
import elvora.com.cracknel.models.PushSettings;
import elvora.com.cracknel.models.ReceivedGiftItem;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.models.UserIdModel;

/**
 * Region comments group the methods by feature, and mostly follow the middle segment of the remote
 * name, though reportUser and getLocation sit under regions other than their segment.
 */
public interface EndpointAPI {

    //region AUTHENTICATION
    @RpcMethod(name = "Cracknel.Auth.login")
    public RpcRequestBuilder<GenericResponse<User>> login(String token);

    /**
     * Overloads the token login under the same remote name Cracknel.Auth.login; passing one String
     * or two picks the form.
     */
    @RpcMethod(name = "Cracknel.Auth.login")
    public RpcRequestBuilder<GenericResponse<User>> login(String email, String password);

    /**
     * acceptNewsletters is a boxed Boolean here, so null can be passed, whereas the register calls
     * take a primitive boolean. Location comes both as text fields and as latitude and longitude
     * doubles.
     */
    @RpcMethod(name = "Cracknel.Auth.completeProfile")
    public RpcRequestBuilder<GenericResponse<User>> completeProfile(String gender, String dateOfBirth, String country, String city, String region, String address, String postcode,
                                                                    double latitude, double longitude, Boolean acceptNewsletters, String username);

    /**
     * Takes the Facebook token plus objKey, mailKey, objectField and emailField as plain Strings.
     * The last three parameters are city, region and country, in that order.
     */
    @RpcMethod(name = "Cracknel.Facebook.register")
    public RpcRequestBuilder<GenericResponse<User>> facebookRegister(String fb_token, String objKey, String mailKey, String objectField, String emailField, String password, String language, String deviceToken, String deviceId,
                                                                     boolean acceptNewsletters, String city, String region, String country);

    /**
     * Has the same remote name and the same parameter types and order as facebookRegister; only
     * the Java name differs.
     */
    @RpcMethod(name = "Cracknel.Facebook.register")
    public RpcRequestBuilder<GenericResponse<User>> facebookRegisterWithCity(String fb_token, String objKey, String mailKey, String objectField, String emailField, String password, String language, String deviceToken, String deviceId,
                                                                             boolean acceptNewsletters, String city, String region, String country);

    /**
     * The remote name has no Cracknel prefix, like setPushDeviceToken below. The raw
     * GenericResponse declares no payload type.
     */
    @RpcMethod(name = "Auth.logout")
    public RpcRequestBuilder<GenericResponse> logout();

    /**
     * Declares only the Facebook token, with none of the device, password or location parameters
     * that facebookRegister takes.
     */
    @RpcMethod(name = "Cracknel.Facebook.login")
    public RpcRequestBuilder<GenericResponse<User>> facebookLogin(String fb_token);

    /**
     * Maps to Cracknel.Auth.register, a different remote name from the two registerUser methods
     * below. It takes clickId, campaign and deviceId, the same trio socialLogin takes.
     */
    @RpcMethod(name = "Cracknel.Auth.register")
    public RpcRequestBuilder<GenericResponse<User>> registerNew(String email, String username, String password, String clickId, String campaign, String deviceId, boolean acceptNewsletters);

    /**
     * Shares Cracknel.Auth.registerUser with register below but puts the username before the
     * email, while register takes email first. Both are Strings, so a swapped call still compiles
     * and callers must match this order.
     */
    @RpcMethod(name = "Cracknel.Auth.registerUser")
    public RpcRequestBuilder<GenericResponse<User>> registerWithCity(String user, String email, String pwd, String firstName, String lastName, String gender, String dateOfBirth, String currentLocation, String zip, String city, String region, String country, String timezone, String language, boolean isSubscribed, String deviceToken);

    /**
     * Takes email then user, the reverse of registerWithCity. It has no city, region, language or
     * subscription flag.
     */
    @RpcMethod(name = "Cracknel.Auth.registerUser")
    public RpcRequestBuilder<GenericResponse<User>> register(String email, String user, String pwd, String firstName, String lastName, String gender, String dateOfBirth, String currentLocation,
                                                             String zip, String country, String timezone, String deviceToken);

    @RpcMethod(name = "Cracknel.Auth.sendNewPassword")
    public RpcRequestBuilder<GenericResponse> sendNewPassword(String email);

    /**
     * Declares a network String and a registerProfile flag beside the token, so this one call
     * covers both login and profile registration inputs.
     */
    @RpcMethod(name = "Cracknel.Social.login")
    public RpcRequestBuilder<GenericResponse<User>> socialLogin(String token, String network, String clickId, String campaign, String deviceId, boolean registerProfile);

    /**
     * Both validate calls take one String and return a raw GenericResponse, so any verdict comes
     * from the wrapper itself, not a typed payload.
     */
    @RpcMethod(name = "Cracknel.Auth.validateEmail")
    public RpcRequestBuilder<GenericResponse> validateEmail(String email);

    @RpcMethod(name = "Cracknel.Auth.validateUsername")
    public RpcRequestBuilder<GenericResponse> validateUsername(String username);

    /**
     * userId and versionCode are Strings here, though user ids elsewhere in this interface are
     * ints.
     */
    @RpcMethod(name = "Auth.setPushDeviceToken")
    public RpcRequestBuilder<GenericResponse> setPushDeviceToken(String userId, String token, String operatingSystem, String versionCode);
    //endregion

    //region SYSTEM
    @RpcMethod(name = "Cracknel.System.getLocation")
    public RpcRequestBuilder<Location> getLocation();

    /**
     * rating is a plain int; no range is declared here.
     */
    @RpcMethod(name = "Cracknel.System.sendFeedback")
    public RpcRequestBuilder<GenericResponse> sendFeedback(String message, int rating);
    //endregion

    //region INTERESTS AND LABELS
    @RpcMethod(name = "Cracknel.Profile.getInterestsForCategory")
    RpcRequestBuilder<Interest[]> getInterestsForCategory(String categoryId);

    /**
     * Unlike getGifts, which takes an int category id, getInterestsForCategory above takes its
     * category id as a String.
     */
    @RpcMethod(name = "Cracknel.Profile.getAllInterestsCategories")
    RpcRequestBuilder<InterestCategory[]> getAllInterestsCategories();

    /**
     * Both label lists come back as bare Label arrays. updateProfileInfo takes maritalStatus and
     * searchingSubject as Strings.
     */
    @RpcMethod(name = "Cracknel.System.getAllMaritalStatus")
    RpcRequestBuilder<Label[]> getAllMaritalStatus();

    @RpcMethod(name = "Cracknel.System.getAllSearching")
    RpcRequestBuilder<Label[]> getAllSearching();
    //endregion

    //region VISITS
    @RpcMethod(name = "Cracknel.Visits.getVisitsProfiles")
    RpcRequestBuilder<SmallProfile[]> getVisitsProfiles(boolean serverSide);

    /**
     * Both visit lists, and getSupport, take a serverSide flag and return profiles with no
     * GenericResponse wrapper.
     */
    @RpcMethod(name = "Cracknel.Visits.getMyVisitsProfiles")
    RpcRequestBuilder<SmallProfile[]> getMyVisitsProfiles(boolean serverSide);

    /**
     * The profile id here is an int named id; the favorite and friendship calls name theirs
     * userId.
     */
    @RpcMethod(name = "Cracknel.Visits.addVisit")
    public RpcRequestBuilder<GenericResponse> addVisit(int id);
    //endregion

    //region FAVORITES
    @RpcMethod(name = "Cracknel.Favorite.getFavoriteProfiles")
    public RpcRequestBuilder<SmallProfile[]> getFavorites(int offset, int limit);

    /**
     * Favorite calls take the other user's int id and return a raw GenericResponse.
     */
    @RpcMethod(name = "Cracknel.Favorite.addFavorite")
    RpcRequestBuilder<GenericResponse> addFavorite(int userId);

    /**
     * deleteFavorite and removeFavorite map to the same remote name with an identical signature,
     * so either builds this call.
     */
    @RpcMethod(name = "Cracknel.Favorite.removeFavorite")
    RpcRequestBuilder<GenericResponse> deleteFavorite(int userId);

    @RpcMethod(name = "Cracknel.Favorite.removeFavorite")
    RpcRequestBuilder<GenericResponse> removeFavorite(int userId);
    //endregion

    // region USER INFO
    @RpcMethod(name = "Cracknel.Profile.getCoins")
    RpcRequestBuilder<GenericResponse<Coin>> getCoins();

    /**
     * Returns a bare User rather than the GenericResponse<User> that the login and gallery calls
     * use. The second parameter is named something.
     */
    @RpcMethod(name = "Cracknel.Profile.getFullProfile")
    RpcRequestBuilder<User> getFullProfile(int userId, boolean something);

    /**
     * All six fields are Strings, including interests and birthdate, so any list or date format is
     * set by the caller.
     */
    @RpcMethod(name = "Cracknel.Profile.updateProfileInfo")
    RpcRequestBuilder<GenericResponse<User>> updateProfileInfo(String aboutMe, String searches, String interests, String birthdate, String maritalStatus, String searchingSubject);

    /**
     * Age bounds are two ints, ageRangeStart then ageRangeEnd. Paging follows as offset then
     * limit, then the isNewMember flag.
     */
    @RpcMethod(name = "Cracknel.Profile.searchProfiles")
    RpcRequestBuilder<SmallProfile[]> searchProfile(String sex, int ageRangeStart, int ageRangeEnd, String country, String postcode,
                                                    boolean online, int offset, int limit, boolean isNewMember);

    /**
     * Old password comes first; both are Strings, so swapped arguments still compile.
     */
    @RpcMethod(name = "Cracknel.Profile.changePassword")
    RpcRequestBuilder<GenericResponse> changePassword(String oldPassword, String newPassword);

    /**
     * Overloaded by the Billing getOffers below. The int form maps to Cracknel.Profile.getOffers
     * and returns profiles, while the two-String form returns OffersModel arrays, so argument
     * types decide the remote call. Only an offset is taken here, with no limit.
     */
    @RpcMethod(name = "Cracknel.Profile.getOffers")
    RpcRequestBuilder<SmallProfile[]> getOffers(int offset);

    @RpcMethod(name = "Cracknel.Profile.deleteAccount")
    RpcRequestBuilder<GenericResponse> deleteAccount();

    @RpcMethod(name = "Cracknel.Profile.searchProfilesByUsername")
    RpcRequestBuilder<SmallProfile[]> searchProfilesByUsername(String text, int offset, int limit, boolean userCanEditInfo);

    @RpcMethod(name = "Cracknel.Profile.enableAllPushOptions")
    RpcRequestBuilder<GenericResponse<PushSettings>> enableAllPushOptions();

    /**
     * A single push option is picked by the int pushName. All four push calls return PushSettings
     * in a GenericResponse.
     */
    @RpcMethod(name = "Cracknel.Profile.enableOption")
    RpcRequestBuilder<GenericResponse<PushSettings>> enableOption(int pushName);

    @RpcMethod(name = "Cracknel.Profile.disableAllPushOptions")
    RpcRequestBuilder<GenericResponse<PushSettings>> disableAllPushOptions();

    @RpcMethod(name = "Cracknel.Profile.disableOption")
    RpcRequestBuilder<GenericResponse<PushSettings>> disableOption(int pushName);

    /**
     * Returns one SmallProfile, not an array like the other profile lists.
     */
    @RpcMethod(name = "Cracknel.Profile.getSupport")
    RpcRequestBuilder<SmallProfile> getSupport(boolean serverSide);

    //endregion

    //region LOCATION AND COUNTRIES
    @RpcMethod(name = "Cracknel.System.getSearchCountries")
    RpcRequestBuilder<GenericResponse<Country[]>> getSearchCountries();

    /**
     * Takes a countryCode and region and returns city names as a String array inside
     * GenericResponse.
     */
    @RpcMethod(name = "Cracknel.System.getCityForCounty")
    RpcRequestBuilder<GenericResponse<String[]>> getCityForCounty(String countryCode, String region);

    /**
     * getSearchCountries and getAvailableCountries are separate remote calls with the same Country
     * array return type.
     */
    @RpcMethod(name = "Cracknel.System.getAvailableCountries")
    RpcRequestBuilder<GenericResponse<Country[]>> getAvailableCountries();

    //endregion

    //region PROVIDERS

    @RpcMethod(name = "Cracknel.Billing.getProviders")
    RpcRequestBuilder<Provider[]> getProviders(String country);

    @RpcMethod(name = "Cracknel.Billing.getOffers")
    RpcRequestBuilder<OffersModel[]> getOffers(String provider, String country);

    /**
     * Returns the Coin payload, as the friendship, gift and poke calls do.
     */
    @RpcMethod(name = "Cracknel.Billing.redeemCoupon")
    RpcRequestBuilder<GenericResponse<Coin>> redeemCoupon(String coupon);

    /**
     * Three Strings in the order receipt, productId, purchaseToken; a swapped call still compiles.
     */
    @RpcMethod(name = "Cracknel.Billing.verificationReceipt")
    RpcRequestBuilder<GenericResponse> verificationReceipt(String receipt, String productId, String purchaseToken);

    /**
     * All five values are Strings, including pid and pToken.
     */
    @RpcMethod(name = "Cracknel.System.sendRevocation")
    RpcRequestBuilder<GenericResponse> sendRevocation(String appKey, String reason, String pid, String type, String pToken);

    /**
     * Only trackingEnabled, screenWidth and screenHeight are typed as boolean or int. The device
     * values all go as Strings, so callers format them before the call.
     */
    @RpcMethod(name = "Cracknel.System.sendInstall")
    RpcRequestBuilder<GenericResponse> sendInstall(String c4fId, String os, String model, String hardwareVersion,
                                                   String softwareVersion, String manufacturer, String hardwareId, boolean trackingEnabled, int screenWidth, int screenHeight);
    //endregion

    //region GALLERY

    @RpcMethod(name = "Cracknel.Gallery.uploadImage")
    RpcRequestBuilder<GenericResponse<User>> uploadImage(String base64Image);

    /**
     * Each image call takes an int imageId and returns a User in GenericResponse, like
     * uploadImage, whose image goes as a base64 String.
     */
    @RpcMethod(name = "Cracknel.Gallery.deleteImage")
    RpcRequestBuilder<GenericResponse<User>> deleteImage(int imageId);

    @RpcMethod(name = "Cracknel.Gallery.togglePrivateImage")
    RpcRequestBuilder<GenericResponse<User>> togglePrivateImage(int imageId);

    @RpcMethod(name = "Cracknel.Gallery.setMainImage")
    RpcRequestBuilder<GenericResponse<User>> setMainImage(int imageId);

    //endregion

    //region BLOCKED

    @RpcMethod(name = "Cracknel.Block.getBlockedProfiles")
    RpcRequestBuilder<SmallProfile[]> getBlockedProfiles(int offset, int limit);

    /**
     * Block calls take the other user's int id as partnerId, and unblockUser maps to
     * removeBlockedProfile.
     */
    @RpcMethod(name = "Cracknel.Block.removeBlockedProfile")
    RpcRequestBuilder<GenericResponse> unblockUser(int partnerId);

    @RpcMethod(name = "Cracknel.Block.blockProfile")
    RpcRequestBuilder<GenericResponse> blockUser(int partnerId);

    //endregion

    //region FRIENDS

    @RpcMethod(name = "Cracknel.Friendship.acceptFriendship")
    public RpcRequestBuilder<GenericResponse<Coin>> acceptFriendRequest(int userId);

    /**
     * Like acceptFriendRequest, this returns a Coin payload, whereas cancelling and rejecting
     * return raw GenericResponse.
     */
    @RpcMethod(name = "Cracknel.Friendship.addFriendship")
    RpcRequestBuilder<GenericResponse<Coin>> sendFriendRequest(int userId);

    @RpcMethod(name = "Cracknel.Friendship.cancelFriendship")
    RpcRequestBuilder<GenericResponse> cancelFriendship(int userId);

    @RpcMethod(name = "Cracknel.Friendship.getAcceptedFriendships")
    RpcRequestBuilder<SmallProfile[]> getFriends(int offset, int limit);

    @RpcMethod(name = "Cracknel.Friendship.getPendingFriendships")
    RpcRequestBuilder<SmallProfile[]> getPendingFriendships(int offset, int limit);

    /**
     * The id is named senderId, the user who sent the request.
     */
    @RpcMethod(name = "Cracknel.Friendship.rejectFriendship")
    RpcRequestBuilder<GenericResponse> rejectFriendRequest(int senderId);

    /**
     * Uses a Messaging remote name although it sits in the friends region.
     */
    @RpcMethod(name = "Cracknel.Messaging.reportUser")
    RpcRequestBuilder<GenericResponse> reportUser(int partnerId, String explanation);

    //endregion

    //region GIFTS
    @RpcMethod(name = "Cracknel.Gifts.getCategories")
    RpcRequestBuilder<GiftCategory[]> giftCategory();

    /**
     * categoryId is an int, matching the gift category list above.
     */
    @RpcMethod(name = "Cracknel.Gifts.getGifts")
    RpcRequestBuilder<GiftItem[]> getGifts(int categoryId);

    /**
     * giftId comes before recipientId and both are ints, so a swapped call still compiles.
     */
    @RpcMethod(name = "Cracknel.Gifts.sendGift")
    RpcRequestBuilder<GenericResponse<Coin>> sendGift(int giftId, int recipientId, String message);

    /**
     * The annotation string, spelled as written, is the remote name; the Java name uses a
     * different spelling.
     */
    @RpcMethod(name = "Cracknel.Gifts.getIncommingGifts")
    RpcRequestBuilder<ReceivedGiftItem[]> getIncomingGifts(int offset, int limit);

    @RpcMethod(name = "Cracknel.Gifts.getOutgoingGifts")
    RpcRequestBuilder<ReceivedGiftItem[]> getOutgoingGifts(int offset, int limit);
//endregion

    //region MESSAGING
    @RpcMethod(name = "Cracknel.Messaging.deleteConversation")
    public RpcRequestBuilder<GenericResponse> deleteConversation(int conversationId);

    /**
     * Takes no parameters and returns UserIdModel entries, not full conversations.
     */
    @RpcMethod(name = "Cracknel.Messaging.getLastUserConversationsMembersNEW")
    public RpcRequestBuilder<UserIdModel[]> getConversationMembers();

    /**
     * Takes a limit but no offset; getOldConversations adds an offset and a lastConversationId.
     */
    @RpcMethod(name = "Cracknel.Messaging.getConversations")
    public RpcRequestBuilder<Conversation[]> getConversations(int limit, boolean includeBlocked);

    @RpcMethod(name = "Cracknel.Messaging.getOldConversations")
    public RpcRequestBuilder<Conversation[]> getOldConversations(int limit, int offset, int lastConversationId, boolean includeBlocked);

    /**
     * Takes the newest message id, where getOldMessages takes the oldest, and has no offset.
     */
    @RpcMethod(name = "Cracknel.Messaging.getNewMessages")
    public RpcRequestBuilder<OldMessage[]> getNewMessages(int userId, int newestMessageId, int messagesCount);

    /**
     * The count comes after the offset, unlike limit before offset in getOldConversations.
     */
    @RpcMethod(name = "Cracknel.Messaging.getOldMessages")
    public RpcRequestBuilder<OldMessage[]> getOldMessages(int userId, int oldestMessageId, int messagesOffset, int messagesCount);

    /**
     * The reply wraps a ChatMessageResponse, not a Coin like sendPoke.
     */
    @RpcMethod(name = "Cracknel.Messaging.sendMessageNEW")
    public RpcRequestBuilder<GenericResponse<ChatMessageResponse>> sendMessage(int userId, String message);

    @RpcMethod(name = "Cracknel.Messaging.sendPoke")
    public RpcRequestBuilder<GenericResponse<Coin>> sendPoke(int userId);

    /**
     * Poke lists page by offset then limit, like the other lists here.
     */
    @RpcMethod(name = "Cracknel.Messaging.getPokesNEW")
    public RpcRequestBuilder<SmallProfile[]> getIncomingPokes(int offset, int limit);

    @RpcMethod(name = "Cracknel.Messaging.getPokesByMe")
    public RpcRequestBuilder<SmallProfile[]> getOutgoingPokes(int offset, int limit);
    //endregion

    //region FEED

    @RpcMethod(name = "Cracknel.Stream.getFeedsV2")
    RpcRequestBuilder<Feed[]> getFeeds(int offset, int limit);

    /**
     * lastFeedId comes third, after offset and limit, whereas getOldConversations places
     * lastConversationId after limit and offset.
     */
    @RpcMethod(name = "Cracknel.Stream.getOldFeeds")
    RpcRequestBuilder<Feed[]> getOldFeeds(int offset, int limit, int lastFeedId);

    //endregion

}
