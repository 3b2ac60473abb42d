package com.valdaria.sinology.model;

/**
 * 文本审核接口的应答（Gson）：{"result": {"spam": 0}}，spam 为 0 表示合规。
 */
public class Spam {
    private Result result;

    /**
     * Null when the reply has no "result". A missing "spam" also reads as 0.
     */
    public Result getResult() {
        return result;
    }

    public static class Result {
        private int spam;

        public int getSpam() {
            return spam;
        }
    }
}
