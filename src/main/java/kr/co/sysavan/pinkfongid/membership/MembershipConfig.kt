package kr.co.sysavan.pinkfongid.membership

/**
 * The membership screens' configuration: the interactive server and the Amazon market unless the
 * app sets another.
 */
object MembershipConfig {
    private var config: PinkfongConfig? = null
    private var debugMode = false

    @JvmStatic
    fun setConfig(config: PinkfongConfig, debug: Boolean = false) {
        this.config = config
        debugMode = debug
    }

    @JvmStatic
    fun getConfig(): PinkfongConfig = config ?: PinkfongConfig.newBuilder()
        .server(PinkfongConfig.Server.Interactive(false))
        .market(PinkfongConfig.Market.Amazon(false))
        .build().also { config = it }

    @JvmStatic
    fun isDebugMode(): Boolean = debugMode
}
