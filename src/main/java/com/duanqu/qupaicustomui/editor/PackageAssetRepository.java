package com.duanqu.qupaicustomui.editor;

/**
 * 打包在应用里的素材（滤镜）
 */
public class PackageAssetRepository {

    /**
     * One filter, as read from its JSON description: {"id":150,"name":"...","resourceUrl":"filter/anni"}.
     */
    public static class FilterItem {
        public int id;
        public String name;
        public String resourceUrl;
    }
}
