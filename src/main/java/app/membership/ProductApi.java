package app.membership;

import kotlin.coroutines.Continuation;
import kotlin.k2_2;

import kr.co.sysavan.pinkfongid.membership.data.ProductPage;
import kr.co.sysavan.pinkfongid.membership.data.Result;
import kr.co.sysavan.pinkfongid.membership.data.request.Request;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspend-style loaders: each returns its result or a suspension marker and resumes the callback
 * with a ProductPage result.
 */
public interface ProductApi {

    @Nullable
    public Object loadProducts(@NotNull Continuation<? super Result<? extends ProductPage>> callback);

    /**
     * productCode may be null, unlike the request arguments of the other loaders.
     */
    @Nullable
    public Object loadProductsByCode(@Nullable String productCode,
                                     @NotNull Continuation<? super Result<? extends ProductPage>> callback);

    @Nullable
    public Object loadAllProducts(@NotNull Continuation<? super Result<? extends ProductPage>> callback);

    @Nullable
    public <T extends Request> Object loadProductsPage(@NotNull T params,
                                                       @NotNull Continuation<? super Result<? extends ProductPage>> callback);

    /**
     * Resumes with k2_2, whose toString is kotlin.Unit, so completion carries no payload.
     */
    @Nullable
    public <T extends Request> Object submitRequest(@NotNull T params, @NotNull Continuation<? super k2_2> callback);

    public void reset();

    /**
     * setVisible and isVisible form a pair; isEnabled has no setter in this interface.
     */
    public void setVisible(boolean enabled);

    public boolean isVisible();

    public boolean isEnabled();

    @Nullable
    public String getRegion();
}
