/*
 * Concrete form of BaseAlertActivity, wired through the AndroidAnnotations runtime. It fills
 * helpers, the server action and the intent extras before the parent onCreate runs. When content
 * is set, it binds the progress views and then runs afterViews. Dialog and progress calls are
 * moved to the main thread, and stopRecording is moved to a background task. The nested
 * IntentBuilder_ builds launch intents that carry the mandown, receiver and notification flags
 * under the extra keys declared here.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.video.CameraManager_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseAlertActivity_ extends BaseAlertActivity
    implements HasViews, OnViewChangedListener {

  /**
   * These keys are read by injectExtras_ and written by the builder's setters; a missing key
   * leaves the field at its default.
   */
  public final static String MANDOWN_EXTRA = "mandown";
  public final static String FROM_RECEIVER_EXTRA = "FROM_RECEIVER";
  public final static String FROM_NOTIFICATION_EXTRA = "from_notification";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override public void onCreate(Bundle savedInstanceState) {
    // This activity's notifier is made current for init_ and the parent onCreate, and the previous
    // notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier =
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate, so the extras and the error handler are in place when
    // BaseAlertActivity.onCreate and its base classes run.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    mGpsUtils = CheckGPSUtils_.getInstance_(this);
    mRemoteConfig = RemoteConfig_.getInstance_(this);
    cameraManager = CameraManager_.getInstance_(this);
    myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
    injectExtras_();
    // apiAction must exist before setExceptionHandler attaches myErrorHandler to it.
    apiAction = new ServerApiAction_(this);
    setExceptionHandler();
  }

  @Override public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each overload notifies only after the layout is set, which leads to onViewChanged and from
    // there to afterViews.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static BaseAlertActivity_.IntentBuilder_ intent(Context context) {
    return new BaseAlertActivity_.IntentBuilder_(context);
  }

  public static BaseAlertActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new BaseAlertActivity_.IntentBuilder_(fragment);
  }

  public static BaseAlertActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment
                                                             supportFragment) {
    return new BaseAlertActivity_.IntentBuilder_(supportFragment);
  }

  @Override public void onViewChanged(HasViews hasViews) {
    // Views are looked up by id in the layout just set; an id that is not present there yields
    // null.
    progressLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout);
    shakeProgressWheel = (ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build);
    profileNameTextView = (TextView) hasViews.internalFindViewById(R.id.profile_name_textview);
    tuneSupportActionBar();
    addAppStateListener();
    // afterViews comes last, so it runs with the views bound and the app-state listener added; it
    // then starts the first call or the retry cycle.
    afterViews();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // Only keys present in the bundle overwrite fields, so with no extras mandown keeps the
    // session flag and the two launch flags stay false.
    if (extras_ != null) {
      if (extras_.containsKey(MANDOWN_EXTRA)) {
        mandown = extras_.getBoolean(MANDOWN_EXTRA);
      }
      if (extras_.containsKey(FROM_RECEIVER_EXTRA)) {
        fromReceiver = extras_.getBoolean(FROM_RECEIVER_EXTRA);
      }
      if (extras_.containsKey(FROM_NOTIFICATION_EXTRA)) {
        fromNotification = extras_.getBoolean(FROM_NOTIFICATION_EXTRA);
      }
    }
  }

  @Override public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Extras are injected again so that the flags follow the replacement intent.
    injectExtras_();
  }

  @Override protected void showErrorDialog(final String fmt) {
    // This override and the five below post the parent's method to the main thread through
    // UiThreadExecutor, so they can be called from any thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override public void run() {
        BaseAlertActivity_.super.showErrorDialog(fmt);
      }
    }, 0L);
  }

  @Override protected void showErrorDialog(final String tag, final String fmt) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override public void run() {
        BaseAlertActivity_.super.showErrorDialog(tag, fmt);
      }
    }, 0L);
  }

  @Override protected void revertProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override public void run() {
        BaseAlertActivity_.super.revertProgress();
      }
    }, 0L);
  }

  @Override protected void hideProgrestBar() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override public void run() {
        BaseAlertActivity_.super.hideProgrestBar();
      }
    }, 0L);
  }

  @Override public void showProgressDialog() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override public void run() {
        BaseAlertActivity_.super.showProgressDialog();
      }
    }, 0L);
  }

  @Override public void hideProgressDialog() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override public void run() {
        BaseAlertActivity_.super.hideProgressDialog();
      }
    }, 0L);
  }

  @Override void stopRecording() {
    // The camera is stopped and released in a BackgroundExecutor task; any throwable is passed to
    // the default uncaught exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override public void execute() {
        try {
          BaseAlertActivity_.super.stopRecording();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, BaseAlertActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), BaseAlertActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), BaseAlertActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override public PostActivityStarter startForResult(int requestCode) {
      // Targets are tried in this order: support fragment, then framework fragment, then an
      // Activity context, each receiving the result for requestCode. Any other context only starts
      // the activity, and no result is delivered.
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
      } else if (fragment_ != null) {
        fragment_.startActivityForResult(intent, requestCode, lastOptions);
      } else if (context instanceof Activity) {
        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
      } else {
        context.startActivity(intent, lastOptions);
      }
      return new PostActivityStarter(context);
    }

    public BaseAlertActivity_.IntentBuilder_ mandown(boolean mandown) {
      // Each setter returns the builder, so extras can be chained before the activity is started.
      return super.extra(MANDOWN_EXTRA, mandown);
    }

    public BaseAlertActivity_.IntentBuilder_ fromReceiver(boolean fromReceiver) {
      return super.extra(FROM_RECEIVER_EXTRA, fromReceiver);
    }

    public BaseAlertActivity_.IntentBuilder_ fromNotification(boolean fromNotification) {
      return super.extra(FROM_NOTIFICATION_EXTRA, fromNotification);
    }
  }
}
