package app.account;

import kotlin.coroutines.Continuation;

import kr.co.sysavan.pinkfongid.membership.data.Result;
import kr.co.sysavan.pinkfongid.membership.data.UserInfo;
import kr.co.sysavan.pinkfongid.membership.data.request.Request;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every params argument may be null; only getSessionToken wraps its answer in Result, the rest
 * resume with a plain value.
 */
public interface UserApi {

    @Nullable
    public <T extends Request> Object checkSubscription(@Nullable T params,
                                                        @NotNull Continuation<? super Boolean> callback);

    @Nullable
    public <T extends Request> Object fetchUserInfo(@Nullable T params,
                                                    @NotNull Continuation<? super UserInfo> callback);

    @Nullable
    public <T extends Request> Object hasAccess(@Nullable T params,
                                                @NotNull Continuation<? super Boolean> callback);

    @Nullable
    public <T extends Request> Object getSessionToken(@Nullable T params,
                                                      @NotNull Continuation<? super Result<String>> callback);

    /**
     * Synchronous, unlike the Continuation-based methods.
     */
    public boolean isLoggedIn();
}
