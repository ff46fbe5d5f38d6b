/*
 * Settings handed to each module that ModuleManager creates, including the module's class.
 */
package app.core;

public class SdkConfig {
    /**
     * 渠道号。
     */
    public String channel;

    public Boolean debugEnabled = false;

    /**
     * 分析模块实现类。
     */
    public Class<? extends AnalyticsModule> moduleClass = NoOpModule.class;
}
