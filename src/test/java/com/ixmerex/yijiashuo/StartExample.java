package com.ixmerex.yijiashuo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ixmerex.yijiashuo.acty.AppStartActy;
import com.ixmerex.yijiashuo.acty.CoverActy;
import com.ixmerex.yijiashuo.acty.GuideActy;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The program's start (README): the launcher as Android starts it, each screen it leads to, printed. */
public class StartExample extends AppTest {

    @Test
    public void firstRunShowsTheGuideThenTheAdThenTheMainScreen() {
        server.addCover("7", 2, "https://www.app.example/ad/7");
        Activity start = Robolectric.buildActivity(AppStartActy.class).setup().get();
        System.out.print(screen(start));
        Activity guide = launch(started(start));
        assertEquals(GuideActy.class, guide.getClass());
        ViewPager pager = guide.findViewById(R.id.viewPager_lib);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor(() -> true);
        System.out.print(screen(guide));
        guide.findViewById(R.id.guide_goto_main).performClick();
        Intent next = started(guide);
        Activity cover = launch(next);
        System.out.print(screen(cover));
        assertEquals(CoverActy.class, cover.getClass());
        assertEquals("7", Constants.adId);
        // the ad page, when its ad is over, calls the app's React module; without a saved token the main screen shows
        AApplication.getAppReactPackage().getRnManager().adLoadFinish();
        Activity main = launch(started(cover));
        System.out.print(screen(main));
        assertEquals(MainActivity.class, main.getClass());
    }
}
