/*
 * Builds one row per PurchaseManager product, showing a name and a button that is either a buy
 * button or disabled and marked owned. A buy click hands a ProductItem to BillingManager.
 * restore() marks a product owned, saves it and redraws the rows if the list is on screen.
 */
package kr.co.sysavan.bodlebookiap.panel;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.sysavan.bodlebookiap.Product;
import kr.co.sysavan.bodlebookiap.PurchaseManager;
import kr.co.sysavan.bodlebookiap.R;
import kr.co.sysavan.ssiap.BillingManager;
import kr.co.sysavan.ssiap.IapConfig;
import kr.co.sysavan.ssiap.ProductItem;

/**
 * The main screen's Store tab: the products, each with a buy button that starts the purchase
 * through the IAP manager, or marked owned.
 */
public class StorePanel {
	private final Application application;
	private final ViewGroup container;
	private final Activity activity;
	/**
	 * Created once and reused; refresh() fills it again.
	 */
	private final LinearLayout list;

	public StorePanel(Application application, ViewGroup container, Activity activity) {
		this.application = application;
		this.container = container;
		this.activity = activity;
		list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
	}

	public void refresh() {
		// Each refresh rebuilds all rows from the current owned flags.
		list.removeAllViews();
		for (final Product product : PurchaseManager.getInstance().getProducts()) {
			LinearLayout row = new LinearLayout(activity);
			TextView name = new TextView(activity);
			name.setText(product.productId);
			// Width 0 with weight 1 lets the name fill the space the button leaves.
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			Button buy = new Button(activity);
			buy.setText(product.purchased ? R.string.store_owned : R.string.store_buy);
			buy.setEnabled(!product.purchased);
			// The second value joins the package name and the id, e.g. package app.pkg and id p1
			// give "app.pkg:p1".
			buy.setOnClickListener(v -> BillingManager.getInstance().purchase(new ProductItem(product.productId,
					application.getPackageName() + ":" + product.productId, product.productId, IapConfig.productType)));
			row.addView(buy);
			list.addView(row);
		}
		// Added to the container only on the first refresh.
		if (list.getParent() == null) {
			container.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/** A purchase found for the product: it is owned from now on. */
	public void restore(Product product) {
		// This changes the shared Product in PurchaseManager's list, so saveProducts() writes the
		// new flag.
		product.purchased = true;
		PurchaseManager.getInstance().saveProducts();
		// When the list isn't shown yet, the next refresh() picks up the flag.
		if (list.getParent() != null) {
			refresh();
		}
	}
}
