package com.tencent.mtt.browser.homepage.view.weather;

public class WeatherCardBase {
}
