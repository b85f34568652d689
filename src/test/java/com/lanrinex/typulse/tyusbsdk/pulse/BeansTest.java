package com.lanrinex.typulse.tyusbsdk.pulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrinex.typulse.tyusbsdk.pulse.bean.BaseBean;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PP;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseCharacter;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseFigure;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.Pulsebean;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.TotalPulse;
import com.lanrinex.typulse.tyusbsdk.pulse.net.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeansTest {

    @Test
    public void responseParserReadsEitherKeyAndSurvivesBadJson() {
        BaseBean bean = ResponseParser.parse("{\"code\":200,\"message\":\"ok\",\"data\":{\"a\":1}}");
        assertEquals("200", bean.code);
        assertEquals("ok", bean.message);
        assertEquals("{\"a\":1}", bean.data);
        bean = ResponseParser.parse("{\"status_code\":\"401\",\"msg\":\"expired\"}");
        assertEquals("401", bean.code);
        assertEquals("expired", bean.message);
        assertEquals("", bean.data);
        bean = ResponseParser.parse("<html>");
        assertEquals("", bean.code);
        assertTrue(bean.message.startsWith("JSON解析错误"));
    }

    private static TotalPulse totalPulse(int... levels) {
        List<TotalPulse.Mai> mais = new ArrayList<>();
        for (int i = 0; i < levels.length; i++) {
            mais.add(new TotalPulse.Mai(levels[i], 100 + i));
        }
        return new TotalPulse(mais);
    }

    @Test
    public void totalPulseNamesEachRaisedPulseOrTheMildForm() {
        assertEquals("滑, 弦, 数 ", totalPulse(1, 0, 2, 0, 0, 0, 1, 0, 0, 0).toString());
        // 全部为0：比较滑(100+6)与细(100+7)的值
        assertEquals("平细 ", totalPulse(0, 0, 0, 0, 0, 0, 0, 0, 0, 0).toString());
    }

    @Test
    public void ppMapsCunGuanChiAndScalesHundredths() {
        Pulsebean pulse = new Pulsebean();
        pulse.heart_rate = 72;
        pulse.desc = new Pulsebean.DescBean();
        pulse.desc.guan = "关弦";
        PulseFigure figure = new PulseFigure();
        figure.cgcs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PulseFigure.CGC cgc = new PulseFigure.CGC();
            cgc.xian = i + 0.1f;
            cgc.shi = i + 0.5f;
            cgc.shu = i + 0.7f;
            figure.cgcs.add(cgc);
        }
        PulseCharacter character = new PulseCharacter();
        character.guan_amp_max = 256;
        character.chi_width = 1234;
        character.cun_emerge_force = 7;
        TotalPulse total = totalPulse(1, 0, 2, 0, 0, 0, 1, 0, 0, 0);
        PP pp = PP.getParams("app", "u1", "Android", "35", "M", "c", "p", pulse, figure, character, total);
        assertEquals(72, pp.heart_rate);
        assertEquals(0.1f, pp.cun_xian_ruan, 1e-6);
        assertEquals(1.5f, pp.guan_kong_shi, 1e-6);
        assertEquals(2.1f, pp.chi_xian_ruan, 1e-6);
        assertEquals(0.7f, pp.shu_chi, 1e-6);
        assertEquals(2.56f, pp.guan_amp_max, 1e-6);
        assertEquals(12.34f, pp.chi_width, 1e-6);
        assertEquals(7, pp.cun_emerge_force);
        assertEquals("关弦", pp.guan_desc);
        assertEquals(2, pp.xian[0]);
        assertEquals(0.102f, (float) pp.xian[1], 1e-6);
    }
}
