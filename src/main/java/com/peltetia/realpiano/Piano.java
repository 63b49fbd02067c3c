/*
 * Runs a touch piano screen: every resume inflates a fresh layout, gathers the key views into
 * white and black arrays, scales the key bitmaps to the chosen number of visible white keys and
 * caches one on-screen rectangle per key for hit testing. Finger events reach onTouchEvent,
 * lookForHit turns them into a key index, and setClick presses or releases that key, keeps one key
 * per pointer slot in lastClickedArray and plays its sound through SoundsManager. While recording,
 * playSound appends each key index with its offset from the start time to recordsItemVector.
 * Playback walks that vector with a runnable that reschedules itself on playHandler, scrolling the
 * keyboard toward each key before it sounds. Every key and control view carries a tag holding the
 * drawable id it shows, and the touch code reads that tag as the view's pressed state.
 */
package com.peltetia.realpiano;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltetia.realpiano.common.LockedScrollView;
import com.peltetia.realpiano.filemanage.RecordItem;
import com.peltetia.realpiano.filemanage.TracksTools;
import com.peltetia.realpiano.options.Options;
import com.peltetia.realpiano.tracks.LoadTrack;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import pl.weldevo.netigenads.AdmobManager;
import pl.weldevo.netigenads.AnalyticsTrackers;

/**
 * Activity for an 88-key piano: 52 white keys at indices 0..51 and 36 black keys at 52..87. It
 * handles touch play, recording and playback. currentState is IDLE, RECORDING or PLAYING.
 */
public class Piano extends AppCompatActivity implements View.OnTouchListener, Const {

    /**
     * Both arrays are filled by initPianoButtons from the lowest key upward; a key index below
     * PIANOWHITEKEYSCOUNT addresses whiteButtons directly, and a higher index addresses
     * blackButtons after subtracting PIANOWHITEKEYSCOUNT, the pattern repeated throughout this
     * class.
     */
    private ImageView[] whiteButtons, blackButtons;
    private ArrayList<Integer> lastClickedWrongList;
    /**
     * Ten slots, each holding the key index currently pressed through it or -1. Touch pointers use
     * their pointer index as the slot, and playback cycles through slots 5 to 9, so setClick(-1,
     * slot, false) can release a key without knowing which key it was.
     */
    private int[] lastClickedArray;
    /**
     * Six bitmaps indexed by the SCALED_* constants, rebuilt from the unscaled bitmapButton* and
     * bitmapSmallButton* sources by setScaledBitmaps whenever the visible key count changes.
     */
    private Bitmap[] buttonsBitmaps;
    private Bitmap bitmapButtonOn, bitmapButtonOff, bitmapButtonWrong, bitmapSmallButtonOn, bitmapSmallButtonOff, bitmapSmallButtonWrong;
    /**
     * After setScaledBitmaps, whiteKeyWidth is the scaled white key width in pixels and the unit
     * of all scroll arithmetic; whiteKeyHeight and blackKeyHeight keep the source bitmap heights
     * read by loadBitmaps.
     */
    private int whiteKeyWidth, whiteKeyHeight, blackKeyHeight;
    /**
     * Ratios from loadBitmaps: white width over black width, and height over width for each key
     * kind, used to keep key proportions when the keys are scaled down.
     */
    private double keysWidthScalar, whiteKeysHeightScalar, blackKeysHeightScalar;
    private RelativeLayout[] octavesRelativeLayouts;
    private View[] controlViews;
    private LinearLayout mainPianoLayout;
    public SoundsManager soundsManager;
    private Context context;
    private int currentState;
    private String trackName, trackDuration;
    /**
     * recordStartTime is the elapsedRealtime at which recording began, and every RecordItem time
     * is an offset from it; currentPlayTime is the offset of the item playback just reached.
     */
    private long recordStartTime, currentPlayTime;
    /**
     * Index of the next item to play in recordsItemVector. stopPlay and stopRecord reset it to 0,
     * and setPlay only starts playback when it is 0.
     */
    private int currentPlayPosition;
    /**
     * Key index read by changePianoPosition. The runnable converts it in place, so it is written
     * again just before each post.
     */
    private int positionToChange;
    /**
     * visibleKeysCount is the number of white keys sized to fill the screen width;
     * visibleKeysCountOld keeps it while the full keyboard is shown; maxKeysPerScreen is how many
     * source-width white keys fit on the screen.
     */
    private int visibleKeysCount, visibleKeysCountOld, maxKeysPerScreen;
    /**
     * pianoPosition holds the scroll offset saved before switching to the full keyboard;
     * nPlayerKey is the lastClickedArray slot used for the next playback note.
     */
    private int pianoPosition, nPlayerKey;
    private LockedScrollView lockedScrollView;
    /**
     * Null means there is no track to play or save. setRecord and setTrack assign it, and a
     * confirmed save sets it back to null.
     */
    private Vector<RecordItem> recordsItemVector;
    private DrawerLayout drawerMenuLayout;
    private ListView drawerMenuList;
    private int screenWidth, screenHeight, bannerHeightPixels;
    private int tick;
    private ViewPagerFragment viewPagerFragment;
    private FragmentTransaction fragmentTransaction;
    /**
     * Set by the first back press that opens the rating page; with it set, later back presses go
     * to the default handling, and the shown code never clears it.
     */
    private boolean shouldBeClosed;
    /**
     * Per key index: whether the key overlaps the screen horizontally, and its rectangle in screen
     * x coordinates with top 0. Entries for hidden keys stay null, so lookForHit checks
     * isKeyVisibleArray first; keysTouchRect set to null makes onTouchEvent rebuild both.
     */
    private boolean[] isKeyVisibleArray;
    private Rect[] keysTouchRect;

    /**
     * While recording, this re-posts itself every 250 ms and toggles the recorder indicator
     * between visible and invisible. It stops re-posting as soon as the state leaves RECORDING or
     * the view is missing.
     */
    private final Runnable blinkRecorder = new Runnable() {
        @Override
        public void run() {
            View recorder = mainPianoLayout.findViewById(R.id.piano_recorder);
            if (recorder != null && currentState == RECORDING) {
                if (tick == 1) {
                    tick = 0;
                    recorder.setVisibility(View.INVISIBLE);
                } else {
                    tick = 1;
                    recorder.setVisibility(View.VISIBLE);
                }
                // Each tick makes a new Handler on the thread running it, the main thread, so the
                // chain stays on the UI thread; setRecord posts the first tick.
                Handler h = new Handler();
                h.postDelayed(blinkRecorder, RECORDER_BLINKINGTIME);
            }
        }
    };

    /**
     * Scrolls the keyboard so the key in positionToChange comes into view, unless it already is or
     * the full keyboard option is on. playback posts it shortly before each note.
     */
    private final Runnable changePianoPosition = new Runnable() {
        @Override
        public void run() {
            // The -1 end marker that stopRecord appends ends here, as does any id above 88.
            if (positionToChange < 0 || positionToChange > 88) {
                return;
            }
            // Ids above 51 are black keys; they are turned into the white-key position compared
            // below by subtracting the white-key count and multiplying by 1.44, the compound
            // assignment truncating to int. Id 60 gives 8, then 11.52, stored as 11.
            if (positionToChange > 51) {
                positionToChange = positionToChange - PIANOWHITEKEYSCOUNT;
                positionToChange *= 1.44;
            }
            LockedScrollView scroll = (LockedScrollView) mainPianoLayout.findViewById(R.id.piano_scroll);
            // Index of the leftmost visible white key, shadowing the field of the same name.
            // Scroll 1150 with whiteKeyWidth 50 gives 23.
            int pianoPosition = scroll.getScrollX() / whiteKeyWidth;
            if (!Options.bShowFullKeyboard) {
                // The visible window spans visibleKeysCount white keys from pianoPosition; a key
                // inside it needs no scroll.
                if (positionToChange >= pianoPosition && positionToChange <= pianoPosition + visibleKeysCount - 1)
                    return;
                int positionToSet = whiteKeyWidth * positionToChange;
                // scrollBy is relative, so the current scroll is subtracted to place the key's
                // left edge at the screen centre. Key 30, width 50, screen 800, scroll 1150: 1500
                // - 400 - 1150 = -50, giving scroll 1100 and the key at 400.
                int trimPosition = positionToSet - (screenWidth / 2) - scroll.getScrollX();

                scroll.scrollBy(trimPosition, 0);
                // Keeps the mini piano shadows and the key touch rectangles in step with the new
                // scroll.
                setMiniPiano();
            }
        }
    };

