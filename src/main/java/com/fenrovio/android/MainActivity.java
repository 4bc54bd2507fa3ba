/*
 * Shows a list of radio stations read from Firebase Remote Config and plays them through a single
 * RadioManager, with a bottom player bar for play/pause, previous and next. Each onStart fetches
 * the config, parses the QR_URLS JSON into mRadioArray, drops inactive entries, rebuilds the
 * adapter and offers an update sheet when QR_APP_VERSION differs from the installed version name.
 * Row taps and the previous and next buttons follow one sequence: move mRadioIndex, refresh the
 * bar, call playOrPause, flip the chosen entry's isPlaying and clear it on the rest. Status
 * strings arrive over EventBus while the activity is started and set the status text, the play
 * icon and playingStatus, which the back button checks.
 */
package com.fenrovio.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrovio.android.player.PlaybackStatus;
import com.fenrovio.android.player.RadioManager;
import com.fenrovio.android.util.PreferencesManager;
import com.fenrovio.android.util.Shoutcast;
import com.fenrovio.android.util.ShoutcastAdapter;
import com.fenrovio.android.util.Utils;
import com.fenrovio.android.view.LinearLayoutManagerWithSmoothScroller;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists stations from remote config and drives one player. mRadioIndex is the index of the
 * current station in mRadioArray. After any selection at most one entry has isPlaying set.
 */
