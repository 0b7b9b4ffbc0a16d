/*
 * Target type for the reverse geocoding result. Only the recommended formatted address string is
 * kept, reached through getFormattedAddresses().getRecommend().
 */
package com.lannonex.communityassistant.data.model.geo;

/**
 * 逆地址解析结果
 */
public class GeoCoder {
    private FormattedAddresses formattedAddresses;

    public FormattedAddresses getFormattedAddresses() {
        return formattedAddresses;
    }

    public static class FormattedAddresses {
        private String recommend;

        public String getRecommend() {
            return recommend;
        }
    }
}
