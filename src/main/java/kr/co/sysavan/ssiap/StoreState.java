/*
 * Turns each store callback into a PurchaseResult, marks owned items as purchased in
 * BillingManager's record, then ends the request through complete. complete runs its report at
 * most once per instance; later callbacks still add their results to the list and touch the
 * record.
 */
package kr.co.sysavan.ssiap;

import java.util.ArrayList;

import com.feelingk.lguiab.c.f;

import kr.co.sysavan.ssiap.record.PurchaseRecord;

/**
 * The state of OZStore's current request, shared by its instances and handed to the LG U+ library
 * as its callback. The first result set is the one reported when the request completes.
 */
public class StoreState implements f.Listener {
	public boolean completed = false;
	public final ArrayList<PurchaseResult> results = new ArrayList<PurchaseResult>();
	public String requestedItemId = null;
	public OZStore activity = null;

	public void setResult(PurchaseResult result) {
		results.add(result);
	}

	public void complete() {
		// Guards against a second notifyResult, which would show another toast and close the store
		// again.
		if (completed) {
			return;
		}
		completed = true;
		BillingManager.getInstance().notifyResult(results.isEmpty() ? PurchaseResult.ERROR_ETC : results.get(0), null);
	}

	private static PurchaseResult resultOf(int code) {
		if (code == f.OK) {
			return PurchaseResult.SUCCESS;
		}
		return code == f.CANCELED ? PurchaseResult.ERROR_PURCHASE_CANCEL : PurchaseResult.ERROR_ETC;
	}

	@Override
	public void onPurchase(String itemId, int code) {
		if (code == f.OK) {
			BillingManager.getInstance().getPurchaseRecord().setItemState(itemId, 1, PurchaseRecord.STATE_PURCHASED);
		}
		setResult(resultOf(code));
		complete();
	}

	@Override
	public void onRestore(String[] itemIds, int code) {
		// A successful restore with an empty list reports SUCCESS_BUT_NO_PURCHASED_ITEM, which
		// BillingManager shows as a failed restore.
		if (code == f.OK && itemIds.length == 0) {
			setResult(PurchaseResult.SUCCESS_BUT_NO_PURCHASED_ITEM);
		} else {
			for (String itemId : itemIds) {
				BillingManager.getInstance().getPurchaseRecord().setItemState(itemId, 1, PurchaseRecord.STATE_PURCHASED);
			}
			setResult(resultOf(code));
		}
		complete();
	}

	@Override
	public void onQuery(String itemId, boolean owned, int code) {
		if (code == f.OK && owned) {
			BillingManager.getInstance().getPurchaseRecord().setItemState(itemId, 1, PurchaseRecord.STATE_PURCHASED);
		}
		// Worked through: an owned item with code f.OK gives SUCCESS and a purchased record; f.OK
		// but not owned gives SUCCESS_BUT_NO_PURCHASED_ITEM; f.CANCELED gives
		// ERROR_PURCHASE_CANCEL.
		setResult(code == f.OK && !owned ? PurchaseResult.SUCCESS_BUT_NO_PURCHASED_ITEM : resultOf(code));
		complete();
	}
}
