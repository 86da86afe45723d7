/*
 * Exercises the seller's commodity editor end to end. setUp logs in and answers the category list
 * and the image upload, then each test fills or loads the form, submits it and reads the requests
 * the StandInServer recorded. Sub-screens go through pick, which builds the screen the editor
 * started, lets a callback act on it and hands its result back, so the editor receives it as it
 * would in the app. submit taps the control button and confirms the dialog that follows, and the
 * new-commodity test walks the validation toasts in the order the editor checks them.
 */
package net.bravivan.yilive.goods;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.dialog.ChooseMultiImageFragment;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.goods.circle.CommodityTypeFragmentTest;
import net.bravivan.yilive.local.selector.MultiImageSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.bravivan.yilive.AppTest.text;

/** 卖家中心 → 发布商品 / 商品管理 → 编辑 (both buttons are covered by CircleNewManageFragmentTest and CommodityManageFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class CommodityEditFragmentTest {
    private static final String UPLOAD_HOST = "upimg.payhub.liveshop.example";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        // Two categories in this order: the first test taps the second row, so classifyId 4 is
        // expected, and the loaded commodity's classifyId 3 shows as 水果.
        server.answer("api.mall.example", "/circle/store/classify", "[{\"id\":3,\"name\":\"水果\"},{\"id\":4,\"name\":\"蔬菜\"}]");
        // The upload is answered raw with a JSON content type, and its saveurl is what the editor
        // must later send as images.
        server.answerRaw(UPLOAD_HOST, "/api/system/fileUpLoad", 200,
                "{\"state\":\"SUCCESS\",\"saveurl\":\"http://img.example/a1.jpg\"}", "Content-Type", "application/json");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /** The editor as CommodityEditFragment.commodityEdit opens it. */
    private static ContainerActivity open(String productId) {
        // An empty productId opens a blank editor, while a non-empty one makes the editor fetch
        // that commodity first, as the second test checks.
        Bundle bundle = new Bundle();
        bundle.putString(CommodityEditFragment.PRODUCT_ID, productId);
        return AppTest.open(CommodityEditFragment.class, "添加商品", bundle);
    }

    /** Taps the row, runs the screen it opens, and hands that screen's result back. */
    private static ContainerActivity pick(ContainerActivity c, int row, Consumer<ContainerActivity> act) {
        c.findViewById(row).performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        AppTest.run(600);
        act.accept(screen);
        // The result code and intent are read only after the callback ran, so the callback's taps
        // decide what the editor receives.
        shadowOf(c).receiveResult(i, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    private static RecyclerView laidOut(ContainerActivity c, int id) {
        // Rows are reached through getChildAt, so the list is laid out before it is returned.
        return AppTest.laidOut(c.findViewById(id), 2000);
    }

    private static void submit(ContainerActivity c) {
        c.findViewById(R.id.fragment_product_tv_control).performClick();
        // The short run lets the confirmation dialog appear before it is looked up and its
        // positive button pressed.
        AppTest.run(100);
        AppTest.shown(c, TwoButtonDialog.class).getDialog().findViewById(R.id.dialog_positive_button).performClick();
    }

    @Test
    public void aNewCommodityIsFilledInItsImagesUploadedAndPublished() throws IOException {
        ContainerActivity c = open("");
        // An empty form stops at the first check, the missing name.
        c.findViewById(R.id.fragment_product_tv_control).performClick();
        assertEquals("请输入商品名称", Until.toast("请输入商品名称"));
        ((EditText) c.findViewById(R.id.fragment_product_et_name)).setText("赣南脐橙");
        ((EditText) c.findViewById(R.id.fragment_product_et_attr)).setText("5斤装");
        ((EditText) c.findViewById(R.id.fragment_product_et_unit)).setText("箱");
        ((EditText) c.findViewById(R.id.fragment_product_et_stock)).setText("50");
        ((EditText) c.findViewById(R.id.fragment_product_et_market_price)).setText("60");

        // Row index 1 is the second category, 蔬菜 with id 4.
        pick(c, R.id.fragment_product_classify_layout, s -> laidOut(s, R.id.recycler_view).getChildAt(1).performClick());
        assertEquals("蔬菜", text(c, R.id.fragment_product_tv_classify));
        c.findViewById(R.id.fragment_product_tv_control).performClick();
        assertEquals("请设置商品售价", Until.toast("请设置商品售价"));

        pick(c, R.id.fragment_product_sale_price_layout, s -> {
            RecyclerView rows = laidOut(s, R.id.recycler_view);
            // The entry fields are taken from the list's last row; its add button turns them into
            // a price line before 保存 returns the list.
            View row = rows.getChildAt(rows.getChildCount() - 1);
            ((EditText) row.findViewById(R.id.ed_spec)).setText("大果");
            ((EditText) row.findViewById(R.id.ed_price)).setText("39.9");
            ((EditText) row.findViewById(R.id.ed_stock)).setText("50");
            row.findViewById(R.id.ll_btn_add).performClick();
            CommodityTypeFragmentTest.clickText(s, "保存");
        });
        // The single price 39.9 is shown with two decimals, as 39.90.
        assertEquals("39.90", text(c, R.id.fragment_product_tv_sale_price));

        // defaultFreightCondition is a JSON string nested inside the JSON, hence the double
        // escaping.
        server.answer("api.liveshop.example", "/freighttemplate/findFreighttemplate", "{\"totalCount\":1,\"data\":[{\"id\":6,\"name\":\"顺丰\",\"transportMode\":1,"
                + "\"defaultFreightCondition\":\"{\\\"freightOfOne\\\":\\\"10\\\"}\"}]}");
        // Index 1 picks the answered template with id 6, which is why freighttempId 6 is expected
        // in the add request.
        pick(c, R.id.fragment_product_freight_layout, s -> laidOut(s, R.id.refreshable_inner_recycler_view).getChildAt(1).performClick());
        assertEquals("顺丰", text(c, R.id.fragment_product_tv_freight));

        // The area picker (address.SelectAreaFragment) answers with the picked levels.
        c.findViewById(R.id.fragment_product_area_layout).performClick();
        Intent area = shadowOf(c).getNextStartedActivity();
        // The result code and extras are handed back as the area picker's answer; the joined name
        // and cityId 3607 must reappear in the add request.
        shadowOf(c).receiveResult(area, 256, new Intent().putExtra("name", "江西省 赣州市").putExtra("provinceId", "36").putExtra("cityId", "3607"));
        ((EditText) c.findViewById(R.id.fragment_product_et_area)).setText("果园路1号");
        // With price, freight and area set, the next missing item is the image.
        c.findViewById(R.id.fragment_product_tv_control).performClick();
        assertEquals("请上传商品图片", Until.toast("请上传商品图片"));

        // 添加图片 → 从相册选择 → the selector answers with one local photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        laidOut(c, R.id.fragment_product_smr_banner).getChildAt(0).performClick();
        AppTest.run(100);
        AppTest.shown(c, ChooseMultiImageFragment.class).getDialog().findViewById(R.id.choose_multi_image_system).performClick();
        Intent selector = shadowOf(c).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "orange.jpg");
        // The photo only has to exist as a local .jpg path; the upload assertion checks for that
        // suffix, not for the file's bytes.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // default_list is a JSON array of paths, here holding one file.
        shadowOf(c).receiveResult(selector, MultiImageSelector.SELECT_SUCCESS, new Intent().putExtra("select_count_mode", 0)
                .putExtra("default_list", "[\"" + photo.getPath() + "\"]"));
        Until.until(3, () -> laidOut(c, R.id.fragment_product_smr_banner).getAdapter().getItemViewType(0));

        submit(c);
        // The upload request is awaited first, and the add request's images value must equal the
        // saveurl answered in setUp.
        StandInServer.Request upload = Until.request(server, "/api/system/fileUpLoad");
        assertEquals("ytosimages", upload.param("bucketName"));
        assertTrue(upload.params.values().stream().anyMatch(v -> v.endsWith(".jpg")));
        StandInServer.Request add = Until.request(server, "/commodity/addCommodityInfoNew");
        assertEquals("赣南脐橙", add.param("name"));
        assertEquals("箱", add.param("unit"));
        // classifyId 4, freighttempId 6 and cityId 3607 trace back to the row, template and area
        // choices above.
        assertEquals("4", add.param("classifyId"));
        assertEquals("6", add.param("freighttempId"));
        assertEquals("江西省 赣州市", add.param("areaFullName"));
        assertEquals("3607", add.param("cityId"));
        assertEquals("http://img.example/a1.jpg", add.param("images"));
        assertTrue(add.param("priceJson").contains("大果"));
        Until.toast("商品发布成功");
        // After the success toast the editor finishes itself.
        assertTrue(c.isFinishing());
    }

    @Test
    public void anExistingCommodityIsLoadedAndItsChangesSent() {
        // The loaded commodity has classifyId 3, prices 5 to 8 and freighttempId 0, which the form
        // shows as 水果, 5.00-8.00 and 包邮.
        server.answer("api.mall.example", "/commodity/findCommodityInfoById", "{\"id\":\"55\",\"name\":\"苹果\",\"norm\":\"3斤\",\"unit\":\"袋\","
                + "\"minPrice\":5,\"maxPrice\":8,\"stock\":9,\"marketPrice\":10,\"classifyId\":3,\"images\":\"http://img.example/p.jpg\","
                + "\"skus\":[{\"id\":\"1\",\"specification\":\"大果\",\"price\":8,\"stock\":4}],\"areaFullName\":\"湖北省\",\"provinceId\":\"42\","
                + "\"freighttempId\":0}");
        ContainerActivity c = open("55");
        assertEquals("55", Until.request(server, "/commodity/findCommodityInfoById").param("commodityId"));
        // The test waits for the category label, filled from the loaded classifyId, before reading
        // the other fields.
        Until.until("水果", () -> text(c, R.id.fragment_product_tv_classify));
        assertEquals("苹果", text(c, R.id.fragment_product_et_name));
        assertEquals("5.00-8.00", text(c, R.id.fragment_product_tv_sale_price));
        assertEquals("包邮", text(c, R.id.fragment_product_tv_freight));

        ((EditText) c.findViewById(R.id.fragment_product_et_name)).setText("红富士苹果");
        submit(c);
        StandInServer.Request update = Until.request(server, "/commodity/updateCommodityInfoNew");
        assertEquals("55", update.param("id"));
        assertEquals("红富士苹果", update.param("name"));
        // The image URL goes back as loaded, and no upload is made because no local picture was
        // added.
        assertEquals("http://img.example/p.jpg", update.param("images"));
        assertEquals("42", update.param("provinceId"));
        assertTrue(update.param("priceJson").contains("大果"));
        Until.toast("商品修改成功");
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/api/system/fileUpLoad")));
    }
}
