/*
 * Contract under which NativeToolsServiceBundle registers NativeToolsService: asset reads,
 * permission requests, video sharing, store pages, locale, launch source, CPU details, image
 * saving and the settings page.
 */
package com.brivimex.nativetools;

public interface INativeToolsService {
    byte[] readAllBytes(String path);
    String readAllText(String path);
    void requestPermission(String[] permissions);
    boolean shareVideo(String packageName ,String filePath);
    void openMarket(String packInfo,String marketName);
    boolean isTapTapInstalled();
    String getLocale();
    boolean launchFromVivoGameCenter();
    void enterVivoGameCenter();
    String getCpuName();
    String saveImage(String imageData);
    void openPackageSetting();
}
