/*
 * Lists the five steps of a manual inflate-and-measure cycle, with codes 0 to 4 and a prompt text
 * for each. The getters return the code and prompt, and toString gives "code: description".
 */
package com.lanrinex.typulse.tyusbsdk;

public enum RealTimeMeasureStatus {
    WAITING_INFLATE(0, "请充气,捏手泵,加压到250mmHg"),
    COMPLETE_INFLATE(1, "已完成充气,请停止充气"),
    START_MEASURE(2, "开始测量,保持安静"),
    FINISH_MEASURE(3, "测量结束,请捏手泵放气约3秒钟"),
    END_MEASURE(4, "测量结束");



    private final int code;
    private final String description;

    private RealTimeMeasureStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return this.code + ": " + description;
    }
}
