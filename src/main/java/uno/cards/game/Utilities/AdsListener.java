/*
 * Lets the game show any of four edge banners by id and hide them all at once; the platform layer
 * supplies the implementation.
 */
package uno.cards.game.Utilities;

/**
 * Shows the ad banners at the screen's edges.
 */
public interface AdsListener {

    enum BannerAdId {
        GamePlayLeft,
        GamePlayRight,
        GamePlayTop,
        GamePlayBottom
    }

    void showBanner(BannerAdId id);

    /**
     * Hides every banner.
     */
    void hideBanner();
}
