/*
 * Shows a splash screen while the piano sounds load. onCreate sets up the layout, lets the ad
 * manager prepare the splash and records the screen size, which must come first because every
 * bitmap size below is derived from it. It then decodes ten logo frames and queues their cycling
 * on one Handler before sound loading starts. The sound manager calls back with progress text for
 * the info label, and on completion the ad manager receives an intent for the Piano activity.
 * onDestroy cancels the queued frames and recycles the bitmaps.
 */
package com.peltetia.realpiano;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.weldevo.netigenads.AdmobManager;

public class SplashActivity extends Activity implements SoundsManager.LoadSoundsListener{

    /**
     * Logo width as a fraction of screen width; for example, a screen 1280 px wide gives
     * (int)(1280*0.232) = 296 px.
     */
    private final double LOGO_DIM_X = 0.232;
    private final int ANIM_FRAMES =10;

    private int screenWidth;
    private int screenHeight;

    private ImageView logo;
    private Bitmap[] logoBitmaps;
    private AdmobManager admobManager;
    private TextView infoTextView;
    private final Handler animationHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_loader);
        infoTextView= (TextView)findViewById(R.id.info_text);
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        admobManager =AdmobManager.getInstance(this);
		admobManager.splashScreenOnCreate(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        showLogoAnimation();
        initPiano();
    }


    /**
     * ***********************************
     * LOGO ANIMATION
     */

    private void showLogoAnimation() {

        loadLogos();
        setUpLayout();
        startLogoAnimation();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initPiano() {
        // The activity is both the context and the listener that receives onLoadProgress and
        // onFinishLoading.
        SoundsManager.getInstance().loadSounds(this,this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queued animation steps are dropped and the logo frames recycled first, then every
        // ImageView under loader_root releases its bitmap.
        animationHandler.removeCallbacksAndMessages(null);
        clearLogoBitmaps();
        ViewGroup root = (ViewGroup) findViewById(R.id.loader_root);
        clearMemory(root);
    }

    private void clearLogoBitmaps() {
        if(logoBitmaps != null)
            for (Bitmap logoBitmap : logoBitmaps)
                if(logoBitmap != null && !logoBitmap.isRecycled())
                    logoBitmap.recycle();
    }


    /**
     * Decodes twice: a bounds-only pass picks a power-of-two sample size, then the real decode is
     * scaled to exactly reqHeight. A reqWidth of 0 keeps the aspect ratio, so a 400x200 decode
     * with reqHeight 100 gives a height ratio of 2 and a width of 200.
     */
    private Bitmap getScaledBitmap(int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);

        options.inSampleSize = calculateInSampleSize(options,reqWidth,reqHeight);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        int srcHeight = bitmap.getHeight();
        double heightRatio = srcHeight/(double)reqHeight;

        return Bitmap.createScaledBitmap(bitmap, reqWidth==0?(int) (bitmap.getWidth() / heightRatio):reqWidth, reqHeight, true);
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, still exceed the
     * request, so the decode never drops below the requested size. For example, 2000x1000 toward
     * 300x150 goes 1 → 2 → 4 and stops because 250 is not above 300, which decodes to 500x250.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    /**
     * Walks the view tree depth-first so that ImageViews nested at any level release their
     * bitmaps.
     */
    private void clearMemory(ViewGroup root){
        for(int i=0;i<root.getChildCount();i++){
            View child = root.getChildAt(i);
            if(child instanceof ImageView){
                releaseBitmap((ImageView)child);

            }
            if(child instanceof ViewGroup){
                clearMemory((ViewGroup) child);
            }
        }
    }

    private void releaseBitmap(ImageView imageView){
        if(imageView != null) {
            BitmapDrawable drawable = (BitmapDrawable)imageView.getDrawable();
            if(drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                // The view drops its reference before the bitmap is recycled, so it is never asked
                // to draw a recycled bitmap.
                imageView.setImageBitmap(null);
                if(bitmap != null) bitmap.recycle();
            }
        }
    }

    /** ANIMATION **/
    /**
     * Ładowanie klatek do pamięci
     * */
    private void loadLogos() {
        logoBitmaps = new Bitmap[ANIM_FRAMES];
        for(int i = 0; i < ANIM_FRAMES; i++) {
            // Frames are looked up by name, from loader_logo1 through loader_logo10, and each is
            // scaled to a square whose side is the logo width.
            int id = getResources().getIdentifier("loader_logo" + (i + 1), "drawable", getPackageName());
            logoBitmaps[i] = getScaledBitmap(id, (int) (screenWidth*LOGO_DIM_X), (int) (screenWidth*LOGO_DIM_X));
        }
    }
    /**
     * Rozmieszczenie komponentów
     * */
    private void setUpLayout(){
        // Fractions of screen size; on 1280x720 the text image gets 421x128 and the logo box
        // 296x297.
        final double TEXT_DIM_X = 0.329;
        final double TEXT_DIM_Y = 0.178;
        final double LOGO_DIM_Y = 0.413;

        ImageView bg = (ImageView)findViewById(R.id.loader_bg);
        bg.setImageBitmap(getScaledBitmap(R.drawable.loader_bg_landscape,screenWidth,screenHeight));

        ImageView weldevo = (ImageView)findViewById(R.id.loader_weldevo);
        LinearLayout.LayoutParams weldevoParams = new LinearLayout.LayoutParams((int)(screenWidth*TEXT_DIM_X),(int)(screenHeight*TEXT_DIM_Y));
        weldevoParams.gravity = Gravity.CENTER;
        weldevo.setLayoutParams(weldevoParams);
        weldevo.setImageBitmap(getScaledBitmap(R.drawable.loader_weldevo,(int)(screenWidth*TEXT_DIM_X),(int)(screenHeight*TEXT_DIM_Y)));

        logo = (ImageView)findViewById(R.id.loader_logo);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams((int)(screenWidth*LOGO_DIM_X),(int)(screenHeight*LOGO_DIM_Y));
        logoParams.gravity = Gravity.CENTER;
        logo.setLayoutParams(logoParams);
        // Shows the first frame at once, because the first scheduled frame change only runs after
        // the 2000 ms pause.
        logo.setImageBitmap(logoBitmaps[0]);
    }

    /**
     * Queues all 950 frame changes up front: 95 cycles, each starting with a 2000 ms pause and
     * then ten frames 100 ms apart. Frame 0 shows at 2000 ms, frame 9 at 2900 ms and the next
     * cycle's frame 0 at 5000 ms, so each cycle takes 3000 ms.
     */
    private void startLogoAnimation() {
        final int ANIM_FREQ = 100;
        final int ANIM_PAUSE = 2000;

        int time = 0;
        for(int i = 0; i < 95*ANIM_FRAMES; i++) {
            final int j = i % ANIM_FRAMES;
            if(j == 0) time += ANIM_PAUSE;
            // onDestroy removes the callbacks still queued before it recycles the frames.
            animationHandler.postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    logo.setImageBitmap(logoBitmaps[j]);
                }
            }, time);
            time += ANIM_FREQ;
        }
    }

    @Override
    public void onLoadProgress(String formatedString) {
        infoTextView.setText(formatedString);

    }


    @Override
    public void onFinishLoading(){
        // The ad manager gets the Piano intent and handles the move to it.
        Intent intent = new Intent(getBaseContext(),Piano.class);
        admobManager.waitOrShowFullScreen(intent,true,true);

    }

}
