package billing;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. Every purchase
 * answers unpaid; only a test's own call to setPaidForTest makes it answer paid.
 */
public final class Billing {

	public interface Listener {
		void onPurchaseResult(String productId, boolean paid);
	}

	private static boolean paid;

	private Billing() {
	}

	public static void setPaidForTest(boolean value) {
		paid = value;
	}

	public static void purchase(Activity activity, String productId, Listener listener) {
		listener.onPurchaseResult(productId, paid);
	}

}
