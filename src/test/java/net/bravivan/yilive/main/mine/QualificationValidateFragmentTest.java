/*
 * Checks step one of opening a store, the enterprise qualification form. open() serves a saved
 * enterprise record, or "null", starts the form with getEnterpriseInfo set to 1 and waits for the
 * record to fill the fields. One test edits the enterprise name and presses next. It expects the
 * save request to carry the record's id together with the edited and loaded fields, and the store
 * form to open with the id returned by the save. The other test works through invalid inputs and
 * expects the form's validation toasts in a fixed order.
 */
package net.bravivan.yilive.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.CircleCreateNewFragment;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Open a store, step 1 (reached from 卖场入驻 → 申请开店, covered by CircleNewManageFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class QualificationValidateFragmentTest {
    /**
     * One full saved record, with id 4 and areaId 12, shared by both tests.
     */
    private static final String RECORD = "{\"id\":4,\"enterpriseName\":\"果业公司\",\"creditCode\":\"91420100MA4K000001\",\"legalPerson\":\"张三\","
            + "\"legalPersonIdCard\":\"11010519491231002X\",\"cardPic\":\"f.png\",\"cardBackPic\":\"b.png\",\"businessLicensePic\":\"l.png\","
            + "\"areaId\":12,\"address\":\"湖北省 武汉市\",\"streetaddress\":\"珞喻路1号\",\"qualification\":\"q.png\",\"qualificationImageList\":[\"q.png\"]}";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    private ContainerActivity open(String record) {
        server.answer("api.shop.example", "/circle/enterpriseEnterInfo", record);
        Bundle bundle = new Bundle();
        // With getEnterpriseInfo set, the form's fields are filled from the served
        // /circle/enterpriseEnterInfo reply, as the address check in the first test shows.
        bundle.putInt("getEnterpriseInfo", 1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("className", QualificationValidateFragment.class.getName()).putExtra("title", "企业入驻资质").putExtra("bundle", bundle);
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        AppTest.run(500);
        return c;
    }

    @Test
    public void theSavedQualificationIsResubmittedAndLeadsToTheStoreForm() {
        // The save answers 15, and that is the id later handed to the store form.
        server.answer("api.shop.example", "/circle/saveEnterpriseEnterInfo", "15");
        ContainerActivity c = open(RECORD);
        assertEquals("湖北省 武汉市", ((TextView) c.findViewById(R.id.enterprise_address)).getText().toString());
        ((EditText) c.findViewById(R.id.enterprise_name)).setText("果业有限公司");
        c.findViewById(R.id.tv_next).performClick();
        AppTest.run(500);
        StandInServer.Request sent = Until.request(server, "/circle/saveEnterpriseEnterInfo");
        // Untouched loaded values such as id 4, areaId 12 and the licence picture go back
        // unchanged, alongside the edited name.
        assertEquals("4", sent.param("id"));
        assertEquals("果业有限公司", sent.param("enterpriseName"));
        assertEquals("12", sent.param("areaId"));
        assertEquals("l.png", sent.param("businessLicensePic"));
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(CircleCreateNewFragment.class.getName(), next.getStringExtra("className"));
        // The 15 from the save reply becomes enterpriseEnterInfoId in the next page's bundle.
        assertEquals(15, next.getBundleExtra("bundle").getInt("enterpriseEnterInfoId"));
    }

    @Test
    public void eachWrongFieldShowsItsMessage() {
        ContainerActivity c = open(RECORD);
        EditText code = c.findViewById(R.id.enterprise_code);
        EditText legal = c.findViewById(R.id.legal_name);
        EditText card = c.findViewById(R.id.legal_card);
        // Each press shows the message of the first field that is still wrong, so each step fixes
        // the previous field before breaking the next one.
        code.setText("12345");
        c.findViewById(R.id.tv_next).performClick();
        assertEquals("企业信用代码格式不正确！", Until.toast("企业信用代码格式不正确！"));
        code.setText("91420100MA4K000001");
        // A single character is below the 2 to 10 range named in the message.
        legal.setText("张");
        c.findViewById(R.id.tv_next).performClick();
        assertEquals("法人限制字符2~10位！", Until.toast("法人限制字符2~10位！"));
        legal.setText("张三");
        // Differs from the loaded number only in its last character, which the card check rejects.
        card.setText("110105194912310021");
        c.findViewById(R.id.tv_next).performClick();
        assertEquals("身份证格式不正确！", Until.toast("身份证格式不正确！"));
        // Once the card is fixed, every field is valid and the remaining check is the agreement,
        // which this img_select tap leaves unagreed.
        c.findViewById(R.id.img_select).performClick();
        card.setText("11010519491231002X");
        c.findViewById(R.id.tv_next).performClick();
        assertEquals("请同意平台协议！", Until.toast("请同意平台协议！"));

        // With a null record the fields stay empty, and the message shown is the address one.
        ContainerActivity empty = open("null");
        empty.findViewById(R.id.tv_next).performClick();
        assertEquals("企业地址不能为空！", Until.toast("企业地址不能为空！"));
    }
}
