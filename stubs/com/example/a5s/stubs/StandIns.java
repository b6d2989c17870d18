package com.example.a5s.stubs;

import com.example.a5s.stubs.aftersales.AfterSalesStandIn;
import com.example.a5s.stubs.ai.AiChatStandIn;
import com.example.a5s.stubs.cloud.CloudBroker;
import com.example.a5s.stubs.cloud.CloudStandIn;
import com.example.a5s.stubs.weather.WeatherStandIn;

import java.io.IOException;

/**
 * Starts every stand-in once per JVM, before any app class reads its settings (the a5s.* system
 * properties each start() sets), and keeps them running: the device cloud with its MQTT broker,
 * the AI chat, weather and after-sales servers. The cloud holds one demo account with two bound
 * power stations, which the start command and the tests sign in with.
 */
public final class StandIns {
    public static final String DEMO_EMAIL = "demo@example.com";
    public static final String DEMO_PASSWORD = "Demo1234";
    public static final CloudStandIn cloud;
    public static final CloudBroker broker;
    public static final AiChatStandIn ai;
    public static final WeatherStandIn weather;
    public static final AfterSalesStandIn afterSales;

    static {
        try {
            cloud = CloudStandIn.start();
            broker = CloudBroker.start(cloud);
            ai = AiChatStandIn.start();
            weather = WeatherStandIn.start();
            afterSales = AfterSalesStandIn.start();
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        cloud.addAccount(DEMO_EMAIL, DEMO_PASSWORD);
        cloud.addDevice("p11xEr", "DEMO000001", "SN-DEMO-1");
        cloud.addDevice("p11xEr", "DEMO000002", "SN-DEMO-2");
        cloud.bind(DEMO_EMAIL, "p11xEr", "DEMO000001");
        cloud.bind(DEMO_EMAIL, "p11xEr", "DEMO000002");
    }

    private StandIns() {
    }

    /** Starts the stand-ins if this JVM has not yet, and points the cloud settings at them again. */
    public static void start() {
        System.setProperty("a5s.cloud.url", cloud.baseUrl());
        System.setProperty("a5s.cloud.mqtt", broker.tcpUrl());
        System.setProperty("a5s.probe.url", cloud.baseUrl() + "/hotspot-detect.html");
    }
}
