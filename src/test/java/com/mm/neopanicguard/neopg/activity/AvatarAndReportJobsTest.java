package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.registrationv2.settings.profile.Profile2Activity;
import com.squareup.picasso.PicassoProvider;
import com.yalantis.ucrop.UCropActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import rootservice.RootService;

/** Jobs with pictures: a new avatar picked from the gallery and cropped; a report. Real decoding, so crops have the picture's size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarAndReportJobsTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() {
        RootService.stop();
        Session.ACCESS_TOKEN = null;
    }

    @Test public void avatarFromTheGalleryReachesTheServer() throws Exception {
        ActionActivity_ main = ProfileJobsTest.main();
        main.selectItem(main.sideMenuAdapter.getProfileIndex());
        Profile2Activity profile = ProfileJobsTest.next(main, Profile2Activity.class);
        profile.findViewById(R.id.avatarImageView).performClick();
        Jobs.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Jobs.settle();
        // Choosing the negative button in the avatar dialog leads to a gallery pick, so the next
        // activity the profile started must be an ACTION_GET_CONTENT intent.
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = new File(profile.getCacheDir(), "picked.png");
        // A real 200×300 PNG in the cache directory, handed back as the pick's result, gives the
        // crop screen a picture that native graphics can decode.
        Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        UCropActivity crop = ProfileJobsTest.next(profile, UCropActivity.class);
        ImageView cropped = crop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        // The crop menu is clicked only once the crop view holds the decoded picture.
        Jobs.until(() -> cropped.getDrawable() != null);
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        Jobs.until(crop::isFinishing);
        // Robolectric does not route a finished activity's result to its caller, so the crop's
        // result code and intent are delivered to the profile by hand, with the crop's own start
        // intent as the request.
        shadowOf(profile).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        profile.findViewById(R.id.buttonSubmit).performClick();
        Jobs.until(profile::isFinishing);
        // Submitting the profile must have updated both the server record and the session, so the
        // two avatar values match.
        assertEquals(Jobs.server("standin_records").get("avatar").getAsString(), Session.getInstance().getLoginResponse().getLoginData().getAvatar());
    }

    @Test public void reportOfACategoryReachesTheServer() throws Exception {
        // Registers Picasso's provider under the authority the app's build uses, so that Picasso
        // can start inside this test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.mm.safer.com.squareup.picasso");
        ActionActivity_ main = ProfileJobsTest.main();
        main.findViewById(R.id.btn_exit).performClick();
        Jobs.settle();
        RecyclerView categories = main.findViewById(R.id.reports_list);
        // The second row of the categories list is the one the server must record as "Harassment".
        categories.getChildAt(1).performClick();
        ReportActivity_ report = ProfileJobsTest.next(main, ReportActivity_.class);
        ((EditText) report.findViewById(R.id.report_edit)).setText("Followed from the station");
        report.findViewById(R.id.report_send).performClick();
        Jobs.until(report::isFinishing);
        JsonObject r = ProfileJobsTest.lastRecord();
        assertEquals("Harassment", r.get("category").getAsString());
        assertEquals("Followed from the station", r.get("description").getAsString());
    }
}
