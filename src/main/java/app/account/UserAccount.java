package app.account;

/**
 * The signed-in user: account id, display name and photo URL.
 */
public final class UserAccount {
    public final String id;
    public final String displayName;
    public final String photoUrl;

    public UserAccount(String id, String displayName, String photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }
}
