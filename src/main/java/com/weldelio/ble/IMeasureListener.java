/*
 * Callback contract for one measurement: start, real-time wave arrays for cun, guan and chi with a
 * heart value, progress, cancel, a final result with figure, character and totals, failure with a
 * Pulsebean, and timeout.
 */
package com.weldelio.ble;

import com.weldelio.bean.SanBuJiuHou;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseCharacter;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseFigure;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.Pulsebean;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.TotalPulse;

import java.util.ArrayList;

public interface IMeasureListener {

    void onStartMeasure();

    void onRealTimeWaveGet(int[] cun, int[] guan, int[] chi, int heart);

    void onProgress(int progress);

    void onCancelMeasure();
    /**
     * 测量结果返回
     */
    void onPulseResult(Pulsebean bean, PulseFigure figure, ArrayList<SanBuJiuHou> sanBuJiuHous, PulseCharacter character, TotalPulse total);

    void onMeasureFailed(Pulsebean bean);

    void onTimeOut();

}