public class MainActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.playTrigger)
    ImageView trigger;

    @BindView(R.id.txt_playing)
    TextView txt_playing;

    @BindView(R.id.txt_channelname)
    TextView txt_channelname;

    @BindView(R.id.prevTrigger)
    ImageView Prevtrigger;

    @BindView(R.id.nextTrigger)
    ImageView nexttrigger;

    @BindView(R.id.img_bottom)
    ImageView img_bottom;

    /**
     * Bound in onResume and unbound in onDestroy; every play or pause request goes through it.
     */
    RadioManager radioManager;
    /**
     * Stream of the last selected station; the play button replays it and does nothing while it is
     * null or empty.
     */
    String streamURL;
    /**
     * Last status string received in onEvent; null until the first event, and compared with
     * PlaybackStatus.PLAYING when back is pressed.
     */
    String playingStatus;
    @BindView(R.id.listview)
    RecyclerView listView;
    /**
     * Created anew on each successful config fetch, so it is null until the first fetch completes.
     */
    ShoutcastAdapter shoutcastAdapter;
    /**
     * Index into mRadioArray of the selected station. It is 0 until a station is
     * selected.
     */
    int mRadioIndex;
    @BindView(R.id.sub_player) View subPlayer;
    /**
     * Replaced wholesale by each successful fetch; the selection handlers change its isPlaying
     * flags in place and then redraw with notifyDataSetChanged.
     */
    List<Shoutcast> mRadioArray = new ArrayList<>();
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Looked up with findViewById rather than ButterKnife; shown when a row is tapped without a
     * network connection.
     */
    LinearLayout no_internet_layout;

    private FirebaseAnalytics mFirebaseAnalytics;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Mobile Ads is initialised with the app ID resource before the banner below requests its
        // first ad.
        MobileAds.initialize(this, getResources().getString(R.string.admob_id));

        mAdView = findViewById(R.id.adView);
       AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        no_internet_layout = findViewById(R.id.no_internet_layout);
        // Must run before the listeners below, because it fills Prevtrigger, nexttrigger and the
        // other bound fields, which stay null until then.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        radioManager = RadioManager.with(this);

        // Previous: the selection handlers hide this button at index 0, so mRadioIndex - 1 stays
        // in range; playOrPause gets the new station's stream before the index moves.
        Prevtrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioManager.playOrPause(mRadioArray.get(mRadioIndex - 1).stream);
                streamURL = mRadioArray.get(mRadioIndex - 1).stream;
                mRadioIndex = mRadioIndex - 1;
                txt_channelname.setText(mRadioArray.get(mRadioIndex).name);
                Picasso.get().load(mRadioArray.get(mRadioIndex).imageURL).into(img_bottom);
                // Example with 5 stations: stepping from 1 to 0 hides previous, and since 0 is not
                // 4, next is shown.
                if (mRadioIndex < 1) {
                    Prevtrigger.setVisibility(View.GONE);
                } else {
                    Prevtrigger.setVisibility(View.VISIBLE);
                }
                if ((mRadioArray.size() - 1) == mRadioIndex) {
                    nexttrigger.setVisibility(View.GONE);
                } else {
                    nexttrigger.setVisibility(View.VISIBLE);
                }
                // The flag is flipped, not set, so choosing a station already marked as playing
                // clears its mark.
                if (mRadioArray.get(mRadioIndex).isPlaying) {
                    mRadioArray.get(mRadioIndex).isPlaying = false;
                } else {
                    mRadioArray.get(mRadioIndex).isPlaying = true;
                }

                // Clears the mark on every other station so at most one stays marked; moving from
                // 2 (marked) to 1 leaves only 1 marked.
                for (int i = 0; i < mRadioArray.size(); i++) {
                    if ((i != mRadioIndex) && (mRadioArray.get(i).isPlaying)) {
                        mRadioArray.get(i).isPlaying = false;
                    }
                }
                shoutcastAdapter.notifyDataSetChanged();
                // Keeps the newly current row in view.
                listView.smoothScrollToPosition(mRadioIndex);
            }
        });

        // Next mirrors previous; the handlers hide it at the last index, so mRadioIndex + 1 stays
        // in range.
        nexttrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioManager.playOrPause(mRadioArray.get(mRadioIndex + 1).stream);
                streamURL = mRadioArray.get(mRadioIndex + 1).stream;
                mRadioIndex = mRadioIndex + 1;
                txt_channelname.setText(mRadioArray.get(mRadioIndex).name);
                Picasso.get().load(mRadioArray.get(mRadioIndex).imageURL).into(img_bottom);
                // With 5 stations, stepping from 3 to 4 hides next because size - 1 equals 4, and
                // shows previous.
                if ((mRadioArray.size() - 1) == mRadioIndex) {
                    nexttrigger.setVisibility(View.GONE);
                } else {
                    nexttrigger.setVisibility(View.VISIBLE);
                }
                if (mRadioIndex < 1) {
                    Prevtrigger.setVisibility(View.GONE);
                } else {
                    Prevtrigger.setVisibility(View.VISIBLE);
                }
                if (mRadioArray.get(mRadioIndex).isPlaying) {
                    mRadioArray.get(mRadioIndex).isPlaying = false;
                } else {
                    mRadioArray.get(mRadioIndex).isPlaying = true;
                }

                for (int i = 0; i < mRadioArray.size(); i++) {
                    if ((i != mRadioIndex) && (mRadioArray.get(i).isPlaying)) {
                        mRadioArray.get(i).isPlaying = false;
                    }
                }
                shoutcastAdapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(mRadioIndex);

            }
        });
    }

    /**
     * Row tap handler handed to the adapter; the tapped view's tag must hold that row's position
     * as an Integer, which becomes mRadioIndex.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a network only the offline layout is shown; index, flags and playback stay
            // unchanged.
            if (Utils.isNetworkConnected(MainActivity.this)) {
                no_internet_layout.setVisibility(View.GONE);
                mRadioIndex = (Integer) view.getTag();

                txt_channelname.setText(mRadioArray.get(mRadioIndex).name);
                Picasso.get().load(mRadioArray.get(mRadioIndex).imageURL).into(img_bottom);

                if (mRadioIndex < 1) {
                    Prevtrigger.setVisibility(View.GONE);
                } else {
                    Prevtrigger.setVisibility(View.VISIBLE);
                }

                if ((mRadioArray.size() - 1) == mRadioIndex) {
                    nexttrigger.setVisibility(View.GONE);
                } else {
                    nexttrigger.setVisibility(View.VISIBLE);
                }

                // Unlike previous and next, the index is set first and playOrPause gets the tapped
                // station's own stream.
                radioManager.playOrPause(mRadioArray.get(mRadioIndex).stream);

                // Tapping the same row twice flips its mark on and then off.
                if (mRadioArray.get(mRadioIndex).isPlaying) {
                    mRadioArray.get(mRadioIndex).isPlaying = false;
                } else {
                    mRadioArray.get(mRadioIndex).isPlaying = true;
                }

                for (int i = 0; i < mRadioArray.size(); i++) {
                    if ((i != mRadioIndex) && (mRadioArray.get(i).isPlaying)) {
                        mRadioArray.get(i).isPlaying = false;
                    }
                }
                shoutcastAdapter.notifyDataSetChanged();

                streamURL = mRadioArray.get(mRadioIndex).stream;
                // The player bar is made visible here, on the first row tap with a network.
                subPlayer.setVisibility(View.VISIBLE);

            } else {
                no_internet_layout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so status events reach this
        // activity only while it is started.
        EventBus.getDefault().register(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The listener is tied to this activity, so it runs on the main thread and is dropped if
        // the activity stops before the fetch completes.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {

                    // QR_URLS holds a JSON array of Shoutcast objects. Gson parses an empty string
                    // to null, which is taken as no stations.
                    String strRadioJson = mFirebaseRemoteConfig.getString("QR_URLS");
                    mRadioArray = new Gson().fromJson(strRadioJson, new TypeToken<List<Shoutcast>>() {
                    }.getType());
                    if (mRadioArray == null) {
                        mRadioArray = new ArrayList<>();
                    }

                    // drop stations that are not active
                    for (int i = 0; i < mRadioArray.size(); i++) {
                        if (!mRadioArray.get(i).isActive) {
                            mRadioArray.remove(i);
                            i--;
                        }
                    }

                    // The raw JSON is saved under radiojson, inactive stations included.
                    PreferencesManager.getInstance().put("radiojson", strRadioJson);

                    listView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(MainActivity.this));

                    shoutcastAdapter = new ShoutcastAdapter(MainActivity.this, mRadioArray, onItemClickListener);
                    listView.setAdapter(shoutcastAdapter);

                    String remoteVersion = mFirebaseRemoteConfig.getString("QR_APP_VERSION");

                    try {
                        String installedVersion = getPackageManager()
                                .getPackageInfo(FenrovioApplication.getAppContext().getPackageName(), 0).versionName;

                        // Any case-insensitive difference, newer or older, opens the sheet; remote
                        // 2.1 against installed 2.0 shows it, 2.0 against 2.0 does not.
                        if(!remoteVersion.equalsIgnoreCase(installedVersion)) {
                            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(MainActivity.this);
                            View sheetView = getLayoutInflater().inflate(R.layout.update_layout, null);
                            mBottomSheetDialog.setContentView(sheetView);
                            // Not cancelable, so the sheet can only be left through its update or
                            // close action.
                            mBottomSheetDialog.setCancelable(false);
                            TextView txt_update = sheetView.findViewById(R.id.txt_update);
                            txt_update.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mBottomSheetDialog.dismiss();
                                    // Opens the Play Store listing for this app's package name.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + FenrovioApplication.getAppContext().getPackageName())));
                                }
                            });

                            TextView txt_close = sheetView.findViewById(R.id.txt_close_app);
                            txt_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mBottomSheetDialog.dismiss();
                                    finish();
                                    // Ends the whole process after finishing, not just this
                                    // activity.
                                    System.exit(0);
                                }
                            });
                            mBottomSheetDialog.show();
                        }


                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure mRadioArray and the adapter keep whatever the last successful
                    // fetch set.
                    Toast.makeText(MainActivity.this, "Fetch failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Released only here, while bind runs on every resume.
        radioManager.unbind();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        radioManager.bind();
    }

    /**
     * Wired through the generated view binding.
     */
    @OnClick(R.id.playTrigger)
    public void onClicked() {
        if (!TextUtils.isEmpty(streamURL))
            radioManager.playOrPause(streamURL);
    }

    @Override
    public void onBackPressed() {
        // Only while the last status is PLAYING does back offer a choice between running in the
        // background and exiting; otherwise the activity just finishes.
        if (playingStatus != null && playingStatus.equals(PlaybackStatus.PLAYING)) {
            final BottomSheetDialog mBottomSheetDialogExit = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.popup_exit, null);
            mBottomSheetDialogExit.setContentView(sheetView);
            TextView txt_background = sheetView.findViewById(R.id.txt_background);
            txt_background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialogExit.dismiss();
                    // Keeps the activity and its player alive behind other apps instead of
                    // finishing.
                    moveTaskToBack(true);
                }
            });

            TextView txt_close = sheetView.findViewById(R.id.txt_close);
            txt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialogExit.dismiss();
                    finish();
                    System.exit(0);
                }
            });
            mBottomSheetDialogExit.show();
        } else {
            finish();
        }
    }

    /**
     * Receives every String posted on the default EventBus while registered; a status outside the
     * four cases changes only playingStatus and the icon.
     */
    @Subscribe
    public void onEvent(String status) {
        playingStatus = status;
        switch (status) {
            case PlaybackStatus.LOADING:
                txt_playing.setText("Now loading");
                break;
            case PlaybackStatus.ERROR:
                txt_playing.setText("Error, Please try again in sometime");
                Toast.makeText(this, R.string.no_stream, Toast.LENGTH_SHORT).show();
                break;
            case PlaybackStatus.PAUSED:
                txt_playing.setText("Now paused");
                break;
            case PlaybackStatus.PLAYING:
                txt_playing.setText("Now playing");
                break;
        }
        // Shows the pause icon only for PLAYING and the play icon for every other status.
        trigger.setImageResource(status.equals(PlaybackStatus.PLAYING) ? R.mipmap.pause_bottom_img : R.mipmap.play_btn);
    }
}