    private final Runnable startPlaying = new Runnable() {
        public void run() {
            // stopPlay removes any step still queued, so playing again at once starts one run only.
            if (currentState != PLAYING) {
                return;
            }
            boolean nextPlay = false;
            // Item times are offsets from the recording start, so only differences between
            // neighbours matter from here on.
            currentPlayTime = (recordsItemVector.elementAt(currentPlayPosition)).time;
            currentPlayPosition++;
            if (currentPlayPosition < recordsItemVector.size()) {
                nextPlay = true;
                // The next step waits for the gap between this item and the next one; items at 0,
                // 300 and 450 ms give delays of 300 then 150. The first delay comes from setPlay.
                playHandler.postDelayed(startPlaying, recordsItemVector.elementAt(currentPlayPosition).time - currentPlayTime);
                Handler scrollHandler = new Handler();
                // The scroll toward the next key is delayed by an amount chosen from the gap:
                // above 1000 ms it is 100, 101 to 1000 gives 40, 41 to 100 gives 20, otherwise 1.
                // For gaps over 40 ms the delay is shorter than the gap, so the keyboard moves
                // before the next note; a 300 ms gap gives 40.
                int time = (int) (recordsItemVector.elementAt(currentPlayPosition).time - currentPlayTime);
                if (time > 1000) {
                    time = 100;
                } else if (time > 100) {
                    time = 40;
                } else if (time > 40) {
                    time = 20;
                } else {
                    time = 1;
                }
                // The next item may be the -1 end marker, which changePianoPosition ignores.
                positionToChange = recordsItemVector.elementAt(currentPlayPosition).id;
                scrollHandler.postDelayed(changePianoPosition, time);
            }
            // The item just played, since currentPlayPosition was already advanced.
            int curButton = recordsItemVector.elementAt(currentPlayPosition - 1).id;
            if (curButton > -1 && curButton < 88) {
                // nPlayerKey starts at 5, so notes use slots 6, 7, 8, 9, then 5 after the wrap,
                // staying clear of the low slots fingers use. At the wrap unClickAll clears every
                // highlighted key.
                nPlayerKey++;
                if (nPlayerKey == 10) {
                    nPlayerKey = 5;
                    unClickAll();
                }
                // setClick also plays the sound through playSound, which records nothing because
                // the state is PLAYING.
                setClick(curButton, nPlayerKey, true);
                Handler hLast = new Handler();
                // The playback highlight is cleared 80 ms later, in the slot this note took.
                final int playerKey = nPlayerKey;
                hLast.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setClick(-1, playerKey, false);
                    }
                }, PLAYER_KEYSFADINGTIME);
            }

            // With no item left, playback ends; a track recorded here always ends with the -1
            // marker.
            if (!nextPlay) {
                stopPlay();
            }
        }
    };
    private TextView trackNameTextView;
    /**
     * Only startPlaying is posted on this handler, so stopPlay's removeCallbacks cancels the
     * pending note; scroll and highlight-clearing posts use other handlers and still run after a
     * stop.
     */
    private final Handler playHandler = new Handler();
    /**
     * True from onStart until onPause; fragment transactions are committed only while it is set.
     */
    private boolean canCommitFragments;
    private Activity activity;
    /**
     * Positions follow the order of R.array.leftMenuItemsArray: 0 opens this app's store page, 1
     * and 2 open pages 1 and 0 of the view pager, 3 opens Options, 4 shows the about popup. Every
     * branch closes the drawer.
     */
    private final AdapterView.OnItemClickListener drawerMenuClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    goToRateUs();
                    closeDrawerMenu();
                    break;
                case 1:
                    openMoreApps();
                    closeDrawerMenu();
                    break;
                case 2:
                    openRating();
                    closeDrawerMenu();
                    break;
                case 3:
                    // Options is started through AdmobManager.waitOrShowFullScreen with the intent
                    // rather than by startActivity.
                    AdmobManager.getInstance(activity).waitOrShowFullScreen(new Intent(Piano.this, Options.class), true, false);
                    closeDrawerMenu();
                    break;
                case 4:
                    showAbout();
                    closeDrawerMenu();
                    break;
                case 5:
                    closeDrawerMenu();
                    break;
                default:
                    closeDrawerMenu();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        soundsManager = SoundsManager.getInstance();
        // Without loaded sounds the splash screen is started and this activity finishes; finish
        // does not end the method, and no layout is built here because onResume builds it.
        if (!soundsManager.isLoaded()) {
            Piano.this.finish();
            startActivity(new Intent(this, SplashActivity.class));
        }
        activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        tick = 0;
        // Order matters: initBackground inflates the layout the next calls search,
        // initPianoButtons needs the octave layouts, and initConfiguration needs the key views and
        // screenWidth from measureScreen.
        measureScreen();
        initBackground();
        initPianoButtons();
        initConfiguration();
        // Puts the freshly inflated views into the IDLE look, resets position and timer, and
        // restores the keyboard size if full keyboard mode was on.
        stopPlay();

        Options.bConfigurationChanged = false;
        // initConfiguration already built the rectangles before layout, when views still had zero
        // size; clearing them makes the first touch rebuild them from real positions.
        keysTouchRect = null;

        // When the static LoadTrack.bFileLoading flag is set, setTrack loads the chosen track and
        // starts playing it.
        if (LoadTrack.bFileLoading) {
            setTrack();
        }

        initScreen();
        initDrawerMenu();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////// Measure screen
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void measureScreen() {

        //check resolution
        DisplayMetrics display = getResources().getDisplayMetrics();
        screenWidth = display.widthPixels;
        // The banner height in pixels plus 2, and screenHeight removes it and 2 more: a 1080 pixel
        // display with a 90 pixel banner gives 92 and 986.
        bannerHeightPixels = AdSize.SMART_BANNER.getHeightInPixels(this) + 2;
        screenHeight = display.heightPixels - bannerHeightPixels - 2;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    ////// Initialize Screen
    ////////////////////////////////////////////////////////////////////////////////////////
    private void initScreen() {
        RelativeLayout bannerLayout = (RelativeLayout) mainPianoLayout.findViewById(R.id.adsLayout);
        float upperButtonWidth;
        float lowerButtonWidth;
        float drumsLogoWidth;

        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeightPixels);
        bannerLayout.setGravity(Gravity.TOP);
        bannerLayout.setLayoutParams(bannerParams);
        // The banner container is sized to the banner height and handed to the ads manager on
        // every resume, paired with onBannerAdPause in onPause.
        AdmobManager.getInstance(this).onBannerAdResume(bannerLayout);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockedScrollView.getLayoutParams();
        // The keyboard scroll view gets half of screenHeight; each control row below uses one
        // sixth.
        params.height = screenHeight / 2;
        lockedScrollView.setLayoutParams(params);

        int[] middleUpperButtons = {R.id.piano_record, R.id.piano_settings, R.id.piano_save};
        int[] borderUpperButtons = {R.id.piano_play, R.id.piano_load};

        //lower button have 4 buttons and minipiano with left and right arrow


        int[] lowerButtons = {R.id.piano_minipiano_left1, R.id.piano_minipiano_left8,
                R.id.piano_minipiano_right1, R.id.piano_minipiano_right8};
        int[] shadows = {R.id.piano_minipiano_shadow_left, R.id.piano_minipiano_shadow_right};

        ImageView iv;
        RelativeLayout.LayoutParams imageParams;


        // 1.259542 = 165/131 multiplier
        upperButtonWidth = ((float) 165 / 131) * screenHeight / 6;
        for (int id : middleUpperButtons) {
            iv = (ImageView) findViewById(id);
            imageParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            imageParams.width = (int) upperButtonWidth;
            imageParams.height = screenHeight / 6;
            iv.setLayoutParams(imageParams);
        }

        // 1.328 = 174/131 multiplier
        upperButtonWidth = ((float) 174 / 131) * screenHeight / 6;
        for (int id : borderUpperButtons) {
            iv = (ImageView) findViewById(id);
            imageParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            imageParams.width = (int) upperButtonWidth;
            imageParams.height = screenHeight / 6;
            iv.setLayoutParams(imageParams);
        }

        // 0.80733 = 176/218 multiplier
        lowerButtonWidth = ((float) 176 / 218) * screenHeight / 6;
        for (int id : lowerButtons) {
            iv = (ImageView) findViewById(id);
            imageParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            imageParams.width = (int) lowerButtonWidth;
            imageParams.height = screenHeight / 6;
            iv.setLayoutParams(imageParams);
        }
        //the logo takes what is left of the screen's left half next to the 4 lower buttons
        drumsLogoWidth = screenWidth / 2 - 4 * lowerButtonWidth;
        iv = (ImageView) findViewById(R.id.drumsAdsLogo);
        imageParams = new RelativeLayout.LayoutParams((int) drumsLogoWidth, screenHeight / 3);
        iv.setLayoutParams(imageParams);


        iv = (ImageView) findViewById(R.id.piano_minipiano);
        imageParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // The same 0.45f factor is used in onTouchMiniPiano to map touches back to the keyboard,
        // so the two must change together.
        imageParams.width = (int) (screenWidth * 0.45f);
        imageParams.height = screenHeight / 6;
        iv.setLayoutParams(imageParams);

        for (int id : shadows) {
            iv = (ImageView) findViewById(id);
            imageParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            imageParams.height = screenHeight / 6;
            iv.setLayoutParams(imageParams);
        }
        setMiniPiano();
        // Posted so it runs after layout; it resets the scroll to 0, then moves 23 white-key
        // widths right, and redraws the mini piano with real sizes, as initConfiguration also
        // does.
        lockedScrollView.post(new Runnable() {
            public void run() {
                lockedScrollView.scrollBy(-lockedScrollView.getScrollX(), 0);
                lockedScrollView.scrollBy(whiteKeyWidth * 23, 0);
                setMiniPiano();
            }

        });
    }

    /**
     * Handles the yes and no buttons by view id: yes opens the store page, no acts like the back
     * key, and any other id is ignored.
     */
    public void buttonClick(View v) {
        switch (v.getId()) {
            case R.id.button_yes:
                goToRateUs();
                break;
            case R.id.button_no:
                onBackPressed();
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Playback and recording must stop because their runnables are tied to this view tree,
        // which is rebuilt on resume.
        if (currentState == PLAYING) {
            stopPlay();
        } else if (currentState == RECORDING) {
            stopRecord();
        }
        // Pairs with onBannerAdResume in initScreen, and clearing canCommitFragments stops
        // fragment commits until onStart.
        AdmobManager.getInstance(this).onBannerAdPause();
        canCommitFragments = false;
        super.onPause();
    }

    private void showAbout() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.about, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent ColorDrawable as background; the popup is dismissed by its OK button.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        Button okButton = (Button) view.findViewById(R.id.buttonOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(findViewById(R.id.main_relative_layout), Gravity.CENTER, 0, 0);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////// Options Menu initialise
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This assumes items with the MENU_* ids already exist in the menu. findItem returns null
        // otherwise.
        menu.findItem(MENU_SETTINGS).setTitle(getString(R.string.menu_settings));
        menu.findItem(MENU_OUR_APPLICATIONS).setTitle(getString(R.string.menu_our_applications));
        menu.findItem(MENU_ABOUT).setTitle(getString(R.string.about));
        menu.findItem(MENU_EXIT).setTitle(getString(R.string.menu_exit));
        return super.onPrepareOptionsMenu(menu);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////// Fill piano buttons
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void initBackground() {
        // The order of these ids fixes controlViews indices; index 1 is the play button, which
        // setPlay and stopPlay address directly.
        int[] controlViewsIds = {R.id.piano_settings, R.id.piano_play,
                R.id.piano_record, R.id.piano_save, R.id.piano_load, R.id.piano_minipiano_left1,
                R.id.piano_minipiano_left8, R.id.piano_minipiano_right1, R.id.piano_minipiano_right8,
                R.id.piano_minipiano
        };
        int[] controlViewsDrawables = {R.drawable.piano_settings_off,
                R.drawable.piano_play_off, R.drawable.piano_record_off,
                R.drawable.piano_save_off, R.drawable.piano_load_off,
                R.drawable.piano_minipiano_left1_off, R.drawable.piano_minipiano_left8_off,
                R.drawable.piano_minipiano_right1_off, R.drawable.piano_minipiano_right8_off,
                R.drawable.piano_minipiano
        };
        int[] octavesLayoutsArray = {R.layout.piano_octave0, R.layout.piano_octave1,
                R.layout.piano_octave2, R.layout.piano_octave3, R.layout.piano_octave4,
                R.layout.piano_octave5, R.layout.piano_octave6, R.layout.piano_octave7,
                R.layout.piano_octave8};

        View inflatedLayout = getLayoutInflater().inflate(R.layout.piano, null);
        mainPianoLayout = (LinearLayout) inflatedLayout.findViewById(R.id.mainPianoLayout);
        controlViews = new View[controlViewsIds.length];
        int count = 0;
        for (int itemId : controlViewsIds) {
            controlViews[count] = mainPianoLayout.findViewById(itemId);
            controlViews[count].setOnTouchListener(this);
            // The tag stores the drawable id the view shows; onTouch switches on it, and
            // setItemResource keeps image and tag together.
            controlViews[count].setTag(R.string.tag_id, controlViewsDrawables[count]);
            count++;
        }
        trackNameTextView = (TextView) mainPianoLayout.findViewById(R.id.piano_trackname);
        if (trackNameTextView != null) {
            trackNameTextView.setText(trackName);
            trackNameTextView.setTextColor(Color.GRAY);
        }
        Chronometer timer = (Chronometer) mainPianoLayout.findViewById(R.id.piano_timer);
        if (timer != null) {
            timer.setTextColor(Color.GRAY);
            timer.setVisibility(View.INVISIBLE);
        }
        View recorder = mainPianoLayout.findViewById(R.id.piano_recorder);
        if (recorder != null) {
            recorder.setVisibility(View.INVISIBLE);
        }

        // A new scroll view comes with each inflation, so scroll position from a previous resume
        // is lost and reset by the posted runnables.
        lockedScrollView = (LockedScrollView) mainPianoLayout.findViewById(R.id.piano_scroll);
        lockedScrollView.setScrollingEnabled();

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.TOP);


        // Nine octave layouts side by side: octave 0 has A, H and one black key, octaves 1 to 7
        // are full, and octave 8 holds only C, which initPianoButtons relies on.
        octavesRelativeLayouts = new RelativeLayout[octavesLayoutsArray.length];
        count = 0;
        for (int octaveID : octavesLayoutsArray) {
            octavesRelativeLayouts[count] = (RelativeLayout) getLayoutInflater().inflate(octaveID, null);
            linearLayout.addView(octavesRelativeLayouts[count++]);
        }
        lockedScrollView.addView(linearLayout);
        // Every touch on the scroll view goes to onTouchEvent and is consumed by returning true,
        // so the keyboard only moves through the arrows, the mini piano and changePianoPosition.
        lockedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Piano.this.onTouchEvent(motionEvent);
                return true;
            }
        });
        // The new tree replaces the previous one, which is why every view reference is looked up
        // again on each resume.
        setContentView(inflatedLayout);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////// Set Variables to piano
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void initPianoButtons() {
        // One name per white key, 52 in all, indexed by the white key counter below.
        String[] notes = {"A0", "H0", "C1", "D1", "E1", "F1", "G1", "A1", "H1",
                "C2", "D2", "E2", "F2", "G2", "A2", "H2",
                "C3", "D3", "E3", "F3", "G3", "A3", "H3",
                "C4", "D4", "E4", "F4", "G4", "A4", "H4",
                "C5", "D5", "E5", "F5", "G5", "A5", "H5",
                "C6", "D6", "E6", "F6", "G6", "A6", "H6",
                "C7", "D7", "E7", "F7", "G7", "A7", "H7",
                "C8"};

        //fill buttons to arrays
        whiteButtons = new ImageView[PIANOWHITEKEYSCOUNT];
        blackButtons = new ImageView[PIANOBLACKKEYSCOUNT];
        int whiteKey = 0;
        int blackKey = 0;

//Octave0
        int[] Octave0Keys = {R.id.piano_buttonA, R.id.piano_buttonH};
        int[] Octave0Text = {R.id.piano_buttonA_text, R.id.piano_buttonH_text};
        for (int keyId : Octave0Keys) {
            whiteButtons[whiteKey] = (ImageView) octavesRelativeLayouts[0].findViewById(keyId);
            // tag_id starts as the off drawable, the state onTouchButtonsDown checks before a key
            // may sound; tag_sound is the key index, passed to playSound as the sound id.
            whiteButtons[whiteKey].setTag(R.string.tag_id, R.drawable.piano_button_off);
            whiteButtons[whiteKey].setTag(R.string.tag_sound, whiteKey);
            ((TextView) octavesRelativeLayouts[0].findViewById(Octave0Text[whiteKey])).setText(notes[whiteKey]);
            whiteKey++;
        }
        blackButtons[blackKey] = (ImageView) octavesRelativeLayouts[0].findViewById(R.id.piano_buttonAx);
        blackButtons[blackKey].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
        // The first black key gets sound id PIANOWHITEKEYSCOUNT, the first black key index.
        blackButtons[blackKey].setTag(R.string.tag_sound, PIANOWHITEKEYSCOUNT);
        blackKey++;

//OctaveRest
        int[] whiteButtonsIds = {R.id.piano_buttonC, R.id.piano_buttonD, R.id.piano_buttonE, R.id.piano_buttonF, R.id.piano_buttonG, R.id.piano_buttonA, R.id.piano_buttonH};
        int[] blackButtonsIds = {R.id.piano_buttonCx, R.id.piano_buttonDx, R.id.piano_buttonFx, R.id.piano_buttonGx, R.id.piano_buttonAx};
        int[] whiteButtonsText = {R.id.piano_buttonC_text, R.id.piano_buttonD_text, R.id.piano_buttonE_text, R.id.piano_buttonF_text, R.id.piano_buttonG_text, R.id.piano_buttonA_text, R.id.piano_buttonH_text};


        int textCount;
        // Octaves 1 to 7 each add seven white and five black keys, so after the loop whiteKey is 2
        // + 49 = 51 and blackKey is 1 + 35 = 36.
        for (int i = 1; i < 8; i++) {
            textCount = 0;
            for (int id : whiteButtonsIds) {
                this.whiteButtons[whiteKey] = (ImageView) octavesRelativeLayouts[i].findViewById(id);
                this.whiteButtons[whiteKey].setTag(R.string.tag_id, R.drawable.piano_button_off);
                this.whiteButtons[whiteKey].setTag(R.string.tag_sound, whiteKey);
                ((TextView) octavesRelativeLayouts[i].findViewById(whiteButtonsText[textCount])).setText(notes[whiteKey]);
                whiteKey++;
                textCount++;
            }
            for (int id : blackButtonsIds) {
                this.blackButtons[blackKey] = (ImageView) octavesRelativeLayouts[i].findViewById(id);
                this.blackButtons[blackKey].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
                this.blackButtons[blackKey].setTag(R.string.tag_sound, blackKey + PIANOWHITEKEYSCOUNT);
                blackKey++;
            }
        }

//Octave8
        this.whiteButtons[whiteKey] = (ImageView) octavesRelativeLayouts[8].findViewById(R.id.piano_buttonC);
        this.whiteButtons[whiteKey].setTag(R.string.tag_id, R.drawable.piano_button_off);
        this.whiteButtons[whiteKey].setTag(R.string.tag_sound, whiteKey);
        ((TextView) octavesRelativeLayouts[8].findViewById(R.id.piano_buttonC_text)).setText(notes[whiteKey]);

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////// Variables prepare
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void initConfiguration() {
        // loadBitmaps reads the key drawables inflated by initBackground and the screen width,
        // setScaledBitmaps needs the ratios it computes, and setMiniPiano and setNewPianoSize use
        // the scaled width and bitmaps.
        SetKeySubtitles(Options.bOptionsSubtitles);
        loadBitmaps();
        setScaledBitmaps(Options.nOptionsKeysCount);
        setMiniPiano();
        setNewPianoSize();
        lockedScrollView.post(new Runnable() {
            public void run() {
                lockedScrollView.scrollBy(-lockedScrollView.getScrollX(), 0);
                lockedScrollView.scrollBy(whiteKeyWidth * 23, 0);
                setMiniPiano();
            }
        });
        // All ten slots start empty, so no key is taken as pressed after a resume.
        lastClickedArray = new int[10];
        for (int i = 0; i < lastClickedArray.length; i++) {
            lastClickedArray[i] = -1;
        }
        lastClickedWrongList = new ArrayList<Integer>();
        // Playback slot counter starts at 5; startPlaying advances it before the first note.
        nPlayerKey = 5;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////// CONTINUE EARLIER ACTIVITY
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onStart() {
        super.onStart();
        // Set here and cleared in onPause, bounding when openViewPager and closeViewPagerFragment
        // may commit.
        canCommitFragments = true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////// BACK KEY ACTION
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer. Back closes an open drawer first; otherwise, once
        // shouldBeClosed is set it takes the default path, else an open view pager is closed, else
        // the rating page opens and the next back exits.
        boolean handled = true;

        switch (keyCode) {

            case KeyEvent.KEYCODE_MENU:
                showHideDrawerMenu();
                break;
            case KeyEvent.KEYCODE_BACK:

                if (isDrawerMenuOpen()) {
                    closeDrawerMenu();
                    break;
                }
                if (shouldBeClosed) {
                    handled = super.onKeyDown(keyCode, event);

                } else if (isViewPagerOpened()) {
                    closeViewPagerFragment();
                } else {
                    openRating();
                    shouldBeClosed = true;
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);

        }
        return handled;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////// TOUCH ACTION
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public boolean onTouch(View v, MotionEvent e) {
        boolean handled = false;
        // Only views with a tag_id, the control views, are handled; others fall through with
        // false.
        Object obj = v.getTag(R.string.tag_id);
        if (obj != null) {
            int tagValue = (Integer) obj;
            switch (e.getActionMasked()) {
                // Press shows the on drawable, and release acts only if the tag still holds that
                // on drawable, so an action needs both events on the same control.
                case MotionEvent.ACTION_DOWN:
                    switch (tagValue) {
                        case R.drawable.piano_play_off:
                            setItemResource(v, R.drawable.piano_play_on);
                            break;
                        case R.drawable.piano_load_off:
                            setItemResource(v, R.drawable.piano_load_on);
                            break;
                        case R.drawable.piano_pause_off:
                            setItemResource(v, R.drawable.piano_pause_on);
                            break;
                        case R.drawable.piano_save_off:
                            setItemResource(v, R.drawable.piano_save_on);
                            break;
                        case R.drawable.piano_record_off:
                            setItemResource(v, R.drawable.piano_record_on);
                            break;
                        case R.drawable.piano_settings_off:
                            setItemResource(v, R.drawable.piano_settings_on);
                            break;
                        case R.drawable.piano_minipiano_left1_off:
                            setItemResource(v, R.drawable.piano_minipiano_left1_on);
                            break;
                        case R.drawable.piano_minipiano_left8_off:
                            setItemResource(v, R.drawable.piano_minipiano_left8_on);
                            break;
                        case R.drawable.piano_minipiano_right1_off:
                            setItemResource(v, R.drawable.piano_minipiano_right1_on);
                            break;
                        case R.drawable.piano_minipiano_right8_off:
                            setItemResource(v, R.drawable.piano_minipiano_right8_on);
                            break;
                        case R.drawable.piano_minipiano:
                            onTouchMiniPiano(e);
                            break;
                        default:
                            break;
                    }
                    handled = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    switch (tagValue) {
                        case R.drawable.piano_minipiano:
                            onTouchMiniPiano(e);
                            break;
                        default:
                            // do nothing!
                    }
                    handled = true;
                    break;
                case MotionEvent.ACTION_UP:
                    switch (tagValue) {

                        // While playing, the play button shows pause; its release runs setPlay,
                        // which stops playback and puts the play drawable back.
                        case R.drawable.piano_pause_on:
                            setItemResource(v, R.drawable.piano_pause_off);
                            setPlay();
                            break;
                        case R.drawable.piano_play_on:
                            setItemResource(v, R.drawable.piano_play_off);
                            setPlay();
                            break;
                        case R.drawable.piano_load_on:
                            setItemResource(v, R.drawable.piano_load_off);
                            setLoad();
                            break;
                        case R.drawable.piano_save_on:
                            setItemResource(v, R.drawable.piano_save_off);
                            setSave();
                            break;
                        case R.drawable.piano_record_on:
                            setItemResource(v, R.drawable.piano_record_off);
                            setRecord();
                            break;
                        case R.drawable.piano_settings_on:
                            setItemResource(v, R.drawable.piano_settings_off);
                            showHideDrawerMenu();
                            break;
                        case R.drawable.piano_minipiano_left1_on:
                            setItemResource(v, R.drawable.piano_minipiano_left1_off);
                            // Arrow buttons scroll by one or eight white-key widths, then
                            // setMiniPiano redraws the shadows and rebuilds the touch rectangles.
                            lockedScrollView.scrollBy(-whiteKeyWidth, 0);
                            setMiniPiano();
                            break;
                        case R.drawable.piano_minipiano_left8_on:
                            setItemResource(v, R.drawable.piano_minipiano_left8_off);
                            lockedScrollView.scrollBy(-(whiteKeyWidth * 8), 0);
                            setMiniPiano();
                            break;
                        case R.drawable.piano_minipiano_right1_on:
                            setItemResource(v, R.drawable.piano_minipiano_right1_off);
                            lockedScrollView.scrollBy(+whiteKeyWidth, 0);
                            setMiniPiano();
                            break;
                        case R.drawable.piano_minipiano_right8_on:
                            setItemResource(v, R.drawable.piano_minipiano_right8_off);
                            lockedScrollView.scrollBy(+(whiteKeyWidth * 8), 0);
                            setMiniPiano();
                            break;
                        default:
                            // do nothing!
                    }
                    handled = true;
                    break;
                default:
                    break;
            }
        }
        return handled;
    }


    private void onTouchMiniPiano(MotionEvent e) {
        ImageView miniPiano = (ImageView) mainPianoLayout.findViewById(R.id.piano_minipiano);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) miniPiano.getLayoutParams();

        // Maps an x position on the mini piano to the full keyboard and centres it. With screen
        // 1000, the mini piano is 450 wide; whiteKeyWidth 100 gives 5200 pixels, a scalar of about
        // 11.56, so x 225 (left margin 0) maps to 2600 and the scroll moves to 2100.
        int width = (int) (screenWidth * 0.45f);
        int totalx = (int) e.getX(e.getActionIndex());
        totalx = totalx - lp.leftMargin;
        int maxscroll = whiteKeyWidth * PIANOWHITEKEYSCOUNT;
        double pianoscalar = (maxscroll * 1.0) / width;
        int positiontoset = (int) (totalx * pianoscalar);
        int trimpos = positiontoset - (screenWidth / 2) - lockedScrollView.getScrollX();
        lockedScrollView.scrollBy(trimpos, 0);
        setMiniPiano();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////// MULTITOUCH SCREEN
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;

        int action = event.getActionMasked();
        int pointer = event.getActionIndex();
        int btn;
        int pointx = (int) event.getX(pointer);
        int pointy = (int) event.getY(pointer);

        // Rebuilt lazily after onResume cleared it.
        if (keysTouchRect == null) {
            calculateTouchArea();
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                btn = lookForHit(pointx, pointy);
                if (btn > -1) {
                    // The first finger always uses slot 0 of lastClickedArray.
                    onTouchButtonsDown(btn, 0);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                btn = lookForHit(pointx, pointy);
                if (btn > -1) {
                    // Further fingers use their pointer index as the slot, so each finger releases
                    // only its own key.
                    onTouchButtonsDown(btn, pointer);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // A lifting finger releases its slot only when it lifts over a key; lifting
                // elsewhere leaves the key held until the last finger is up.
                btn = lookForHit(pointx, pointy);
                if (btn > -1) {
                    onTouchButtonsUp(btn, pointer);
                }
                break;

            case MotionEvent.ACTION_UP:
                btn = lookForHit(pointx, pointy);
                if (btn > -1) {
                    // The last finger up releases every pressed key through the one-argument
                    // onTouchButtonsUp.
                    onTouchButtonsUp(btn);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // For a move the action index is 0, so btn is the key under the first pointer.
                btn = lookForHit(pointx, pointy);
                if (btn > -1) {

                    onTouchButtonsMove(btn, 0);
                    int pc = event.getPointerCount();
                    if (pc > 1) {
                        // only the last pointer is checked
                        for (int i = pc; i < pc + 1; i++) {
                            int px = (int) event.getX(i - 1);
                            int py = (int) event.getY(i - 1);
                            int bhit = lookForHit(px, py);
                            if (bhit > -1) {
                                onTouchButtonsMove(bhit, i - 1);
                            }
                        }
                    }
                } else {
                    // With the first pointer off every key, the key in slot 0 is drawn as
                    // released, and the last pointer's slot too when it is off the keys.
                    setClick(-1, 0, false);
                    int pc = event.getPointerCount();
                    if (pc > 1) {
                        for (int i = pc; i < pc + 1; i++) {
                            int px = (int) event.getX(i - 1);
                            int py = (int) event.getY(i - 1);
                            int bhit = lookForHit(px, py);
                            if (bhit == -1) {
                                setClick(-1, i - 1, false);
                            }
                        }
                    }
                }
                break;
            default:
                handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * A key only sounds when its tag shows the off drawable, so a key already held by another
     * finger or by playback is not triggered again.
     */
    private void onTouchButtonsDown(int btn, int pointer) {
        boolean check;
        if (btn < PIANOWHITEKEYSCOUNT) {
            check = ((Integer) whiteButtons[btn].getTag(R.string.tag_id)) == R.drawable.piano_button_off;
        } else {
            check = ((Integer) blackButtons[btn - PIANOWHITEKEYSCOUNT].getTag(R.string.tag_id)) == R.drawable.piano_smallbutton_off;
        }
        if (check) {
            setClick(btn, pointer, true);
        }
    }

    private void onTouchButtonsUp(int btn) {
        // unClickAll turns every highlighted key off at once and empties the slots 80 ms later;
        // slot 0 is cleared right away.
        unClickAll();
        onTouchButtonsUp(btn, 0);
        for (int w = 0; w < lastClickedWrongList.size(); w++) {
            int bt = lastClickedWrongList.get(w);
            if (bt < PIANOWHITEKEYSCOUNT) {
                whiteButtons[bt].setImageBitmap(buttonsBitmaps[SCALED_BUTTON_OFF]);
                whiteButtons[bt].setTag(R.string.tag_id, R.drawable.piano_button_off);
            } else {
                blackButtons[bt - PIANOWHITEKEYSCOUNT].setImageBitmap(buttonsBitmaps[SCALED_SMALLBUTTON_OFF]);
                blackButtons[bt - PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
            }
            lastClickedWrongList.remove(w);
        }
    }

    private void onTouchButtonsUp(int btn, int pointer) {
        // Only a slot that actually holds a key is released: the key stored in it, not the key
        // under the finger.
        if (lastClickedArray[pointer] != -1) {
            setClick(-1, pointer, false);
        }
    }

    /**
     * Sliding onto another key that is off releases the key this slot held and presses the new
     * one; on the same key the tag shows on and nothing happens, so no note repeats.
     */
    private void onTouchButtonsMove(int btn, int pointer) {
        boolean check;
        if (btn < PIANOWHITEKEYSCOUNT) {
            check = ((Integer) whiteButtons[btn].getTag(R.string.tag_id)) == R.drawable.piano_button_off;
        } else {
            check = ((Integer) blackButtons[btn - PIANOWHITEKEYSCOUNT].getTag(R.string.tag_id)) == R.drawable.piano_smallbutton_off;
        }
        if (check) {
            setClick(-1, pointer, false);
            setClick(btn, pointer, true);
        }
    }

    private void playSound(int soundID) {
        // The item is recorded before playing, so it is kept even when playback throws. A start
        // time of 10000 and a press at 10750 give time 750; the sound id is the key index from
        // tag_sound.
        if (currentState == RECORDING) {
            RecordItem recordObject = new RecordItem(soundID, SystemClock.elapsedRealtime() - recordStartTime);
            recordsItemVector.add(recordObject);
        }

        // Any exception from SoundsManager is printed and swallowed, so a failed sound does not
        // break touch handling.
        try {
            soundsManager.playSound(this, soundID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////// Button action
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void setPlay() {
        switch (currentState) {
            case IDLE:
                // With no track the load screen opens; with a track and position 0 playback
                // starts.
                if (recordsItemVector == null) {
                    startActivity(new Intent(this, LoadTrack.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                } else if (currentPlayPosition == 0) {
                    // stopPlay sets the state to IDLE, so it must run before the state becomes
                    // PLAYING; it also clears any queued step.
                    stopPlay();
                    // The state must be PLAYING before the runnables fire, because startPlaying
                    // checks for it.
                    currentState = PLAYING;
                    // With the full keyboard option on, the keys are shrunk so all 52 fit and
                    // every played key is visible.
                    turnFullKeyboard(true);
                    ((ImageView) controlViews[1]).setImageResource(R.drawable.piano_pause_off);
                    controlViews[1].setTag(R.string.tag_id, R.drawable.piano_pause_off);
                    Chronometer timer = (Chronometer) mainPianoLayout.findViewById(R.id.piano_timer);
                    if (timer != null) {
                        timer.setBase(SystemClock.elapsedRealtime());
                        timer.setTextColor(Color.GRAY);
                        timer.setVisibility(View.VISIBLE);
                        timer.start();
                    }
                    // The first delay is the first item's own offset, so silence before the first
                    // note is kept; an offset of 750 waits 750 ms.
                    playHandler.postDelayed(startPlaying, recordsItemVector.elementAt(currentPlayPosition).time);
                    Handler scrollHandler = new Handler();
                    positionToChange = recordsItemVector.elementAt(currentPlayPosition).id;
                    scrollHandler.postDelayed(changePianoPosition, 1);
                }
                break;
            case RECORDING:
                Toast.makeText(this, getString(R.string.msg_cannotduringrecord), Toast.LENGTH_LONG).show();
                break;
            case PLAYING:
                // In PLAYING the button works as stop.
                stopPlay();
                break;
        }
    }

    private void setRecord() {
        switch (currentState) {
            case IDLE: {
                // Starts a recording: the name is cleared, a new vector replaces any loaded track
                // and the start time is taken.
                currentState = RECORDING;
                this.trackName = "";
                TextView trackName = (TextView) mainPianoLayout.findViewById(R.id.piano_trackname);
                if (trackName != null) {
                    trackName.setText(this.trackName);
                    trackName.invalidate();
                }
                recordsItemVector = new Vector<RecordItem>();
                recordStartTime = SystemClock.elapsedRealtime();
                Chronometer timer = (Chronometer) mainPianoLayout.findViewById(R.id.piano_timer);
                if (timer != null) {
                    timer.setTextColor(Color.RED);
                    timer.setVisibility(View.VISIBLE);
                    // The chronometer base equals recordStartTime, so the shown time matches the
                    // offsets stored in each RecordItem.
                    timer.setBase(recordStartTime);
                    timer.start();
                }
                Handler h = new Handler();
                h.postDelayed(blinkRecorder, RECORDER_BLINKINGTIME);
                break;
            }
            case RECORDING:
                stopRecord();
                // The toast shows when stopRecord has set a name.
                if (this.trackName.length() > 0) {
                    Toast.makeText(this, getString(R.string.tracksaved), Toast.LENGTH_SHORT).show();
                }
                break;
            case PLAYING:
                // Stopping playback leaves the state IDLE, so the recursive call starts a new
                // recording.
                stopPlay();
                setRecord();
                break;
        }
    }

    private void setSave() {
        // Saving happens only from IDLE; in the other states the activity is stopped first and the
        // call repeats, reaching the IDLE branch.
        switch (currentState) {
            case IDLE:
                if (recordsItemVector == null) {
                    Toast.makeText(this, getString(R.string.notrackloaded), Toast.LENGTH_LONG).show();
                } else {
                    saveDialog();
                }
                break;
            case RECORDING:
                stopRecord();
                setSave();
                break;
            case PLAYING:
                stopPlay();
                setSave();
                break;
        }
    }

    private void setLoad() {
        // Same pattern as setSave: recording or playback is stopped, then the IDLE branch opens
        // LoadTrack.
        switch (currentState) {
            case IDLE:
                startActivity(new Intent(this, LoadTrack.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case RECORDING:
                stopRecord();
                setLoad();
                break;
            case PLAYING:
                stopPlay();
                setLoad();
                break;
        }
    }

    private void stopPlay() {
        // Cancels the next queued note; scroll and highlight-clearing runnables already posted
        // still run.
        playHandler.removeCallbacks(startPlaying);
        currentPlayTime = 0;
        currentPlayPosition = 0;

        Chronometer timer = (Chronometer) mainPianoLayout.findViewById(R.id.piano_timer);
        if (timer != null) {
            timer.stop();
            timer.setBase(SystemClock.elapsedRealtime());
            timer.setVisibility(View.INVISIBLE);
        }

        // The play drawable is restored only when playback was running, because controlViews[1]
        // shows pause only then.
        if (currentState == PLAYING) {
            setItemResource(controlViews[1], R.drawable.piano_play_off);
        }
        turnFullKeyboard(false);
        // IDLE is set last, since the check above needs the previous state.
        currentState = IDLE;
    }


    private void stopRecord() {
        // Appends the -1 end marker at the stop time, so trailing silence is kept and playback
        // calls stopPlay when it reaches the marker.
        RecordItem recordObject = new RecordItem(-1, SystemClock.elapsedRealtime() - recordStartTime);
        recordsItemVector.add(recordObject);
        // An offset of 125400 ms gives 125 seconds, 2 minutes and 5 seconds, formatted as 02:05;
        // minutes are only zero-padded below 10, so 100 minutes prints as 100.
        long seconds = (recordObject.time / 1000);
        long minutes = seconds / 60;
        seconds = seconds % 60;
        String sMinutes;
        if (minutes < 10) {
            sMinutes = "0" + String.valueOf(minutes);
        } else {
            sMinutes = String.valueOf(minutes);
        }
        trackDuration = sMinutes + ":" + ((seconds < 10) ? ("0" + String.valueOf(seconds)) : String.valueOf(seconds));
        if (recordsItemVector.size() > 0) {
            trackName = getString(R.string.newtrack) + " (" + trackDuration + ")";
            TextView trackname = (TextView) mainPianoLayout.findViewById(R.id.piano_trackname);
            if (trackname != null) {
                trackname.setText(trackName);
                trackname.setVisibility(View.VISIBLE);
            }
        }
        Chronometer timer = (Chronometer) mainPianoLayout.findViewById(R.id.piano_timer);
        if (timer != null) {
            timer.setVisibility(View.INVISIBLE);
            timer.stop();
        }

        View recorder = mainPianoLayout.findViewById(R.id.piano_recorder);
        if (recorder != null) {
            recorder.setVisibility(View.INVISIBLE);
        }

        // Leaving RECORDING also ends the blink chain, which stops at its next tick.
        currentState = IDLE;
        currentPlayTime = 0;
        currentPlayPosition = 0;
    }

    private void saveDialog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(getString(R.string.save_title));
        dlg.setMessage(getString(R.string.save_message));
        final EditText saveInput = new EditText(this);
        // The default name is the current date and time, from getCurrentTime.
        saveInput.setText(getCurrentTime());
        InputFilter[] FilterArray = new InputFilter[1];
        // Input is limited to 25 characters; the default name from getCurrentTime is 16.
        FilterArray[0] = new InputFilter.LengthFilter(25);
        saveInput.setFilters(FilterArray);
        dlg.setView(saveInput);
        dlg.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                trackName = saveInput.getText().toString();
                // The regex \n removes newline characters so the name stays on one line.
                trackName = trackName.replaceAll("\\n", "");
                TracksTools tt = new TracksTools(context);
                // The duration comes from stopRecord or the loaded track, and the items are passed
                // as they are.
                boolean result = tt.SaveTrackToFile(trackName, trackDuration, recordsItemVector);
                String message;
                if (result) {
                    message = getString(R.string.msg_successsave);
                } else {
                    message = getString(R.string.msg_errorsave);
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                trackName = "";

                // Whether or not saving worked, the track is dropped from memory, so the next play
                // press opens LoadTrack.
                recordsItemVector = null;
                if (trackNameTextView != null) {
                    trackNameTextView.setText("");
                    trackNameTextView.invalidate();
                }
                stopPlay();
            }
        });
        dlg.setNegativeButton(getString(R.string.cancel), null);
        Dialog d = dlg.create();
        d.show();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////// Handle full keyboard mode
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void turnFullKeyboard(boolean state) {
        // Nothing happens unless the full keyboard option is on.
        if (Options.bShowFullKeyboard) {
            // Switching on saves scroll and key count, hides subtitles, scrolls to 0 and rescales
            // to all white keys; the guard skips this when all keys already show.
            if (visibleKeysCount != PIANOWHITEKEYSCOUNT && state) {
                pianoPosition = lockedScrollView.getScrollX();
                visibleKeysCountOld = visibleKeysCount;
                if (Options.bOptionsSubtitles) {
                    SetKeySubtitles(false);
                }
                lockedScrollView.scrollBy(-lockedScrollView.getScrollX(), 0);
                setScaledBitmaps(PIANOWHITEKEYSCOUNT);
                setNewPianoSize();
                setMiniPiano();
            } else if (visibleKeysCount == PIANOWHITEKEYSCOUNT && !state) {
                if (Options.bOptionsSubtitles) {
                    SetKeySubtitles(true);
                }
                setScaledBitmaps(visibleKeysCountOld);
                setNewPianoSize();
                lockedScrollView.post(new Runnable() {
                    public void run() {
                        lockedScrollView.scrollBy(-lockedScrollView.getScrollX(), 0);
                        lockedScrollView.scrollBy(pianoPosition, 0);
                        setMiniPiano();
                    }
                });
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////// Turn on/off subtitles
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void SetKeySubtitles(boolean state) {
        // Shows or hides the _sub and _text views in each octave layout, matching the keys present
        // in octave 0, 1 to 7 and 8.
        int visible;
        if (state) {
            visible = View.VISIBLE;
        } else {
            visible = View.INVISIBLE;
        }

        //Octave0
        int[] Octave0items = {R.id.piano_buttonA_sub, R.id.piano_buttonH_sub, R.id.piano_buttonA_text, R.id.piano_buttonH_text};
        for (int item : Octave0items) {
            octavesRelativeLayouts[0].findViewById(item).setVisibility(visible);
        }

        //OctaveRest
        int[] OctavesItems = {R.id.piano_buttonC_sub, R.id.piano_buttonD_sub, R.id.piano_buttonE_sub, R.id.piano_buttonF_sub, R.id.piano_buttonG_sub, R.id.piano_buttonA_sub, R.id.piano_buttonH_sub,
                R.id.piano_buttonC_text, R.id.piano_buttonD_text, R.id.piano_buttonE_text, R.id.piano_buttonF_text, R.id.piano_buttonG_text, R.id.piano_buttonA_text, R.id.piano_buttonH_text};
        for (int i = 1; i < 8; i++) {
            for (int item : OctavesItems) {
                octavesRelativeLayouts[i].findViewById(item).setVisibility(visible);
            }
        }

        //Octave8
        int[] Octave8items = {R.id.piano_buttonC_sub, R.id.piano_buttonC_text};
        for (int item : Octave8items) {
            octavesRelativeLayouts[8].findViewById(item).setVisibility(visible);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////// Handle bitmaps changing
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void loadBitmaps() {
        // Sizes come from the drawables the freshly inflated key views show, which must be
        // BitmapDrawables; the local whiteKeyWidth shadows the field, which only setScaledBitmaps
        // sets.
        Bitmap whiteKeyBitmap = ((BitmapDrawable) whiteButtons[0].getDrawable()).getBitmap();
        whiteKeyHeight = whiteKeyBitmap.getHeight();
        int whiteKeyWidth = whiteKeyBitmap.getWidth();
        Bitmap blackKeyBitmap = ((BitmapDrawable) blackButtons[0].getDrawable()).getBitmap();
        blackKeyHeight = blackKeyBitmap.getHeight();
        int blackKeyWidth = blackKeyBitmap.getWidth();
        keysWidthScalar = (whiteKeyWidth * 1.0) / blackKeyWidth;
        whiteKeysHeightScalar = (whiteKeyHeight * 1.0) / whiteKeyWidth;
        blackKeysHeightScalar = (blackKeyHeight * 1.0) / blackKeyWidth;
        bitmapButtonOff = BitmapFactory.decodeResource(getResources(), R.drawable.piano_button_off);
        bitmapButtonOn = BitmapFactory.decodeResource(getResources(), R.drawable.piano_button_on);
        bitmapButtonWrong = BitmapFactory.decodeResource(getResources(), R.drawable.piano_button_wrong);
        bitmapSmallButtonWrong = BitmapFactory.decodeResource(getResources(), R.drawable.piano_smallbutton_wrong);
        bitmapSmallButtonOff = BitmapFactory.decodeResource(getResources(), R.drawable.piano_smallbutton_off);
        bitmapSmallButtonOn = BitmapFactory.decodeResource(getResources(), R.drawable.piano_smallbutton_on);
        // How many source-width white keys fit: 1920 / 120 gives 16.
        maxKeysPerScreen = screenWidth / whiteKeyWidth;
    }

    private void setScaledBitmaps(int sizeOfWhiteKey) {
        try {
            // Each white key gets screenWidth / count pixels and each black key that divided by
            // keysWidthScalar. A count of zero throws ArithmeticException, which the catch turns
            // into finishing the activity.
            int destWhiteKeyWidth = screenWidth / sizeOfWhiteKey, destBlackKeyWidth = (int) (destWhiteKeyWidth / keysWidthScalar), destWhiteKeyHeight, destBlackKeyHeight;
            // Keys narrower than their source keep proportions; otherwise the source heights stay
            // and only widths stretch. With sources 120x600 and 80x400 on 1920 pixels: 52 keys
            // give 36x180 and 24x120, while 10 keys give widths 192 and 128 with heights 600 and
            // 400.
            if (sizeOfWhiteKey > maxKeysPerScreen) {
                destWhiteKeyHeight = (int) (destWhiteKeyWidth * whiteKeysHeightScalar);
                destBlackKeyHeight = (int) (destBlackKeyWidth * blackKeysHeightScalar);
            } else {
                destWhiteKeyHeight = whiteKeyHeight;
                destBlackKeyHeight = blackKeyHeight;
            }
            buttonsBitmaps = new Bitmap[6];
            buttonsBitmaps[SCALED_BUTTON_OFF] = Bitmap.createScaledBitmap(bitmapButtonOff, destWhiteKeyWidth, destWhiteKeyHeight, true);
            buttonsBitmaps[SCALED_BUTTON_ON] = Bitmap.createScaledBitmap(bitmapButtonOn, destWhiteKeyWidth, destWhiteKeyHeight, true);
            buttonsBitmaps[SCALED_BUTTON_WRONG] = Bitmap.createScaledBitmap(bitmapButtonWrong, destWhiteKeyWidth, destWhiteKeyHeight, true);
            buttonsBitmaps[SCALED_SMALLBUTTON_WRONG] = Bitmap.createScaledBitmap(bitmapSmallButtonWrong, destBlackKeyWidth, destBlackKeyHeight, true);
            buttonsBitmaps[SCALED_SMALLBUTTON_OFF] = Bitmap.createScaledBitmap(bitmapSmallButtonOff, destBlackKeyWidth, destBlackKeyHeight, true);
            buttonsBitmaps[SCALED_SMALLBUTTON_ON] = Bitmap.createScaledBitmap(bitmapSmallButtonOn, destBlackKeyWidth, destBlackKeyHeight, true);
            // The fields change only after every bitmap was created, so a failure leaves the old
            // width and count.
            whiteKeyWidth = destWhiteKeyWidth;
            visibleKeysCount = sizeOfWhiteKey;
        } catch (Exception e) {
            Piano.this.finish();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////// Change bitmaps size
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void setNewPianoSize() {
        for (int i = 0; i < PIANOWHITEKEYSCOUNT; i++) {
            whiteButtons[i].setAdjustViewBounds(false);
            whiteButtons[i].setImageBitmap(buttonsBitmaps[SCALED_BUTTON_OFF]);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) whiteButtons[i].getLayoutParams();
            // Each white view gets an explicit layout width equal to its new bitmap width; black
            // views only get the new image.
            lp.width = ((BitmapDrawable) whiteButtons[i].getDrawable()).getBitmap().getWidth();
            whiteButtons[i].setLayoutParams(lp);
        }
        for (int i = 0; i < PIANOBLACKKEYSCOUNT; i++) {
            blackButtons[i].setImageBitmap(buttonsBitmaps[SCALED_SMALLBUTTON_OFF]);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////// Minipiano modifications
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void setMiniPiano() {
        ImageView v = (ImageView) mainPianoLayout.findViewById(R.id.piano_minipiano);
        int minipianox = v.getWidth();
        int minipianoy = v.getHeight();
        // Width of the whole keyboard in pixels, so scrollScalar converts keyboard pixels into
        // mini piano pixels.
        int maxscroll = whiteKeyWidth * PIANOWHITEKEYSCOUNT;

        double scrollScalar = (maxscroll * 1.0) / minipianox;

        ImageView shadowLeft = (ImageView) mainPianoLayout.findViewById(R.id.piano_minipiano_shadow_left);
        RelativeLayout.LayoutParams leftLP = (RelativeLayout.LayoutParams) shadowLeft.getLayoutParams();
        leftLP.height = minipianoy;
        // Both shadows cover the mini piano outside the visible part of the keyboard and vanish
        // when every key shows. With 52 x 192 = 9984 pixels, a mini piano 864 wide and scroll 4416
        // on a 1920 screen, the left shadow is 382 and the right 864 - 548 = 316.
        if (visibleKeysCount == PIANOWHITEKEYSCOUNT) {
            leftLP.width = 0;
        } else {
            // Before layout the mini piano width is 0, the scalar is infinite in double
            // arithmetic, and both shadows come out 0.
            leftLP.width = (int) (lockedScrollView.getScrollX() / scrollScalar);
        }
        shadowLeft.setLayoutParams(leftLP);

        ImageView shadowRight = (ImageView) mainPianoLayout.findViewById(R.id.piano_minipiano_shadow_right);
        RelativeLayout.LayoutParams rightLP = (RelativeLayout.LayoutParams) shadowRight.getLayoutParams();
        rightLP.height = minipianoy;
        if (visibleKeysCount == PIANOWHITEKEYSCOUNT) {
            rightLP.width = 0;
        } else {
            rightLP.width = minipianox - (int) ((lockedScrollView.getScrollX() + screenWidth) / scrollScalar);
        }
        shadowRight.setLayoutParams(rightLP);

        // Every caller has just scrolled or resized the keys, so the touch rectangles are rebuilt
        // here.
        calculateTouchArea();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //// Create name for current record
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    private String getCurrentTime() {
        // Builds the default save name as dd-MM-yyyy HH:mm, zero-padding day, month, hour and
        // minute; Calendar months start at 0, hence the +1.
        Calendar cal = Calendar.getInstance();
        String defaultName = "";
        if (cal.get(Calendar.DATE) < 10) {
            defaultName += "0" + Integer.toString(cal.get(Calendar.DATE));
        } else {
            defaultName += Integer.toString(cal.get(Calendar.DATE));
        }
        defaultName += "-";
        if (cal.get(Calendar.MONTH) + 1 < 10) {
            defaultName += "0" + Integer.toString(cal.get(Calendar.MONTH) + 1);
        } else {
            defaultName += Integer.toString(cal.get(Calendar.MONTH) + 1);
        }
        defaultName += "-";
        defaultName += Integer.toString(cal.get(Calendar.YEAR));
        defaultName += " ";
        if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
            defaultName += "0" + Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
        } else {
            defaultName += Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
        }
        defaultName += ":";
        if (cal.get(Calendar.MINUTE) < 10) {
            defaultName += "0" + Integer.toString(cal.get(Calendar.MINUTE));
        } else {
            defaultName += Integer.toString(cal.get(Calendar.MINUTE));
        }
        return defaultName;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// Method called when user click track from LoadTrack class
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void setTrack() {
        // Cleared first, so a later resume does not load the same track again.
        LoadTrack.bFileLoading = false;
        trackName = "";
        TracksTools tracksTools = new TracksTools(this);
        boolean result = tracksTools.LoadTrack();
        if (result) {
            trackName = tracksTools.g_loadedTrackName;
            recordsItemVector = tracksTools.g_loadedTrackData;
            trackDuration = tracksTools.g_loadedTrackDuration;
            // The label is the name plus the duration in parentheses, or just the name when the
            // track has no duration.
            String textToSet = tracksTools.g_loadedTrackName;
            if (trackDuration != null) {
                textToSet = textToSet + " (" + trackDuration + ")";
            }
            TextView trackName = (TextView) mainPianoLayout.findViewById(R.id.piano_trackname);
            if (trackName != null) {
                trackName.setText(textToSet);
            }
            // Starts playing at once; onResume already ran stopPlay, so the state is IDLE and the
            // position 0.
            setPlay();
        } else {
            Toast.makeText(context, getString(R.string.msg_errorload), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the image and tag_id together, since onTouch decides what a press does from the tag
     * alone.
     */
    private void setItemResource(View v, int res) {
        ((ImageView) v).setImageResource(res);
        v.setTag(R.string.tag_id, res);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////// Create table of white and black buttons locations
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void calculateTouchArea() {
        this.keysTouchRect = new Rect[88];
        this.isKeyVisibleArray = new boolean[88];
        // Horizontal band of the screen with the first white key's height; a key counts as visible
        // when its left or right screen x falls inside it. Before layout that height is 0, the
        // Rect is empty, and every key is marked hidden.
        Rect keysRectangle = new Rect(0, 0, this.screenWidth, this.whiteButtons[0].getHeight());
        int i;
        for (i = 0; i < PIANOWHITEKEYSCOUNT; i++) // white keys
        {
            int[] loc = new int[2];
            this.whiteButtons[i].getLocationOnScreen(loc);

            int width = this.whiteButtons[i].getWidth();
            int height = this.whiteButtons[i].getHeight();

            // Zero-size views are skipped. Rect.contains excludes the right edge, so a key
            // starting exactly at screenWidth is hidden while one ending exactly at 0 counts as
            // visible.
            if ((width == 0 && height == 0) || (!keysRectangle.contains(loc[0], 0) && !keysRectangle.contains(loc[0] + width, 0))) {
                this.isKeyVisibleArray[i] = false;
                continue;
            }

            this.isKeyVisibleArray[i] = true;
            this.keysTouchRect[i] = new Rect();
            this.keysTouchRect[i].left = loc[0];
            this.keysTouchRect[i].right = loc[0] + width;
            // Rectangles start at y 0 and reach the key view's height, with x in screen
            // coordinates from getLocationOnScreen.
            this.keysTouchRect[i].top = 0;
            this.keysTouchRect[i].bottom = height;
        }
        for (i = PIANOWHITEKEYSCOUNT; i < 88; i++) // black keys
        {
            int[] loc = {0, 0};
            this.blackButtons[i - PIANOWHITEKEYSCOUNT].getLocationOnScreen(loc);

            int width = this.blackButtons[i - PIANOWHITEKEYSCOUNT].getWidth();
            int height = this.blackButtons[i - PIANOWHITEKEYSCOUNT].getHeight();

            if ((width == 0 && height == 0) || (!keysRectangle.contains(loc[0], 0) && !keysRectangle.contains(loc[0] + width, 0))) {
                this.isKeyVisibleArray[i] = false;
                continue;
            }

            this.isKeyVisibleArray[i] = true;
            this.keysTouchRect[i] = new Rect();
            this.keysTouchRect[i].left = loc[0];
            this.keysTouchRect[i].right = loc[0] + width;
            this.keysTouchRect[i].top = 0;
            this.keysTouchRect[i].bottom = height;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////// Find out which keys to trigger
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private int lookForHit(int x, int y) {
        //returns number of button hit
        int i;
        // Black keys are tested first, so where a black key's rectangle overlaps a white one the
        // black key wins. Returns the first visible key containing the point, or -1.
        for (i = PIANOWHITEKEYSCOUNT; i < 88; i++) {
            if (this.isKeyVisibleArray[i] && this.keysTouchRect[i].contains(x, y)) {
                return i;
            }
        }

        for (i = 0; i < PIANOWHITEKEYSCOUNT; i++) {
            if (this.isKeyVisibleArray[i] && this.keysTouchRect[i].contains(x, y)) {
                return i;
            }
        }

        return -1;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////// Set button as pressed depends of pointer(finger) number.
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void setClick(int button, int pointer, boolean state) {
        if (state) {
            // Pressing stores the key in the slot, shows the on bitmap and tag, and plays the
            // key's sound id.
            lastClickedArray[pointer] = button;
            int soundId;
            if (button < PIANOWHITEKEYSCOUNT) {
                this.whiteButtons[button].setImageBitmap(buttonsBitmaps[SCALED_BUTTON_ON]);
                this.whiteButtons[button].setTag(R.string.tag_id, R.drawable.piano_button_on);
                soundId = (Integer) this.whiteButtons[button].getTag(R.string.tag_sound);
            } else {
                this.blackButtons[button - PIANOWHITEKEYSCOUNT].setImageBitmap(buttonsBitmaps[SCALED_SMALLBUTTON_ON]);
                this.blackButtons[button - PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_on);
                soundId = (Integer) this.blackButtons[button - PIANOWHITEKEYSCOUNT].getTag(R.string.tag_sound);
            }
            playSound(soundId);
        } else {
            // Releasing with -1 frees whatever key the slot holds, returning early when the slot
            // is empty. Slot 2 holding key 30: key 30 turns off and slot 2 becomes -1. With an
            // explicit key, that key turns off and the slot is emptied whatever it held.
            if (button == -1) {
                button = lastClickedArray[pointer];
                if (button == -1) {
                    return;
                }
            }
            lastClickedArray[pointer] = -1;
            if (button < PIANOWHITEKEYSCOUNT) {
                this.whiteButtons[button].setImageBitmap(buttonsBitmaps[SCALED_BUTTON_OFF]);
                this.whiteButtons[button].setTag(R.string.tag_id, R.drawable.piano_button_off);
            } else {
                this.blackButtons[button - PIANOWHITEKEYSCOUNT].setImageBitmap(buttonsBitmaps[SCALED_SMALLBUTTON_OFF]);
                this.blackButtons[button - PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///// Unclick all buttons
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void unClickAll() {
        Handler h = new Handler();
        // Slots are emptied 80 ms later, while the loops below turn every highlighted key off at
        // once by checking its tag.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < lastClickedArray.length; i++) {
                    if (lastClickedArray[i] != -1) {
                        setClick(-1, i, false);
                    }
                }
            }
        }, 80);

        for (int w = 0; w < lastClickedWrongList.size(); w++) {
            int bt = lastClickedWrongList.get(w);
            if (bt < PIANOWHITEKEYSCOUNT) {
                this.whiteButtons[bt].setImageBitmap(buttonsBitmaps[SCALED_BUTTON_OFF]);
                this.whiteButtons[bt].setTag(R.string.tag_id, R.drawable.piano_button_off);
            } else {
                this.blackButtons[bt - PIANOWHITEKEYSCOUNT].setImageBitmap(buttonsBitmaps[SCALED_SMALLBUTTON_OFF]);
                this.blackButtons[bt - PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
            }
            lastClickedWrongList.remove(w);
        }
        int i;
        for (i = 0; i < PIANOWHITEKEYSCOUNT; i++) {
            if (((Integer) this.whiteButtons[i].getTag(R.string.tag_id)) == R.drawable.piano_button_on) {
                this.whiteButtons[i].setImageBitmap(buttonsBitmaps[SCALED_BUTTON_OFF]);
                this.whiteButtons[i].setTag(R.string.tag_id, R.drawable.piano_button_off);
            }
        }
        for (i = PIANOWHITEKEYSCOUNT; i < 88; i++) {
            if (((Integer) this.blackButtons[i - PIANOWHITEKEYSCOUNT].getTag(R.string.tag_id)) == R.drawable.piano_smallbutton_on) {
                this.blackButtons[i - PIANOWHITEKEYSCOUNT].setImageBitmap(buttonsBitmaps[SCALED_SMALLBUTTON_OFF]);
                this.blackButtons[i - PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
            }
        }
    }

    public void openMoreApps() {
        // Sets the pager's static starting page before the fragment is created; openRating does
        // the same with page 0.
        ViewPagerFragment.setCurrentItem(1);
        openViewPager();
    }

    private void openViewPager() {
        try {
            // Outside the onStart to onPause window nothing is committed. Each call creates a new
            // fragment replacing any in the placeholder, and exceptions are reported to analytics
            // as an event.
            if (canCommitFragments) {
                fragmentTransaction = getFragmentManager().beginTransaction();
                viewPagerFragment = new ViewPagerFragment();
                fragmentTransaction.replace(R.id.fragments_placeholder, viewPagerFragment).commit();
            }
        } catch (Exception ex) {
            AnalyticsTrackers.getInstance(this).get().send(new HitBuilders.EventBuilder()
                    .setCategory("Catch exception")
                    .setLabel("openViewPager(): " + ex.getMessage())
                    .build());
        }
    }

    private void initDrawerMenu() {
        String[] drawerMenuItems = getResources().getStringArray(R.array.leftMenuItemsArray);
        drawerMenuList = (ListView) findViewById(R.id.left_drawer);
        drawerMenuLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer list takes half of the screen width.
        int width = screenWidth / 2;
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerMenuList.getLayoutParams();
        params.width = width;
        drawerMenuList.setLayoutParams(params);
        drawerMenuLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // While sliding, the drawer is moved to the front and the layout redrawn so it
                // stays above the piano views.
                drawerMenuLayout.bringChildToFront(drawerView);
                drawerMenuLayout.requestLayout();
                drawerMenuLayout.invalidate();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening or closing the drawer clears any key left pressed.
                unClickAll();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                unClickAll();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        drawerMenuList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, drawerMenuItems));
        drawerMenuList.setOnItemClickListener(drawerMenuClickListener);
        ImageView drumsAdsLogo = (ImageView) findViewById(R.id.drumsAdsLogo);
        drumsAdsLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo opens a store listing for a fixed package name through
                // Utils.openMarketLink.
                Utils.openMarketLink(activity, "com.awan.realdrum");
            }
        });
    }

    private void showHideDrawerMenu() {
        if (isDrawerMenuOpen()) {
            closeDrawerMenu();
        } else {
            openDrawerMenu();
        }
    }

    private void openDrawerMenu() {
        drawerMenuLayout.openDrawer(drawerMenuList);
    }

    private boolean isDrawerMenuOpen() {
        return drawerMenuLayout.isDrawerOpen(drawerMenuList);
    }

    private boolean isViewPagerOpened() {
        // The field is set by openViewPager and cleared only by closeViewPagerFragment.
        return viewPagerFragment != null;
    }

    private void openRating() {
        ViewPagerFragment.setCurrentItem(0);
        openViewPager();
    }

    private void goToRateUs() {
        Utils.openMarketLink(this, getPackageName());
    }

    private void closeViewPagerFragment() {
        // The fragment is removed and the field cleared only while commits are allowed; otherwise
        // both stay as they are.
        if (viewPagerFragment != null && canCommitFragments) {
            fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(viewPagerFragment);
            fragmentTransaction.commit();
            viewPagerFragment = null;
        }
    }

    private void closeDrawerMenu() {
        drawerMenuLayout.closeDrawer(drawerMenuList);
    }
}
