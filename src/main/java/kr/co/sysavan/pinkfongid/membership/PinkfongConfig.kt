package kr.co.sysavan.pinkfongid.membership

/**
 * Pinkfong configurations such as Pinkfong environments.
 */
class PinkfongConfig private constructor(builder: Builder) {
    val server: Server
    val membershipServer: Server.Membership
    val market: Market
    val isTest: Boolean

    companion object {
        const val DEFAULT_TIMEOUT = 10000L // 타임아웃
        const val DEFAULT_RETRY = 1        // 실패시 재시도 회수
        
        /**
         * These are shared by the whole process. Every build() overwrites them with the chosen
         * server's timeout and retry, so the last config built wins.
         */
        @JvmStatic
        var timeout:Long = DEFAULT_TIMEOUT // 타임아웃
        @JvmStatic
        var retry:Int = DEFAULT_RETRY      // 실패시 재시도 회수

        /**
         * Creates the builder of this type.
         */
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    /**
     * server and market have no defaults. build() throws IllegalArgumentException if either was
     * never set.
     */
    class Builder  {
        var server: Server? = null
            private set

        var market: Market? = null
            private set

        var isTest = false
            private set

        /**
         * Sets the market to be used by the Pinkfong membership server.
         */
        fun market(market: Market): Builder {
            this.market = market
            return this
        }

        /**
         * Sets the flag to apply the membership service to the test environment.
         *
         *
         * The default uses the production environment.
         */
        fun enableTest(): Builder {
            isTest = true
            return this
        }

        /**
         * Sets the Pinkfong server to be used by the membership service.
         */
        fun <T : Server> server(server: T): Builder {
            this.server = server
            return this
        }

        /**
         * Creates the configurations of Pinkfong.
         */
        fun build(): PinkfongConfig {
            return PinkfongConfig(this)
        }
    }

    /**
     * Markets for Pinkfong membership server.
     */
    sealed class Market {
        /**
         * The default market.
         */
        object DefaultMarket : Market()

        /**
         * The Amazon app store.
         */
        data class Amazon constructor(val isSandbox: Boolean) : Market()
    }

    /**
     * Servers for Pinkfong membership server.
     */
    sealed class Server {
        /**
         * Each subtype fixes its url once, at construction, choosing between its test and
         * production host by isTest.
         */
        abstract val isTest: Boolean
        abstract val timeout: Long
        abstract val retry: Int
        abstract val url: String

        /**
         * Membership server.
         */
        data class Membership constructor(
            override val isTest: Boolean,
            override val timeout: Long = DEFAULT_TIMEOUT,
            override val retry: Int = DEFAULT_RETRY
        ) : Server() {
            override val url: String = if (isTest) TEST_URL else PRODUCTION_URL

            private companion object {
                /**
                 * Test host.
                 */
                const val TEST_URL = "https://membership-test.service.example"

                /**
                 * Real host.
                 */
                const val PRODUCTION_URL = "https://membership.service.example"
            }
        }

        /**
         * Interactive server.
         *
         */
        data class Interactive constructor(
            override val isTest: Boolean,
            override val timeout: Long = DEFAULT_TIMEOUT,
            override val retry: Int = DEFAULT_RETRY
        ) : Server() {
            override val url: String = if (isTest) {
                TEST_URL
            } else {
                PRODUCTION_URL
            }

            private companion object {
                /**
                 * Test host.
                 */
                const val TEST_URL = "https://interactive-test.service.example"

                /**
                 * Real host.
                 */
                const val PRODUCTION_URL = "https://interactive.service.example"
            }
        }

        /**
         * PinkfongTv server.
         */
        data class Pinkfongtv constructor(
            override val isTest: Boolean,
            override val timeout: Long = DEFAULT_TIMEOUT,
            override val retry: Int = DEFAULT_RETRY
        ) : Server() {
            override val url: String = if (isTest) TEST_URL else PRODUCTION_URL

            private companion object {
                /**
                 * Test host.
                 */
                const val TEST_URL = "https://tv-test.service.example"

                /**
                 * Real host.
                 */
                const val PRODUCTION_URL = "https://tv.service.example"
            }
        }
    }

    /**
     * server must be resolved first, since membershipServer and the shared timeout and retry are
     * derived from it.
     */
    init {
        this.server = builder.server ?: throw IllegalArgumentException()
        // This mirrors the chosen server's test flag, timeout and retry. For example,
        // Interactive(true, 5000, 2) gives Membership(true, 5000, 2), which points at the
        // membership test host.
        membershipServer = Server.Membership(server.isTest, server.timeout, server.retry)
        market = builder.market ?: throw IllegalArgumentException()
        timeout = server.timeout
        retry = server.retry
        // This flag comes only from enableTest(); server.isTest is not consulted here.
        isTest = builder.isTest
    }
}
