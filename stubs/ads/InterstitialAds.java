package ads;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad service, an outside SDK that is not rebuilt here. It loads and shows no
 * ad: every ad it is asked to show reports itself closed at once.
 */
public final class InterstitialAds {

	public interface Listener {
		void onAdClosed();
	}

	private InterstitialAds() {
	}

	//The real service starts loading ads here; the stand-in has nothing to load
	public static void start(Context context) {
	}

	public static void show(Activity activity, Listener listener) {
		listener.onAdClosed();
	}

}
