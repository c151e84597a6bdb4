/*
 * Membership contract with synchronous sign-out, token and owned-item reads, plus four calls in
 * Kotlin's suspend shape, which take a Continuation last and return Object. Purchase, restore and
 * sync resume with a Result holding a list of OwnedItem, while hasPendingPurchase resumes with a
 * Boolean.
 */
package app.membership;

import java.util.List;

import kotlin.coroutines.Continuation;

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem;
import kr.co.sysavan.pinkfongid.membership.data.Result;
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MembershipApi {

    void signOut();

    /**
     * The token may be null, so callers must handle its absence.
     */
    @Nullable
    public String getToken();

    @NotNull
    List<OwnedItem> getOwnedItems();

    @Nullable
    public <T extends PurchaseParams> Object purchase(@NotNull T params,
                           @NotNull Continuation<? super Result<? extends List<OwnedItem>>> callback);
    @Nullable
    public Object restorePurchases(@NotNull Continuation<? super Result<? extends List<OwnedItem>>> callback);
    @Nullable
    public Object syncOwnedItems(@NotNull Continuation<? super Result<? extends List<OwnedItem>>> callback);

    @Nullable
    public Object hasPendingPurchase(@NotNull Continuation<? super Boolean> callback);
}
