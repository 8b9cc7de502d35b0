/*
 * Carries one user's profile, social and account data as plain fields with accessors on top of
 * BaseUser: images, interests, friends and favorites as arrays, plus coins, free pokes,
 * verification, unread counts and configuration. Password and hash stand in for each other, so
 * whichever one was set is returned by both getters. toSmallProfile condenses a user into the same
 * short SmallProfile form that the friends and favorites arrays hold.
 */
package elvora.com.cracknel.models;

import elvora.com.cracknel.factories.UserCompat;

public class User extends BaseUser {

	/**
	 * Named values for userType, distinguishing a plain account from a Facebook one; setUserType
	 * does not check that its argument is one of them.
	 */
	public static final int USER_TYPE_SIMPLE = 0;
	public static final int USER_TYPE_FB = 1;
    private int userType;
	private String friendship_state;

	private String fbid;
    private Config config;
    private Label searching;
    private Label maritalStatus;
	private int coins;
    private boolean verified;
	private String birthdate;
	private String country;
	private String flirttext;
	private UserImage[] images;
	private Interest[] interests;

	private int[] settings;
	private String searches;
	private boolean is_friend;
	private boolean is_favorite;
	private SmallProfile[] favorites;
	private SmallProfile[] friends;

	private String password;
    private String hash;

    private String countryName;
    private int supportUserId;

    private UnreadCounts unreadCounts;
    private int freePokes;

    public int getSupportUserId() {
        return supportUserId;
    }

    public void setSupportUserId(int supportUserId) {
        this.supportUserId = supportUserId;
    }

    public UnreadCounts getUnreadCounts() {
        return unreadCounts;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Label getSearching() {
        return searching;
    }

    public void setSearching(Label searching) {
        this.searching = searching;
    }

    public Label getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(Label maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    // Falls back to the password when no hash is set
    public String getHash() {
        // If hash and password are both null this returns null; a set hash always wins over the
        // password.
        if (hash == null) return password;
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserType() {
        return userType;
    }

    public String getFriendshipState() {
        return friendship_state;
    }

    public void setFriendshipState(String friendshipState) {
        this.friendship_state = friendshipState;
    }

    public void setInterests(Interest[] interests) {
        this.interests = interests;
    }

    public Interest[] getInterests() {
        return interests;
    }

    public boolean isFriend() {
        return is_friend;
    }

    public void setFriend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    public boolean isFavorite() {
        return is_favorite;
    }

    public void setFavorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setFavorites(SmallProfile[] favorites) {
        this.favorites = favorites;
    }

    public SmallProfile[] getFavorites() {
        return favorites;
    }

    public SmallProfile[] getFriends() {
        return friends;
    }

    public void setFriends(SmallProfile[] friends) {
        this.friends = friends;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    // Falls back to the hash when no password is set
    public String getPassword() {
        // Mirror of getHash: a set password wins, so after setting both, each getter returns its
        // own field.
        if (password == null) return hash;
        return password;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified =verified;
    }
	
	private static final long serialVersionUID = 7L;

	public String getFbid() {
		return fbid;
	}

	public void setFbid(String fbid) {
		this.fbid = fbid;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getFlirtText() {
		return flirttext;
	}

	public void setFlirtText(String flirttext) {
		this.flirttext = flirttext;
	}

	public String getSearches() {
		return searches;
	}

	public void setSearches(String searches) {
		this.searches = searches;
	}

	public UserImage[] getImages() {
		return images;
	}

	public void setImages(UserImage[] images) {
		this.images = images;
	}

	public int[] getSettings() {
		return settings;
	}

	public void setSettings(int[] settings) {
		this.settings = settings;
	}

    public String getCountryName() {
        return countryName;
    }

    /**
     * Copies user id, username, age and favorite flag, and takes the image from the thumb of the
     * main image that UserCompat picks; friendship state and the other fields are not carried
     * over. The user must not be null, since its getters are called directly.
     */
    public static SmallProfile toSmallProfile(User user) {
		SmallProfile profile = new SmallProfile();
		profile.setUserId(user.getUserId());
		profile.setUsername(user.getUsername());
		profile.setAge(user.getAge());
		profile.setImage(UserCompat.getUserMainImage(user).getThumb());
		profile.setFavorite(user.isFavorite());
		return profile;
	}


    public int getFreePokes() {
        return freePokes;
    }

    public void setFreePokes(int freePokes) {
        this.freePokes = freePokes;
    }
}
