/*
 * Unit-tests the pulse data beans without a device. It covers ResponseParser's tolerance of key
 * variants and bad input, and the text TotalPulse and PT build from their ten Mai levels. It also
 * covers round trips through Parcel and Java serialization, and how PP.getParams spreads the
 * per-position figures and scales raw numbers.
 */
package com.lanrinex.typulse.tyusbsdk.pulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.lanrinex.typulse.tyusbsdk.pulse.bean.BaseBean;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PP;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PR;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PT;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseCharacter;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseFigure;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.Pulsebean;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.RS;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.TotalPulse;
import com.lanrinex.typulse.tyusbsdk.pulse.net.ResponseParser;
import com.lanrinex.typulse.tyusbsdk.pulse.util.QTimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeansTest {

    @Test
    public void responseParserReadsEitherKeyAndSurvivesBadJson() {
        // A numeric code comes back as the string "200" and an object data as its JSON text. The
        // second reply uses status_code and msg and has no data, giving "". Non-JSON yields an
        // empty code and an error message instead of an exception.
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

    /**
     * Each Mai gets its level from the argument list and the value 100 plus its index, so index 6
     * has value 106.
     */
    private static TotalPulse totalPulse(int... levels) {
        List<TotalPulse.Mai> mais = new ArrayList<>();
        for (int i = 0; i < levels.length; i++) {
            mais.add(new TotalPulse.Mai(levels[i], 100 + i));
        }
        return new TotalPulse(mais);
    }

    @Test
    public void totalPulseNamesEachRaisedPulseOrTheMildForm() {
        // The raised levels at indexes 0, 2 and 6 are named in index order, joined by ", " and
        // followed by a trailing space.
        assertEquals("滑, 弦, 数 ", totalPulse(1, 0, 2, 0, 0, 0, 1, 0, 0, 0).toString());
        // 全部为0：比较滑(100+6)与细(100+7)的值
        assertEquals("平细 ", totalPulse(0, 0, 0, 0, 0, 0, 0, 0, 0, 0).toString());
        // 只有实、空（不命名）高于0：同样给出平和的说法
        TotalPulse onlyShi = totalPulse(0, 0, 0, 0, 0, 0, 0, 0, 2, 0);
        assertEquals("平细 ", onlyShi.toString());
        assertEquals("Mildly Thin ", onlyShi.toStringEn());
        List<PT.Mai> mais = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Only index 9 is raised here, and PT gives the same mild wording as TotalPulse in
            // both languages.
            mais.add(new PT.Mai(i == 9 ? 1 : 0, 100 + i));
        }
        assertEquals("平细 ", new PT(mais).toString());
        assertEquals("Mildly Thin ", new PT(mais).toStringEn());
    }

    @Test
    public void beansKeepKongShiThroughParcelAndSerialize() throws Exception {
        TotalPulse total = new TotalPulse(true);
        total.mMais = totalPulse(0, 0, 0, 0, 0, 0, 0, 0, 2, 1).mMais;
        PT pt = new PT(true);
        pt.mMais = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            pt.mMais.add(new PT.Mai(1, 1000 + i));
        }
        // Parcel reads are sequential, so the position is rewound and the objects are read back in
        // the order written.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(total, 0);
        parcel.writeParcelable(pt, 0);
        parcel.setDataPosition(0);
        TotalPulse totalBack = parcel.readParcelable(TotalPulse.class.getClassLoader());
        PT ptBack = parcel.readParcelable(PT.class.getClassLoader());
        // shi[0] is the level 2 at index 8; kong[1] 1.009 comes from the PT value 1009 at index 9.
        assertEquals(2, totalBack.toServerData().shi[0]);
        assertEquals(1.009f, (float) ptBack.toServerData().kong[1], 1e-6);

        PR.Pulse left = new PR.Pulse();
        left.maiTxt = new PR.MaiText();
        left.maiTxt.total = "滑";
        // Passing null for the second pulse must still give a PR that writeObject accepts; a
        // non-serializable field would throw here.
        PR pr = PR.create(left, null, 70, 0, 1f, 0f);
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(pr);

        // 时区字段是时区，与蓝牙测量记录的写法相同，不是本地时间
        Pulsebean pulse = new Pulsebean();
        pulse.desc = new Pulsebean.DescBean();
        assertEquals(QTimeUtil.getTimeZone(), RS.Create("app", "d", "20", "35", "M", "c", "p", pulse).timezone);
    }

    @Test
    public void ppMapsCunGuanChiAndScalesHundredths() {
        Pulsebean pulse = new Pulsebean();
        pulse.heart_rate = 72;
        pulse.desc = new Pulsebean.DescBean();
        pulse.desc.guan = "关弦";
        PulseFigure figure = new PulseFigure();
        figure.cgcs = new ArrayList<>();
        // Position i gets xian i+0.1, shi i+0.5 and shu i+0.7, so 0.1, 1.5 and 2.1 show which of
        // the three entries each PP field reads.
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
        // guan_amp_max 256 and chi_width 1234 are divided by 100, while cun_emerge_force 7 is
        // copied unchanged.
        assertEquals(2.56f, pp.guan_amp_max, 1e-6);
        assertEquals(12.34f, pp.chi_width, 1e-6);
        assertEquals(7, pp.cun_emerge_force);
        assertEquals("关弦", pp.guan_desc);
        // xian[0] is the level 2 at index 2, and xian[1] is its value 102 divided by 1000.
        assertEquals(2, pp.xian[0]);
        assertEquals(0.102f, (float) pp.xian[1], 1e-6);
    }
}
