/*
 * Loads the product list once from AppConstants.PRODUCT_IDS, with each owned flag read from the
 * "purchase_manager" preferences, and saveProducts() writes those flags back. The hint mode comes
 * from that list, and the dismissal flag is kept in the same file.
 */
package kr.co.sysavan.bodlebookiap;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import kr.co.sysavan.valdalin.AppContextHolder;

/**
 * The store's products (AppConstants.PRODUCT_IDS) and which the user owns, kept on the device,
 * and the store hint: mode 1 hides it (everything owned), mode 2 shows it until dismissed.
 */
public class PurchaseManager {
	private static final String PREFS = "purchase_manager";
	private static final PurchaseManager instance = new PurchaseManager();
	/**
	 * Null until the first getProducts(); after that, callers share the same Product objects and
	 * change them directly, as StorePanel.restore() does before saving.
	 */
	private ArrayList<Product> products = null;

	public static class HintState {
		public final int mode;

		HintState(int mode) {
			this.mode = mode;
		}
	}

	public static PurchaseManager getInstance() {
		return instance;
	}

	public static String getProductId(Product product) {
		return product.productId;
	}

	private SharedPreferences prefs() {
		return AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public synchronized ArrayList<Product> getProducts() {
		if (products == null) {
			products = new ArrayList<Product>();
			for (String id : AppConstants.PRODUCT_IDS) {
				// An id with no stored flag counts as not owned.
				products.add(new Product(id, prefs().getBoolean(id, false)));
			}
		}
		return products;
	}

	public synchronized void saveProducts() {
		SharedPreferences.Editor editor = prefs().edit();
		for (Product product : getProducts()) {
			editor.putBoolean(product.productId, product.purchased);
		}
		// apply() writes in the background, and the in-memory list already holds the values.
		editor.apply();
	}

	/**
	 * One unowned product is enough for mode 2; e.g. three products with one unowned give 2. An
	 * empty id list gives 1.
	 */
	public HintState getHintState() {
		for (Product product : getProducts()) {
			if (!product.purchased) {
				return new HintState(2);
			}
		}
		return new HintState(1);
	}

	public boolean isHintDismissed() {
		return prefs().getBoolean("hint_dismissed", false);
	}

	public void dismissHint() {
		// The "hint_dismissed" key sits in the same file as the product flags.
		prefs().edit().putBoolean("hint_dismissed", true).apply();
	}
}
