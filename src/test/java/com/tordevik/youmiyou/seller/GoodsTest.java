/*
 * Drives the goods screens end to end under Robolectric with a StubServer from
 * TestServer.server(). Each test logs in and reaches the goods screen through manageGoods, then
 * taps through the screens as a user would. It checks the widgets and what s.db or s.log hold
 * afterwards. Robolectric only records started activities, so each next screen is started by hand
 * from the intent it queued. takePicture plays the camera app, and scan feeds MipcaActivityCapture
 * synthetic NV21 frames. Paths added to s.failing are the requests the error tests at the end
 * expect to fail.
 */
package com.tordevik.youmiyou.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.tordevik.youmiyou.seller.YoumiyouSetting.CategoryStatus;
import com.tordevik.youmiyou.seller.activity.BatchAddActivity;
import com.tordevik.youmiyou.seller.activity.CategoryDetailActivity;
import com.tordevik.youmiyou.seller.activity.GoodsDetailActivity;
import com.tordevik.youmiyou.seller.activity.GoodsImageActivity;
import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.activity.NoTabGoodListActivity;
import com.tordevik.youmiyou.seller.activity.NonStdGoodsDetailActivity;
import com.tordevik.youmiyou.seller.activity.SearchResultActivity;
import com.tordevik.youmiyou.seller.activity.SelectNonStdGoodsActivity;
import com.tordevik.youmiyou.seller.activity.UnknownGoodsActivity;
import com.tordevik.youmiyou.seller.fragment.CorrectGoodsInfoFragment;
import com.tordevik.youmiyou.seller.fragment.CorrectSuccessFragment;
import com.tordevik.youmiyou.seller.fragment.ManageGoodsFragment;
import com.tordevik.youmiyou.seller.fragment.NonStdGoodsAddFragment;
import com.tordevik.youmiyou.seller.fragment.SaleGoodsFragment;
import com.tordevik.youmiyou.seller.fragment.UpdateSuccessFragment;
import com.tordevik.youmiyou.seller.fragment.UploadSuccessFragment;
import com.tordevik.youmiyou.seller.fragment.VerifyBarcodeFragment;
import com.tordevik.youmiyou.seller.stub.StubServer;
import com.tordevik.youmiyou.seller.zxing.MipcaActivityCapture;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The goods screens (issue 5), from the left menu's goods entry. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    /** The device's storage is there, as the photo screens require. */
    @Before
    public void storageMounted() {
        // Set before every test, because each test runs in a fresh Robolectric environment where
        // the storage state must be given again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner under the media store's authority, so calls to
        // MediaStore.AUTHORITY in the app reach it during every test.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media provider, as far as a camera intent needs it: Android scans the file an
     * older app hands to the camera, and here a scanned file keeps its own uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No other part of the media store is needed, so queries, types, inserts, deletes and
            // updates all report no data or zero rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- helpers ----

    /** Logs in and opens the goods screen from the left menu; waits for its counts. */
    private static ManageGoodsFragment manageGoods() throws Exception {
        // The add-product row is clicked after main.toggle(). The fragment swap is then awaited,
        // not assumed, because fragment transactions commit later.
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        main.toggle();
        main.findViewById(R.id.ll_left_menu_add_product).performClick();
        // Waiting for isResumed as well means goods.getView() is ready for the helpers that read
        // it.
        TestServer.waitFor(() -> content(main) instanceof ManageGoodsFragment && content(main).isResumed());
        ManageGoodsFragment goods = (ManageGoodsFragment) content(main);
        // The on-shelf count moving off "0" marks the counts as loaded. A fixture with no on-shelf
        // goods would never pass this wait.
        TestServer.waitFor(() -> !"0".equals(text(goods.getView(), R.id.tv_good_on_shelf)));
        return goods;
    }

    private static Fragment content(MainActivity main) {
        // Null until the first screen from the menu has been placed in content_frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static Fragment shown(FragmentActivity a, int container) {
        // Returns null while the container is empty, which lets the waitFor conditions below use
        // instanceof and null checks safely.
        return a.getSupportFragmentManager().findFragmentById(container);
    }

    private static String text(View root, int id) {
        // The cast covers EditText and Button labels too, since both are TextView subclasses.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /** Taps a tile of the goods screen and starts the screen it opens. */
    private static Intent tap(ManageGoodsFragment goods, int id) {
        // getNextStartedActivity consumes one started intent and returns null when the click
        // started nothing, so each tap must be followed by exactly one read.
        goods.getView().findViewById(id).performClick();
        return shadowOf(goods.getActivity()).getNextStartedActivity();
    }

    private static Intent next(Activity a) {
        // Same consumption rule as tap: a second call for the same start gets null or another
        // intent.
        return shadowOf(a).getNextStartedActivity();
    }

    private static JSONObject shopEntry(StubServer s, int id) {
        // Looks up the entry with this id in the "shop_goods" array of s.db through
        // StubServer.byId. The batch test waits for it to stop being null after an add.
        return StubServer.byId(s.db.optJSONArray("shop_goods"), id);
    }

    private static JSONArray requests(StubServer s) {
        // New-good submissions are appended here. The tests find theirs at index 2, after the two
        // entries the emptyEntries test shows are present before any submission.
        return s.db.optJSONArray("goods_requests");
    }

    /** The good cell at (row, column) of a category list: the row's grid holds the category's goods. */
    /** Taps good i of the first shelf in the on-shelf list and starts its edit screen. */
    private static GoodsDetailActivity shelfGood(ManageGoodsFragment goods, int i) throws Exception {
        // The on-shelf list has two category rows in the test data. Cell i of the first row is the
        // good opened; for example, i 1 is good 104, 汇源橙汁.
        BatchAddActivity onShelf = TestServer.start(BatchAddActivity.class, tap(goods, R.id.ll_good_on_shelf));
        ListView list = (ListView) onShelf.findViewById(R.id.lv_batch_add);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        goodCell(list, 0, i).findViewById(R.id.item_good).performClick();
        // The list starts the edit screen for a result, so the intent comes from the for-result
        // queue, not from getNextStartedActivity.
        return TestServer.start(GoodsDetailActivity.class, shadowOf(onShelf).getNextStartedActivityForResult().intent);
    }

    private static View goodCell(ListView list, int row, int column) {
        // A null convertView gives fresh views that are not attached to the list. Their click
        // listeners still run, which is all the tests need from them.
        View rowView = list.getAdapter().getView(row, null, list);
        GridView grid = (GridView) rowView.findViewById(R.id.gv_main_add_item);
        // The row's grid adapter builds the cell for the given column the same way, detached.
        return grid.getAdapter().getView(column, null, grid);
    }

    private static String cellName(View cell) {
        return text(cell, R.id.tv_add_good_item_name);
    }

    private static void click(AdapterView<?> list, int position) {
        // Passes null for the view and the position as the id too. The list's listener gets the
        // raw position, with header rows included.
        list.performItemClick(null, position, position);
    }

    /** Plays the camera app: writes a picture to the file the app asked for and returns RESULT_OK. */
    private static void takePicture(Activity host) throws Exception {
        // Consumes for-result intents one at a time until it reaches the image-capture one.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) { // screens started before
            asked = shadowOf(host).getNextStartedActivityForResult();
        }
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 1200 by 900 picture; halving it once gives 600 by 450, the width the new-good test
        // expects after upload.
        Bitmap picture = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Written to the path of the EXTRA_OUTPUT uri the app chose, as a camera app would write
        // it.
        FileOutputStream file = new FileOutputStream(new File(out.getPath()));
        picture.compress(Bitmap.CompressFormat.JPEG, 95, file);
        file.close();
        // Delivers RESULT_OK with no data intent, so the app has to read the photo from its own
        // output file.
        shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, null);
        // The upload ends with this toast; waiting for it keeps later steps from running before
        // the photo is stored.
        TestServer.waitFor(() -> "照片已上传成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the scanner from the goods screen and shows the camera a barcode; returns the detail screen it opens. */
    private static GoodsDetailActivity scan(ManageGoodsFragment goods, String code) throws Exception {
        Intent intent = tap(goods, R.id.iv_item_std_layout);
        // The standard-goods tile must open the scanner, not another screen.
        assertEquals(MipcaActivityCapture.class.getName(), intent.getComponent().getClassName());
        MipcaActivityCapture capture = TestServer.start(MipcaActivityCapture.class, intent);
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric has no real surface, so surfaceCreated is sent by hand to every callback on
        // the fake holder. The activity registered itself in onResume because hasSurface was
        // false, and this call opens the camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // mCamera is private; ReflectionHelpers reads it so frames can be fed to the same camera
        // the activity opened.
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        // This is the same preview size onPreviewFrame reads, so the frames built by frame() must
        // use it to be decoded correctly.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // an empty frame first: nothing is read and the next frame is asked for
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        // The empty frame's DECODE_FAILED re-arms the one-shot callback; settle lets that round
        // trip end before checking that nothing was started.
        TestServer.settle();
        assertNull(shadowOf(capture).peekNextStartedActivity());
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] opened = new Intent[1];
        TestServer.waitFor(() -> (opened[0] = next(capture)) != null);
        // toGoodsDetail finishes the scanner right after starting the detail screen with the code
        // under "result".
        assertTrue(capture.isFinishing());
        assertEquals(code, opened[0].getStringExtra("result"));
        return TestServer.start(GoodsDetailActivity.class, opened[0]);
    }

    /** An NV21 preview frame showing an EAN-13 barcode (or nothing). */
    private static byte[] frame(String code, int width, int height) throws Exception {
        // NV21 holds width*height luminance bytes, then half as many interleaved chroma bytes: a
        // 640 by 480 frame has 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Light grey 0xD0 (208) fills the luminance plane; chroma 128 means no colour.
        java.util.Arrays.fill(nv21, 0, width * height, (byte) 0xD0);
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        if (code != null) {
            // The bars are drawn upright and horizontal, at roughly 3/4 of the width and 1/3 of
            // the height, so the scanner's first, unrotated pass can read them.
            BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, width * 3 / 4, height / 3);
            // Centres the matrix at the size the writer really returned. For a 640-wide frame and
            // a 480-wide matrix, left is (640-480)/2 = 80.
            int left = (width - bars.getWidth()) / 2, top = (height - bars.getHeight()) / 2;
            for (int y = 0; y < bars.getHeight(); y++) {
                for (int x = 0; x < bars.getWidth(); x++) {
                    // Only the luminance plane is painted, the part decodeLuminance reads; dark
                    // bars are 0x20 on the 0xD0 background.
                    nv21[(top + y) * width + left + x] = bars.get(x, y) ? (byte) 0x20 : (byte) 0xD0;
                }
            }
        }
        return nv21;
    }

    // ---- one test per job ----

    @Test
    public void countsShowAndEachTileOpensItsScreen() throws Exception {
        ManageGoodsFragment goods = manageGoods();
        View v = goods.getView();
        // These four counts come from the test data; manageGoods has already waited for the first
        // one to load.
        assertEquals("5", text(v, R.id.tv_good_on_shelf));
        assertEquals("3", text(v, R.id.tv_good_sell_hot));
        assertEquals("2", text(v, R.id.tv_good_stockout));
        assertEquals("2", text(v, R.id.tv_good_waiting_check));

        // Each row holds the tile's id, the screen class it must start and its "title" extra. The
        // extra is a CategoryStatus, or null for no title. Batch add and waiting-check both carry
        // NoImport.
        Object[][] tiles = {
                {R.id.ll_good_on_shelf, BatchAddActivity.class, CategoryStatus.OnShelf},
                {R.id.ll_good_stockout, BatchAddActivity.class, CategoryStatus.Stockout},
                {R.id.iv_item_batch_add, BatchAddActivity.class, CategoryStatus.NoImport},
                {R.id.ll_good_sell_hot, NoTabGoodListActivity.class, CategoryStatus.HotSell},
                {R.id.ll_good_waiting_check, UnknownGoodsActivity.class, CategoryStatus.NoImport},
                {R.id.iv_item_std_layout, MipcaActivityCapture.class, null},
                {R.id.iv_item_nonstd_layout, SelectNonStdGoodsActivity.class, null}};
        for (Object[] tile : tiles) {
            // Each tap consumes its own intent, so one loop checks every tile against a single
            // goods screen.
            Intent intent = tap(goods, (Integer) tile[0]);
            assertEquals(((Class<?>) tile[1]).getName(), intent.getComponent().getClassName());
            assertEquals(tile[2], intent.getSerializableExtra("title"));
        }
    }

    @Test
    public void searchByNameListsGoodsAndRowsOpenTheirDetail() throws Exception {
        ManageGoodsFragment goods = manageGoods();
        // The name is typed straight into the goods screen's box before the search tile is tapped.
        type(goods.getView(), R.id.search_text, "可乐");
        Intent intent = tap(goods, R.id.search);
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", 0));
        SearchResultActivity search = TestServer.start(SearchResultActivity.class, intent);
        ListView list = (ListView) search.findViewById(R.id.list);
        // The adapter is null until results arrive, hence the null check before counting two
        // matches.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        click(list, 0);
        Intent detail = next(search);
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0 of the results for 可乐 is good 101, the standard good later edited in its own test.
        assertEquals(101, detail.getIntExtra("good_id", 0));

        // a good sold by weight opens the other detail screen
        type(search.getWindow().getDecorView(), R.id.search_text, "苹果");
        search.findViewById(R.id.search).performClick();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        click(list, 0);
        detail = next(search);
        assertEquals(NonStdGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(501, detail.getIntExtra("good_id", 0));

        // no match shows the hint
        type(search.getWindow().getDecorView(), R.id.search_text, "榴莲");
        search.findViewById(R.id.search).performClick();
        TestServer.waitFor(() -> search.findViewById(R.id.null_data).getVisibility() == View.VISIBLE);
        // The empty-state text must echo the query that found nothing.
        assertTrue(text(search.getWindow().getDecorView(), R.id.tv_search_noting).contains("榴莲"));
    }

    @Test
    public void shelvesListCategoriesAndMoreOpensOneShelfPerSubCategory() throws Exception {
        StubServer s = TestServer.server();
        ManageGoodsFragment goods = manageGoods();
        BatchAddActivity onShelf = TestServer.start(BatchAddActivity.class, tap(goods, R.id.ll_good_on_shelf));
        ListView list = (ListView) onShelf.findViewById(R.id.lv_batch_add);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 0 and row 1 are the two categories; column 0 of each is that category's first good.
        assertEquals("可口可乐", cellName(goodCell(list, 0, 0)));
        assertEquals("红富士苹果", cellName(goodCell(list, 1, 0)));
        goodCell(list, 0, 1).findViewById(R.id.item_good).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(onShelf).getNextStartedActivityForResult();
        // Cell (0,1) is good 104, opened with request code 1; the edit test shows a result of 1
        // makes this list reload.
        assertEquals(104, detail.intent.getIntExtra("good_id", 0));
        assertEquals(1, detail.requestCode);

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.tv_main_add_item_more).performClick();
        Intent more = next(onShelf);
        assertEquals(CategoryDetailActivity.class.getName(), more.getComponent().getClassName());
        CategoryDetailActivity category = TestServer.start(CategoryDetailActivity.class, more);
        LinearLayout tabs = (LinearLayout) category.findViewById(R.id.ll_category_detail_tabs);
        // Three tabs, one per sub-category; the first tab's shelf loads as soon as the screen
        // opens.
        assertEquals(3, tabs.getChildCount());
        TestServer.waitFor(() -> shelfCount(category) == 1);
        // The sub-category request must have been sent; a copy of s.log is searched.
        assertTrue(new java.util.ArrayList<>(s.log).contains("GET api/dealer/for-sale/list-goods-sec/"));
        tabs.getChildAt(2).performClick(); // 饮用水
        TestServer.waitFor(() -> shelfCount(category) == 1 && "农夫山泉".equals(shelfName(category, 0)));

        BatchAddActivity stockout = TestServer.start(BatchAddActivity.class, tap(goods, R.id.ll_good_stockout));
        ListView out = (ListView) stockout.findViewById(R.id.lv_batch_add);
        // The stock-out list also has two category rows, but with other goods in them.
        TestServer.waitFor(() -> out.getAdapter().getCount() == 2);
        assertEquals("雪碧", cellName(goodCell(out, 0, 0)));
        assertEquals("奥利奥饼干", cellName(goodCell(out, 1, 0)));
    }

    private static GridView shelf(CategoryDetailActivity category) {
        Fragment f = shown(category, R.id.fl_category_detail_fragment);
        return f == null || f.getView() == null ? null : (GridView) f.getView().findViewById(R.id.gv_shelf);
    }

    private static int shelfCount(CategoryDetailActivity category) {
        GridView grid = shelf(category);
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    private static String shelfName(CategoryDetailActivity category, int i) {
        GridView grid = shelf(category);
        return cellName(grid.getAdapter().getView(i, null, grid));
    }

    @Test
    public void batchImportPutsAGoodInTheShopWithItsPriceAndChoices() throws Exception {
        StubServer s = TestServer.server();
        ManageGoodsFragment goods = manageGoods();
        BatchAddActivity batch = TestServer.start(BatchAddActivity.class, tap(goods, R.id.iv_item_batch_add));
        ListView list = (ListView) batch.findViewById(R.id.lv_batch_add);
        // The import list has three category rows; row 0's first good is 百事可乐, id 103, not yet in
        // the shop.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("百事可乐", cellName(goodCell(list, 0, 0)));
        goodCell(list, 0, 0).findViewById(R.id.item_good).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("添加百事可乐", text(dialog.getWindow().getDecorView(), R.id.tv_add_good_name));
        // The dialog pre-fills a price of 3.5, which is replaced by 4.2.
        assertEquals("3.5", ((EditText) dialog.findViewById(R.id.et_add_good_price)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_add_good_price)).setText("4.2");
        // Each click turns a choice on; the second half of this test shows that hot stays off when
        // it is not clicked.
        dialog.findViewById(R.id.ll_action_stockout).performClick();
        dialog.findViewById(R.id.ll_action_sell_hot).performClick();
        dialog.findViewById(R.id.tv_action_add).performClick();
        TestServer.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        JSONObject entry = shopEntry(s, 103);
        assertTrue(entry.getBoolean("in_shop"));
        assertEquals(4.2, entry.getDouble("price"), 0.001);
        assertTrue(entry.getBoolean("soldout"));
        assertTrue(entry.getBoolean("hot"));
        // A freshly built cell shows the in-shop flag, so the list's own data was updated and not
        // just the dialog.
        assertEquals(View.VISIBLE, goodCell(list, 0, 0).findViewById(R.id.iv_add_good_item_flag).getVisibility());

        // the same from a sub-category's shelf: its stock-out choice is the one sent
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.tv_main_add_item_more).performClick();
        CategoryDetailActivity category = TestServer.start(CategoryDetailActivity.class, next(batch));
        ((LinearLayout) category.findViewById(R.id.ll_category_detail_tabs)).getChildAt(2).performClick();
        // Tab 2 of this category holds good 106, 怡宝纯净水.
        TestServer.waitFor(() -> shelfCount(category) == 1 && "怡宝纯净水".equals(shelfName(category, 0)));
        GridView grid = shelf(category);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_good).performClick();
        Dialog subDialog = ShadowDialog.getLatestDialog();
        subDialog.findViewById(R.id.ll_action_stockout).performClick();
        subDialog.findViewById(R.id.tv_action_add).performClick();
        // byId returns null until the add arrives, which this waits out.
        TestServer.waitFor(() -> shopEntry(s, 106) != null);
        assertTrue(shopEntry(s, 106).getBoolean("soldout"));
        assertFalse(shopEntry(s, 106).getBoolean("hot"));
        // The price field was not touched, so 2.0 is whatever the dialog pre-filled for good 106.
        assertEquals(2.0, shopEntry(s, 106).getDouble("price"), 0.001);
    }

    @Test
    public void hotListShowsTheShopsHotGoods() throws Exception {
        ManageGoodsFragment goods = manageGoods();
        NoTabGoodListActivity hot = TestServer.start(NoTabGoodListActivity.class, tap(goods, R.id.ll_good_sell_hot));
        GridView grid = (GridView) hot.findViewById(R.id.gv_no_tab);
        // Three hot goods; position 2 is sold by weight and so opens the non-standard detail
        // screen as good 503.
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals("可口可乐", cellName(grid.getAdapter().getView(0, null, grid)));
        click(grid, 2);
        Intent detail = next(hot);
        assertEquals(NonStdGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(503, detail.getIntExtra("good_id", 0));
    }

    @Test
    public void waitingForReviewListsRequestsAndShowsTheirPicture() throws Exception {
        ManageGoodsFragment goods = manageGoods();
        UnknownGoodsActivity waiting = TestServer.start(UnknownGoodsActivity.class, tap(goods, R.id.ll_good_waiting_check));
        GridView grid = (GridView) waiting.findViewById(R.id.gv_not_add_goods_list);
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertTrue(text(waiting.getWindow().getDecorView(), R.id.tv_not_add_goods_explain).startsWith("以下商品已提交平台审核"));
        // The header title is built from the shop's name followed by the waiting-review label.
        assertEquals("便利小店 待审核商品", text(waiting.getWindow().getDecorView(), R.id.tv_header_title));
        View cell = grid.getAdapter().getView(1, null, grid);
        // Cell 1 is the second pending request: its barcode, and a price of 4 shown with the ¥
        // sign and no decimals.
        assertEquals("6908888000027", text(cell, R.id.tv_goods_item_barcode));
        assertEquals("¥4", text(cell, R.id.tv_goods_item_price));
        click(grid, 1);
        Intent photo = next(waiting);
        assertEquals(GoodsImageActivity.class.getName(), photo.getComponent().getClassName());
        // The image screen is handed the photo's path, not its bytes.
        assertEquals("photos/2.jpg", photo.getStringExtra("photo"));
        GoodsImageActivity image = TestServer.start(GoodsImageActivity.class, photo);
        ImageView view = (ImageView) image.findViewById(R.id.iv_goods_image);
        TestServer.waitFor(() -> view.getDrawable() != null); // the stand-in holds no bytes for it
        assertEquals(R.drawable.good_default, shadowOf(view.getDrawable()).getCreatedFromResId());
        // A touch-down anywhere closes the image screen; obtain takes the down time, event time,
        // action, x, y and meta state.
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(image.isFinishing());
    }

    @Test
    public void scanningAKnownBarcodeListsItsGoodsAndPutsOneOnSale() throws Exception {
        StubServer s = TestServer.server();
        ManageGoodsFragment goods = manageGoods();
        GoodsDetailActivity detail = scan(goods, "6901234560039");
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof VerifyBarcodeFragment);
        View verify = shown(detail, R.id.ll_pro_detail_fragment).getView();
        ListView list = (ListView) verify.findViewById(R.id.list);
        // One good matches the scanned code, and the barcode box keeps the code so it can be
        // edited and sent again.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("6901234560039", text(verify, R.id.ev_verify_barcode_value));
        assertEquals("百事可乐", text(list.getAdapter().getView(0, null, list), R.id.tv_verify_good_name));

        click(list, 0);
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof SaleGoodsFragment
                && "百事可乐".equals(text(shown(detail, R.id.ll_pro_detail_fragment).getView(), R.id.tv_sale_goods_name)));
        View sale = shown(detail, R.id.ll_pro_detail_fragment).getView();
        // The button reads 添加商品 here because good 103 is not in the shop yet; the edit test shows
        // 更新商品信息 for a good already there.
        assertEquals("添加商品", text(sale, R.id.bt_sale_goods_update));
        type(sale, R.id.ev_sale_goods_price, "3.8");
        sale.findViewById(R.id.bt_sale_goods_update).performClick();
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof UpdateSuccessFragment);
        assertEquals(detail.getString(R.string.tosale_success),
                text(shown(detail, R.id.ll_pro_detail_fragment).getView(), R.id.tv_update_success_tips));
        assertTrue(shopEntry(s, 103).getBoolean("in_shop"));
        // Good 103 ends up in the shop at the typed price of 3.8.
        assertEquals(3.8, shopEntry(s, 103).getDouble("price"), 0.001);
    }

    @Test
    public void editingAGoodSendsPriceFlagsAndOffShelfThenTheListReloads() throws Exception {
        StubServer s = TestServer.server();
        ManageGoodsFragment goods = manageGoods();
        BatchAddActivity onShelf = TestServer.start(BatchAddActivity.class, tap(goods, R.id.ll_good_on_shelf));
        ListView list = (ListView) onShelf.findViewById(R.id.lv_batch_add);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        goodCell(list, 0, 0).findViewById(R.id.item_good).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(onShelf).getNextStartedActivityForResult();
        GoodsDetailActivity detail = TestServer.start(GoodsDetailActivity.class, asked.intent);
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof SaleGoodsFragment
                && "可口可乐".equals(text(shown(detail, R.id.ll_pro_detail_fragment).getView(), R.id.tv_sale_goods_name)));
        View sale = shown(detail, R.id.ll_pro_detail_fragment).getView();
        // Good 101 starts at 3.0, hot (its button offers cancel_hot_sell), with a name field that
        // cannot be edited.
        assertEquals("3.0", text(sale, R.id.ev_sale_goods_price));
        assertEquals("更新商品信息", text(sale, R.id.bt_sale_goods_update));
        assertEquals(detail.getString(R.string.cancel_hot_sell), text(sale, R.id.tv_no_std_action_sell_hot));
        assertFalse(sale.findViewById(R.id.tv_sale_goods_name).isEnabled());

        // A lone dot is refused like an empty price, before any request is sent.
        type(sale, R.id.ev_sale_goods_price, ".");
        sale.findViewById(R.id.bt_sale_goods_update).performClick();
        assertEquals("请填写商品价格", ShadowToast.getTextOfLatestToast());
        type(sale, R.id.ev_sale_goods_price, "3.3");
        // Each action flips one state: hot turns off, sold-out turns on, and the shelf action
        // takes the good off the shelf once the dialog below confirms it.
        sale.findViewById(R.id.action_sell_hot).performClick();
        sale.findViewById(R.id.action_soldout).performClick();
        sale.findViewById(R.id.action_shelf).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm.getWindow().getDecorView(), R.id.tv_notice_content).contains("可口可乐"));
        // tv_notice_second is the confirming choice; afterwards the off-shelf button offers
        // re_on_shelf.
        confirm.findViewById(R.id.tv_notice_second).performClick();
        assertEquals(detail.getString(R.string.re_on_shelf), text(sale, R.id.tv_no_std_action_off_shelf));
        sale.findViewById(R.id.bt_sale_goods_update).performClick();
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof UpdateSuccessFragment);
        JSONObject entry = shopEntry(s, 101);
        assertEquals(3.3, entry.getDouble("price"), 0.001);
        assertFalse(entry.getBoolean("hot"));
        assertTrue(entry.getBoolean("soldout"));
        assertFalse(entry.getBoolean("in_shop"));

        shown(detail, R.id.ll_pro_detail_fragment).getView().findViewById(R.id.bt_update_success_submit).performClick();
        assertTrue(detail.isFinishing());
        // The success button finishes the edit screen with result code 1.
        assertEquals(1, shadowOf(detail).getResultCode());
        // Robolectric does not deliver results by itself, so the on-shelf list is handed the
        // result by hand. With good 101 off the shelf, the first cell becomes 汇源橙汁.
        shadowOf(onShelf).receiveResult(asked.intent, 1, null);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2 && "汇源橙汁".equals(cellName(goodCell(list, 0, 0))));
    }

    @Test
    public void anUnknownBarcodeLeadsToAddingANewGoodWithPhotoAndTypedBarcode() throws Exception {
        StubServer s = TestServer.server();
        ManageGoodsFragment goods = manageGoods();
        GoodsDetailActivity detail = scan(goods, "6909999000012");
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof VerifyBarcodeFragment);
        View verify = shown(detail, R.id.ll_pro_detail_fragment).getView();
        // The unknown code matches no good, so the list is empty and only the add-goods link leads
        // on.
        assertEquals(0, ((ListView) verify.findViewById(R.id.list)).getAdapter().getCount());
        verify.findViewById(R.id.tv_verify_barcode_add_goods).performClick();
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof SaleGoodsFragment);
        View add = shown(detail, R.id.ll_pro_detail_fragment).getView();
        // Adding a new good from a scan shows the barcode field, which is shown here for the new
        // good.
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_barcode).getVisibility());

        add.findViewById(R.id.iv_sale_goods_image).performClick();
        takePicture(detail);
        // The upload is stored as photo 3 in the "photos" array of s.db, holding the JPEG as
        // Base64 in "data".
        JSONObject photo = StubServer.byId(s.db.getJSONArray("photos"), 3);
        assertNotNull(photo);
        byte[] jpeg = Base64.getDecoder().decode(photo.getString("data"));
        Bitmap uploaded = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(600, uploaded.getWidth()); // shrunk by halves to at most 800 pixels

        type(add, R.id.tv_sale_goods_name, "手工酸奶");
        type(add, R.id.tv_sale_goods_model, "200g");
        type(add, R.id.ev_add_goods_barcode, "6909999000012");
        type(add, R.id.ev_sale_goods_price, "6.5");
        add.findViewById(R.id.bt_sale_goods_update).performClick();
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof UploadSuccessFragment);
        // Index 2 is the third request, after the two present from the start; it must point at
        // photo 3.
        JSONObject request = requests(s).getJSONObject(2);
        assertEquals("手工酸奶", request.getString("name"));
        assertEquals("200g", request.getString("model"));
        assertEquals("6909999000012", request.getString("barcode"));
        assertEquals(6.5, request.getDouble("price"), 0.001);
        assertEquals(3, request.getInt("photo_id"));
        shown(detail, R.id.ll_pro_detail_fragment).getView().findViewById(R.id.bt_upload_success_submit).performClick();
        assertTrue(detail.isFinishing());

        // the new good waits for review, and its picture is the one uploaded
        UnknownGoodsActivity waiting = TestServer.start(UnknownGoodsActivity.class, tap(goods, R.id.ll_good_waiting_check));
        GridView grid = (GridView) waiting.findViewById(R.id.gv_not_add_goods_list);
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 3);
        // The new request's cell is found by its barcode, since the test does not fix the list's
        // order.
        int cell = 0;
        while (!"6909999000012".equals(text(grid.getAdapter().getView(cell, null, grid), R.id.tv_goods_item_barcode))) {
            cell++;
        }
        click(grid, cell);
        GoodsImageActivity image = TestServer.start(GoodsImageActivity.class, next(waiting));
        ImageView view = (ImageView) image.findViewById(R.id.iv_goods_image);
        TestServer.waitFor(() -> view.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Compares aspect ratios by cross-multiplying, which avoids integer division. For 600 by
        // 450 uploaded and 300 by 225 shown, 600*225 = 450*300 = 135000.
        assertEquals(uploaded.getWidth() * shown.getHeight(), uploaded.getHeight() * shown.getWidth());
    }

    @Test
    public void correctingAGoodSendsNameModelBarcodeAndPhoto() throws Exception {
        StubServer s = TestServer.server();
        ManageGoodsFragment goods = manageGoods();
        // Cell 1 of the first shelf is 汇源橙汁, good 104.
        GoodsDetailActivity detail = shelfGood(goods, 1);
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof SaleGoodsFragment
                && "汇源橙汁".equals(text(shown(detail, R.id.ll_pro_detail_fragment).getView(), R.id.tv_sale_goods_name)));
        View header = detail.findViewById(R.id.hv_pro_detail);
        // The header's right-hand text offers the correction screen; clicking it also retitles the
        // header.
        assertEquals(detail.getString(R.string.goods_correct), text(header, R.id.tv_header_rltitle));
        header.findViewById(R.id.tv_header_right).performClick();
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof CorrectGoodsInfoFragment);
        assertEquals(detail.getString(R.string.correct_goods_title), text(header, R.id.tv_header_title));
        View correct = shown(detail, R.id.ll_pro_detail_fragment).getView();
        // The form opens pre-filled with the good's model and barcode; the barcode is left as is
        // and sent unchanged.
        assertEquals("1L", text(correct, R.id.ev_correct_production_model));
        assertEquals("6901234560046", text(correct, R.id.ev_correct_production_barcode));

        correct.findViewById(R.id.iv_correct_production_image).performClick();
        takePicture(detail);
        type(correct, R.id.ev_correct_production_name, "汇源100%橙汁");
        type(correct, R.id.ev_correct_production_model, "1.5L");
        correct.findViewById(R.id.bt_correct_production_correct).performClick();
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof CorrectSuccessFragment);
        // The first entry in goods_corrections; it carries the picture taken above as photo 3.
        JSONObject c = s.db.getJSONArray("goods_corrections").getJSONObject(0);
        assertEquals(104, c.getInt("good_id"));
        assertEquals("汇源100%橙汁", c.getString("name"));
        assertEquals("1.5L", c.getString("model"));
        assertEquals("6901234560046", c.getString("barcode"));
        assertEquals(3, c.getInt("photo_id"));
        shown(detail, R.id.ll_pro_detail_fragment).getView().findViewById(R.id.bt_correct_success_submit).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void nonStdCategoryListsGoodsAndAGoodsUnitsAndFlagsGoToUpdate() throws Exception {
        StubServer s = TestServer.server();
        ManageGoodsFragment goods = manageGoods();
        SelectNonStdGoodsActivity select = TestServer.start(SelectNonStdGoodsActivity.class,
                tap(goods, R.id.iv_item_nonstd_layout));
        ViewGroup chips = (ViewGroup) select.findViewById(R.id.wl_select_nonstd_categories);
        // Three category chips must load before one can be picked.
        TestServer.waitFor(() -> chips.getChildCount() == 3);
        chips.getChildAt(0).performClick(); // 水果
        ListView list = (ListView) select.findViewById(R.id.ll_select_nonstd_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3); // header + 2 goods
        // Position 1 is the first good, because the header takes position 0. It opens good 501 for
        // a result, with its three weight units.
        click(list, 1);
        ShadowActivity.IntentForResult asked = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(501, asked.intent.getIntExtra("good_id", 0));
        assertEquals(3, ((java.util.List<?>) asked.intent.getSerializableExtra("weightunit")).size());

        NonStdGoodsDetailActivity detail = TestServer.start(NonStdGoodsDetailActivity.class, asked.intent);
        TestServer.waitFor(() -> shown(detail, R.id.ll_nonstd_goods_detail_fragment) instanceof NonStdGoodsAddFragment);
        View form = shown(detail, R.id.ll_nonstd_goods_detail_fragment).getView();
        assertEquals("红富士苹果", text(form, R.id.name));
        assertEquals("份", text(form, R.id.tv_model_unit));
        assertEquals("斤", text(form, R.id.tv_weight_unit));
        // The form pre-fills good 501's name, its units and a weight of 0.5.
        assertEquals("0.5", text(form, R.id.weight));

        type(form, R.id.price, "7.2");
        type(form, R.id.weight, "500");
        form.findViewById(R.id.tv_weight_unit).performClick();
        Dialog units = ShadowDialog.getLatestDialog();
        ListView unitList = (ListView) units.findViewById(R.id.listview);
        assertEquals(3, unitList.getAdapter().getCount());
        click(unitList, 1); // 克
        assertEquals("克", text(form, R.id.tv_weight_unit));
        form.findViewById(R.id.action_sell_hot).performClick();
        form.findViewById(R.id.submit).performClick();
        TestServer.waitFor(() -> shown(detail, R.id.ll_nonstd_goods_detail_fragment) instanceof UpdateSuccessFragment);
        JSONObject entry = shopEntry(s, 501);
        assertEquals(7.2, entry.getDouble("price"), 0.001);
        assertEquals(500, entry.getDouble("weight_value"), 0.001);
        // The unit sent is the chosen list position plus one: position 1 gives 2 here, and
        // position 2 gives model unit 3 in the next test.
        assertEquals(2, entry.getInt("weight_unit"));
        assertTrue(entry.getBoolean("hot"));
        shown(detail, R.id.ll_nonstd_goods_detail_fragment).getView().findViewById(R.id.bt_update_success_submit).performClick();
        // Result code 1, the same value the standard edit screen returns on success.
        assertEquals(1, shadowOf(detail).getResultCode());
    }

    @Test
    public void aNewNonStdGoodGoesToAddWithPhotoAndUnits() throws Exception {
        StubServer s = TestServer.server();
        ManageGoodsFragment goods = manageGoods();
        SelectNonStdGoodsActivity select = TestServer.start(SelectNonStdGoodsActivity.class,
                tap(goods, R.id.iv_item_nonstd_layout));
        ViewGroup chips = (ViewGroup) select.findViewById(R.id.wl_select_nonstd_categories);
        TestServer.waitFor(() -> chips.getChildCount() == 3);
        // bt_sale_goods_add starts the add form for a new weighed good, without picking a category
        // first.
        select.findViewById(R.id.bt_sale_goods_add).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(select).getNextStartedActivityForResult();
        NonStdGoodsDetailActivity detail = TestServer.start(NonStdGoodsDetailActivity.class, asked.intent);
        TestServer.waitFor(() -> shown(detail, R.id.ll_nonstd_goods_detail_fragment) instanceof NonStdGoodsAddFragment);
        View form = shown(detail, R.id.ll_nonstd_goods_detail_fragment).getView();
        assertEquals("添加商品", text(form, R.id.submit));

        // Submitting step by step shows the order of the checks. The photo is checked first, then
        // the price, where a bare dot still fails. The model comes last: 99999999999 is refused
        // and 1 is accepted.
        form.findViewById(R.id.submit).performClick();
        assertEquals("请先上传商品图片", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.img).performClick();
        takePicture(detail);
        type(form, R.id.name, "散装花生");
        type(form, R.id.model, "1");
        type(form, R.id.weight, "1");
        form.findViewById(R.id.tv_model_unit).performClick();
        click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview), 2); // 盒
        form.findViewById(R.id.submit).performClick();
        assertEquals("请填写商品价格", ShadowToast.getTextOfLatestToast());
        type(form, R.id.price, ".");
        form.findViewById(R.id.submit).performClick();
        assertEquals("请填写商品价格", ShadowToast.getTextOfLatestToast());
        type(form, R.id.price, "9.9");
        type(form, R.id.model, "99999999999");
        form.findViewById(R.id.submit).performClick();
        assertEquals("请填写商品规格", ShadowToast.getTextOfLatestToast());
        type(form, R.id.model, "1");
        form.findViewById(R.id.submit).performClick();
        TestServer.waitFor(() -> shown(detail, R.id.ll_nonstd_goods_detail_fragment) instanceof UploadSuccessFragment);
        JSONObject request = requests(s).getJSONObject(2);
        assertEquals("散装花生", request.getString("name"));
        // is_std false marks a weighed good; the weight unit stays 1 because none was picked.
        assertFalse(request.getBoolean("is_std"));
        assertEquals(9.9, request.getDouble("price"), 0.001);
        assertEquals(3, request.getInt("model_unit"));
        assertEquals(1, request.getInt("weight_unit"));
        assertEquals(3, request.getInt("photo_id"));
        shown(detail, R.id.ll_nonstd_goods_detail_fragment).getView().findViewById(R.id.bt_upload_success_submit).performClick();
        assertEquals(1, shadowOf(detail).getResultCode());
    }

    // ---- rules and error paths ----

    @Test
    public void emptyEntriesSayWhatIsMissing() throws Exception {
        StubServer s = TestServer.server();
        ManageGoodsFragment goods = manageGoods();
        // An empty search box shows a toast and starts nothing, hence the null next intent.
        goods.getView().findViewById(R.id.search).performClick();
        assertEquals("请输入要搜索的商品名称", ShadowToast.getTextOfLatestToast());
        assertNull(next(goods.getActivity()));

        BatchAddActivity batch = TestServer.start(BatchAddActivity.class, tap(goods, R.id.iv_item_batch_add));
        ListView list = (ListView) batch.findViewById(R.id.lv_batch_add);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
        // Row 2's first good. A blank price and a lone dot are both refused before sending, and
        // the dialog stays open.
        goodCell(list, 2, 0).findViewById(R.id.item_good).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_add_good_price)).setText(" ");
        dialog.findViewById(R.id.tv_action_add).performClick();
        assertEquals("请填写价格", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_add_good_price)).setText(".");
        dialog.findViewById(R.id.tv_action_add).performClick();
        assertEquals("请填写价格", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // a new good: photo first, then price, name and model
        GoodsDetailActivity detail = scan(goods, "6909999000012");
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof VerifyBarcodeFragment);
        shown(detail, R.id.ll_pro_detail_fragment).getView().findViewById(R.id.tv_verify_barcode_add_goods).performClick();
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof SaleGoodsFragment);
        View add = shown(detail, R.id.ll_pro_detail_fragment).getView();
        add.findViewById(R.id.bt_sale_goods_update).performClick();
        assertEquals("请先上传商品图片", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.iv_sale_goods_image).performClick();
        takePicture(detail);
        // Each step types "5" into the field with that resource name, then expects the next
        // check's toast. With nothing typed the price is missing, then the name, then the model,
        // which fixes the order of the checks.
        String[][] steps = {{"", "请填写商品价格"}, {"ev_sale_goods_price", "请填写商品名称"},
                {"tv_sale_goods_name", "请填写商品规格"}};
        for (String[] step : steps) {
            if (!step[0].isEmpty()) {
                // getIdentifier turns the resource name into its id, so the table can hold plain
                // strings.
                type(add, detail.getResources().getIdentifier(step[0], "id", detail.getPackageName()), "5");
            }
            add.findViewById(R.id.bt_sale_goods_update).performClick();
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
        type(add, R.id.tv_sale_goods_model, "5");
        // With every field filled, a price of "." still fails. No request was added, so the count
        // stays at 2.
        type(add, R.id.ev_sale_goods_price, ".");
        add.findViewById(R.id.bt_sale_goods_update).performClick();
        assertEquals("请填写商品价格", ShadowToast.getTextOfLatestToast());
        assertEquals(2, requests(s).length());
    }

    @Test
    public void refusalsFromTheServerAreShown() throws Exception {
        StubServer s = TestServer.server();
        ManageGoodsFragment goods = manageGoods();
        // an empty typed barcode: the server refuses, the verify screen stays
        GoodsDetailActivity detail = scan(goods, "6909999000012");
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof VerifyBarcodeFragment);
        View verify = shown(detail, R.id.ll_pro_detail_fragment).getView();
        type(verify, R.id.ev_verify_barcode_value, "");
        verify.findViewById(R.id.btn_verify_barcode_submit).performClick();
        TestServer.waitFor(() -> "请输入商品条码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(detail, R.id.ll_pro_detail_fragment) instanceof VerifyBarcodeFragment);
        // a typed known code re-lists
        type(verify, R.id.ev_verify_barcode_value, "6901234560015");
        verify.findViewById(R.id.btn_verify_barcode_submit).performClick();
        // A new fragment view, not the old one, must appear, with one match for the typed code.
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) != null
                && shown(detail, R.id.ll_pro_detail_fragment).getView() != verify
                && ((ListView) shown(detail, R.id.ll_pro_detail_fragment).getView().findViewById(R.id.list)).getAdapter().getCount() == 1);

        // a good put in the shop elsewhere meanwhile: adding it again is refused
        BatchAddActivity batch = TestServer.start(BatchAddActivity.class, tap(goods, R.id.iv_item_batch_add));
        ListView list = (ListView) batch.findViewById(R.id.lv_batch_add);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
        goodCell(list, 1, 0).findViewById(R.id.item_good).performClick(); // 乐事薯片
        // Good 108 is put in the shop after the dialog opened, so the add is for a good that is
        // already there.
        s.db.getJSONArray("shop_goods").put(new JSONObject("{\"id\":108,\"price\":7,\"hot\":false,\"soldout\":false,\"in_shop\":true}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_action_add).performClick();
        TestServer.waitFor(() -> "商品已在店铺中".equals(ShadowToast.getTextOfLatestToast()));
        // A refused add leaves the dialog open for another try.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void failedShelfRequestsEndTheWaitAndSayTheRequestFailed() throws Exception {
        StubServer s = TestServer.server();
        ManageGoodsFragment goods = manageGoods();
        // Both paths fail from here on. The import list still loads, since its own path is not in
        // the set.
        s.failing.add("api/dealer/add-goods/");
        s.failing.add("api/dealer/for-sale/list-goods-sec/");
        BatchAddActivity batch = TestServer.start(BatchAddActivity.class, tap(goods, R.id.iv_item_batch_add));
        ListView list = (ListView) batch.findViewById(R.id.lv_batch_add);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
        goodCell(list, 0, 0).findViewById(R.id.item_good).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_action_add).performClick();
        // Checked right after the add; the dialog must stay open.
        TestServer.failed();
        assertTrue(dialog.isShowing());

        // a sub-category's shelf whose list fails
        BatchAddActivity onShelf = TestServer.start(BatchAddActivity.class, tap(goods, R.id.ll_good_on_shelf));
        ListView shelves = (ListView) onShelf.findViewById(R.id.lv_batch_add);
        TestServer.waitFor(() -> shelves.getAdapter().getCount() == 2);
        shelves.getAdapter().getView(0, null, shelves).findViewById(R.id.tv_main_add_item_more).performClick();
        // This time the sub-category shelf request fails as the screen opens.
        TestServer.start(CategoryDetailActivity.class, next(onShelf));
        TestServer.failed();
    }

    @Test
    public void failedGoodsFormsEndTheWaitAndSayTheRequestFailed() throws Exception {
        StubServer s = TestServer.server();
        ManageGoodsFragment goods = manageGoods();
        // Update, correction and non-standard add all fail for the rest of this test.
        for (String path : new String[] {"update-goods/", "correct-goods/", "non-std-goods/add/"}) {
            s.failing.add("api/dealer/" + path);
        }
        GoodsDetailActivity detail = shelfGood(goods, 0);
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof SaleGoodsFragment
                && "可口可乐".equals(text(shown(detail, R.id.ll_pro_detail_fragment).getView(), R.id.tv_sale_goods_name)));
        // The form is submitted exactly as loaded, so the server's failure is the only one.
        shown(detail, R.id.ll_pro_detail_fragment).getView().findViewById(R.id.bt_sale_goods_update).performClick();
        TestServer.failed();
        assertTrue(shown(detail, R.id.ll_pro_detail_fragment) instanceof SaleGoodsFragment);

        detail.findViewById(R.id.hv_pro_detail).findViewById(R.id.tv_header_right).performClick();
        TestServer.waitFor(() -> shown(detail, R.id.ll_pro_detail_fragment) instanceof CorrectGoodsInfoFragment);
        shown(detail, R.id.ll_pro_detail_fragment).getView().findViewById(R.id.bt_correct_production_correct).performClick();
        TestServer.failed();
        // The failed correction leaves goods_corrections empty.
        assertEquals(0, s.db.getJSONArray("goods_corrections").length());

        SelectNonStdGoodsActivity select = TestServer.start(SelectNonStdGoodsActivity.class,
                tap(goods, R.id.iv_item_nonstd_layout));
        TestServer.waitFor(() -> ((ViewGroup) select.findViewById(R.id.wl_select_nonstd_categories)).getChildCount() == 3);
        select.findViewById(R.id.bt_sale_goods_add).performClick();
        NonStdGoodsDetailActivity add = TestServer.start(NonStdGoodsDetailActivity.class,
                shadowOf(select).getNextStartedActivityForResult().intent);
        TestServer.waitFor(() -> shown(add, R.id.ll_nonstd_goods_detail_fragment) instanceof NonStdGoodsAddFragment);
        View form = shown(add, R.id.ll_nonstd_goods_detail_fragment).getView();
        form.findViewById(R.id.img).performClick();
        takePicture(add);
        // Every field gets 1, so the form passes its own checks and only the request fails.
        for (int field : new int[] {R.id.name, R.id.model, R.id.weight, R.id.price}) {
            type(form, field, "1");
        }
        form.findViewById(R.id.submit).performClick();
        TestServer.failed();
        assertEquals(2, requests(s).length());
    }

    @Test
    public void aGoodWhoseDetailDidNotLoadTakesNoChanges() throws Exception {
        StubServer s = TestServer.server();
        ManageGoodsFragment goods = manageGoods();
        // The detail request fails, so the form never receives its good's data.
        s.failing.add("api/dealer/goods/detail/");
        GoodsDetailActivity detail = shelfGood(goods, 0);
        TestServer.waitFor(() -> s.log.contains("GET api/dealer/goods/detail/"));
        TestServer.settle();
        View sale = shown(detail, R.id.ll_pro_detail_fragment).getView();
        // The toggles and the submit button are all clicked; none of them may post an update or
        // change good 101.
        for (int id : new int[] {R.id.action_soldout, R.id.action_sell_hot, R.id.action_shelf, R.id.bt_sale_goods_update}) {
            sale.findViewById(id).performClick();
        }
        TestServer.settle();
        assertFalse(s.log.contains("POST api/dealer/update-goods/"));
        assertFalse(shopEntry(s, 101).getBoolean("soldout"));
    }

    @Test
    public void nonStdListHeaderOpensNoGoods() throws Exception {
        SelectNonStdGoodsActivity select = TestServer.start(SelectNonStdGoodsActivity.class,
                tap(manageGoods(), R.id.iv_item_nonstd_layout));
        ViewGroup chips = (ViewGroup) select.findViewById(R.id.wl_select_nonstd_categories);
        TestServer.waitFor(() -> chips.getChildCount() == 3);
        ListView list = (ListView) select.findViewById(R.id.ll_select_nonstd_list);
        // Clicked before any category loads, while the list holds only its header.
        click(list, 0); // no goods yet
        chips.getChildAt(0).performClick();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
        click(list, 0);
        assertEquals(SelectNonStdGoodsActivity.class.getName(), // the last screen started is still this one
                shadowOf(select).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void failedGoodsListsAndDetailsEndTheWaitAndSayTheRequestFailed() throws Exception {
        StubServer s = TestServer.server();
        ManageGoodsFragment goods = manageGoods();
        NoTabGoodListActivity hot = TestServer.start(NoTabGoodListActivity.class, tap(goods, R.id.ll_good_sell_hot));
        GridView grid = (GridView) hot.findViewById(R.id.gv_no_tab);
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        click(grid, 2);
        // The weighed good's intent is kept so the detail screen can be reopened later with
        // failing requests.
        Intent weighed = next(hot);
        NonStdGoodsDetailActivity edit = TestServer.start(NonStdGoodsDetailActivity.class, weighed);
        TestServer.waitFor(() -> shown(edit, R.id.ll_nonstd_goods_detail_fragment) instanceof NonStdGoodsAddFragment);
        // Added after the form loaded, so only its submit fails.
        s.failing.add("api/dealer/non-std-goods/update/");
        shown(edit, R.id.ll_nonstd_goods_detail_fragment).getView().findViewById(R.id.submit).performClick();
        TestServer.failed();
        assertTrue(s.log.contains("POST api/dealer/non-std-goods/update/"));

        // Each listed path fails, and each screen below is opened once and checked with
        // TestServer.failed(). For scan, the failing request is search-barcode-list, sent after
        // the decode.
        for (String path : new String[] {"goods/detail/", "import/categories/", "hot-goods/", "goodsrequest/list/",
                "search-barcode-list/", "non-std-goods/categories/"}) {
            s.failing.add("api/dealer/" + path);
        }
        TestServer.start(NonStdGoodsDetailActivity.class, weighed);
        TestServer.failed();
        TestServer.start(BatchAddActivity.class, tap(goods, R.id.iv_item_batch_add));
        TestServer.failed();
        TestServer.start(NoTabGoodListActivity.class, tap(goods, R.id.ll_good_sell_hot));
        TestServer.failed();
        TestServer.start(UnknownGoodsActivity.class, tap(goods, R.id.ll_good_waiting_check));
        TestServer.failed();
        scan(goods, "6901234560039");
        TestServer.failed();
        TestServer.start(SelectNonStdGoodsActivity.class, tap(goods, R.id.iv_item_nonstd_layout));
        TestServer.failed();
    }
}
