package app.membership;

import kotlin.coroutines.Continuation;

import kr.co.sysavan.pinkfongid.membership.data.Result;
import kr.co.sysavan.pinkfongid.membership.data.response.DeleteOwnedItemsResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspend-style: the return value is the result itself or a suspension marker.
 */
public interface OwnedItemsDeleter {

    @Nullable
    public Object deleteOwnedItems(@NotNull Continuation<? super Result<DeleteOwnedItemsResponse>> callback);

    /**
     * Adds deletion of one item, named by a string, alongside bulk deletion.
     */
    public interface SingleItemDeleter extends OwnedItemsDeleter {

        @Nullable
        public Object deleteOwnedItem(@NotNull String item,
                                      @NotNull Continuation<? super Result<DeleteOwnedItemsResponse>> callback);
    }
}
