/*
 * Drives screens that are reached only by an explicit intent, plus some helpers and widgets,
 * through Robolectric against the backend test server that the base class holds. The build-detail
 * tests seed a build, which may have a video and house types. They launch the detail screen with a
 * BUILD_ID extra, click its radio buttons to switch tabs, and wait for each tab fragment by tag
 * before reading its views. The remaining tests cover a highlights pager, a presenter call with no
 * callback, a dialog's confirm path, the beep's media player lifecycle, and a screen-size check
 * under a locale that writes decimals with a comma.
 */
package com.ixmerex.yijiashuo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmerex.yijiashuo.acty.AppBrightSpotActy;
import com.ixmerex.yijiashuo.acty.BuildDetailActy;
import com.ixmerex.yijiashuo.publicData.PublicPresenter;
import com.talterel.android.util.NumberUtils;
import com.talterel.android.util.SoundUitls;
import com.talterel.android.widget.NormalDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Locale;

import backend.BackendServer;

import static org.junit.Assert.*;

/** Issue 13: the screens from older versions that nothing starts, each started from its intent; and helpers and widgets that nothing calls. */
public class OlderClassesTest extends AppTest {

    /**
     * Polls until the fragment with this tag exists and is visible, then looks it up again to
     * return its root view. The wait comes first because the fragment is not necessarily attached
     * when the click or launch returns, so an early lookup could give null.
     */
    private static View tab(BuildDetailActy detail, String tag) {
        waitFor(() -> {
            Fragment f = detail.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isVisible();
        });
        return detail.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads the solid fill colour of an indicator dot. The cast throws ClassCastException if the
     * dot's background is not a GradientDrawable.
     */
    private static int color(View dot) {
        return ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor();
    }

    /**
     * Every detail launch carries the build id under the BUILD_ID extra.
     */
    private static Intent build(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), BuildDetailActy.class).putExtra("BUILD_ID", id);
    }

    @Test
    public void buildDetailOpensOnTheVideoAndItsTabsShowTheFloorPlansAndThePicture() {
        // A build with a video URL and two house types makes all three tabs available, and the
        // screen is expected to open on the video tab.
        BackendServer.Build b = server.addBuild("3101", "江景苑", 0);
        b.video = server.baseUrl() + "/video/3101.html";
        server.addHouseType("3101", "A户型", "两室一厅");
        server.addHouseType("3101", "B户型", "三室两厅");
        BuildDetailActy detail = launch(build("3101"));

        // The video fragment's WebView must have loaded exactly the build's video URL.
        WebView video = tab(detail, "buildVideoFragment").findViewById(R.id.acty_webview);
        assertEquals(b.video, Shadows.shadowOf(video).getLastLoadedUrl());

        detail.findViewById(R.id.build_rdo_hx).performClick();
        View plans = tab(detail, "buildHXFragment");
        // The counter reads position plus one over the count: with two house types, page 0 gives
        // 1/2, and paging to index 1 gives 2/2 with the second type's description.
        assertEquals("1/2", text(plans, R.id.tv_num));
        assertEquals("A户型", text(plans, R.id.hx_name));
        ((ViewPager) plans.findViewById(R.id.viewPager_lib)).setCurrentItem(1);
        assertEquals("2/2", text(plans, R.id.tv_num));
        assertEquals("三室两厅", text(plans, R.id.hx_des));

        detail.findViewById(R.id.build_rdo_xg).performClick();
        ImageView picture = tab(detail, "buildXGFragment").findViewById(R.id.build_des_image);
        // The picture loads asynchronously, so the test waits for a drawable with intrinsic width
        // 640 instead of asserting at once.
        waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 640);
        // Switching tabs hides the previous fragment rather than removing it, so it can still be
        // found by tag.
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("buildHXFragment").isHidden());
    }

    @Test
    public void buildDetailWithoutVideoOrFloorPlansOpensOnThePictureAndAnUnknownBuildShowsNone() {
        // With no video and no house types, only the picture tab opens and the other two radio
        // buttons are GONE.
        server.addBuild("3102", "山景苑", 0);
        BuildDetailActy detail = launch(build("3102"));
        tab(detail, "buildXGFragment");
        assertEquals(View.GONE, detail.findViewById(R.id.build_rdo_video).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.build_rdo_hx).getVisibility());

        // Id 3199 was never added to the server, so no tab fragment may be added at all.
        BuildDetailActy unknown = launch(build("3199"));
        waitFor(() -> true);
        assertEquals(0, unknown.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void buildDetailRecreatedKeepsOneCopyOfEachTabWithItsContent() {
        BackendServer.Build b = server.addBuild("3103", "湖景苑", 0);
        b.video = server.baseUrl() + "/video/3103.html";
        server.addHouseType("3103", "A户型", "两室一厅");
        // setup takes the activity through create, start and resume, so its tabs can be waited for
        // on the controller's current instance.
        ActivityController<BuildDetailActy> controller = Robolectric.buildActivity(BuildDetailActy.class, build("3103")).setup();
        tab(controller.get(), "buildVideoFragment");
        controller.get().findViewById(R.id.build_rdo_hx).performClick();
        tab(controller.get(), "buildHXFragment");

        // After recreate, the fragment manager restores the saved fragments. Exactly two (video
        // and house types) must exist, so the screen must not add fresh copies beside the restored
        // ones, and the restored WebView must have the same URL loaded.
        BuildDetailActy again = controller.recreate().get();
        assertEquals("A户型", text(again.getSupportFragmentManager().findFragmentByTag("buildHXFragment").getView(), R.id.hx_name));
        WebView video = tab(again, "buildVideoFragment").findViewById(R.id.acty_webview);
        assertEquals(b.video, Shadows.shadowOf(video).getLastLoadedUrl());
        assertEquals(2, again.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void highlightsPageThroughFourPicturesWithOneMarkedDot() {
        Activity spot = launch(new Intent(RuntimeEnvironment.getApplication(), AppBrightSpotActy.class));
        ViewPager pager = spot.findViewById(R.id.viewPager_lib);
        ViewGroup dots = spot.findViewById(R.id.indicatorGroup_lib);
        // The highlights screen has four pages and four dots. After selecting page 2, only the dot
        // at index 2 is white and the other three are 0xFFCCCCCC.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        pager.setCurrentItem(2);
        for (int i = 0; i < 4; i++) assertEquals(i == 2 ? Color.WHITE : 0xFFCCCCCC, color(dots.getChildAt(i)));
    }

    @Test
    public void aPresenterWithoutACallbackSubscribesToABuild() throws Exception {
        BackendServer.User u = signIn("13800000091", "pw");
        server.addBuild("3103", "湖景苑", 0);
        Activity spot = launch(new Intent(RuntimeEnvironment.getApplication(), AppBrightSpotActy.class));
        // The presenter is built from the activity alone, with no callback. Its attention call
        // must still reach the backend, which then records manager:5 for build 3103 under the
        // signed-in user.
        new PublicPresenter(spot).attentionBuild("3103", "", "5", "", "");
        drainBackground();
        assertEquals("manager:5", u.builds.get("3103"));
    }

    @Test
    public void normalDialogWithoutAMessageStaysOpenWhenConfirmedEmpty() {
        Activity spot = launch(new Intent(RuntimeEnvironment.getApplication(), AppBrightSpotActy.class));
        // Confirming a dialog that has no message must run the OK listener but leave the dialog
        // showing. The one-element array lets the lambda record the call.
        NormalDialog dialog = new NormalDialog(spot);
        boolean[] ok = {false};
        dialog.setOnOKClickedListener(() -> ok[0] = true);
        dialog.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(ok[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theBeepReleasesItsPlayerWhenItEnds() {
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Every data source gets a 100 ms duration with no preparation delay, and the create
        // listener captures the shadow of the player the sound helper makes. Idling the main
        // looper for 200 ms runs past the end, so the player must end up in the END state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        SoundUitls.sound(RuntimeEnvironment.getApplication());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void fullScreenCheckWorksWhereTheDecimalSeparatorIsAComma() {
        Locale locale = Locale.getDefault();
        // The check must still return true when the default locale writes decimals with a comma.
        // Restoring the saved default in finally keeps later tests from running under the German
        // locale, even if the assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertTrue(NumberUtils.isQuanScreen(RuntimeEnvironment.getApplication()));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
