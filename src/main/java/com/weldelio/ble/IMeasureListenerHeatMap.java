package com.weldelio.ble;

import com.weldelio.bean.SanBuJiuHou;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseCharacter;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseFigure;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.Pulsebean;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.TotalPulse;

import java.util.ArrayList;

public  interface IMeasureListenerHeatMap extends IMeasureListener {
    /**
     * Adds the CSV file path; implementers must still provide the five-argument onPulseResult
     * inherited from IMeasureListener.
     */
    void onPulseResult(Pulsebean bean, PulseFigure figure, ArrayList<SanBuJiuHou> sanBuJiuHous, PulseCharacter character, TotalPulse total,String csvPath);

}
