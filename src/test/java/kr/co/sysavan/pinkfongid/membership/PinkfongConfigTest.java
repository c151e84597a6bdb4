/*
 * Checks the membership config builder and the one-shot live event. The builder rejects a missing
 * server or market. From an interactive server it derives a membership server with the same test
 * flag, timeout and retry. It also publishes the last built timeout and retry through static
 * getters, so each build overwrites the values an earlier build set.
 */
package kr.co.sysavan.pinkfongid.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

import kr.co.sysavan.pinkfongid.membership.util.SingleLiveEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinkfongConfigTest {
    @Test
    public void buildNeedsServerAndMarketAndMirrorsTheServer() {
        // Each omitted part makes build throw IllegalArgumentException: first a missing server,
        // then a missing market.
        assertThrows(IllegalArgumentException.class, () -> PinkfongConfig.newBuilder()
                .market(PinkfongConfig.Market.DefaultMarket.INSTANCE).build());
        assertThrows(IllegalArgumentException.class, () -> PinkfongConfig.newBuilder()
                .server(new PinkfongConfig.Server.Interactive(false, 10000L, 1)).build());

        PinkfongConfig config = PinkfongConfig.newBuilder()
                .server(new PinkfongConfig.Server.Interactive(true, 5000L, 2))
                .market(new PinkfongConfig.Market.Amazon(true))
                .build();
        assertEquals("https://interactive-test.service.example", config.getServer().getUrl());
        assertEquals(new PinkfongConfig.Server.Membership(true, 5000L, 2), config.getMembershipServer());
        assertEquals("https://membership-test.service.example", config.getMembershipServer().getUrl());
        // isTest stays false because enableTest is not called here; the server's own flag does not
        // set it.
        assertFalse(config.isTest());
        assertEquals(5000L, PinkfongConfig.getTimeout());
        assertEquals(2, PinkfongConfig.getRetry());

        // The result is discarded; this build matters only for its effect on the static timeout
        // and retry, now 3000 and 0.
        PinkfongConfig.newBuilder().server(new PinkfongConfig.Server.Pinkfongtv(false, 3000L, 0))
                .market(PinkfongConfig.Market.DefaultMarket.INSTANCE).enableTest().build();
        assertEquals(3000L, PinkfongConfig.getTimeout());
        assertEquals(0, PinkfongConfig.getRetry());
    }

    @Test
    public void singleLiveEventDeliversAValueToOneObserverOnce() {
        // The owner is already RESUMED, so observers are active at once and setValue delivers
        // right away.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);
            { registry.setCurrentState(Lifecycle.State.RESUMED); }

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        SingleLiveEvent<String> event = new SingleLiveEvent<>();
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        event.observe(owner, first::add);
        event.observe(owner, second::add);

        event.setValue("open");
        // With two observers, one value reaches only one of them; the following call reaches one
        // more time, for a total of 2.
        assertEquals(1, first.size() + second.size());
        assertTrue(first.contains("open") || second.contains("open"));

        event.call();
        assertEquals(2, first.size() + second.size());
    }
}
