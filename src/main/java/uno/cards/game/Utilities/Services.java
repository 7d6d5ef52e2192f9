/*
 * The game calls these without knowing the platform. Calls that open or join a room return at
 * once, and their outcome reaches the game later through the platform's own callbacks.
 */
package uno.cards.game.Utilities;

/**
 * What the game asks of the platform: the game service (sign-in, rooms, invitations, messages)
 * and the ad banners.
 */
public interface Services {

    boolean isSignedIn();

    void signIn();

    String getGameId();

    void createGame();

    void acceptGameRequest();

    /**
     * @param opponents the number of other players to match with
     */
    void findRandomGame(int opponents);

    void acceptInvitation();

    void dismissInvitation();

    void sendMessage(String peerId, byte[] data);

    AdsListener getAds();
}
