/*
 * Keeps four AdViews, one per BannerAdId, laid over the game view in the activity's
 * RelativeLayout. initialize must run once before showBanner, since only it fills the map. After
 * that, the game switches banners from its own thread, and each change is posted to the UI thread,
 * because Android allows view changes only there.
 */
package uno.cards.game.platform;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.util.EnumMap;
import java.util.Map;

import uno.cards.game.Utilities.AdsListener;

/**
 * Holds one banner view per BannerAdId at the edges of the activity's layout. Every change of
 * visibility runs on the UI thread.
 */
public class LayoutController implements AdsListener {

	private final RelativeLayout layout;
	private final Activity activity;
	private final Map<BannerAdId, View> banners = new EnumMap<>(BannerAdId.class);

	public LayoutController(RelativeLayout layout, Activity activity) {
		this.layout = layout;
		this.activity = activity;
	}

	/**
	 * Adds the banners, all hidden: left and right ones centred vertically, top and bottom ones
	 * centred horizontally. Called after the game view is added, so the banners lie above it.
	 */
	public void initialize() {
		// Sizes are given in dp and turned into pixels by the display density. At density 2, for
		// example, a side banner is 240×480 pixels and a top or bottom one 640×100.
		float dp = activity.getResources().getDisplayMetrics().density;
		for (BannerAdId id : BannerAdId.values()) {
			boolean side = id == BannerAdId.GamePlayLeft || id == BannerAdId.GamePlayRight;
			RelativeLayout.LayoutParams params = side
					? new RelativeLayout.LayoutParams((int) (120 * dp), (int) (240 * dp))
					: new RelativeLayout.LayoutParams((int) (320 * dp), (int) (50 * dp));
			switch (id) {
			case GamePlayLeft:
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case GamePlayRight:
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case GamePlayTop:
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			case GamePlayBottom:
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			}
			View banner = new AdView(activity);
			// Hidden from the start, so no banner shows until a screen asks for it.
			banner.setVisibility(View.GONE);
			layout.addView(banner, params);
			banners.put(id, banner);
		}
	}

	@Override
	public void showBanner(final BannerAdId id) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The other banners are left as they are, so several can show at once; hideBanner
				// is the only way to take them down.
				banners.get(id).setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void hideBanner() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (View banner : banners.values()) {
					banner.setVisibility(View.GONE);
				}
			}
		});
	}
}
