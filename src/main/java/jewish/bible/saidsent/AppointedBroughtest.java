/*
 * Purchase screen: the buy button starts Billing.purchase for the product id held in
 * R.string.apharaohnecohMorning, and the listener stores a paid result as isPurchased in
 * BiblePreferences and shows the outcome in purchase_status.
 */
package jewish.bible.saidsent;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import billing.Billing;
import database.PreferenceHelper;
import jewish.bible.BaseActivity;
import jewish.bible.R;
import jewish.bible.worshippedbriers.Tracker;

/**
 * Remove ads: offers the purchase through the store's billing; a paid purchase is kept as
 * isPurchased in "BiblePreferences".
 */
public class AppointedBroughtest extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase);
		Tracker.INSTANCE.trackScreen(this, "Remove ads");
		final TextView status = findViewById(R.id.purchase_status);

		findViewById(R.id.purchase_buy).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// status is final so the listener callback can set its text.
				Billing.purchase(AppointedBroughtest.this, getString(R.string.apharaohnecohMorning), new Billing.Listener() {

					@Override
					public void onPurchaseResult(String productId, boolean paid) {
						if (paid) {
							// Only a paid result writes; an unpaid one changes the message but
							// never clears an earlier true.
							PreferenceHelper.INSTANCE.getPreferences(AppointedBroughtest.this).edit().putBoolean("isPurchased", true).apply();
							status.setText(R.string.purchase_done);
						} else {
							status.setText(R.string.purchase_unpaid);
						}
					}

				});
			}

		});
	}

}
