package com.ctrip.infosec.firewall.v2.sdk.base;

import android.content.Context;
import android.content.Intent;

import com.ctrip.infosec.firewall.v2.sdk.service.FirewallService;

/**
 * Holds the application context and the host's info provider for the privacy firewall. init is
 * called once at start-up; start launches FirewallService, which fetches the rules.
 */
public class FwBaseContext {

    private static Context context;
    private static FwBaseInfoProvider baseInfoProvider;

    public static void init(Context ctx, FwBaseInfoProvider provider) {
        context = ctx == null ? null : ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        baseInfoProvider = provider;
    }

    public static void start() {
        context.startService(new Intent(context, FirewallService.class));
    }

    public static Context getContext() {
        return context;
    }

    public static FwBaseInfoProvider getBaseInfoProvider() {
        return baseInfoProvider;
    }
}
